/*
 * Gson body carrying action "hapus" and an id; callers set only id.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class HapusMetodeBayarRequest(
    @SerializedName("action") val action: String = "hapus",
    @SerializedName("id")     val id: Int
)
