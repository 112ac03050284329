package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

// ─────────────────────────────────────────────────────────────────────────────
// LOGS
// ─────────────────────────────────────────────────────────────────────────────

data class StaffLogItemDto(
    @SerializedName("id")          val id: Int = 0,
    @SerializedName("user_id")     val userId: Int = 0,
    @SerializedName("action")      val action: String = "",
    @SerializedName("description") val description: String = "",
    @SerializedName("created_at")  val createdAt: String = ""
)
