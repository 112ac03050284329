/*
 * Lays out serial/IMEI strings as a labelled block: a small bold grey caption, then the entries
 * paired two per row, each shown as a bulleted monospace line. Every row splits its width the same
 * way, so the second column lines up from row to row.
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

@Composable
fun ImeiList(imeiList: List<String>) {
    // With an empty list only the caption is drawn, because chunked(2) yields no rows.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp)
    ) {
        Text("SN / IMEI:", color = Color(0xFF64748B), fontSize = 9.sp, fontWeight = FontWeight.Bold)

        // Render in 2-column grid
        imeiList.chunked(2).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each entry takes weight 1f, so two entries get half the row each, less the 8.dp
                // gap. A list of 5 gives rows of 2, 2 and 1, and the lone last entry stays in the
                // left column at half width.
                for (imei in rowItems) {
                    Text(
                        text = "• $imei",
                        color = Color(0xFF334155),
                        fontSize = 8.5.sp,
                        fontFamily = FontFamily.Monospace,
                        modifier = Modifier.weight(1f)
                    )
                }
                // Fill empty space if single item in row
                if (rowItems.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}
