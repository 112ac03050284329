/*
 * Supplies the click handlers and small text pieces that the inbound invoice card and the product
 * rows draw. The three action functions only assign a new InboundModal to the shared activeModal
 * state, so whatever reads that state decides what opens and the card itself holds no modal logic.
 * Each badge, chip and tag is a single padded Text, or an icon and Text in a Row, sized to sit
 * inside a Surface that the caller wraps around it. The supplier and payment-method options reuse
 * PaymentBankContent, so those selectors share one selected and unselected style.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.ProductDto

// The pieces of the invoice card (StockInInvoiceCardContent) and of the product rows.

/** The number badge opens the invoice's detail, as the primary button does. */
internal fun invoiceCardAction(invoice: InboundInvoice, activeModal: MutableState<InboundModal>) {
    activeModal.value = InboundModal.DetailInvoice(invoice)
}

/**
 * Wired to the "Detail / Edit" button. Each click assigns a fresh DetailInvoice, which replaces
 * any modal that is already open.
 */
internal fun primaryAction(invoice: InboundInvoice, activeModal: MutableState<InboundModal>) {
    activeModal.value = InboundModal.DetailInvoice(invoice)
}

/** Withdrawing asks first: it takes the stock back out and refunds the paying account. */
internal fun secondaryAction(invoice: InboundInvoice, activeModal: MutableState<InboundModal>) {
    // This only opens the confirmation modal. No stock or account change happens here.
    activeModal.value = InboundModal.DeleteInvoiceConfirm(invoice)
}

@Composable
internal fun InvoiceHeaderContent(invoice: InboundInvoice) {
    Text(
        invoice.invoiceNumber, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        color = Color.White, fontSize = 11.5.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace
    )
}

@Composable
internal fun PaymentMethodTag(method: String) {
    // The card passes the method with its "(Saldo: ...)" suffix already stripped, so only the bare
    // method name appears after the icon.
    Text("💳 $method", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color(0xFF1D4ED8), fontSize = 10.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun NamaAkunTag(invoice: InboundInvoice) {
    // A null namaAkun would print as "null" here. The card calls this only after checking that the
    // name is neither null nor blank.
    Text("👤 ${invoice.namaAkun}", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color(0xFF475569), fontSize = 10.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun ImeiBadge(item: InboundCartItem) {
    // The count comes from the IMEI list size, not item.qty. An item shown as "(5 pcs)" with three
    // IMEIs recorded reads "3 IMEI".
    Text("${item.imeis.size} IMEI", modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp), color = Color(0xFF4F46E5), fontSize = 9.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun ImeiChip(imei: String) {
    Text(imei, modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp), color = Color(0xFF334155), fontSize = 9.5.sp, fontFamily = FontFamily.Monospace)
}

@Composable
internal fun PrimaryButtonLabel() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // The description is null because the text beside the icon already labels the button.
        Icon(Icons.Filled.Edit, contentDescription = null, modifier = Modifier.size(14.dp))
        Text("Detail / Edit", fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun SecondaryButtonLabel() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Icon(Icons.AutoMirrored.Filled.Undo, contentDescription = null, modifier = Modifier.size(14.dp))
        Text("Tarik Invoice", fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * This overload takes a ProductDto, and Kotlin picks between the two ImeiBadge functions by
 * argument type. The label and colour depend only on isImeiTracked.
 */
@Composable
internal fun ImeiBadge(prod: ProductDto) {
    Text(
        if (prod.isImeiTracked) "Multi IMEI" else "Standar", modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp),
        color = if (prod.isImeiTracked) Color(0xFF4F46E5) else Color(0xFF475569), fontSize = 9.sp, fontWeight = FontWeight.Bold
    )
}

@Composable
internal fun StockBadge(prod: ProductDto) {
    // Zero or negative stock shows red and any positive stock shows green. For example, "Stok 0"
    // is red and "Stok 1" is green.
    Text(
        "Stok ${prod.stock}", modifier = Modifier.padding(horizontal = 5.dp, vertical = 1.dp),
        color = if (prod.stock > 0) Color(0xFF16A34A) else Color(0xFFDC2626), fontSize = 9.sp, fontWeight = FontWeight.Bold
    )
}

@Composable
internal fun PaymentBankContent(isSelected: Boolean, bank: String) {
    // Selection changes both the colour and the font weight, so the chosen row stands out even
    // without the colour.
    Text(
        bank, modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        color = if (isSelected) Color(0xFF0066FF) else Color(0xFF0F172A), fontSize = 12.5.sp,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
    )
}

/** A row's label in the invoice detail's supplier selector; the current one is marked. */
internal fun SupplierOptionContent(isSelected: Boolean, supplier: String): @Composable () -> Unit = { PaymentBankContent(isSelected, supplier) }

/**
 * Like SupplierOptionContent, this returns a composable lambda instead of drawing. The caller can
 * pass it as a slot and run it inside its own layout.
 */
internal fun PaymentMethodOptionContent(isSelected: Boolean, method: String): @Composable () -> Unit = { PaymentBankContent(isSelected, method) }
