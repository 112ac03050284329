/*
 * Builds a reminder text for a due invoice and hands it, together with item.customerPhone, to
 * openWhatsApp.
 */
package com.renvavio.pos.ui.screens

import android.content.Context

import com.renvavio.pos.data.api.DueDebtNotificationItemDto

import java.text.NumberFormat

internal class WhatsAppReminderAction(
    val item: DueDebtNotificationItemDto,
    val userName: String,
    val rupiahFormat: NumberFormat,
    val context: Context
) : Function0<Unit> {
    override fun invoke() {
        // The amount is item.sisaHutang run through the supplied rupiahFormat. The customer name,
        // store name and invoice number are inserted as they are.
        val msg = "Halo Kak ${item.customerName}, kami dari Toko $userName ingin menginfokan nota ${item.invoiceNumber} sebesar Rp ${rupiahFormat.format(item.sisaHutang)} jatuh tempo hari ini. Terima kasih 🙏"
        openWhatsApp(context, item.customerPhone, msg)
    }
}
