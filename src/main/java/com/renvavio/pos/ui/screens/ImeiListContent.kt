/*
 * Renders a list of serial or IMEI strings under a small bold grey label, laying them out as
 * bulleted monospace cells in rows of two. Every cell takes an equal weighted share of its row, so
 * the columns line up from row to row.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** IMEI / Serial numbers block, two per row */
@Composable
internal fun ImeiListContent(
    imeiList: List<String>
) {
    Column(
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "SN / IMEI:",
            color = Color(0xFF64748B),
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold
        )

        // chunked(2) splits the list into pairs, so five items give rows [a,b], [c,d], [e]. An
        // empty list gives no rows, and only the label shows.
        imeiList.chunked(2).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each cell gets weight 1f inside the Row, so two cells split whatever width is
                // left after the 8.dp gap equally.
                rowItems.forEach { sn ->
                    Text(
                        text = "• $sn",
                        modifier = Modifier.weight(1f),
                        color = Color(0xFF334155),
                        fontSize = 8.5.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }

                // Keep a lone item at half width
                if (rowItems.size == 1) {
                    // Without this second weight share, the single cell's weight 1f would claim
                    // the whole row and stretch past the column edge.
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}
