/*
 * Gson request body whose action defaults to toggle_sinkron, with sinkron_kas_aktif sent as a JSON
 * boolean.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class ToggleSinkronKasRequest(
    @SerializedName("action") val action: String = "toggle_sinkron",
    @SerializedName("sinkron_kas_aktif") val sinkronKasAktif: Boolean
)
