/*
 * Maps the whole IMEI stock report response: store name, totals and print time, with its rows as
 * StokImeiItemDto items.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class StokImeiReportResponseDto(
    @SerializedName("store_name") val storeName: String = "EXAMPLE STORE",
    @SerializedName("total_sku") val totalSku: Int = 0,
    @SerializedName("total_unit") val totalUnit: Int = 0,
    @SerializedName("printed_at") val printedAt: String = "",
    @SerializedName("items") val items: List<StokImeiItemDto> = emptyList()
)
