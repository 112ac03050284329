/*
 * Wraps a string-to-integer counts map that Gson reads from JSON.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class ResetCountsResponseDto(
    @SerializedName("counts") val counts: Map<String, Int> = emptyMap()
)
