/*
 * Generic response envelope that Gson fills from a body; data stays null when its key is absent.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String = "",
    @SerializedName("data") val data: T? = null,
    @SerializedName("timestamp") val timestamp: Long = 0L
)
