/*
 * Holds one transaction row of a report response, filled by Gson from snake_case JSON keys; these
 * rows arrive inside the transactions list of LaporanTransaksiResponseDto.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a no-argument constructor exists for Gson; absent keys leave the
 * fallbacks "Tunai", "Umum" and "Offline" for text, false for is_batal and zero for amounts.
 */
data class LaporanTransaksiItemDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("receipt_no") val receiptNo: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("tgl_formatted") val tglFormatted: String = "",
    @SerializedName("jam_formatted") val jamFormatted: String = "",
    @SerializedName("total_amount") val totalAmount: Double = 0.0,
    @SerializedName("payment_method") val paymentMethod: String = "Tunai",
    @SerializedName("nama_pelanggan") val namaPelanggan: String = "Umum",
    @SerializedName("platform") val platform: String = "",
    @SerializedName("nomor_pesanan") val nomorPesanan: String = "",
    @SerializedName("jenis_transaksi") val jenisTransaksi: String = "Offline",
    @SerializedName("is_batal") val isBatal: Boolean = false,
    @SerializedName("modal_transaksi") val modalTransaksi: Double = 0.0,
    @SerializedName("profit_transaksi") val profitTransaksi: Double = 0.0
)
