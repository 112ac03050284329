/*
 * Renders the expanded history of one product group as a light rounded panel. A heading quotes the
 * product name, and below it comes one bordered white card per history entry, in list order. Each
 * card's content comes from ProductHistoryEntryContent. It receives the same navigation callback,
 * superuser flag and formatter, so this panel only lays out the entries and passes those values
 * through.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.TransaksiBarangGroupDto
import java.text.NumberFormat

@Composable
internal fun ProductHistoryPanel(
    item: TransaksiBarangGroupDto,
    onNavigateToDetailNota: (Int) -> Unit,
    isSuperuser: Boolean,
    rupiahFormat: NumberFormat,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF8FAFC), RoundedCornerShape(10.dp))
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "HISTORI TRANSAKSI \"${item.produk}\":",
            color = Color(0xFF475569),
            fontSize = 10.5.sp,
            fontWeight = FontWeight.Black
        )

        // forEach composes every entry at once rather than lazily, so the panel's height grows
        // with the history list. An empty history leaves only the heading.
        item.history.forEach { hist ->
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = Color.White,
                border = BorderStroke(1.dp, Color(0xFFE2E8F0))
            ) {
                ProductHistoryEntryContent(
                    hist = hist,
                    onNavigateToDetailNota = onNavigateToDetailNota,
                    isSuperuser = isSuperuser,
                    rupiahFormat = rupiahFormat
                )
            }
        }
    }
}
