/*
 * Draws one filter chip in a lazy list, where the string at the index is both the label and the
 * value. That string is compared with the shared filter state to choose the fill, border and text
 * colors. A click stores the string as the current filter, and equal strings in the list highlight
 * together.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Lazy-list item content for one mutation filter chip.
internal class MutasiFilterItem(
    private val items: List<Any?>,
    private val mutasiFilter: MutableState<String>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the entry at this index is not a String.
        val filter = items.get(index) as String
        val selected = mutasiFilter.value == filter
        val shape = RoundedCornerShape(50.dp)
        val color = if (selected) Color(0xFF1E293B) else Color.White
        val border = BorderStroke(1.dp, if (selected) Color(0xFF1E293B) else Color(0xFFE2E8F0))
        // Keyed on the filter string, so the handler stays the same across recompositions while
        // the item is unchanged.
        val onClick = remember(filter) { { mutasiFilter.value = filter } }
        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = shape,
            color = color,
            border = border
        ) {
            // When the chip is not selected, Color.Unspecified leaves the text color to the
            // surrounding defaults.
            Text(text = filter, color = if (selected) Color.White else Color.Unspecified)
        }
    }
}
