/*
 * Renders one cart row in a lazy list: the row index picks a CartItem, which is wrapped in a white
 * rounded card with a thin border and a slight shadow. Its body is drawn by CartItemRowContent,
 * which receives the view model, the IMEI flag, the isGudang flag and the currency format
 * unchanged.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.ui.viewmodel.CartItem
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat

internal class CartItemRows(
    private val items: List<CartItem>,
    private val viewModel: PosViewModel,
    private val isGudang: Boolean,
    private val rupiahFormat: NumberFormat
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // An item counts as IMEI-tracked if it is flagged so or if it already has any selected
        // IMEIs.
        val isImeiTracked = item.isImeiTracked || item.selectedImeis.isNotEmpty()
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = Color.White,
            tonalElevation = 0.dp,
            shadowElevation = 1.dp,
            border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
            content = { CartItemRowContent(viewModel, item, isImeiTracked, isGudang, rupiahFormat) },
        )
    }
}
