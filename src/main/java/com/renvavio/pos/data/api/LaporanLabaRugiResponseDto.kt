/*
 * Maps a JSON report response, with date range, totals and item rows, onto Kotlin properties
 * through Gson's SerializedName keys.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps these
 * values for keys missing from the JSON.
 */
data class LaporanLabaRugiResponseDto(
    @SerializedName("start_date") val startDate: String = "",
    @SerializedName("end_date") val endDate: String = "",
    @SerializedName("total_pendapatan") val totalPendapatan: Double = 0.0,
    @SerializedName("total_hpp") val totalHpp: Double = 0.0,
    @SerializedName("laba_kotor") val labaKotor: Double = 0.0,
    @SerializedName("items") val items: List<LabaRugiItemDto> = emptyList()
)
