/*
 * Cards for the PO lists: one for a PO awaiting validation and one for a PO still on its way.
 * Actions that need a dialog are handed to small click objects built from the PO and activeModal.
 * Loading a PO into the form clears the shared inbound cart, fills it from the PO's lines, copies
 * the PO number, supplier and account into the form states, and switches to tab 0. The validation
 * card also saves the cart to SharedPreferences and copies each line's scanned IMEIs; the pending
 * card does neither.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.renvavio.pos.data.api.PendingPoDto
import com.renvavio.pos.data.api.ValidationPoDto
import java.text.NumberFormat

/**
 * A PO the warehouse checked: the owner validates it (final costs, paying account) or corrects its
 * prices; either may load it back into the form to edit it before posting.
 */
@Composable
internal fun StockInValidationContent(
    po: ValidationPoDto,
    isSuperuser: Boolean,
    gson: Gson,
    inboundCartPrefs: SharedPreferences,
    context: Context,
    activeModal: MutableState<InboundModal>,
    inboundCart: SnapshotStateList<InboundCartItem>,
    poRefNumber: MutableState<String>,
    selectedSupplier: MutableState<String>,
    inputNamaAkun: MutableState<String>,
    selectedPaymentBank: MutableState<String>,
    invoiceNumberInput: MutableState<String>,
    activeTabIndex: MutableState<Int>
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = RoundedCornerShape(6.dp), color = Color(0xFFD97706)) { PoNumberText(po) }
            Spacer(Modifier.weight(1f))
            // The click object is built from the PO and activeModal on each composition.
            TextButton(onClick = DeletePoClick(po, activeModal)) { Text("Hapus", color = Color(0xFFEF4444), fontSize = 11.sp) }
        }
        // A blank supplier is shown as "Bebas".
        Text(po.namaSupplier.ifBlank { "Bebas" }, color = Color(0xFF0F172A), fontSize = 13.5.sp, fontWeight = FontWeight.Black)
        // The account line appears only when the PO names one.
        if (po.namaAkun.isNotBlank()) Text("👤 ${po.namaAkun}", color = Color(0xFF475569), fontSize = 11.sp)
        po.items.forEach { item ->
            Text("- ${item.productName} (${item.qty} pcs)", color = Color(0xFF334155), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // Scanned IMEIs are shown as stored, in one block under their line.
            if (item.scannedImeis.isNotBlank()) {
                Text(item.scannedImeis, color = Color(0xFF64748B), fontSize = 10.sp, fontFamily = FontFamily.Monospace)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Clearing first means the cart holds only this PO's lines; each line's IMEIs are
            // split into a mutable list, and the cart is saved to prefs before the form fields are
            // set.
            OutlinedButton(
                onClick = {
                    inboundCart.clear()
                    inboundCart.addAll(po.items.map {
                        InboundCartItem(
                            productId = it.productId, sku = it.sku, name = it.productName, qty = it.qty, cost = it.hargaModal,
                            isImei = it.isImei, imeis = splitImeis(it.scannedImeis).toMutableList()
                        )
                    })
                    saveInboundCartToPrefs(inboundCartPrefs, gson, inboundCart)
                    poRefNumber.value = po.poNumber
                    selectedSupplier.value = po.namaSupplier
                    inputNamaAkun.value = po.namaAkun
                    activeTabIndex.value = 0
                    Toast.makeText(context, "PO ${po.poNumber} dimuat ke form ${invoiceNumberInput.value}", Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp)
            ) { Text("Edit di Form", fontSize = 11.sp) }
            // Price correction and validation are for superusers only.
            if (isSuperuser) {
                OutlinedButton(onClick = EditHargaPoClick(po, activeModal), modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp)) {
                    Text("Koreksi Harga", fontSize = 11.sp)
                }
            }
        }
        if (isSuperuser) {
            Button(
                onClick = ValidatePoClick(po, activeModal), modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
            ) { Text("Validasi & Posting", fontWeight = FontWeight.Bold) }
        } else {
            // Others see a waiting note naming selectedPaymentBank, or "akun belum dipilih" when
            // it is blank.
            Text("Menunggu validasi Owner/Admin (${selectedPaymentBank.value.ifBlank { "akun belum dipilih" }})", color = Color(0xFFD97706), fontSize = 11.sp)
        }
    }
}

/** A PO on its way: courier and resi; received goods load into the form with the PO as reference. */
@Composable
internal fun StockInPendingPoContent(
    po: PendingPoDto,
    isSuperuser: Boolean,
    rupiahFormat: NumberFormat,
    context: Context,
    inboundCart: SnapshotStateList<InboundCartItem>,
    poRefNumber: MutableState<String>,
    selectedSupplier: MutableState<String>,
    inputNamaAkun: MutableState<String>,
    activeTabIndex: MutableState<Int>,
    activeModal: MutableState<InboundModal>
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = RoundedCornerShape(6.dp), color = Color(0xFF0066FF)) {
                Text(
                    po.poNumber, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), color = Color.White,
                    fontSize = 11.5.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace
                )
            }
            Spacer(Modifier.weight(1f))
            // Built from the PO and activeModal, like the validation card's delete action.
            TextButton(onClick = DeletePoAction(po, activeModal)) { Text("Batalkan", color = Color(0xFFEF4444), fontSize = 11.sp) }
        }
        Text(po.namaSupplier.ifBlank { "Bebas" }, color = Color(0xFF0F172A), fontSize = 13.5.sp, fontWeight = FontWeight.Black)
        Text("Dipesan ${po.tglPesan}", color = Color(0xFF64748B), fontSize = 11.sp)
        // The courier line appears only once a resi number exists.
        if (po.noResi.isNotBlank()) {
            Text("🚚 ${po.kurir} · ${po.noResi} · ${po.statusResi}", color = Color(0xFF475569), fontSize = 11.sp, fontFamily = FontFamily.Monospace)
        }
        po.items.forEach { Text("- ${it.productName} (${it.qty} pcs)", color = Color(0xFF334155), fontSize = 12.sp, fontWeight = FontWeight.Bold) }
        // Only superusers see the total cost, truncated to a whole number and formatted by the
        // passed rupiahFormat; a totalCost of 1500000.0 is formatted from 1500000.
        Text(
            if (isSuperuser) "${po.totalQty} Unit · Rp ${rupiahFormat.format(po.totalCost.toLong())}" else "${po.totalQty} Unit",
            color = Color(0xFF0F172A), fontSize = 12.5.sp, fontWeight = FontWeight.Black
        )
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (isSuperuser) {
                OutlinedButton(onClick = EditPoHargaAction(po, activeModal), modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp)) {
                    Text("Koreksi Harga", fontSize = 11.sp)
                }
            }
            // Loads the expected lines for receiving; the cart is not saved to prefs here.
            Button(
                onClick = {
                    inboundCart.clear()
                    inboundCart.addAll(po.items.map {
                        // No IMEIs are passed, so each line keeps the constructor's default for
                        // imeis.
                        InboundCartItem(productId = it.productId, sku = it.sku, name = it.productName, qty = it.qty, cost = it.hargaModal, isImei = it.isImei)
                    })
                    poRefNumber.value = po.poNumber
                    selectedSupplier.value = po.namaSupplier
                    inputNamaAkun.value = po.namaAkun
                    activeTabIndex.value = 0
                    Toast.makeText(context, "Barang PO ${po.poNumber} dimuat ke form penerimaan", Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0066FF))
            ) { Text("Terima Barang", fontSize = 11.sp, fontWeight = FontWeight.Bold) }
        }
    }
}
