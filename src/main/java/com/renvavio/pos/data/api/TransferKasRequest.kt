/*
 * Request body that moves nominal from fromAccountId to toAccountId, serialized by Gson under the
 * snake_case keys.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Callers supply the two ids and nominal; action and catatan keep their defaults unless
 * overridden.
 */
data class TransferKasRequest(
    @SerializedName("action")
    val action: String = "transfer_kas",

    @SerializedName("from_account_id")
    val fromAccountId: Int,

    @SerializedName("to_account_id")
    val toAccountId: Int,

    @SerializedName("nominal")
    val nominal: Double,

    @SerializedName("catatan")
    val catatan: String = "Pindah Kas / Transfer Saldo"
)
