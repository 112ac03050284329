/*
 * Response payload for product creation, read by Gson.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * A missing product stays null and a missing id stays 0.
 */
data class CreateProductResponseData(
    @SerializedName("product") val product: ProductDto? = null,
    @SerializedName("id") val id: Int = 0
)
