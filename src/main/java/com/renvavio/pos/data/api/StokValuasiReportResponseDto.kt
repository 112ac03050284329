/*
 * Holds a stock valuation report that Gson decodes from snake_case JSON keys into Kotlin
 * properties, including its list of items.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor and keys absent from the
 * JSON keep these values.
 */
data class StokValuasiReportResponseDto(
    @SerializedName("store_name") val storeName: String = "RENVAVIO POS",
    @SerializedName("total_sku") val totalSku: Int = 0,
    @SerializedName("grand_total_stok") val grandTotalStok: Int = 0,
    @SerializedName("grand_total_modal") val grandTotalModal: Double = 0.0,
    @SerializedName("printed_at") val printedAt: String = "",
    @SerializedName("items") val items: List<StokValuasiItemDto> = emptyList()
)
