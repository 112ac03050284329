/*
 * Request body for creating a product, which Gson writes out with snake_case keys.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only name, barcode and the two prices must be given: stock defaults to 0, category to "Umum",
 * IMEI tracking to off and the image to null.
 */
data class CreateProductRequest(
    @SerializedName("name") val name: String,
    @SerializedName("barcode") val barcode: String,
    @SerializedName("selling_price") val sellingPrice: Double,
    @SerializedName("purchase_cost") val purchaseCost: Double,
    @SerializedName("stock") val stock: Int = 0,
    @SerializedName("category_name") val categoryName: String = "Umum",
    @SerializedName("is_imei_tracked") val isImeiTracked: Boolean = false,
    @SerializedName("image_url") val imageUrl: String? = null
)
