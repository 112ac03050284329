/*
 * Request body carrying a password and the list of module names to reset.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class DoResetDatabaseRequest(
    @SerializedName("password") val password: String,
    @SerializedName("modules") val modules: List<String>
)
