/*
 * Bundles the edit payload for a sale: its header, current items, selectable products and
 * available_imeis entries.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * availableImeis stays as untyped maps, so callers must read keys and cast values themselves;
 * absent lists default to empty.
 */
data class EditNotaResponseDto(
    @SerializedName("sale") val sale: EditNotaHeaderDto = EditNotaHeaderDto(),
    @SerializedName("items") val items: List<EditNotaItemDto> = emptyList(),
    @SerializedName("products") val products: List<EditNotaProductDto> = emptyList(),
    @SerializedName("available_imeis") val availableImeis: List<Map<String, Any>> = emptyList()
)
