/*
 * Groups StaffAksesItemDto entries under one kategori string, with an empty list when items is
 * absent.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class StaffAksesCategoryDto(
    @SerializedName("kategori") val kategori: String = "",
    @SerializedName("items")    val items: List<StaffAksesItemDto> = emptyList()
)
