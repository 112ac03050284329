/*
 * Renders one IMEI row of a lazy list from the string at the given index in items. Tapping the row
 * passes that IMEI and both shared states to ImeiSelectAction. The row's colours follow
 * selectedImeiState, so selecting and highlighting share one state.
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

class ImeiItemContent(
   private val items: List<String>,
   private val selectedImeiState: MutableState<String>,
   private val showImeiSelectDialogState: MutableState<Boolean>
) {

   @Composable
   operator fun invoke(
      scope: LazyItemScope,
      index: Int
   ) {
      val imei = items[index]
      // Fill and border both test selectedImeiState.value == imei, so the row recomposes when the
      // selection changes, and every row with an equal string is highlighted, duplicates included.
      Surface(
         modifier = Modifier
            .fillMaxWidth()
            .clickable {
               ImeiSelectAction(imei, selectedImeiState, showImeiSelectDialogState)()
            },
         shape = RoundedCornerShape(8.dp),
         color = if (selectedImeiState.value == imei) Color(0xFFEFF6FF) else Color(0xFFF8FAFC),
         border = BorderStroke(
            1.dp,
            if (selectedImeiState.value == imei) Color(0xFF0066FF) else Color(0xFFE2E8F0)
         )
      ) {
         ImeiItemDetails(imei, selectedImeiState)
      }
   }
}
