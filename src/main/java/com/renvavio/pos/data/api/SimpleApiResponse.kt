/*
 * Parses a success flag, message and timestamp; because every parameter has a default, Kotlin
 * emits a no-argument constructor, so absent keys keep these defaults.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class SimpleApiResponse(
    @SerializedName("success")   val success:   Boolean = false,
    @SerializedName("message")   val message:   String  = "",
    @SerializedName("timestamp") val timestamp: Long    = 0L
)
