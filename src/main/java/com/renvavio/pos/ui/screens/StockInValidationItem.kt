/*
 * Draws one PO awaiting validation as a full-width white rounded card, selected by index from the
 * list given at construction. The body comes from StockInValidationContent. It receives the same
 * cart, reference, supplier, account-name, tab and modal state as the pending-PO card, plus the
 * payment-bank and invoice-number state, a Gson instance, the inbound-cart SharedPreferences and
 * the Android context. Sharing the state holders means edits made in the card show up wherever
 * else the screen reads them.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.ValidationPoDto

class StockInValidationItem(
    private val items: List<ValidationPoDto>,
    private val isSuperuser: Boolean,
    private val gson: com.google.gson.Gson,
    private val inboundCartPrefs: android.content.SharedPreferences,
    private val context: android.content.Context,
    private val activeModal: androidx.compose.runtime.MutableState<InboundModal>,
    private val inboundCart: androidx.compose.runtime.snapshots.SnapshotStateList<InboundCartItem>,
    private val poRefNumber: androidx.compose.runtime.MutableState<String>,
    private val selectedSupplier: androidx.compose.runtime.MutableState<String>,
    private val inputNamaAkun: androidx.compose.runtime.MutableState<String>,
    private val selectedPaymentBank: androidx.compose.runtime.MutableState<String>,
    private val invoiceNumberInput: androidx.compose.runtime.MutableState<String>,
    private val activeTabIndex: androidx.compose.runtime.MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Out-of-range indexes throw IndexOutOfBoundsException before the Surface is composed.
        val po = items[index]

        // This card matches the pending-PO card in shape, background and 1.5 dp border width, with
        // no shadow elevation; only the border colour sets the validation list apart.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = Color.White,
            border = androidx.compose.foundation.BorderStroke(1.5.dp, Color(0xFFFDE68A))
        ) {
            // Gson and SharedPreferences are handed on as given; what is stored through them is
            // decided inside StockInValidationContent, not here.
            StockInValidationContent(
                po = po,
                isSuperuser = isSuperuser,
                gson = gson,
                inboundCartPrefs = inboundCartPrefs,
                context = context,
                activeModal = activeModal,
                inboundCart = inboundCart,
                poRefNumber = poRefNumber,
                selectedSupplier = selectedSupplier,
                inputNamaAkun = inputNamaAkun,
                selectedPaymentBank = selectedPaymentBank,
                invoiceNumberInput = invoiceNumberInput,
                activeTabIndex = activeTabIndex
            )
        }
    }
}
