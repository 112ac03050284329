/*
 * Renders supplier choices for a selection list in two forms that share the selected-name and
 * modal-visibility state with the hosting screen. The composable function takes a SupplierDto,
 * turns missing fields into empty strings, writes the name on click and closes the modal itself.
 * The class takes plain names by lazy-list index and builds a SupplierSelectAction from the same
 * state holders.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renvavio.pos.data.api.SupplierDto

@Composable
internal fun SupplierItemContent(
    supplier: SupplierDto,
    selectedSupplier: MutableState<String>,
    showSelectSupplierModal: MutableState<Boolean>
) {
    // A null name becomes empty, so an unnamed supplier shows as selected only while the selection
    // is empty.
    val name = supplier.namaSupplier ?: ""
    // Contact prefers kontak, then telepon; for example, kontak null and telepon "0812" shows
    // "0812".
    val kontak = supplier.kontak ?: supplier.telepon ?: ""

    // Selecting a row picks the supplier and closes the selection modal
    val clickAction: () -> Unit = remember(name) {
        {
            selectedSupplier.value = name
            showSelectSupplierModal.value = false
        }
    }
    // Background and border stay fixed here; only SupplierRow receives the selection flag.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = clickAction),
        shape = RoundedCornerShape(8.dp),
        color = Color(0xFFF8FAFC),
        border = BorderStroke(1.dp, Color(0xFFE2E8F0))
    ) {
        // Selection here is an exact, case-sensitive name comparison.
        SupplierRow(selectedSupplier.value == name, name, kontak, supplier.alamat ?: "", supplier)
    }
}

/**
 * Renders one supplier row of a lazy list. The row highlights when it matches the current
 * supplier, and a click hands off to SupplierSelectAction with both state holders.
 */
internal class SupplierItemContent(private val items: List<String>, private val currentSupplier: MutableState<String>, private val showSupplierSelector: MutableState<Boolean>) {

	@Composable
	operator fun invoke(scope: LazyItemScope, index: Int) {
	                // The index must lie within items, or the lookup throws.
	                val supplier = items[index]
	                // Supplier names are matched case-insensitively
	                val isSelected = currentSupplier.value.equals(supplier, ignoreCase = true)
	
	            // The action is rebuilt only when the state holder or name changes, and a selected
	            // row switches to the blue fill and border.
	            Surface(
	                onClick = remember(currentSupplier, supplier) { SupplierSelectAction(supplier, currentSupplier, showSupplierSelector) },
	                shape = RoundedCornerShape(8.dp),
	                color = if (isSelected) Color(0xFFEFF6FF) else Color(0xFFF8FAFC),
	                border = BorderStroke(1.dp, if (isSelected) Color(0xFF3B82F6) else Color(0xFFE2E8F0)),
	                modifier = Modifier.fillMaxWidth(),
	                content = SupplierOptionContent(isSelected, supplier)
	            )
	
	        }
}
