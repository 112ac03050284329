/*
 * Saves a supplier through the repository, then refreshes suppliers and reports success or the
 * error message through onResult.
 */
package com.renvavio.pos.ui.viewmodel

internal suspend fun PosViewModel.saveSupplier(nama: String, telepon: String?, alamat: String?, id: Int?, onResult: (Boolean, String) -> Unit) {
        // A null phone or address becomes an empty string, and the phone fills both telepon and
        // kontak.
        val payload = mutableMapOf<String, Any>(
            "nama_supplier" to nama,
            "telepon" to (telepon ?: ""),
            "kontak" to (telepon ?: ""),
            "alamat" to (alamat ?: "")
        )
        if (id != null) {
            payload["id"] = id
        }
        repository.saveSupplier(payload).fold(
            onSuccess = {
                refreshSuppliers()
                onResult(true, "Supplier berhasil disimpan")
            },
            onFailure = { onResult(false, it.message ?: "Gagal menyimpan") }
        )
    }
