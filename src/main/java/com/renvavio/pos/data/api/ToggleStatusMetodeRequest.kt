/*
 * Gson request body whose action defaults to toggle_status, plus the target id.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class ToggleStatusMetodeRequest(
    @SerializedName("action") val action: String = "toggle_status",
    @SerializedName("id") val id: Int
)
