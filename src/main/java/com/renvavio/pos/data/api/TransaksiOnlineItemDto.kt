/*
 * Models one online-order transaction read by Gson, with each snake_case JSON key mapped by
 * @SerializedName; records arrive in the transactions list of TransaksiOnlineResponseDto and carry
 * their product lines in items.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin supplies a no-arg constructor, and Gson leaves keys
 * missing from the JSON at the values written here, such as an empty items list.
 */
data class TransaksiOnlineItemDto(
    @SerializedName("id")                   val id: Int = 0,
    @SerializedName("receipt_no")           val receiptNo: String = "",
    @SerializedName("created_at")           val createdAt: String = "",
    @SerializedName("tgl_formatted")        val tglFormatted: String = "",
    @SerializedName("jam_formatted")        val jamFormatted: String = "",
    @SerializedName("tagihan")              val tagihan: Double = 0.0,
    @SerializedName("payment_method")       val paymentMethod: String = "Online Payment",
    @SerializedName("no_resi")              val noResi: String = "",
    @SerializedName("kurir")                val kurir: String = "",
    @SerializedName("status_resi")          val statusResi: String = "Menunggu Info Resi",
    @SerializedName("nama_pelanggan")       val namaPelanggan: String = "Pelanggan Online",
    @SerializedName("platform")             val platform: String = "Online",
    @SerializedName("no_pesanan")           val noPesanan: String = "",
    @SerializedName("is_batal")             val isBatal: Boolean = false,
    @SerializedName("kategori_tab")         val kategoriTab: String = "diproses",
    @SerializedName("items")                val items: List<TransaksiOnlineProductDto> = emptyList()
)
