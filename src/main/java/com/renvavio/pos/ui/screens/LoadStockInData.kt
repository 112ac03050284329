/*
 * Pulls bank accounts, suppliers, categories and products from the view model's repository and
 * writes them into Compose states that the caller owns. The four loads run one after another in
 * the calling coroutine, so each state updates only after the earlier calls return. The cash flag
 * is set whenever the bank data call succeeds; each list state changes only when its source
 * returns a non-empty result.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState

import com.renvavio.pos.data.api.CategoryDto
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.api.SupplierDto
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.CancellationException

import java.text.NumberFormat

/**
 * Each source loads in its own try block, so one failure leaves the others loading; a cancelled
 * load stops at once. A null viewModel makes this a no-op.
 */
suspend fun loadStockInData(
    viewModel: PosViewModel?,
    isKasAktif: MutableState<Boolean>,
    rupiahFormat: NumberFormat,
    liveBankAccounts: MutableState<List<String>>,
    selectedPaymentBank: MutableState<String>,
    localSuppliers: MutableState<List<SupplierDto>>,
    localCategories: MutableState<List<CategoryDto>>,
    localProducts: MutableState<List<ProductDto>>
) {
    try {
        viewModel?.repository?.getKasRekeningData()?.onSuccess { rekeningData ->
            isKasAktif.value = rekeningData.sinkronKasAktif
            val formattedBanks = rekeningData.accounts.map { acc ->
                "${acc.namaBank} (Saldo: Rp ${rupiahFormat.format(acc.saldo.toLong())})"
            }
            // An empty account list leaves the previous bank labels and the current selection
            // untouched.
            if (formattedBanks.isNotEmpty()) {
                liveBankAccounts.value = formattedBanks
                val current = selectedPaymentBank.value
                // The selection is replaced only when it is empty or still holds one of the two
                // fixed labels. A bank the user already picked from the live list is kept.
                if (current.isBlank() || current.contains("Kas Utama Toko") || current.contains("BCA Operasional")) {
                    selectedPaymentBank.value = formattedBanks.first()
                }
            }
        }
    } catch (e: Exception) { if (e is CancellationException) throw e }

    try {
        viewModel?.refreshSuppliers()
        viewModel?.repository?.getSuppliers()?.onSuccess { cloudSuppliers ->
            if (cloudSuppliers.isNotEmpty()) {
                // distinctBy keeps the first match, so local suppliers win over cloud ones whose
                // names are equal ignoring case and outer spaces, such as "Maju " and "maju". Null
                // names count as "", so all nameless suppliers collapse into one.
                val merged = (localSuppliers.value + cloudSuppliers).distinctBy { (it.namaSupplier ?: "").lowercase().trim() }
                localSuppliers.value = merged
            }
        }
    } catch (e: Exception) { if (e is CancellationException) throw e }

    try {
        // getCategories returns the list directly, so a plain let is used here rather than
        // onSuccess.
        viewModel?.repository?.getCategories()?.let { categories ->
            if (categories.isNotEmpty()) {
                localCategories.value = categories
            }
        }
    } catch (e: Exception) { if (e is CancellationException) throw e }

    try {
        viewModel?.repository?.refreshProducts()?.onSuccess { cloudProducts ->
            if (cloudProducts.isNotEmpty()) {
                val mappedProducts = cloudProducts.map {
                    // The three positional nulls fill the constructor parameters between stock and
                    // isImeiTracked.
                    ProductDto(
                        id = it.id,
                        name = it.name,
                        barcode = it.barcode,
                        sellingPrice = it.sellingPrice,
                        purchaseCost = it.purchaseCost,
                        stock = it.stock,
                        null,
                        null,
                        null,
                        isImeiTracked = it.isImeiTracked
                    )
                }
                // Products replace the whole list, unlike suppliers, which are merged.
                localProducts.value = mappedProducts
            }
        }
    } catch (e: Exception) { if (e is CancellationException) throw e }
}
