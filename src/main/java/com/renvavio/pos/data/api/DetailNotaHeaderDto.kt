/*
 * Maps the header of one sales receipt from API JSON through Gson, with each JSON key bound by
 * SerializedName. Every property has a default, so Kotlin also gives the class a no-argument
 * constructor.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Built with no arguments, it reads as a paid (isLunas true), not cancelled, cash offline sale to
 * "Pelanggan Umum" with all amounts at 0.0. Only noResi, ekspedisi and dueDate may be null.
 */
data class DetailNotaHeaderDto(
    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("receipt_no")
    val receiptNo: String = "",

    @SerializedName("created_at")
    val createdAt: String = "",

    @SerializedName("status_transaksi")
    val statusTransaksi: String = "Sukses",

    @SerializedName("customer_id")
    val customerId: Int = 0,

    @SerializedName("customer_name")
    val customerName: String = "Pelanggan Umum",

    @SerializedName("customer_phone")
    val customerPhone: String = "-",

    @SerializedName("total_amount")
    val totalAmount: Double = 0.0,

    @SerializedName("paid_amount")
    val paidAmount: Double = 0.0,

    @SerializedName("discount")
    val discount: Double = 0.0,

    @SerializedName("kekurangan")
    val kekurangan: Double = 0.0,

    @SerializedName("is_lunas")
    val isLunas: Boolean = true,

    @SerializedName("is_batal")
    val isBatal: Boolean = false,

    @SerializedName("payment_method")
    val paymentMethod: String = "Tunai",

    @SerializedName("sale_type")
    val saleType: String = "Offline",

    @SerializedName("no_resi")
    val noResi: String? = null,

    @SerializedName("ekspedisi")
    val ekspedisi: String? = null,

    @SerializedName("status_pengiriman")
    val statusPengiriman: String = "Sedang Diproses",

    @SerializedName("due_date")
    val dueDate: String? = null
)
