/*
 * Describes a product offered while editing a sale, read from JSON through Gson field names.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Defaults match EditNotaItemDto, with price in place of sellingPrice.
 */
data class EditNotaProductDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("sku") val sku: String = "-",
    @SerializedName("price") val price: Double = 0.0,
    @SerializedName("is_imei") val isImei: Boolean = false
)
