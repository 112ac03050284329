/*
 * Holds one page of products that Gson maps from JSON, with item list and paging counts.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class ProductPageDto(
    @SerializedName("items")
    val items: List<ProductDto>,
    @SerializedName("total")
    val total: Int,
    @SerializedName("page")
    val page: Int,
    @SerializedName("total_pages")
    val totalPages: Int,
)
