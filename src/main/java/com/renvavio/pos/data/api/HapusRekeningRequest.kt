/*
 * Action defaults to hapus_rekening, not hapus; id is the only required field.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class HapusRekeningRequest(
    @SerializedName("action") val action: String = "hapus_rekening",
    @SerializedName("id")     val id: Int
)
