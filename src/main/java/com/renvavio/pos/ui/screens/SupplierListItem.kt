/*
 * Draws one supplier entry in a lazy list as a card. The card holds an initials badge, the name
 * and phone, the total units received and, when showPrice is set, the supply value formatted with
 * rupiahFormat, followed by edit and delete buttons. No action is carried out here: each tap only
 * writes the row's supplier into one of three MutableState holders passed in by the caller, which
 * decides from them what to open. The invoke operator extension on LazyItemScope lets an instance
 * be called as the item content for each index.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renvavio.pos.data.api.SupplierDto
import java.text.NumberFormat

/**
 * The three MutableState holders are shared with the caller. Writing a supplier into one of them
 * is how this row asks for the detail view, the edit form or the delete confirmation.
 */
class SupplierListItem(
    private val items: List<SupplierDto>,
    private val context: Context,
    private val showPrice: Boolean,
    private val rupiahFormat: NumberFormat,
    private val selectedDetailSupplier: MutableState<SupplierDto?>,
    private val editingSupplier: MutableState<SupplierDto?>,
    private val deleteConfirmSupplier: MutableState<SupplierDto?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val supplier = items[index]
        // First two letters of the name, "SU" when there is no usable name
        val initial = (supplier.namaSupplier ?: "").take(2).uppercase().ifBlank { "SU" }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            color = Color.White,
            border = BorderStroke(1.dp, Color(0xFFCBD5E1)),
            shadowElevation = 1.dp,
        ) {
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = Color(0xFFECE8FF),
                    modifier = Modifier.size(42.dp),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Text(initial, fontWeight = FontWeight.Black, color = Color(0xFF5B3DF5))
                    }
                }
                // weight(1f) gives this column all the width left after the badge and the two
                // fixed 40dp buttons, which keeps the buttons at the right edge. Only this column
                // opens the details; taps on the icon buttons do not reach it.
                Column(modifier = Modifier.weight(1f).clickable { selectedDetailSupplier.value = supplier }) {
                    Text(supplier.namaSupplier ?: "-", fontWeight = FontWeight.Black, color = Color(0xFF1C2238), maxLines = 1)
                    Spacer(Modifier.height(2.dp))
                    // Both a null phone and a blank phone show the placeholder text; anything else
                    // is shown as stored.
                    Text(if ((supplier.telepon ?: "").isBlank()) "Nomor telepon belum tersedia" else supplier.telepon.orEmpty(), color = Color(0xFF64748B), fontSize = 12.sp, maxLines = 1)
                    Spacer(Modifier.height(6.dp))
                    // The units received, printed as they are, unformatted.
                    Text("Total order: ${supplier.totalUnitMasuk}", fontWeight = FontWeight.Bold, color = Color(0xFF334155), fontSize = 12.sp)
                    // When showPrice is false the amount line is left out.
                    if (showPrice) Text(rupiahFormat.format(supplier.totalNilaiPasokan), fontWeight = FontWeight.Black, color = Color(0xFF059669), fontSize = 12.sp)
                }
                // Editing only records the supplier in editingSupplier; the caller reacts to that
                // state.
                IconButton(onClick = { editingSupplier.value = supplier }, modifier = Modifier.size(40.dp)) {
                    Icon(Icons.Default.Edit, contentDescription = "Edit supplier", tint = Color(0xFF5B3DF5))
                }
                // Nothing is deleted here. The supplier is only placed in deleteConfirmSupplier so
                // the caller can ask for confirmation first.
                IconButton(onClick = { deleteConfirmSupplier.value = supplier }, modifier = Modifier.size(40.dp)) {
                    Icon(Icons.Default.Delete, contentDescription = "Hapus supplier", tint = Color(0xFFE11D48))
                }
            }
        }
    }
}
