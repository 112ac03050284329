/*
 * Request body for saving a payment gateway setup, with each property sent through Gson under the
 * snake_case key named in its SerializedName annotation.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only provider, isActive and isSandbox must be given; the credential and QR strings default to
 * empty, targetAccountId defaults to null and autoCashflow defaults to true.
 */
data class SimpanPaymentGatewayRequest(
    @SerializedName("provider")           val provider: String,
    @SerializedName("is_active")          val isActive: Boolean,
    @SerializedName("is_sandbox")         val isSandbox: Boolean,
    @SerializedName("merchant_id")        val merchantId: String = "",
    @SerializedName("api_key")            val apiKey: String = "",
    @SerializedName("client_key")         val clientKey: String = "",
    @SerializedName("nmid")               val nmid: String = "",
    @SerializedName("merchant_name")      val merchantName: String = "",
    @SerializedName("static_qr_image")    val staticQrImage: String = "",
    @SerializedName("target_account_id")  val targetAccountId: Int? = null,
    @SerializedName("auto_cashflow")      val autoCashflow: Boolean = true
)
