/*
 * Holds one purchase order whose quantity and cost totals are always derived from its mutable
 * items list.
 */
package com.renvavio.pos.ui.screens

data class PoOrder(
    val poNumber: String,
    val tglPesan: String,
    var tglSelesai: String? = null,
    val supplierName: String,
    val namaAkun: String?,
    var noResi: String? = null,
    var kurir: String? = null,
    var hpJne: String? = null,
    var statusResi: String = "Menunggu Info Resi",
    var historyResi: List<String> = emptyList(),
    var paymentAccount: String? = null,
    var isValidated: Boolean = true, 
    var status: String = "Pending",
    val items: MutableList<PoCartItem> = mutableListOf()
) {
    /**
     * Recomputed on every read, so items added later are counted; an empty list gives 0.
     */
    val totalQty: Int get() = items.sumBy { it.qty }
    /**
     * Sums cost times qty per item, e.g. 10.0×3 plus 5.0×2 gives 40.0.
     */
    val totalCost: Double get() = items.sumByDouble { it.cost * it.qty }
}
