/*
 * Draws a quantity stepper for one cart item: a minus button, the current quantity as text and a
 * plus button, in a vertically centred row. Each button's click handler comes from a top-level
 * factory below that closes over the view model and item and calls changeQty with a delta of -1 or
 * +1.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.ui.viewmodel.CartItem
import com.renvavio.pos.ui.viewmodel.PosViewModel

private class CartItemQtyControls(
    private val viewModel: PosViewModel,
    private val item: CartItem
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The click lambda is remembered per view model and item, so the same handler is
            // reused across recompositions until either one changes.
            IconButton(
                onClick = remember(viewModel, item) { decreaseQtyAction(viewModel, item) },
                modifier = Modifier.size(32.dp),
                content = ComposableSingletonsCartBottomSheet.removeIcon,
            )
            // Shows the qty of the item held by this instance, so the number changes only when a
            // new item is supplied.
            androidx.compose.material3.Text(
                text = item.qty.toString(),
                modifier = Modifier.padding(horizontal = 8.dp),
                fontWeight = FontWeight.Black,
                fontSize = 13.sp,
                color = Color(0xFF0F172A),
            )
            IconButton(
                onClick = remember(viewModel, item) { increaseQtyAction(viewModel, item) },
                modifier = Modifier.size(32.dp),
                content = ComposableSingletonsCartBottomSheet.addIcon,
            )
        }
    }
}

internal fun decreaseQtyAction(viewModel: PosViewModel, item: CartItem): () -> Unit = { viewModel.changeQty(item, -1) }

internal fun increaseQtyAction(viewModel: PosViewModel, item: CartItem): () -> Unit = { viewModel.changeQty(item, 1) }
