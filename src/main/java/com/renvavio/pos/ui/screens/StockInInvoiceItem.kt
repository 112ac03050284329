/*
 * Draws one inbound invoice as a full-width white card with rounded corners, a thin border and a
 * light shadow, picking the invoice by its position in the list the object was built with. The
 * card body is delegated to StockInInvoiceCardContent, which is built fresh on each composition
 * and then invoked. It receives the shared modal and cash-active state holders, so whatever it
 * writes to them is seen by the rest of the screen.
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

/**
 * Renders one inbound invoice row. isKasAktif is passed as a state object, so the content always
 * reads its current value.
 */
class StockInInvoiceItem(
    private val items: List<InboundInvoice>,
    private val activeModal: androidx.compose.runtime.MutableState<InboundModal>,
    private val isKasAktif: androidx.compose.runtime.MutableState<Boolean>,
    private val isSuperuser: Boolean,
    private val rupiahFormat: java.text.NumberFormat,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list; one outside the list's bounds throws
        // IndexOutOfBoundsException here, before anything is drawn.
        val invoice = items[index]
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = Color.White,
            shadowElevation = 1.dp,
            border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFFE2E8F0))
        ) {
            // The trailing () invokes the freshly constructed content object, so the card body is
            // emitted inside this Surface.
            StockInInvoiceCardContent(
                invoice = invoice,
                activeModal = activeModal,
                isKasAktif = isKasAktif,
                isSuperuser = isSuperuser,
                rupiahFormat = rupiahFormat
            )()
        }
    }
}
