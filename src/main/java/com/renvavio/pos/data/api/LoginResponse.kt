/*
 * Holds the parsed login reply: an auth token, user and store objects, and a free-form settings
 * map.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("token") val token: String,
    @SerializedName("user") val user: UserDto,
    @SerializedName("store") val store: StoreDto,
    @SerializedName("settings") val settings: Map<String, Any>
)
