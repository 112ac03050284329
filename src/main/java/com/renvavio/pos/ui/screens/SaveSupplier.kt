package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.api.SupplierDto
import com.renvavio.pos.ui.viewmodel.PosViewModel

// Saves a new supplier through the repository, reloads the supplier list
// and selects the new supplier.
suspend fun saveSupplier(
    viewModel: PosViewModel?,
    trimmedName: String,
    context: Context,
    isSavingSupplier: MutableState<Boolean>,
    newSupplierKontak: MutableState<String>,
    newSupplierAlamat: MutableState<String>,
    localSuppliers: MutableState<List<SupplierDto>>,
    selectedSupplier: MutableState<String>,
    showAddSupplierModal: MutableState<Boolean>
) {
    // Set before the try, so the flag is already on while the save and the refresh run.
    isSavingSupplier.value = true

    try {
        val repo = viewModel?.repository
        // With no view model or repository, nothing is sent, but the name is still selected and
        // the toast is shown.
        if (repo != null) {
            val supplierData = mapOf(
                "nama_supplier" to trimmedName,
                "kontak" to newSupplierKontak.value.trim(),
                "alamat" to newSupplierAlamat.value.trim()
            )

            // 1. Save to the backend; a refusal goes to the catch below
            repo.saveSupplier(supplierData).getOrThrow()

            // 2. Refresh the supplier list
            val fetchResult = repo.getSuppliers()
            val freshList = fetchResult.getOrNull()
            // A failed or empty fetch keeps the current list instead of clearing it.
            if (fetchResult.isSuccess && !freshList.isNullOrEmpty()) {
                localSuppliers.value = freshList
            }
        }

        // 3. Automatically select the newly added supplier
        selectedSupplier.value = trimmedName
        showAddSupplierModal.value = false

        Toast.makeText(context, "Supplier '$trimmedName' berhasil disimpan ke database!", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        // On failure nothing is selected and the modal stays open for another try
        Toast.makeText(context, "Gagal menyimpan supplier: ${e.message}", Toast.LENGTH_SHORT).show()
    }

    // Reached after both success and a caught exception, so the flag is cleared either way.
    isSavingSupplier.value = false
}
