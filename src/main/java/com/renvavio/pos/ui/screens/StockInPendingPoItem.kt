/*
 * Draws one pending PO as a white, rounded, full-width card, picking the order by index from the
 * list supplied at construction. All the screen's shared state holders are passed unchanged to
 * StockInPendingPoContent, which draws the body. Because they are MutableState and
 * SnapshotStateList objects rather than plain values, anything the content writes to the cart,
 * reference number, supplier, account name, tab index or modal is observed by every other
 * composable that reads the same holders.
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
import com.renvavio.pos.data.api.PendingPoDto

class StockInPendingPoItem(
    private val items: List<PendingPoDto>,
    private val isSuperuser: Boolean,
    private val rupiahFormat: java.text.NumberFormat,
    private val context: android.content.Context,
    private val inboundCart: androidx.compose.runtime.snapshots.SnapshotStateList<InboundCartItem>,
    private val poRefNumber: androidx.compose.runtime.MutableState<String>,
    private val selectedSupplier: androidx.compose.runtime.MutableState<String>,
    private val inputNamaAkun: androidx.compose.runtime.MutableState<String>,
    private val activeTabIndex: androidx.compose.runtime.MutableState<Int>,
    private val activeModal: androidx.compose.runtime.MutableState<InboundModal>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list throws here. The lookup runs again on each recomposition, so
        // the card always shows the entry currently at that position.
        val po = items[index]

        // Unlike the invoice card, this one has no shadow elevation and a thicker 1.5 dp border.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            color = Color.White,
            border = androidx.compose.foundation.BorderStroke(1.5.dp, Color(0xFFCBD5E1))
        ) {
            // isSuperuser and rupiahFormat are plain values fixed when this object was built, so
            // changing them needs a new StockInPendingPoItem.
            StockInPendingPoContent(
                po = po,
                isSuperuser = isSuperuser,
                rupiahFormat = rupiahFormat,
                context = context,
                inboundCart = inboundCart,
                poRefNumber = poRefNumber,
                selectedSupplier = selectedSupplier,
                inputNamaAkun = inputNamaAkun,
                activeTabIndex = activeTabIndex,
                activeModal = activeModal
            )
        }
    }
}
