/*
 * Gson request body pairing an id with an is_aktif flag sent as an Int, not a Boolean.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class TogglePopupRequest(
    @SerializedName("id") val id: Int,
    @SerializedName("is_aktif") val isAktif: Int
)
