/*
 * Renders one transaction row as a Row with a weighted left Column and an unweighted right Column.
 * The amount on the right keeps its full width, and the left side takes whatever space remains.
 * The caller supplies the NumberFormat, so digit grouping follows the locale it was built with.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renvavio.pos.data.api.DailyTrxItemDto

import java.text.NumberFormat

/** One daily transaction: receipt number, time and customer on the left, total and detail hint on the right. */
@Composable
internal fun TrxItemContent(
    trx: DailyTrxItemDto,
    rupiahFormat: NumberFormat,
) {
    // CenterVertically lines up the two columns along their middles when one column is taller than
    // the other.
    Row(
        modifier = Modifier
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives this column the width left after the unweighted amount column is
        // measured, so a long customer name stays on the left instead of pushing the total out of
        // the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = trx.receiptNo,
                    color = Color(0xFF0066FF),
                    fontSize = 12.5f.sp,
                    fontWeight = FontWeight.Black,
                    fontFamily = FontFamily.Monospace
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = trx.jam,
                    color = Color(0xFF64748B),
                    fontSize = 10.sp
                )
            }
            // The label is fixed text, so an empty customerName still shows the label.
            Text(
                text = "Pelanggan: ${trx.customerName}",
                color = Color(0xFF475569),
                fontSize = 11.sp
            )
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            // The amount goes through toLong() before formatting, so the NumberFormat never sees a
            // fraction; a value such as 15000.75 would show as 15000, grouped according to the
            // format.
            Text(
                text = "Rp ${rupiahFormat.format(trx.totalAmount.toLong())}",
                color = Color(0xFF166534),
                fontSize = 13.sp,
                fontWeight = FontWeight.Black
            )
            // The hint is display text only; this composable attaches no click handling to it.
            Text(
                text = "Lihat Detail >",
                color = Color(0xFF0066FF),
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
