/*
 * Request body whose action defaults to setor_dana, carrying a required account id and nominal
 * amount.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * keterangan falls back to a fixed description when omitted.
 */
data class SetorDanaRequest(
    @SerializedName("action") val action: String = "setor_dana",
    @SerializedName("account_id") val accountId: Int,
    @SerializedName("nominal") val nominal: Double,
    @SerializedName("keterangan") val keterangan: String = "Setor Modal / Penyesuaian Saldo"
)
