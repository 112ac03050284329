/*
 * One IMEI entry with status, purchase cost and entry date, all defaulted: empty strings,
 * Available, 0.0.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class ImeiItemDto(
    @SerializedName("imei")          val imei: String       = "",
    @SerializedName("status")        val status: String     = "Available",
    @SerializedName("purchase_cost") val purchaseCost: Double = 0.0,
    @SerializedName("date_in")       val dateIn: String     = ""
)
