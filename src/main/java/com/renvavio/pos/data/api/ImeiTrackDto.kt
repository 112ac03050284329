/*
 * Holds one serial-numbered stock unit as Gson reads it, with inbound data (cost, supplier,
 * invoice, date in) and sale data (receipt, customer, sale date, payment) in one record. Each
 * field accepts several JSON key spellings, so responses using either naming scheme fill the same
 * properties.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON keep these defaults: a unit with no status key reads as Available, and absent prices
 * read as 0.0. When several alternate keys for one field appear in an object, Gson keeps the last
 * one it reads.
 */
data class ImeiTrackDto(
    val id: Int = 0,
    @SerializedName(value = "serial_number", alternate = ["imei_sn", "serial"]) val serialNumber: String = "",
    @SerializedName(value = "product_name", alternate = ["nama_produk", "name"]) val productName: String? = null,
    @SerializedName("sku") val sku: String? = null,
    @SerializedName(value = "selling_price", alternate = ["harga_jual", "price"]) val sellingPrice: Double? = 0.0,
    @SerializedName(value = "purchase_cost", alternate = ["harga_modal", "cost"]) val purchaseCost: Double? = 0.0,
    @SerializedName(value = "status", alternate = ["status_akhir", "stock_status"]) val status: String = "Available",
    @SerializedName(value = "date_in", alternate = ["tgl_masuk", "created_at"]) val dateIn: String? = null,
    @SerializedName(value = "supplier_name", alternate = ["nama_supplier", "supplier", "new_supplier", "old_supplier"]) val supplierName: String? = null,
    @SerializedName(value = "invoice_number", alternate = ["new_invoice", "no_invoice"]) val invoiceNumber: String? = null,
    @SerializedName(value = "receipt_no", alternate = ["no_nota"]) val receiptNo: String? = null,
    @SerializedName(value = "customer_name", alternate = ["nama_pelanggan", "pembeli"]) val customerName: String? = null,
    @SerializedName(value = "customer_phone", alternate = ["hp_pelanggan", "no_hp", "phone"]) val customerPhone: String? = null,
    @SerializedName(value = "sale_date", alternate = ["tgl_jual"]) val saleDate: String? = null,
    @SerializedName(value = "payment_method", alternate = ["metode_pembayaran"]) val paymentMethod: String? = null,
)
