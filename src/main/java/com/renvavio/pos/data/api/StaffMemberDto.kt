/*
 * Maps one staff member from JSON, binding each property to its key through @SerializedName.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class StaffMemberDto(
    @SerializedName("id")          val id: Int = 0,
    @SerializedName("nama")        val nama: String = "",
    @SerializedName("email")       val email: String = "",
    @SerializedName("no_hp")       val noHp: String = "",
    @SerializedName("role")        val role: String = "Kasir",
    @SerializedName("permissions") val permissions: Map<String, Any> = emptyMap(),
    @SerializedName("created_at")  val createdAt: String = ""
)
