/*
 * Gson model of a user profile that carries email, noHp, foto and createdAt as plain strings
 * alongside id, nama, username and role.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is defaulted, so absent JSON keys keep their defaults: role falls back to Owner, id
 * to 0, and the text fields to empty.
 */
data class UserProfileDto(
    @SerializedName("id")         val id: Int        = 0,
    @SerializedName("nama")       val nama: String   = "",
    @SerializedName("username")   val username: String = "",
    @SerializedName("role")       val role: String   = "Owner",
    @SerializedName("email")      val email: String  = "",
    @SerializedName("no_hp")      val noHp: String   = "",
    @SerializedName("foto")       val foto: String   = "",
    @SerializedName("created_at") val createdAt: String = ""
)
