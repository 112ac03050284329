/*
 * Pairs a fitur string with roles, a map from role key to Boolean that is empty when absent.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class StaffAksesItemDto(
    @SerializedName("fitur") val fitur: String = "",
    @SerializedName("roles") val roles: Map<String, Boolean> = emptyMap()
)
