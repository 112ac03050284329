/*
 * Holds one sold line of an invoice, defaulting to zero discount, no serial numbers and fixed
 * customer and payment values.
 */
package com.renvavio.pos.ui.screens

data class SoldItemRecord(
    val invoiceNo: String,
    val date: String,
    val productName: String,
    val sku: String,
    val qty: Int,
    val price: Double,
    val customerName: String = "Pelanggan Umum",
    val paymentMethod: String = "Tunai",
    val discount: Double = 0.0,
    val imeiList: List<String> = emptyList() // Menyimpan Serial Number jika produk tipe IMEI
)
