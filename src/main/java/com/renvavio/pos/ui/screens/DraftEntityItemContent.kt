/*
 * Renders one locally stored draft transaction as a card in a lazy list. It parses the stored cart
 * JSON only to count items. The card body is handled by DraftTransactionItemContent, which also
 * receives the shared preview and alert states.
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
import com.renvavio.pos.data.local.DraftTransactionEntity
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.NumberFormat

internal class DraftEntityItemContent(
    private val items: List<Any?>,
    private val gson: Gson,
    private val rupiahFormat: NumberFormat,
    private val viewModel: PosViewModel,
    private val previewDraftEntity: MutableState<DraftTransactionEntity?>,
    private val sweetAlertMessage: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Requires a DraftTransactionEntity at index, because another type throws
        // ClassCastException.
        val draftEntity = items[index] as DraftTransactionEntity
        // Parsing runs again only when cartJson changes, not on every recomposition.
        val cartItems = remember(draftEntity.cartJson) {
            try {
                // Malformed JSON or a null parse result falls back to an empty list, which gives
                // an item count of 0.
                gson.fromJson<List<Map<String, Any>>>(draftEntity.cartJson, object : TypeToken<List<Map<String, Any>>>() {}.type) ?: emptyList()
            } catch (_: Exception) { emptyList() }
        }
        // A missing or non-numeric qty counts as 1, so entries with qty 2 and no qty give 3. Gson
        // decodes these numbers as Double, and toInt truncates them.
        val totalQty = cartItems.sumOf { (it["qty"] as? Number)?.toInt() ?: 1 }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = Color.White,
            border = BorderStroke(1.dp, Color(0xFFE2E8F0)),
            shadowElevation = 1.dp
        ) {
            DraftTransactionItemContent(
                draft = draftEntity,
                rupiahFormat = rupiahFormat,
                itemCount = totalQty,
                viewModel = viewModel,
                previewDraftEntityState = previewDraftEntity,
                sweetAlertMessageState = sweetAlertMessage
            )
        }
    }
}
