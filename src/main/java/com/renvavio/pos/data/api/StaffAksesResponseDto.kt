/*
 * Top of the akses payload: categories, each holding items that carry role flags.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class StaffAksesResponseDto(
    @SerializedName("categories") val categories: List<StaffAksesCategoryDto> = emptyList()
)
