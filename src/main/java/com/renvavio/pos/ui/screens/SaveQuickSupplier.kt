package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.renvavio.pos.ui.viewmodel.PosViewModel

internal suspend fun saveQuickSupplier(
    trimmed: String,
    viewModel: PosViewModel?,
    context: Context,
    isQuickSavingSup: MutableState<Boolean>,
    localSuppliers: MutableState<List<com.renvavio.pos.data.api.SupplierDto>>,
    selectedSupplier: MutableState<String>,
    quickNewSupName: MutableState<String>,
    activeModal: MutableState<InboundModal>
) {
    isQuickSavingSup.value = true
    // Local id is current millis mod 100000, so it always falls in 0..99999.
    val newSupObj = com.renvavio.pos.data.api.SupplierDto(
        id = (System.currentTimeMillis() % 100000).toInt(),
        namaSupplier = trimmed
    )
    // Gabungkan di UI state biar muncul di dropdown lokal langsung!
    localSuppliers.value = (listOf(newSupObj) + localSuppliers.value).distinctBy { it.namaSupplier?.lowercase()?.trim() ?: "" }
    selectedSupplier.value = trimmed
    quickNewSupName.value = ""

    // 1. Tembak save ke database
    val res = viewModel?.repository?.saveSupplier(mapOf("nama_supplier" to trimmed))

    // 2. Tarik ulang semua suppliers dari database
    viewModel?.refreshSuppliers()
    viewModel?.repository?.getSuppliers()?.onSuccess { fetched ->
        if (fetched.isNotEmpty()) {
            // The new supplier comes first, under the server's id once it has it; an empty fetch
            // keeps the list built above.
            val saved = fetched.find { it.namaSupplier?.lowercase()?.trim() == trimmed.lowercase() } ?: newSupObj
            localSuppliers.value = (listOf(saved) + fetched)
                .distinctBy { it.namaSupplier?.lowercase()?.trim() ?: "" }
        }
    }

    isQuickSavingSup.value = false
    activeModal.value = InboundModal.None

    // res is null when viewModel or repository is null, which also shows the plain selection
    // toast.
    if (res?.isSuccess == true) {
        Toast.makeText(context, "Supplier '$trimmed' berhasil ditambahkan ke database!", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(context, "Supplier '$trimmed' dipilih!", Toast.LENGTH_SHORT).show()
    }
}
