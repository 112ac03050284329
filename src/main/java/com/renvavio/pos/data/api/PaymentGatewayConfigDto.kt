/*
 * Describes one payment gateway configuration as Gson maps it from JSON, with each property read
 * from the snake_case key named in its annotation and bank_accounts parsed into a list of
 * BankAccountDto.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and keys missing from
 * the JSON keep these values.
 */
data class PaymentGatewayConfigDto(
    @SerializedName("provider") val provider: String = "static",
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("is_sandbox") val isSandbox: Boolean = false,
    @SerializedName("merchant_id") val merchantId: String = "",
    @SerializedName("api_key") val apiKey: String = "",
    @SerializedName("client_key") val clientKey: String = "",
    @SerializedName("nmid") val nmid: String = "",
    @SerializedName("merchant_name") val merchantName: String = "",
    @SerializedName("static_qr_image") val staticQrImage: String = "",
    @SerializedName("target_account_id") val targetAccountId: Int? = null,
    @SerializedName("target_account_name") val targetAccountName: String = "",
    @SerializedName("auto_cashflow") val autoCashflow: Boolean = true,
    @SerializedName("total_qris_count") val totalQrisCount: Int = 0,
    @SerializedName("total_qris_amount") val totalQrisAmount: Double = 0.0,
    @SerializedName("bank_accounts") val bankAccounts: List<BankAccountDto> = emptyList()
)
