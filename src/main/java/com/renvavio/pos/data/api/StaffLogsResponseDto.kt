/*
 * Wraps the logs array of StaffLogItemDto entries, falling back to an empty list when the key is
 * absent.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class StaffLogsResponseDto(
    @SerializedName("logs") val logs: List<StaffLogItemDto> = emptyList()
)
