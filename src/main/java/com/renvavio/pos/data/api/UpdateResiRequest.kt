/*
 * Body for the update_resi action, linking saleId to a noResi and kurir.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * statusResi is sent as Sedang Dikirim unless the caller passes another value.
 */
data class UpdateResiRequest(
    @SerializedName("action")      val action: String     = "update_resi",
    @SerializedName("sale_id")    val saleId: Int,
    @SerializedName("no_resi")     val noResi: String,
    @SerializedName("kurir")      val kurir: String,
    @SerializedName("status_resi") val statusResi: String = "Sedang Dikirim"
)
