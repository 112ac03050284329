/*
 * Renders one IMEI as a small chip: the IMEI text in blue, followed by a red close icon. Tapping
 * the icon asks the view model to remove that IMEI from the cart line that belongs to the item's
 * product. The three constructor values are fixed for the instance, and the UI is drawn only when
 * the instance is invoked from composition.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.ui.viewmodel.CartItem
import com.renvavio.pos.ui.viewmodel.PosViewModel

private class ImeiRowContent(
    private val imei: String,
    private val viewModel: PosViewModel,
    private val item: CartItem
) {
    /**
     * Because invoke is an operator, a caller writes ImeiRowContent(imei, viewModel, item)()
     * inside a composable, and that call emits this row.
     */
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                imei,
                fontSize = 9.5.sp,
                fontWeight = FontWeight.Medium,
                color = Color(0xFF0369A1)
            )
            Spacer(modifier = Modifier.width(3.dp))
            // Only the 11dp icon is clickable, not the text or the row. The removal passes both
            // the product id and this IMEI string, so the product's other IMEIs stay in the cart.
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier
                    .size(11.dp)
                    .clickable { viewModel.removeImeiFromCart(item.product.id, imei) },
                tint = Color(0xFFEF4444)
            )
        }
    }
}
