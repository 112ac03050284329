/*
 * Renders one supplier row followed by a divider. Nullable name, contact and address fields are
 * turned into strings, with null becoming an empty string. The row is highlighted when its name
 * matches the shared selection. Clicking it calls selectSupplierAndClose with the name and the
 * selection and modal states.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.renvavio.pos.data.api.SupplierDto

class StockInSupplierItemContent(
    private val items: List<SupplierDto>,
    private val selectedSupplier: MutableState<String>,
    private val activeModal: MutableState<InboundModal>
) {
    @Composable
    operator fun invoke(index: Int) {
        val supItem = items[index]
        val supName = supItem.namaSupplier ?: ""
        // Prefer the contact person; fall back to the phone number when it is blank
        val supContact = (if (!supItem.kontak.isNullOrBlank()) supItem.kontak else supItem.telepon) ?: ""
        val supAddress = supItem.alamat ?: ""

        // The match ignores case, so a selection of "sumber jaya" highlights "Sumber Jaya". The
        // blank check stops a supplier with a null name (supName "") from matching an empty
        // selection.
        val isSupSelected = selectedSupplier.value.isNotBlank() && selectedSupplier.value.equals(supName, ignoreCase = true)

        Surface(
            onClick = {
                selectSupplierAndClose(supName, selectedSupplier, activeModal)
            },
            modifier = Modifier.fillMaxWidth(),
            color = if (isSupSelected) Color(0xFFEFF6FF) else Color.Transparent
        ) {
            SupplierRow(isSupSelected, supName, supContact, supAddress, supItem)
        }
        HorizontalDivider(color = Color(0xFFF1F5F9))
    }
}
