package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/** Inbound history: orders with their total, plus pending and validation purchase orders. */
data class InboundHistoryResponseDto(
    @SerializedName("orders") val orders: List<InboundOrderDto> = emptyList(),
    @SerializedName("total_orders") val totalOrders: Int = 0,
    @SerializedName("pending_pos") val pendingPos: List<PendingPoDto> = emptyList(),
    @SerializedName("validation_pos") val validationPos: List<ValidationPoDto> = emptyList(),
)
