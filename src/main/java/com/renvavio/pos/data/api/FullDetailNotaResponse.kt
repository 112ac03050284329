package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

// Response gabungan detail nota → { sale, items, payments, settings, bank_accounts, customers }
data class FullDetailNotaResponse(
    @SerializedName("sale")          val sale: DetailNotaHeaderDto          = DetailNotaHeaderDto(),
    @SerializedName("items")         val items: List<DetailNotaItemDto>     = emptyList(),
    @SerializedName("payments")      val payments: List<DetailNotaPaymentDto> = emptyList(),
    @SerializedName("settings")      val settings: Map<String, String>      = emptyMap(),
    @SerializedName("bank_accounts") val bankAccounts: List<CashAccountDto> = emptyList(),
    @SerializedName("customers")     val customers: List<CustomerDto>       = emptyList()
)
