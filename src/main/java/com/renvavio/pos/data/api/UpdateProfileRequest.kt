/*
 * Profile update body written as JSON; only nama is required, and every other key is still sent,
 * as an empty string if not set.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Constructing with nama alone changes just the name fields; passwordBaru and passwordKonfirmasi
 * go out empty unless both are given.
 */
data class UpdateProfileRequest(
    @SerializedName("nama")               val nama: String,
    @SerializedName("email")              val email: String              = "",
    @SerializedName("no_hp")              val noHp: String               = "",
    @SerializedName("foto")               val foto: String               = "",
    @SerializedName("password_baru")      val passwordBaru: String       = "",
    @SerializedName("password_konfirmasi") val passwordKonfirmasi: String = ""
)
