package com.renvavio.pos.ui.screens

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.renvavio.pos.data.api.InboundPostItemRequest
import com.renvavio.pos.data.api.InboundPostRequest
import com.renvavio.pos.data.api.PendingPoDto
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.api.ValidationPoDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.local.ImeiEntity
import com.renvavio.pos.ui.viewmodel.PosViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope

suspend fun postStockIn(
    isSuperuser: Boolean,
    viewModel: PosViewModel?,
    invNo: String,
    supplierName: String,
    akunOrder: String,
    paymentSrc: String,
    totalBiaya: Double,
    cartSnapshot: List<InboundCartItem>,
    invoiceHistoryList: SnapshotStateList<InboundInvoice>,
    timeFormat: SimpleDateFormat,
    inboundCart: SnapshotStateList<InboundCartItem>,
    totalUnit: Int,
    context: Context,
    isPostingInbound: MutableState<Boolean>,
    activeModal: MutableState<InboundModal>,
    poRefNumber: MutableState<String>,
    db: AppDatabase,
    inboundCartPrefs: SharedPreferences,
    invoiceNumberInput: MutableState<String>,
    inputNamaAkun: MutableState<String>,
    selectedSupplier: MutableState<String>,
    scope: CoroutineScope,
    isLoadingHistory: MutableState<Boolean>,
    pendingPoList: SnapshotStateList<PendingPoDto>,
    validationPoList: SnapshotStateList<ValidationPoDto>,
    products: List<ProductDto>,
    sweetAlertData: MutableState<Pair<String, String>?>,
    activeTabIndex: MutableState<Int>
) {
    // Set before any network call and cleared at the end of each branch.
    isPostingInbound.value = true
    activeModal.value = InboundModal.None
    if (isSuperuser) {
        // POSISI 1: SISA STOK & PENCATATAN HARGA MODAL
        // Owner/Super User memproses langsung 'posting_stok' ke Master Database

        var success = false
        var failure = ""

        // 1. Ke Server
        if (viewModel != null) {
            // Any exception leaves success false, and the post stops below with cart, draft and
            // form kept for another try.
            try {
                val reqItems = cartSnapshot.map {
                    InboundPostItemRequest(
                        it.productId, it.name, it.sku, it.qty, it.cost, it.isImei, it.imeis
                    )
                }
                val reqPayload = InboundPostRequest("posting_stok", invNo, poRefNumber.value, supplierName, akunOrder, paymentSrc, totalBiaya, reqItems)

                val resp = viewModel.repository.postInbound(reqPayload)
                success = resp.isSuccess
                failure = resp.exceptionOrNull()?.message ?: ""
            } catch (e: Exception) { success = false; failure = e.message ?: "" }
            if (!success) {
                Toast.makeText(context, "Gagal posting stok: $failure", Toast.LENGTH_SHORT).show()
                isPostingInbound.value = false
                return
            }
        }

        // 2. Ke Room Database Lokal (Master Stok & Akun IMEI)
        var failedImeis = 0
        cartSnapshot.forEach { item ->
            item.imeis.forEach { imeiStr ->
                try {
                    // Each IMEI is inserted in its own try, so one failing insert does not stop
                    // the rest of the cart.
                    val entity = ImeiEntity(imeiStr, item.productId, item.name, "Available", timeFormat.format(Date()))
                    db.productDao().insertImei(entity)
                } catch (e: Exception) { failedImeis++ }
            }
        }
        if (failedImeis > 0) Toast.makeText(context, "$failedImeis IMEI gagal disimpan ke stok lokal", Toast.LENGTH_SHORT).show()

        // 3. Simpan riwayat invoice dan bersihkan keranjang dengan mengirimkan harga modal ke dalam objek invoice
        invoiceHistoryList.add(0, InboundInvoice(
            invoiceNumber = invNo,
            tanggal = timeFormat.format(Date()),
            supplierName = supplierName,
            namaAkun = akunOrder.takeIf { it.isNotBlank() },
            paymentMethod = paymentSrc,
            totalAmount = totalBiaya, // <--- Di sini kita simpan nilai harga modal dari Owner
            items = cartSnapshot.toMutableList()
        ))
        // The invoice history keeps its own copy of the snapshot.
        inboundCart.clear()
        clearInboundCartFromPrefs(inboundCartPrefs)
        // Gives "INV" plus a timestamp to the second, so two posts within the same second get the
        // same number.
        invoiceNumberInput.value = "INV" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date())
        inputNamaAkun.value = ""
        selectedSupplier.value = ""
        poRefNumber.value = ""
        if (viewModel != null) viewModel.loadInitialData()

        refreshInboundData(viewModel, scope, db, context, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products)

        isPostingInbound.value = false
        sweetAlertData.value = Pair(if (success) "Barang Berhasil Diposting ke Stok! ✓" else "Tersimpan Lokal ✓", if (success) "Invoice $invNo dengan total $totalUnit unit berhasil disimpan ke Server & Master Stok." else "Invoice $invNo disimpan lokal. Akan sinkron ke server saat online.")

    } else {
        // POSISI 2: ADMIN GUDANG LAPANGAN
        // Otomatis membuat PO-Number jika kosong, dan mengirim 'validasi_fisik' (Tanpa harga modal)
        val actualPoNumber = poRefNumber.value.takeIf { it.isNotBlank() } ?: ("PO" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date()))

        try {
            val reqItems = cartSnapshot.map {
                // Cost is sent as 0.0 for every item, and the total below is also 0.0, regardless
                // of what the cart holds.
                InboundPostItemRequest(it.productId, it.name, it.sku, it.qty, 0.0, it.isImei, it.imeis) // Biaya ditahan di 0 karena admin gudang belum input harga modal
            }
            // The invoice number and payment source are sent empty. A blank supplier is replaced
            // with "Bebas".
            val reqPayload = InboundPostRequest("validasi_fisik", "", actualPoNumber, supplierName.takeIf { it.isNotBlank() } ?: "Bebas", akunOrder, "", 0.0, reqItems)

            // When viewModel is null, resp is null, so the post counts as failed and the toast
            // shows an empty reason.
            val resp = viewModel?.repository?.postInbound(reqPayload)
            // On failure the cart and form are kept, so the same entry can be sent again.
            if (resp?.isSuccess == true) {
                // Bersihkan form input untuk caching draf kerja baru tanpa menghitung modal
                inboundCart.clear()
                clearInboundCartFromPrefs(inboundCartPrefs)

                // Generate Nomor Invoice baru secara otomatis untuk marker caching draf baru
                invoiceNumberInput.value = "INV" + SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(Date())
                inputNamaAkun.value = ""
                selectedSupplier.value = ""
                poRefNumber.value = ""
                // Switches tabs before refreshing, so tab 2 shows the reloaded lists.
                activeTabIndex.value = 2 // Arahkan user ke tab Perlu Validasi
                refreshInboundData(viewModel, scope, db, context, isLoadingHistory, invoiceHistoryList, pendingPoList, validationPoList, products)
                sweetAlertData.value = Pair("Cek Fisik Terkirim ✓", "Data penerimaan fisik berhasil dikirim ke antrean 'Perlu Validasi'. Menunggu Admin/Owner menginput harga modal dan memposting ke Master Stok.")
            } else {
                Toast.makeText(context, "Gagal mengirim validasi: ${resp?.exceptionOrNull()?.message ?: ""}", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Terjadi kesalahan: ${e.message}", Toast.LENGTH_SHORT).show()
        }
        // Reached after success, a failed response or a caught exception.
        isPostingInbound.value = false
    }
}
