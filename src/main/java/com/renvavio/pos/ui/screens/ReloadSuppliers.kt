/*
 * Refreshes suppliers via the view model, then merges a fresh repository fetch into the local
 * list.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState
import com.renvavio.pos.ui.viewmodel.PosViewModel

private suspend fun reloadSuppliers(
    viewModel: PosViewModel?,
    localSuppliers: MutableState<List<com.renvavio.pos.data.api.SupplierDto>>
) {
    viewModel?.refreshSuppliers()
    // Local entries win name clashes because distinctBy keeps the first; an empty fetch changes
    // nothing.
    viewModel?.repository?.getSuppliers()?.onSuccess { fetched ->
        if (fetched.isNotEmpty()) {
            // Gabungkan dan bersihkan duplikat secara case-insensitive
            localSuppliers.value = (localSuppliers.value + fetched).distinctBy { it.namaSupplier?.lowercase()?.trim() ?: "" }
        }
    }
}
