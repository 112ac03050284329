/*
 * Holds the subdomain, username and password that Gson serializes as a login request body.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("subdomain") val subdomain: String,
    @SerializedName("username") val username: String,
    @SerializedName("password") val password: String
)
