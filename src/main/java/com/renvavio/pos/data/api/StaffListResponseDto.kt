/*
 * Holds current_user_id beside staff_list; when those keys are missing, the id falls back to 0 and
 * the list to empty.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class StaffListResponseDto(
    @SerializedName("current_user_id") val currentUserId: Int = 0,
    @SerializedName("staff_list")      val staffList: List<StaffMemberDto> = emptyList()
)
