/*
 * Holds one product's price, quantity and subtotal totals, plus the detail ids and IMEI entries it
 * carries.
 */
package com.renvavio.pos.ui.screens

data class GroupedEditNotaItem(
    val productId: Int,
    val productName: String,
    val sku: String,
    val sellingPrice: Double,
    val totalQty: Int,
    val totalSubtotal: Double,
    val isImei: Boolean,
    val detailIds: List<Int>,
    val imeiList: List<ImeiDetailEntry>
)
