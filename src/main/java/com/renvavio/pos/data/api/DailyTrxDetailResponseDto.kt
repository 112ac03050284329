/*
 * Wraps the list of transactions that Gson reads for one date.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * A missing transactions key yields an empty list.
 */
data class DailyTrxDetailResponseDto(
    @SerializedName("tanggal")      val tanggal: String              = "",
    @SerializedName("transactions") val transactions: List<DailyTrxItemDto> = emptyList()
)
