package com.renvavio.pos.ui.screens

import com.renvavio.pos.data.api.InboundPostItemRequest
import com.renvavio.pos.data.api.ValidationPoDto

/**
 * Because the interface is sealed, every exhaustive when over these cases stops compiling until a
 * newly added case is handled.
 */
sealed interface InboundModal {
    object None : InboundModal
    object AddProduct : InboundModal // Tambah Barang
    object SelectSupplier : InboundModal // Pilih supplier
    object AddSupplier : InboundModal   // Modal tambah data supplier baru
    object ConfirmPosting : InboundModal // Konfirmasi posting penerimaan barang
    object SelectPaymentBank : InboundModal // Pilih bank pembayaran
    data class EditHargaPo(val poNumber: String, val items: List<InboundPostItemRequest>) : InboundModal // Koreksi harga PO
    data class AddLiveItemInvoice(val invoiceNumber: String) : InboundModal // Tambah barang ke faktur
    object SelectProduct : InboundModal // Pilih produk
    data class DetailInvoice(val invoice: InboundInvoice) : InboundModal // Detail faktur
    data class DeleteInvoiceConfirm(val invoice: InboundInvoice) : InboundModal // Konfirm hapus faktur
    data class DeletePoConfirm(val poNumber: String) : InboundModal // Konfirm hapus PO
    data class EditCartPrice(val index: Int, val item: InboundCartItem) : InboundModal // Edit harga item di keranjang
    data class EditCartQty(val index: Int, val item: InboundCartItem) : InboundModal // Edit qty item di keranjang
    data class ValidateImei(val index: Int, val item: InboundCartItem) : InboundModal // Validasi IMEI
    data class ValidatingPo(val po: ValidationPoDto) : InboundModal // Validasi PO
    /**
     * Data class equality includes the lambda, which compares by reference, so scanners with
     * different callbacks are never equal. The default callback ignores the scanned text.
     */
    data class CameraScanner(val onScanned: (String) -> Unit = {}) : InboundModal // Kamera scanner
}
