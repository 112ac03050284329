/*
 * Renders a tracking item's delivery history as a vertical list, with a status-only fallback when
 * there is no history. Each history pair shows its first value with a clock prefix in blue bold,
 * and its second value below as the description. Entries are separated by thin dividers.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun TrackingResiTimeline(po: TrackingPoItem) {
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // With no history entries, only the current status text is shown in muted gray, so the
        // list is never empty on screen.
        if (po.histories.isEmpty()) {
            Text(text = "ℹ️ ${po.statusResi}", fontSize = 11.sp, color = Color(0xFF64748B))
        } else {
            // Entries render in list order, and index 0 is styled dark and bold as the current
            // one. The update effect prepends new entries, so index 0 holds the latest.
            po.histories.forEachIndexed { index, history ->
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "🕒 ${history.first}",
                        fontSize = 10.sp,
                        color = Color(0xFF0066FF),
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = history.second,
                        fontSize = 11.sp,
                        color = if (index == 0) Color(0xFF0F172A) else Color(0xFF64748B),
                        fontWeight = if (index == 0) FontWeight.Bold else FontWeight.Normal
                    )
                }
                // Dividers appear only between entries. With 3 entries, dividers follow index 0
                // and 1, and none follows index 2.
                if (index < po.histories.size - 1) {
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 4.dp),
                        color = Color(0xFFF1F5F9)
                    )
                }
            }
        }
    }
}
