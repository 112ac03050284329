/*
 * Serializes to {"action":"hapus","id":n}; action has a default, id must be given.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class HapusPengeluaranRequest(
    @SerializedName("action") val action: String = "hapus",
    @SerializedName("id")     val id: Int
)
