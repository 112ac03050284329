package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

// ── DTO Data Hutang (satu transaksi per) ──────────────────────────────────────
data class DebtItemDto(
    @SerializedName("id")             val id: Int,
    @SerializedName("invoice_number") val invoiceNumber: String,
    @SerializedName("customer_name")  val customerName: String,
    @SerializedName("customer_phone") val customerPhone: String?,
    @SerializedName("total_tagihan")  val totalTagihan: Double,
    @SerializedName("sudah_dibayar")  val sudahDibayar: Double,
    @SerializedName("sisa_hutang")    val sisaHutang: Double,
    @SerializedName("due_date")       val dueDate: String? = null,
    @SerializedName("is_due")         val isDue: Boolean = false,
    @SerializedName("sale_date")      val saleDate: String? = null,
    @SerializedName("created_at")     val createdAt: String? = null
)
