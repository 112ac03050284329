/*
 * Request body for a staff call, with each property mapped to its snake_case JSON key by Gson.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a bare instance sends action save, userId 0, role Kasir, empty
 * strings and an empty permissions map.
 */
data class SimpanStaffRequest(
    @SerializedName("action")      val action: String = "save",
    @SerializedName("user_id")     val userId: Int    = 0,
    @SerializedName("nama")        val nama: String   = "",
    @SerializedName("email")       val email: String  = "",
    @SerializedName("role")        val role: String   = "Kasir",
    @SerializedName("no_hp")       val noHp: String   = "",
    @SerializedName("password")    val password: String = "",
    @SerializedName("permissions") val permissions: Map<String, Any> = emptyMap()
)
