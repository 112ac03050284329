/*
 * Draws a Compose card for one inbound stock invoice: a clickable header, the supplier, the date,
 * payment and account tags, the item list with IMEI chips, the total, and one or two action
 * buttons. The class keeps its constructor values, and `invoke()` reads them each time it
 * composes. `activeModal` is never read directly; it is passed to `invoiceCardAction`,
 * `primaryAction` and `secondaryAction` along with the invoice. `isKasAktif` controls only the
 * payment-method tag. `isSuperuser` controls whether the cost amount and the second button appear.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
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
import com.renvavio.pos.ui.theme.TextDark
import com.renvavio.pos.ui.theme.TextMuted
import java.text.NumberFormat
import kotlin.text.RegexOption

/**
 * Holds what one card needs: the invoice to show, two shared mutable states from the caller, the
 * role flag, and the number format used for the total. Nothing is cached between compositions;
 * every `invoke()` call lays out the card again from these values.
 */
internal class StockInInvoiceCardContent(private val invoice: InboundInvoice, private val activeModal: MutableState<InboundModal>, private val isKasAktif: MutableState<Boolean>, private val isSuperuser: Boolean, private val rupiahFormat: NumberFormat) {
    @Composable
    public operator fun invoke() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The click lambda is wrapped in `remember` keyed on `invoice`. The same lambda
                // instance is reused across recompositions and is rebuilt only when a different
                // invoice object arrives.
                Surface(onClick = remember(invoice) {
                    {
                        invoiceCardAction(
                            invoice = invoice,
                            activeModal = activeModal
                        )
                    }
                }, shape = RoundedCornerShape(6.dp), color = Color(0xFF475569)) {
                        // The header content is the clickable part of the top row, shown inside a
                        // rounded slate-coloured `Surface`.
                        InvoiceHeaderContent(invoice)
                }
            }

            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.Storefront,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = TextDark
                )
                Spacer(Modifier.width(6.dp))
                // A blank or whitespace-only `supplierName` is shown as the literal "Bebas", so
                // this row always has text next to the icon.
                val namaVendor = invoice.supplierName.ifBlank { "Bebas" }
                Text(text = namaVendor, color = TextDark, fontSize = 13.5.sp, fontWeight = FontWeight.Black)
            }

            Spacer(Modifier.height(4.dp))
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "✓ ", color = Color(0xFF10B981), fontSize = 11.5.sp, fontWeight = FontWeight.Black)
                // The date is shown exactly as `invoice.tanggal` holds it; no parsing or
                // formatting is done here.
                Text(text = invoice.tanggal, color = TextMuted, fontSize = 11.sp)
            }

            Spacer(Modifier.height(6.dp))
            // Payment method without the "(Saldo: ...)" suffix
            val metodeBayar = invoice.paymentMethod.replace("""\s*\(Saldo:.*?\)""".toRegex(RegexOption.IGNORE_CASE), "").trim()
            // The tag needs four checks to pass: the cash toggle is on, the cleaned method is not
            // blank, it is not "Cash" or "Tunai" in any letter case, and it still has no "Saldo"
            // in it. For example, "Transfer (Saldo: 500)" is cleaned to "Transfer" and shows the
            // tag while `isKasAktif` is true. "tunai" hides it. With the toggle off, the tag never
            // shows.
            val adaMetodeAkurat = isKasAktif.value && metodeBayar.isNotBlank() && !metodeBayar.equals("Cash", true) && !metodeBayar.equals("Tunai", true) && !metodeBayar.contains("Saldo", true)
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // If neither tag passes its check, this Row stays empty but still takes its place
                // in the Column.
                if (adaMetodeAkurat) {
                    Surface(
                        color = Color(0xFFE0F2FE),
                        shape = RoundedCornerShape(4.dp)
                    ) {
                            PaymentMethodTag(metodeBayar)
                    }
                }
                // `namaAkun` may be null. The account tag appears only when it is non-null and not
                // blank. `NamaAkunTag` gets the whole invoice, not this local value.
                val namaAkunTampil = invoice.namaAkun
                if (!namaAkunTampil.isNullOrBlank()) {
                    Surface(
                        color = Color(0xFFF1F5F9),
                        shape = RoundedCornerShape(4.dp)
                    ) {
                            NamaAkunTag(invoice)
                    }
                }
            }

            Spacer(Modifier.height(10.dp))
            HorizontalDivider(color = Color(0xFFF1F5F9))
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The "BARANG" label has a fixed width of 72dp. The item column beside it takes
                // all the remaining width through `weight(1f)`.
                Text(text = "BARANG", modifier = Modifier.width(72.dp), color = Color(0xFF94A3B8), fontSize = 10.sp, fontWeight = FontWeight.Bold)

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // An invoice with no items shows a single placeholder line instead of an empty
                    // column.
                    if (invoice.items.isEmpty()) {
                        Text(text = "- (Item tidak tercatat)", color = Color(0xFF94A3B8), fontSize = 11.5.sp)
                    } else {
                        for (item in invoice.items) {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Giving the name line `weight(1f)` leaves the IMEI badge its
                                    // natural width at the right edge; a long name wraps instead
                                    // of pushing the badge off the row.
                                    Text(
                                        text = "- ${item.name} (${item.qty} pcs)",
                                        modifier = Modifier.weight(1f),
                                        color = Color(0xFF334155),
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    // The badge needs both `isImei` and at least one IMEI. An item
                                    // flagged as IMEI but holding an empty list gets no badge.
                                    if (item.isImei && item.imeis.isNotEmpty()) {
                                        Surface(
                                            color = Color(0xFFEEF2FF),
                                            shape = RoundedCornerShape(4.dp),
                                            border = BorderStroke(0.6f.dp, Color(0xFFC7D2FE))
                                        ) {
                                                ImeiBadge(item)
                                        }
                                    }
                                }

                                // The chip row depends only on `imeis` being non-empty, not on
                                // `isImei`. An item with IMEIs but `isImei` false still shows
                                // chips without a badge.
                                if (item.imeis.isNotEmpty()) {
                                    // `horizontalScroll` keeps every chip on a single line that
                                    // the user can swipe, instead of wrapping. Each item's row
                                    // remembers its own scroll position.
                                    Row(
                                        modifier = Modifier.fillMaxWidth().padding(top = 2.dp, start = 6.dp).horizontalScroll(rememberScrollState()),
                                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // One bordered chip is drawn per IMEI, in list order, with
                                        // 4dp between chips.
                                        for (imei in item.imeis) {
                                            Surface(
                                                color = Color(0xFFF1F5F9),
                                                shape = RoundedCornerShape(4.dp),
                                                border = BorderStroke(0.6f.dp, Color(0xFFCBD5E1))
                                            ) {
                                                    ImeiChip(imei)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
            HorizontalDivider(color = Color(0xFFF1F5F9))
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(text = "TOTAL BIAYA", color = Color(0xFF94A3B8), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    // Only a superuser sees the amount; everyone else sees a locked label in its
                    // place. The "TOTAL BIAYA" heading is shown in both cases.
                    if (isSuperuser) {
                        // The total is converted with `toLong()` and then passed to the given
                        // `NumberFormat`, with "Rp " added in front. The grouping separators come
                        // from that format instance: a format that groups with dots would turn
                        // 1500000 into "Rp 1.500.000".
                        Text(text = "Rp ${rupiahFormat.format(invoice.totalAmount.toLong())}", color = Color(0xFFDC2626), fontSize = 14.sp, fontWeight = FontWeight.Black)
                    } else {
                        Text(text = "🔒 Akses Terbatas", color = Color(0xFF94A3B8), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // The unit count is shown to every role, even when the amount itself is hidden.
                Text(text = "${invoice.totalQty} Unit", color = TextMuted, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // As with the header, the click lambda is remembered and keyed on `invoice`, so it
                // is rebuilt only when the invoice changes.
                val onClickPrimary = remember(invoice) { { primaryAction(invoice = invoice, activeModal = activeModal) } }
                Button(
                    onClick = onClickPrimary,
                    modifier = Modifier.weight(1f).height(38.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6366F1))
                ) {
                        PrimaryButtonLabel()
                }
                // The outlined second button exists only for superusers. With both buttons shown,
                // the weights 1 and 1.2 split the width left after the 6dp gap, so the primary
                // button takes about 45% of it. When the second button is missing, the primary
                // button fills the whole row.
                if (isSuperuser) {
                    val onClickSecondary = remember(invoice) { { secondaryAction(invoice = invoice, activeModal = activeModal) } }
                    OutlinedButton(
                        onClick = onClickSecondary,
                        modifier = Modifier.weight(1.2f).height(38.dp),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFEF4444)),
                        border = BorderStroke(1.dp, Color(0xFFEF4444))
                    ) {
                            // The label is drawn with the button's content colour, the red set in
                            // `outlinedButtonColors`, to match its red border.
                            SecondaryButtonLabel()
                    }
                }
            }
        }
    }
}
