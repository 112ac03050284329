package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/** A single transaction line item */
data class DataTransaksiItemDto(
    // Identity
    @SerializedName("sale_id")        val saleId: Int = 0,
    @SerializedName("sd_id")          val sdId: Int = 0,
    @SerializedName("receipt_no")     val receiptNo: String = "",
    @SerializedName("status_transaksi") val statusTransaksi: String = "Sukses",

    // Product
    @SerializedName("product_id")     val productId: Int = 0,
    @SerializedName("product_name")   val productName: String = "",
    @SerializedName("imei_sn")        val imeiSn: String? = null,

    // Numbers
    @SerializedName("selling_price")  val sellingPrice: Double = 0.0,
    @SerializedName("qty")            val qty: Int = 1,
    @SerializedName("subtotal")       val subtotal: Double = 0.0,
    @SerializedName("total_modal")    val totalModal: Double = 0.0,
    @SerializedName("laba")           val laba: Double = 0.0,

    // Meta
    @SerializedName("created_at")     val createdAt: String = "",
    @SerializedName("nama_pelanggan") val namaPelanggan: String = "Pelanggan Umum",
    @SerializedName("payment_method") val paymentMethod: String = "Tunai",
    @SerializedName("sale_type")      val saleType: String = "Offline",
    @SerializedName("platform")        val platform: String = ""
)
