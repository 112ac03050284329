/*
 * Holds a reset result, mapped by Gson: the total rows deleted and a list of ResetLogItemDto
 * entries.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class ResetDatabaseResultDto(
    @SerializedName("total_rows_deleted") val totalRowsDeleted: Int = 0,
    @SerializedName("logs") val logs: List<ResetLogItemDto> = emptyList()
)
