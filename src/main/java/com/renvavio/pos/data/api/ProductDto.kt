package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

// ─── Products ────────────────────────────────────────────────────────────────

data class ProductDto(
    @SerializedName("id")            val id: Int,
    @SerializedName("name")          val name: String,
    @SerializedName("barcode")       val barcode: String,
    @SerializedName("selling_price") val sellingPrice: Double,
    @SerializedName("purchase_cost") val purchaseCost: Double,
    @SerializedName("stock")         val stock: Int,
    @SerializedName("category_id")   val categoryId: Int?,
    @SerializedName("category_name") val categoryName: String?,
    @SerializedName("image_url")     val imageUrl: String?,
    @SerializedName("is_imei_tracked") val isImeiTracked: Boolean = false,
    @SerializedName("imei_list")     val imeiList: List<String> = emptyList(),
    @SerializedName("imei_history")  val imeiHistory: List<ImeiItemDto> = emptyList(),
) {
    // alias untuk barcode
    val sku: String get() = barcode
}
