/*
 * Fills in IMEI lists for the inbound cart in two passes, both editing invoiceItems in place. The
 * first pass uses IMEIs stored in the local database, matched by product id or by product name.
 * The second pass runs only when a view model is available and the server history contains this
 * invoice. It then rebuilds the list from the server's items, reusing IMEIs found by the first
 * pass, and writes positive costs into itemCosts. The local pass must run first because the server
 * pass reads its results before clearing the list.
 */
package com.renvavio.pos.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.ui.viewmodel.PosViewModel

/**
 * Loads invoice items from server, merging with any local cart items.
 */
suspend fun loadStockInInvoiceItems(
    db: AppDatabase,
    invoiceItems: SnapshotStateList<InboundCartItem>,
    viewModel: PosViewModel?,
    inv: InboundInvoice,
    products: List<ProductDto>,
    itemCosts: SnapshotStateMap<Int, String>
) {
    // If the DAO read fails, the code treats it as having no local IMEIs and carries on with
    // server data only.
    val localDbImeis = try {
        db.productDao().getAllImeis()
    } catch (e: Exception) {
        emptyList()
    }
    val imeisByProductId = localDbImeis.groupBy { it.productId }
    // Name keys are lowercased and trimmed, so lookups ignore case and surrounding spaces. Both
    // lookup maps are built once and reused by both passes.
    val imeisByName = localDbImeis.groupBy { it.productName.lowercase().trim() }

    // Only lines without IMEIs are filled, and id matches win over name matches. For example, with
    // qty 2 and five stored IMEIs, the line takes the first two. Replacing the element by index
    // lets observers of the snapshot list see the change.
    invoiceItems.forEachIndexed { index, item ->
        if (item.imeis.isEmpty()) {
            val imeisById = imeisByProductId[item.productId]?.map { it.imei } ?: emptyList()
            val imeisByNm = imeisByName[item.name.lowercase().trim()]?.map { it.imei } ?: emptyList()
            val options = if (imeisById.isNotEmpty()) imeisById else imeisByNm
            if (options.isNotEmpty()) {
                invoiceItems[index] = item.copy(
                    isImei = true,
                    imeis = options.take(item.qty).toMutableList()
                )
            }
        }
    }

    // Without a view model, or when the request fails, the locally filled list is left as it is.
    if (viewModel != null) {
        val serverResult = viewModel.repository.getInboundHistory()
        if (serverResult.isSuccess) {
            val orders = serverResult.getOrThrow().orders
            // An order matches by invoice number ignoring case, or by a positive numeric id whose
            // text equals the invoice number. The first match wins.
            val matchedOrder = orders.find {
                it.invoiceNumber.equals(inv.invoiceNumber, ignoreCase = true) ||
                (it.id > 0 && it.id.toString() == inv.invoiceNumber)
            }
            if (matchedOrder != null && matchedOrder.items.isNotEmpty()) {
                // IMEIs are captured before clearing the list. If two lines share a productId, the
                // later line's IMEIs are kept.
                val existingCartImeisMap = invoiceItems.associate { it.productId to it.imeis.toList() }
                invoiceItems.clear()
                matchedOrder.items.forEach { dto ->
                    val productInLocalDetails = inv.items.find { it.productId == dto.productId }
                    val productName = if (dto.productName.isNotBlank()) dto.productName else "Produk"

                    // A product already in the cart takes its IMEI list from there, even when that
                    // list is empty. The invoice details are used only for products not in the
                    // cart.
                    val cartImeis = existingCartImeisMap[dto.productId] ?: productInLocalDetails?.imeis ?: emptyList()
                    val localImeisById = imeisByProductId[dto.productId]?.map { it.imei } ?: emptyList()
                    val localImeisByName = imeisByName[dto.productName.lowercase().trim()]?.map { it.imei } ?: emptyList()
                    val allLocalImeis = if (localImeisById.isNotEmpty()) localImeisById else localImeisByName

                    // Priority order is server IMEIs, then cart or invoice IMEIs, then local
                    // database IMEIs capped at the server quantity.
                    val recoveredImeis = if (dto.imeis.isNotEmpty()) {
                        dto.imeis
                    } else if (cartImeis.isNotEmpty()) {
                        cartImeis
                    } else {
                        allLocalImeis.take(dto.qty)
                    }

                    val matchedProd = products.find { it.id == dto.productId || it.name.equals(dto.productName, ignoreCase = true) }
                    // A line becomes IMEI-tracked if the server says so, if a matching catalogue
                    // product is tracked, or if any IMEIs were recovered.
                    val mustBeImei = matchedProd?.isImeiTracked == true

                    invoiceItems.add(InboundCartItem(
                        productId = dto.productId,
                        sku = dto.sku,
                        name = productName,
                        qty = dto.qty,
                        cost = dto.hargaModal,
                        isImei = dto.isImei || mustBeImei || recoveredImeis.isNotEmpty(),
                        imeis = recoveredImeis.toMutableList()
                    ))

                    // A zero or negative cost leaves any existing itemCosts entry for that product
                    // unchanged.
                    if (dto.hargaModal > 0) {
                        itemCosts[dto.productId] = dto.hargaModal.toLong().toString()
                    }
                }
            }
        }
    }
}
