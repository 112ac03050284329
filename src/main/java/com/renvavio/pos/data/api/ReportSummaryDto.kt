/*
 * Holds a report summary with today's and this month's figures, mapped by Gson.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * The payment method breakdown arrives as a list of PaymentBreakdownDto entries.
 */
data class ReportSummaryDto(
    @SerializedName("date") val date: String,
    @SerializedName("transactions_today") val transactionsToday: Int,
    @SerializedName("omset_today") val omsetToday: Double,
    @SerializedName("omset_this_month") val omsetThisMonth: Double,
    @SerializedName("payment_methods") val paymentMethods: List<PaymentBreakdownDto>
)
