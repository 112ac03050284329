/*
 * Saves a product entered in the add dialog. It takes a new id and builds a ProductEntity from the
 * given values plus the name and IMEI state. After inserting it and reloading the view model's
 * data, it closes the dialog and sets the success alert.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.MutableState
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.local.ProductEntity
import com.renvavio.pos.data.local.nextProductId
import com.renvavio.pos.ui.viewmodel.PosViewModel

suspend fun insertNewProduct(
    sku: String,
    price: Double,
    cost: Double,
    stock: Int,
    category: String,
    db: AppDatabase,
    viewModel: PosViewModel,
    inputName: MutableState<String>,
    inputIsImei: MutableState<Boolean>,
    showAddDialog: MutableState<Boolean>,
    sweetAlertData: MutableState<Pair<String?, String?>?>
) {
    val newId = db.productDao().nextProductId()
    // Every new product gets no category id and no image.
    val newProduct = ProductEntity(
        id = newId,
        name = inputName.value,
        barcode = sku,
        sellingPrice = price,
        purchaseCost = cost,
        stock = stock,
        categoryId = null,
        categoryName = category,
        imageUrl = null,
        isImeiTracked = inputIsImei.value
    )
    db.productDao().insertAll(listOf(newProduct))
    viewModel.loadInitialData()

    // The dialog closes and the alert is set only after the insert and reload return without
    // throwing.
    showAddDialog.value = false
    sweetAlertData.value = Pair("Produk Berhasil Ditambahkan! \u2713", "Produk ${inputName.value} (SKU: $sku) berhasil disimpan ke katalog dan database HP.")
}
