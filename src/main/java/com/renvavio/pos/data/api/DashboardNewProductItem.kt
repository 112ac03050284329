/*
 * One product from the dashboard's new-products list, read by Gson; a missing sku falls back to
 * "-" and a missing name to empty.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class DashboardNewProductItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("sku") val sku: String = "-",
    @SerializedName("price") val price: Double = 0.0,
    @SerializedName("stock") val stock: Int = 0,
)
