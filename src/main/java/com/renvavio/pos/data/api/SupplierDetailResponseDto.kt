/*
 * Gson maps a supplier detail response into this object: the supplier, an optional date range,
 * supply totals and a history list, with missing keys giving an empty supplier, zeros and an empty
 * list.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * These top-level totals are read from their own keys, apart from the same-named totals inside
 * supplier.
 */
data class SupplierDetailResponseDto(
    @SerializedName("supplier")
    val supplier: SupplierDto = SupplierDto(),
    
    @SerializedName("start_date")
    val startDate: String? = null,

    @SerializedName("end_date")
    val endDate: String? = null,

    @SerializedName("total_nilai_pasokan")
    val totalNilaiPasokan: Double = 0.0,

    @SerializedName("total_unit_masuk")
    val totalUnitMasuk: Int = 0,
    
    @SerializedName("history")
    val history: List<SupplierHistoryItemDto> = emptyList()
)
