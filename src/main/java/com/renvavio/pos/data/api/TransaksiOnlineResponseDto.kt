package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

// ── DTO Response ──

data class TransaksiOnlineResponseDto(
    @SerializedName("start_date")           val startDate: String = "",
    @SerializedName("end_date")             val endDate: String = "",
    @SerializedName("count_semua")          val countSemua: Int = 0,
    @SerializedName("count_diproses")       val countDiproses: Int = 0,
    @SerializedName("count_dikirim")        val countDikirim: Int = 0,
    @SerializedName("count_selesai")        val countSelesai: Int = 0,
    @SerializedName("count_batal")          val countBatal: Int = 0,
    @SerializedName("transactions")         val transactions: List<TransaksiOnlineItemDto> = emptyList()
)
