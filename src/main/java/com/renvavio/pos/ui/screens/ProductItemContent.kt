/*
 * Draws one tappable product card in a lazy list from the product at the given index in items.
 * Tapping passes that product and the four shared states to ProductSelectAction. The card body is
 * drawn by ProductItemDetails using the formatter passed in.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.renvavio.pos.data.api.EditNotaProductDto

import java.text.NumberFormat

class ProductItemContent(
   private val items: List<EditNotaProductDto>,
   private val selectedProductState: MutableState<EditNotaProductDto?>,
   private val inputPriceState: MutableState<String>,
   private val selectedImeiState: MutableState<String>,
   private val showProductSelectDialogState: MutableState<Boolean>,
   private val rupiahFormat: NumberFormat
) {

   @Composable
   operator fun invoke(
      scope: LazyItemScope,
      index: Int
   ) {
      // The index must lie within items; an index outside it throws IndexOutOfBoundsException
      // during composition.
      val product = items[index]

      // Unlike the IMEI row, this card's colours are fixed and do not follow selectedProductState.
      Surface(
         modifier = Modifier
            .fillMaxWidth()
            .clickable {
               // Choosing a product prefills its price and clears the chosen IMEI, so values from
               // the previous product are not carried over. The dialog then closes.
               ProductSelectAction(product, selectedProductState, inputPriceState, selectedImeiState, showProductSelectDialogState)()
            },
         shape = RoundedCornerShape(10.dp),
         color = Color(0xFFF8FAFC),
         border = BorderStroke(1.dp, Color(0xFFE2E8F0))
      ) {
         // rupiahFormat is a constructor field, so every card drawn by this instance uses the same
         // formatter.
         ProductItemDetails(product, rupiahFormat)
      }
   }
}
