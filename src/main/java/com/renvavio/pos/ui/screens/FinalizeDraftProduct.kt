/*
 * Turns a draft item into a saved product. It builds a ProductEntity from the finalize form's
 * name, SKU, category and IMEI flag and inserts it. It then reloads the view model, removes the
 * draft and clears the finalize target.
 */
package com.renvavio.pos.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.local.ProductEntity
import com.renvavio.pos.data.local.nextProductId
import com.renvavio.pos.ui.viewmodel.PosViewModel

suspend fun finalizeDraftProduct(
    price: Double,
    db: AppDatabase,
    viewModel: PosViewModel,
    draftProducts: SnapshotStateList<DraftProductItem>,
    draft: DraftProductItem,
    context: Context,
    finalName: MutableState<String>,
    finalSku: MutableState<String>,
    finalCat: MutableState<String>,
    finalIsImei: MutableState<Boolean>,
    finalizeDraftTarget: MutableState<DraftProductItem?>
) {
    val newId = db.productDao().nextProductId()
    // Purchase cost is fixed at 80% of the price, so a price of 50000 gives a cost of 40000. Stock
    // starts at 0.
    val newProduct = ProductEntity(
        id = newId,
        name = finalName.value,
        barcode = finalSku.value,
        sellingPrice = price,
        purchaseCost = price * 0.8,
        stock = 0,
        categoryId = null,
        categoryName = finalCat.value,
        imageUrl = null,
        isImeiTracked = finalIsImei.value
    )
    db.productDao().insertAll(listOf(newProduct))
    viewModel.loadInitialData()
    // These steps run only after the insert and reload return. If either throws, the draft stays
    // in the list.
    draftProducts.remove(draft)
    finalizeDraftTarget.value = null
    Toast.makeText(context, "Produk '${finalName.value}' berhasil disimpan dari draft!", Toast.LENGTH_SHORT).show()
}
