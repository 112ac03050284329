/*
 * Selects a typed supplier name at once, then saves it to the server. A provisional entry heads
 * the local list before the save and gives way to the server's list when that is non-empty; the
 * adding flag and selector are cleared last.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.SupplierDto
import com.renvavio.pos.ui.viewmodel.PosViewModel

internal suspend fun addSupplier(
    trimmed: String,
    viewModel: PosViewModel?,
    context: Context,
    isAddingSupplierInline: MutableState<Boolean>,
    localSuppliers: MutableState<List<SupplierDto>>,
    currentSupplier: MutableState<String>,
    newSupNameInput: MutableState<String>,
    showSupplierSelector: MutableState<Boolean>
) {
    isAddingSupplierInline.value = true
    // Provisional id from the clock, always in 0..99999, used only until the server list supplies
    // one.
    val newSupObj = SupplierDto(
        (System.currentTimeMillis() % 100000).toInt(),
        trimmed
    )
    // distinctBy keeps the first of each trimmed, lower-cased name, so the new entry replaces an
    // equal existing one; null names collapse into one.
    localSuppliers.value = (listOf(newSupObj) + localSuppliers.value).distinctBy { it.namaSupplier?.lowercase()?.trim() ?: "" }
    currentSupplier.value = trimmed
    newSupNameInput.value = ""

    val res = viewModel?.repository?.saveSupplier(mapOf("nama_supplier" to trimmed))
    viewModel?.refreshSuppliers()

    // Re-read the suppliers from the server, keeping the new one first, under the server's id
    // once it has it
    viewModel?.repository?.getSuppliers()?.getOrNull()?.let { remoteSuppliers ->
        if (remoteSuppliers.isNotEmpty()) {
            val saved = remoteSuppliers.find { it.namaSupplier?.lowercase()?.trim() == trimmed.lowercase() } ?: newSupObj
            localSuppliers.value = (listOf(saved) + remoteSuppliers).distinctBy { it.namaSupplier?.lowercase()?.trim() ?: "" }
        }
    }

    isAddingSupplierInline.value = false
    showSupplierSelector.value = false

    // A null view model leaves res null, giving the "selected" toast.
    if (res?.isSuccess == true) {
        Toast.makeText(context, "Supplier '$trimmed' berhasil ditambahkan ke database!", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, "Supplier '$trimmed' dipilih!", Toast.LENGTH_SHORT).show()
    }
}
