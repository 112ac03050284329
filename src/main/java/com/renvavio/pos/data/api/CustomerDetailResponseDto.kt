/*
 * Customer detail response: the customer, order and item totals for an optional date range, and
 * the history rows.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin gives the class a no-arg constructor, and absent keys
 * keep these defaults.
 */
data class CustomerDetailResponseDto(
    @SerializedName("customer") val customer: CustomerDto = CustomerDto(),
    @SerializedName("start_date") val startDate: String? = null,
    @SerializedName("end_date") val endDate: String? = null,
    @SerializedName("total_omset") val totalOmset: Double = 0.0,
    @SerializedName("total_orders") val totalOrders: Int = 0,
    @SerializedName("total_items") val totalItems: Int = 0,
    @SerializedName("history") val history: List<CustomerHistoryItemDto> = emptyList()
)
