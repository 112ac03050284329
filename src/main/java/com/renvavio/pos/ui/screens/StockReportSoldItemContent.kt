/*
 * Renders one sold-item card in the stock report: the invoice badge and sale date on top, then the
 * product, buyer and payment method, a divider, and finally the status badge beside the price. The
 * only state it touches is selectedInvoiceDetail. Tapping the invoice badge stores this record
 * there, handing it to whatever code reads that state.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.NumberFormat

/**
 * Reads only fields of sold and writes only selectedInvoiceDetail. rupiahFormat comes from the
 * caller, so digit grouping follows the locale that formatter was built with.
 */
@Composable
internal fun StockReportSoldItemContent(
    sold: SoldItemRecord,
    selectedInvoiceDetail: MutableState<SoldItemRecord?>,
    rupiahFormat: NumberFormat,
) {
    Column(
        modifier = androidx.compose.ui.Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top: invoice badge + date
        Row(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tapping the badge opens the invoice detail for this sale
            val onBadgeClick: () -> Unit = remember(sold) {
                { selectedInvoiceDetail.value = sold }
            }
            // The clickable sits on the Surface, so the whole bordered badge is the tap target.
            // The handler above is remembered with sold as its key, so when a new record is passed
            // in, the lambda is rebuilt and never writes a stale sale.
            Surface(
                modifier = androidx.compose.ui.Modifier.clickable(onClick = onBadgeClick),
                color = Color(0xFFEFF6FF),
                shape = RoundedCornerShape(6.dp),
                border = BorderStroke(1.dp, Color(0xFFBFDBFE)),
            ) {
                InvoiceNumberBadgeContent(sold)
            }
            // The date string is shown exactly as stored, with no reformatting.
            Text("📅 ${sold.date}", color = Color(0xFF64748B), fontSize = 10.5.sp)
        }
        Spacer(modifier = androidx.compose.ui.Modifier.height(8.dp))
        Text(sold.productName, color = Color(0xFF0066FF), fontSize = 14.sp, fontWeight = FontWeight.Black)
        // The customer name and payment method share one line, joined by a middle dot.
        Text("Pembeli: ${sold.customerName} · ${sold.paymentMethod}", color = Color(0xFF475569), fontSize = 11.sp)
        Spacer(modifier = androidx.compose.ui.Modifier.height(8.dp))
        HorizontalDivider(color = Color(0xFFF1F5F9))
        Spacer(modifier = androidx.compose.ui.Modifier.height(6.dp))
        Row(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                color = Color(0xFFF1F5F9),
                shape = RoundedCornerShape(4.dp),
            ) {
                // This status badge has no click handler; only the invoice badge opens the detail.
                InvoiceStatusBadgeContent(sold)
            }
            // The formatter only groups digits, and "Rp " is added here. For example, 150000
            // becomes "Rp 150.000" with an Indonesian-locale formatter, or "Rp 150,000" with a US
            // one.
            Text(
                "Rp ${rupiahFormat.format(sold.price)}",
                color = Color(0xFF059669),
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Black,
            )
        }
    }
}
