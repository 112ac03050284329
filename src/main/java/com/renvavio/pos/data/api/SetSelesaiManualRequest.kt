/*
 * Request body whose action field defaults to set_selesai_manual, paired with a required saleId.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class SetSelesaiManualRequest(
    @SerializedName("action") val action: String = "set_selesai_manual",
    @SerializedName("sale_id") val saleId: Int
)
