/*
 * Renders one transaction of the daily detail list as a clickable, bordered card. invoke looks up
 * the transaction by index, shows it through TrxItemContent, and attaches a click handler. The
 * handler closes the detail sheet and then passes the transaction id, as a string, to
 * onNavigateToDetailNota.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.DailyTrxItemDto
import java.text.NumberFormat

class DailyTrxItemSlot(
    private val items: List<DailyTrxItemDto>,
    private val onNavigateToDetailNota: (String) -> Unit,
    private val showDetailSheet: MutableState<Boolean>,
    private val rupiahFormat: NumberFormat
) {
    // Renders one clickable transaction row of the daily detail sheet.
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws.
        val dto = items[index]
        // Keyed on the callback and dto, so the same lambda is reused across recompositions until
        // either changes.
        val onClick = remember(onNavigateToDetailNota, dto) {
            {
                // The sheet is hidden before navigating, so it is already closed when the
                // destination opens.
                showDetailSheet.value = false
                // The id is turned into text with toString, e.g. 42 becomes "42".
                onNavigateToDetailNota(dto.id.toString())
            }
        }
        Surface(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
            shape = RoundedCornerShape(12.dp),
            color = Color(0xFFF8FAFC),
            border = BorderStroke(1.dp, Color(0xFFE2E8F0))
        ) {
            TrxItemContent(dto, rupiahFormat)
        }
    }
}
