/*
 * Renders one saved draft as a card inside a lazy list. It reads the draft at the given index,
 * parses its cart into item maps, and works out the quantity and discounted total. It then passes
 * these, together with the shared preview and alert states, to DraftDtoCardContent. The states are
 * only passed through and are not read here.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvavio.pos.data.api.DraftDto
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat

internal class DraftDtoItemContent(
    private val items: List<Any?>,
    private val gson: Gson,
    private val rupiahFormat: NumberFormat,
    private val viewModel: PosViewModel,
    private val previewDraftDto: MutableState<DraftDto?>,
    private val sweetAlertMessage: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The item at index must be a DraftDto, because any other type throws ClassCastException.
        // The index must also be within items.
        val draft = items[index] as DraftDto
        // Round-trips the cart through JSON to read it as a list of item maps
        val cartItems = remember(draft.cart) {
            try {
                // The result is cached for each cart value, so serializing and parsing run again
                // only when draft.cart changes.
                val cartJson = gson.toJson(draft.cart)
                // Any serialization or parse failure, or a null result, gives an empty list. The
                // card then shows a quantity of 0 and a total equal to minus the discount.
                gson.fromJson<List<Map<String, Any>>>(cartJson, object : TypeToken<List<Map<String, Any>>>() {}.type) ?: emptyList()
            } catch (_: Exception) { emptyList() }
        }
        val totalQty = cartItems.sumOf { (it["qty"] as? Number)?.toInt() ?: 1 }
        // A missing qty counts as 1 and a missing price as 0. For example, price 10000 with qty 2
        // plus price 5000 without qty gives a totalQty of 3 and a subtotal of 25000.
        val subtotal = cartItems.sumOf { ((it["price"] as? Number)?.toDouble() ?: 0.0) * ((it["qty"] as? Number)?.toInt() ?: 1) }
        // A disc of 5000 turns that 25000 into 20000, and the result is not clamped at zero.
        val total = subtotal - (draft.disc ?: 0.0)
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = Color.White,
            border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
            shadowElevation = 1.dp
        ) {
            DraftDtoCardContent(
                draft = draft,
                rupiahFormat = rupiahFormat,
                total = total,
                totalQty = totalQty,
                viewModel = viewModel,
                previewDraftDto = previewDraftDto,
                sweetAlertMessage = sweetAlertMessage
            )
        }
    }
}
