/*
 * Carries a QRIS payment reply decoded by Gson, giving provider, amount and merchant name.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * The QR can arrive in several forms (URL, image URL, raw string), each nullable, so callers must
 * check which ones are present.
 */
data class QrisResponse(
    @SerializedName("type")
    val type: String,
    @SerializedName("provider")
    val provider: String,
    @SerializedName("qr_url")
    val qrUrl: String?,
    @SerializedName("image_url")
    val imageUrl: String?,
    @SerializedName("qr_string")
    val qrString: String?,
    @SerializedName("nmid")
    val nmid: String?,
    @SerializedName("amount")
    val amount: Double,
    @SerializedName("merchant_name")
    val merchantName: String,
)
