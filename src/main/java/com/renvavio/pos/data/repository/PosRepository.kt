/*
 * Wraps every server endpoint the POS screens use and keeps a Room copy of the catalogue and
 * categories. Each endpoint method hands a lambda to one of two helpers: fetch for replies that
 * carry data, or send for replies that carry only a message. Both helpers run on the IO dispatcher
 * and turn HTTP errors, a false success flag and thrown exceptions into a failed Result, using
 * failureMessage to pick the text. A few methods do more than one step: refreshProducts pages
 * through the catalogue, downloadServerDataToOfflineMemory chains several fetches, and
 * getInboundHistory tries three raw sources.
 */
package com.renvavio.pos.data.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvavio.pos.data.api.ApiResponse
import com.renvavio.pos.data.api.ApiService
import com.renvavio.pos.data.api.CashAccountDto
import com.renvavio.pos.data.api.CategoryDto
import com.renvavio.pos.data.api.CheckoutRequest
import com.renvavio.pos.data.api.CheckoutResponse
import com.renvavio.pos.data.api.CreateProductRequest
import com.renvavio.pos.data.api.CustomerDetailResponseDto
import com.renvavio.pos.data.api.CustomerDto
import com.renvavio.pos.data.api.DashboardDto
import com.renvavio.pos.data.api.DataTransaksiResponseDto
import com.renvavio.pos.data.api.DebtItemDto
import com.renvavio.pos.data.api.DraftDto
import com.renvavio.pos.data.api.DraftPayload
import com.renvavio.pos.data.api.EditNotaResponseDto
import com.renvavio.pos.data.api.EditRekeningRequest
import com.renvavio.pos.data.api.ExpenseDto
import com.renvavio.pos.data.api.ExpensePayload
import com.renvavio.pos.data.api.FullDetailNotaResponse
import com.renvavio.pos.data.api.InboundHistoryResponseDto
import com.renvavio.pos.data.api.InboundPostRequest
import com.renvavio.pos.data.api.HapusRekeningRequest
import com.renvavio.pos.data.api.KasRekeningResponseDto
import com.renvavio.pos.data.api.NotificationCenterResponseDto
import com.renvavio.pos.data.api.OperasionalKasRequest
import com.renvavio.pos.data.api.PayDebtPayload
import com.renvavio.pos.data.api.PengeluaranResponseDto
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.api.QrisResponse
import com.renvavio.pos.data.api.SetSelesaiManualRequest
import com.renvavio.pos.data.api.SimpleApiResponse
import com.renvavio.pos.data.api.SupplierDetailResponseDto
import com.renvavio.pos.data.api.SupplierDto
import com.renvavio.pos.data.api.SyncSummaryDto
import com.renvavio.pos.data.api.TransaksiOnlineResponseDto
import com.renvavio.pos.data.api.UpdateResiRequest
import com.renvavio.pos.data.api.SetorDanaRequest
import com.renvavio.pos.data.api.TambahKategoriRequest
import com.renvavio.pos.data.api.TambahRekeningRequest
import com.renvavio.pos.data.api.TransferKasRequest
import com.renvavio.pos.data.api.RetrofitClient
import com.renvavio.pos.data.api.EditMetodeBayarRequest
import com.renvavio.pos.data.api.HapusMetodeBayarRequest
import com.renvavio.pos.data.api.PaymentMethodItemDto
import com.renvavio.pos.data.api.SimpanTaxConfigRequest
import com.renvavio.pos.data.api.TambahMetodeBayarRequest
import com.renvavio.pos.data.api.TaxConfigDto
import com.renvavio.pos.data.api.ToggleStatusMetodeRequest
import com.renvavio.pos.data.api.DoResetDatabaseRequest
import com.renvavio.pos.data.api.HapusStaffRequest
import com.renvavio.pos.data.api.HppSettingDto
import com.renvavio.pos.data.api.PaymentGatewayConfigDto
import com.renvavio.pos.data.api.ResetCountsResponseDto
import com.renvavio.pos.data.api.ResetDatabaseResultDto
import com.renvavio.pos.data.api.SimpanHppRequest
import com.renvavio.pos.data.api.SimpanPaymentGatewayRequest
import com.renvavio.pos.data.api.SimpanStaffRequest
import com.renvavio.pos.data.api.SimpanStrukSettingsRequest
import com.renvavio.pos.data.api.StaffAksesResponseDto
import com.renvavio.pos.data.api.StaffListResponseDto
import com.renvavio.pos.data.api.StaffLogsResponseDto
import com.renvavio.pos.data.api.StrukSettingsResponseDto
import com.renvavio.pos.data.api.UpdateProfileRequest
import com.renvavio.pos.data.api.UserProfileDto
import com.renvavio.pos.data.api.DailyTrxDetailResponseDto
import com.renvavio.pos.data.api.ExportTransaksiResponseDto
import com.renvavio.pos.data.api.ImeiTrackDto
import com.renvavio.pos.data.api.LaporanKeuanganResponseDto
import com.renvavio.pos.data.api.LaporanLabaRugiResponseDto
import com.renvavio.pos.data.api.LaporanTransaksiResponseDto
import com.renvavio.pos.data.api.StokImeiReportResponseDto
import com.renvavio.pos.data.api.StokValuasiReportResponseDto
import com.renvavio.pos.data.api.TransaksiBarangReportResponseDto
import com.renvavio.pos.data.api.TransaksiKategoriReportResponseDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.local.CategoryEntity
import com.renvavio.pos.data.local.ProductEntity
import com.renvavio.pos.data.local.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The app's one way to the shop's server (ApiService through RetrofitClient) and to the Room copy.
 * Every call answers a Result; the server's own message is the failure's message.
 */
class PosRepository(val context: Context) {
    /**
     * Created per repository from the same Context; getInboundHistory reads the subdomain from it
     * for the first inbound source.
     */
    val tokenManager = TokenManager(context)
    /**
     * Shared Room instance; productDao holds both the product rows and the category rows written
     * here.
     */
    val db: AppDatabase = AppDatabase.getInstance(context)
    /**
     * Single Gson used for the IMEI list column, error bodies and the raw inbound replies.
     */
    val gson = Gson()

    // Read on each use: login resets the client to the new server and token.
    val api: ApiService get() = RetrofitClient.getService(context)

    /**
     * Turns a cached row back into the API shape. The IMEI list is stored as JSON text; a null
     * result or malformed text gives an empty list instead of throwing, so one bad row cannot
     * break the whole product list.
     */
    fun toDto(entity: ProductEntity): ProductDto = ProductDto(
        entity.id, entity.name, entity.barcode, entity.sellingPrice, entity.purchaseCost, entity.stock,
        entity.categoryId, entity.categoryName, entity.imageUrl, entity.isImeiTracked,
        try { gson.fromJson<List<String>>(entity.imeiListJson, StringListType().type) ?: emptyList() } catch (e: Exception) { emptyList() }
    )

    /**
     * Stores imeiList as JSON text so that toDto can read it back with StringListType.
     */
    private fun toEntity(dto: ProductDto) = ProductEntity(
        dto.id, dto.name, dto.barcode, dto.sellingPrice, dto.purchaseCost, dto.stock,
        dto.categoryId, dto.categoryName, dto.imageUrl, dto.isImeiTracked, gson.toJson(dto.imeiList)
    )

    /**
     * Picks the failure text in this order: a non-blank message from the parsed body, then a
     * non-blank message read from the error body as an ApiResponse, then the fallback with the
     * status code. For example, a 500 with an empty error body and fallback "Gagal memuat produk"
     * gives "Gagal memuat produk (HTTP 500)". If the error body cannot be parsed, that step yields
     * null and the next one is used.
     */
    private fun failureMessage(resp: Response<*>, bodyMessage: String?, fallback: String): String =
        bodyMessage?.ifBlank { null }
            ?: try { gson.fromJson(resp.errorBody()?.string(), ApiResponse::class.java)?.message } catch (e: Exception) { null }?.ifBlank { null }
            ?: "$fallback (HTTP ${resp.code()})"

    /** A call answering ApiResponse<T>: its data on success, else the server's message. */
    private suspend fun <T> fetch(fallback: String, call: suspend ApiService.() -> Response<ApiResponse<T>>): Result<T> =
        withContext(Dispatchers.IO) {
            // Exceptions from the network or from parsing become the failure unchanged, so callers
            // see their own message, not the fallback.
            try {
                // The api getter is read here, once per call, so each request uses whatever client
                // RetrofitClient holds at that moment.
                val resp = api.call()
                val body = resp.body()
                val data = body?.data
                // All three conditions must hold. A 200 reply with success true but null data is
                // still a failure.
                if (resp.isSuccessful && body?.success == true && data != null) Result.success(data)
                else Result.failure(Exception(failureMessage(resp, body?.message, fallback)))
            } catch (e: Exception) {
                // Catches any Exception, which includes coroutine cancellation, so a cancelled
                // call comes back as a failed Result rather than rethrowing.
                Result.failure(e)
            }
        }

    /** A call answering SimpleApiResponse: the server's message on success and on failure. */
    private suspend fun send(fallback: String, call: suspend ApiService.() -> Response<SimpleApiResponse>): Result<String> =
        withContext(Dispatchers.IO) {
            // Same flow as fetch, but no data is needed: the body's message is the success value.
            try {
                val resp = api.call()
                val body = resp.body()
                // success == true also rules out a null body, which is why body.message can be
                // read without a null check here.
                if (resp.isSuccessful && body?.success == true) Result.success(body.message)
                else Result.failure(Exception(failureMessage(resp, body?.message, fallback)))
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    // --- Produk ---

    /** Every page of the catalogue; the Room copy is replaced by it, so offline sales keep stock. */
    suspend fun refreshProducts(): Result<List<ProductDto>> {
        // Pages are collected in memory first, so nothing reaches Room unless every page loads.
        val all = mutableListOf<ProductDto>()
        // Pages count from 1 and each holds up to 50 items. With totalPages = 3, pages 1, 2 and 3
        // are requested and the loop then stops.
        var page = 1
        while (true) {
            val res = fetch("Gagal memuat produk") { getProducts(page = page, limit = 50) }
            // A failure on any page returns at once, discarding the pages already collected and
            // leaving Room untouched.
            val pageDto = res.getOrElse { return Result.failure(it) }
            all += pageDto.items
            // An empty page also ends the loop, so a totalPages value larger than the real number
            // of pages cannot make it loop forever.
            if (page >= pageDto.totalPages || pageDto.items.isEmpty()) break
            page++
        }
        // Writes the full list in one insertAll call once the server has answered for every page.
        withContext(Dispatchers.IO) { db.productDao().insertAll(all.map { toEntity(it) }) }
        return Result.success(all)
    }

    /**
     * Reads Room only; the rows it emits change when refreshProducts or deleteProduct write to the
     * table.
     */
    fun getLocalProductsFlow(): Flow<List<ProductEntity>> = db.productDao().getAllProducts()

    /**
     * Any failure is swallowed and comes back as an empty list, so callers cannot tell an error
     * from having no categories.
     */
    suspend fun getCategories(): List<CategoryDto> =
        fetch("Gagal memuat kategori") { getCategories() }.getOrDefault(emptyList())

    // --- Pelanggan & Supplier ---

    suspend fun getCustomers(query: String? = null, startDate: String? = null, endDate: String? = null): List<CustomerDto> =
        fetch("Gagal memuat pelanggan") { getCustomers(query, startDate, endDate) }.getOrDefault(emptyList())

    /**
     * send reports the server's confirmation text on success; the customer list is not cached
     * locally, so nothing is updated in Room.
     */
    suspend fun deleteCustomer(id: Int): Result<String> = send("Gagal menghapus pelanggan") { deleteCustomer(id) }

    /**
     * Unlike getCustomers, failures are passed through as a Result rather than turned into an
     * empty list.
     */
    suspend fun getSuppliers(startDate: String? = null, endDate: String? = null): Result<List<SupplierDto>> =
        fetch("Gagal memuat supplier") { getSuppliers(startDate, endDate) }

    /**
     * Only non-null arguments go into the map, so a null telepon, alamat or id leaves that key out
     * of the request instead of sending null.
     */
    suspend fun saveSupplier(nama: String, telepon: String?, alamat: String?, id: Int?): Result<String> {
        val payload = mutableMapOf<String, Any>("nama_supplier" to nama)
        if (telepon != null) payload["telepon"] = telepon
        if (alamat != null) payload["alamat"] = alamat
        if (id != null) payload["id"] = id
        return saveSupplier(payload)
    }

    /**
     * Sends the map as given, with no checks on which keys it holds.
     */
    suspend fun saveSupplier(payload: Map<String, Any>): Result<String> =
        send("Gagal menyimpan supplier") { saveSupplier(payload) }

    /**
     * Server-only delete; no local copy of suppliers is kept.
     */
    suspend fun deleteSupplier(id: Int): Result<String> = send("Gagal menghapus supplier") { deleteSupplier(id) }

    // --- Hutang, Kas & Rekening ---

    suspend fun getDebts(): Result<List<DebtItemDto>> = fetch("Gagal memuat hutang") { getDebts() }

    /**
     * Returns the server's confirmation text; debts are not cached, so callers reload them with
     * getDebts.
     */
    suspend fun payDebt(payload: PayDebtPayload): Result<String> = send("Gagal memproses pembayaran") { payDebt(payload) }

    /**
     * The list comes straight from the server on every call; nothing is stored locally.
     */
    suspend fun getCashAccounts(): Result<List<CashAccountDto>> = fetch("Gagal memuat akun kas") { getCashAccounts() }

    /**
     * One request returns the whole kas and rekening screen data as a single DTO.
     */
    suspend fun getKasRekeningData(): Result<KasRekeningResponseDto> = fetch("Gagal memuat kas & rekening") { getKasRekeningData() }

    // --- Toko & Laporan ---

    suspend fun getStoreSettings(): Result<Map<String, String>> = fetch("Gagal memuat pengaturan toko") { getStoreSettings() }

    /**
     * Null dates are passed on as null, leaving the range choice to the endpoint.
     */
    suspend fun getDashboardData(tglMulai: String?, tglSelesai: String?): Result<DashboardDto> =
        fetch("Gagal memuat dashboard") { getDashboardData(tglMulai, tglSelesai) }

    /**
     * Also used by downloadServerDataToOfflineMemory with explicit dates and no status or search
     * filter.
     */
    suspend fun getDataTransaksi(tglMulai: String?, tglSelesai: String?, statusFilter: String?, search: String?): Result<DataTransaksiResponseDto> =
        fetch("Gagal memuat data transaksi") { getDataTransaksi(tglMulai, tglSelesai, statusFilter, search) }

    /**
     * The sale id is sent as a one-key map under "sale_id".
     */
    suspend fun cancelSaleTransaction(saleId: Int): Result<String> =
        send("Gagal membatalkan transaksi") { cancelSaleTransaction(mapOf("sale_id" to saleId)) }

    // --- Draft ---

    suspend fun getDrafts(): Result<List<DraftDto>> = fetch("Gagal memuat draft") { getDrafts() }

    /**
     * Sends the whole draft payload as given; the server's message is the success value.
     */
    suspend fun saveDraft(payload: DraftPayload): Result<String> = send("Gagal menyimpan draft") { saveDraft(payload) }

    /**
     * Server-only delete; the draft list is reloaded with getDrafts.
     */
    suspend fun deleteDraft(id: Int): Result<String> = send("Gagal menghapus draft") { deleteDraft(id) }

    // --- Checkout & Sinkronisasi ---

    suspend fun checkout(req: CheckoutRequest): Result<CheckoutResponse> = fetch("Checkout gagal") { checkout(req) }

    /**
     * The amount is passed through as a Double without rounding or checks.
     */
    suspend fun generateQris(amount: Double): Result<QrisResponse> = fetch("Gagal membuat QRIS") { generateQris(amount) }

    /**
     * Hands the work to SyncAllPendingTransactions with this repository. A null progress callback
     * is replaced by a no-op, so that class can always call it.
     */
    suspend fun syncAllPendingTransactions(onProgress: ((Int, Int, String) -> Unit)?): Result<Int> =
        SyncAllPendingTransactions(this, onProgress ?: { _, _, _ -> })()

    /**
     * Catalogue and categories go into Room; customers and the period's sales are fetched so the
     * summary counts what the server holds.
     */
    suspend fun downloadServerDataToOfflineMemory(periodDays: Int, onProgress: ((String, Float) -> Unit)?): Result<SyncSummaryDto> {
        // The steps run one after another, and the first failed step ends the whole download with
        // that step's error.
        reportCatalogLoading(onProgress)
        // Reuses refreshProducts, so the catalogue is already written to Room before the
        // categories are fetched.
        val products = refreshProducts().getOrElse { return Result.failure(it) }
        reportCustomerLoading(onProgress)
        // Fetched again here rather than through getCategories, because that method would hide a
        // failure as an empty list.
        val categories = fetch("Gagal memuat kategori") { getCategories() }.getOrElse { return Result.failure(it) }
        // Categories are stored in Room only after they load; a failure here leaves the products
        // already saved.
        withContext(Dispatchers.IO) { db.productDao().insertCategories(categories.map { CategoryEntity(it.id, it.name) }) }
        // Fetched with no filters. The list is only counted for the summary and is not stored.
        val customers = fetch("Gagal memuat pelanggan") { getCustomers() }.getOrElse { return Result.failure(it) }
        reportHistoryLoading(onProgress)
        // Locale.US keeps the query dates in ASCII digits whatever the device locale is.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // The start date is today minus periodDays. With periodDays = 30 the range covers the last
        // 30 calendar days, ending today.
        val from = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -periodDays) }.time
        // Only the number of transactions returned is used; the sales themselves are not stored.
        val history = getDataTransaksi(day.format(from), day.format(java.util.Date()), null, null).getOrElse { return Result.failure(it) }
        // The summary's timestamp uses the device locale for display, unlike the ASCII query dates
        // above.
        reportSavingProgress(onProgress)
        return Result.success(
            SyncSummaryDto(
                totalProducts = products.size,
                totalCustomers = customers.size,
                totalTransactions = history.items.size,
                periodLabel = "$periodDays hari terakhir",
                syncTimestamp = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(java.util.Date())
            )
        )
    }

    // --- Notifikasi ---

    suspend fun getNotificationCenter(): Result<NotificationCenterResponseDto> =
        fetch("Gagal memuat notifikasi") { getNotificationCenter() }

    /**
     * Returns the server's confirmation; the notification list is reloaded with
     * getNotificationCenter.
     */
    suspend fun markNotificationRead(id: Int): Result<String> = send("Gagal menandai notifikasi") { markNotificationRead(id) }

    /**
     * Uses the same fallback text as markNotificationRead, so the two failures read alike when the
     * server sends no message.
     */
    suspend fun markAllNotificationsRead(): Result<String> = send("Gagal menandai notifikasi") { markAllNotificationsRead() }

    /**
     * Server-only delete by id.
     */
    suspend fun deleteNotification(id: Int): Result<String> = send("Gagal menghapus notifikasi") { deleteNotification(id) }

    /**
     * Clears every notification on the server with one request.
     */
    suspend fun deleteAllNotifications(): Result<String> = send("Gagal membersihkan notifikasi") { deleteAllNotifications() }

    // --- Detail & Edit Nota ---

    suspend fun getFullDetailNota(id: Int?, receiptNo: String?): Result<FullDetailNotaResponse> =
        fetch("Gagal memuat detail nota") { getFullDetailNota(id, receiptNo) }

    /**
     * Sends "sale_id" only; the whole nota is cancelled on the server.
     */
    suspend fun cancelFullNota(saleId: Int): Result<String> = send("Gagal membatalkan nota") { cancelFullNota(mapOf("sale_id" to saleId)) }

    /**
     * Both ids are sent as a two-key map.
     */
    suspend fun changeNotaCustomer(saleId: Int, customerId: Int): Result<String> =
        send("Gagal mengubah pelanggan") { changeNotaCustomer(mapOf("sale_id" to saleId, "customer_id" to customerId)) }

    /**
     * The due date string is sent as given, with no format check here.
     */
    suspend fun editNotaDueDate(saleId: Int, dueDate: String): Result<String> =
        send("Gagal mengubah jatuh tempo") { editNotaDueDate(mapOf("sale_id" to saleId, "due_date" to dueDate)) }

    /**
     * Both the tracking number and the courier name go in one request.
     */
    suspend fun saveNotaResi(saleId: Int, noResi: String, ekspedisi: String): Result<String> =
        send("Gagal menyimpan resi") { saveNotaResi(mapOf("sale_id" to saleId, "no_resi" to noResi, "ekspedisi" to ekspedisi)) }

    /**
     * The status text is sent unchanged under "status_pengiriman".
     */
    suspend fun updateNotaShipStatus(saleId: Int, status: String): Result<String> =
        send("Gagal mengubah status pengiriman") { updateNotaShipStatus(mapOf("sale_id" to saleId, "status_pengiriman" to status)) }

    /**
     * Loads what the edit screen needs for one sale.
     */
    suspend fun getEditNotaData(saleId: Int): Result<EditNotaResponseDto> = fetch("Gagal memuat data nota") { getEditNotaData(saleId) }

    /**
     * Single-item removal: sends "detail_id".
     */
    suspend fun deleteNotaItem(saleId: Int, detailId: Int): Result<String> =
        send("Gagal menghapus item") { deleteNotaItem(mapOf("sale_id" to saleId, "detail_id" to detailId)) }

    /**
     * Uses the same endpoint as deleteNotaItem but sends a list under "detail_ids", so several
     * lines go in one request.
     */
    suspend fun deleteNotaItems(saleId: Int, detailIds: List<Int>): Result<String> =
        send("Gagal menghapus produk") { deleteNotaItem(mapOf("sale_id" to saleId, "detail_ids" to detailIds)) }

    // --- Produk: tambah & hapus ---

    suspend fun createProduct(req: CreateProductRequest): Result<ProductDto> =
        fetch("Gagal menyimpan produk") { createProduct(req) }
            .mapCatching { it.product ?: throw Exception("Gagal menyimpan produk") }

    /** The product leaves the server and then the POS database here. */
    suspend fun deleteProduct(id: Int): Result<String> = send("Gagal menghapus produk") { deleteProduct(id) }
        .also { if (it.isSuccess) withContext(Dispatchers.IO) { db.productDao().deleteProductById(id) } }

    // --- Transaksi Online ---

    suspend fun getTransaksiOnlineData(tglMulai: String?, tglSelesai: String?): Result<TransaksiOnlineResponseDto> =
        fetch("Gagal memuat transaksi online") { getTransaksiOnlineData(tglMulai, tglSelesai) }

    /**
     * Takes the full request object, unlike saveNotaResi, which builds its map from separate
     * arguments.
     */
    suspend fun updateResiOnline(request: UpdateResiRequest): Result<String> = send("Gagal menyimpan resi") { updateResiOnline(request) }

    /**
     * Completes an online order through the server, which returns the confirmation text.
     */
    suspend fun setSelesaiManualOnline(request: SetSelesaiManualRequest): Result<String> =
        send("Gagal menyelesaikan pesanan") { setSelesaiManualOnline(request) }

    // --- Stok Masuk ---

    /**
     * The history has three sources (the web panel's penerimaan.php, stok.php, inbound.php), tried
     * in that order: the first that answers a readable success is used.
     */
    suspend fun getInboundHistory(): Result<InboundHistoryResponseDto> = withContext(Dispatchers.IO) {
        // An anonymous TypeToken subclass keeps the generic type, so Gson can build the nested DTO
        // from raw text.
        val type = object : TypeToken<ApiResponse<InboundHistoryResponseDto>>() {}.type
        // Is overwritten by each failed source, so the error returned is the one from the last
        // source tried.
        var failure: Exception = Exception("Gagal memuat riwayat barang masuk")
        // Each source returns a raw body instead of a typed reply, so every source is parsed the
        // same way below.
        val sources: List<suspend ApiService.() -> Response<ResponseBody>> = listOf(
            { getInboundHistoryDirectRaw(tokenManager.getSubdomain()) }, { getInboundHistoryFromStokApi() }, { getInboundHistoryRaw() }
        )
        for (source in sources) {
            try {
                val resp = api.source()
                // use closes the body once it is read. A failed reply has no body, which leaves
                // parsed null, and failureMessage then reads the error body instead.
                val body = resp.body()?.use { it.string() }
                val parsed: ApiResponse<InboundHistoryResponseDto>? = body?.let { gson.fromJson(it, type) }
                val data = parsed?.data
                // Returns from withContext as soon as one source succeeds, so later sources are
                // never called.
                if (resp.isSuccessful && parsed?.success == true && data != null) return@withContext Result.success(data)
                // Records this source's error and moves on to the next source.
                failure = Exception(failureMessage(resp, parsed?.message, "Gagal memuat riwayat barang masuk"))
            } catch (e: Exception) {
                // Also records a network or parse exception, which later sources may overwrite.
                failure = e
            }
        }
        // Reached only when all three sources failed.
        Result.failure(failure)
    }

    /**
     * Typed request sent to postInboundApi.
     */
    suspend fun postInbound(req: InboundPostRequest): Result<String> = send("Gagal memproses barang masuk") { postInboundApi(req) }

    /**
     * The map is sent unchanged; null values are kept in it.
     */
    suspend fun postInboundGeneric(map: Map<String, Any?>): Result<String> =
        send("Gagal memproses barang masuk") { postInboundGeneric(map) }

    // --- Kas & Rekening ---

    suspend fun setorDana(accountId: Int, nominal: Double): Result<String> =
        send("Gagal setor dana") { setorDana(SetorDanaRequest(accountId = accountId, nominal = nominal)) }

    /**
     * The request object is sent as built by the caller.
     */
    suspend fun tambahRekening(req: TambahRekeningRequest): Result<String> = send("Gagal menambah rekening") { tambahRekening(req) }

    /**
     * The request object is sent as built by the caller.
     */
    suspend fun editRekening(req: EditRekeningRequest): Result<String> = send("Gagal mengubah rekening") { editRekening(req) }

    /**
     * The id is wrapped in a HapusRekeningRequest.
     */
    suspend fun hapusRekening(id: Int): Result<String> = send("Gagal menghapus rekening") { hapusRekening(HapusRekeningRequest(id = id)) }

    /**
     * Both account ids and the amount are wrapped in one TransferKasRequest; no checks are made
     * here.
     */
    suspend fun transferKas(fromAccountId: Int, toAccountId: Int, nominal: Double): Result<String> =
        send("Gagal transfer saldo") { transferKas(TransferKasRequest(fromAccountId = fromAccountId, toAccountId = toAccountId, nominal = nominal)) }

    /**
     * Records a cash entry as described by the caller's request.
     */
    suspend fun catatOperasionalKas(req: OperasionalKasRequest): Result<String> = send("Gagal mencatat transaksi kas") { catatOperasionalKas(req) }

    /**
     * Wraps the type and name in a TambahKategoriRequest.
     */
    suspend fun tambahKategoriKas(tipe: String, namaKategori: String): Result<String> =
        send("Gagal menambah kategori") { tambahKategoriKas(TambahKategoriRequest(tipe = tipe, namaKategori = namaKategori)) }

    // --- Pengeluaran ---

    suspend fun getExpenses(): Result<List<ExpenseDto>> = fetch("Gagal memuat pengeluaran") { getExpenses() }

    /**
     * The expense date is not a parameter: it is always the day of the call.
     */
    suspend fun postExpense(nominal: Double, kategori: String, keterangan: String, akunId: Int?): Result<String> =
        send("Gagal mencatat pengeluaran") {
            // The date is built inside the lambda, in US-locale yyyy-MM-dd, so it is taken when
            // the request is sent.
            saveExpense(ExpensePayload(kategori, nominal, keterangan, akunId, SimpleDateFormat("yyyy-MM-dd", Locale.US).format(java.util.Date())))
        }

    /**
     * Server-only delete by id.
     */
    suspend fun deleteExpense(id: Int): Result<String> = send("Gagal menghapus pengeluaran") { deleteExpense(id) }

    // --- Metode Bayar & Pajak ---

    suspend fun getPaymentMethods(): Result<List<PaymentMethodItemDto>> = fetch("Gagal memuat metode bayar") { getPaymentMethodsData() }

    /**
     * fee is sent as feePersen without range checks.
     */
    suspend fun tambahMetodeBayar(nama: String, kategori: String, fee: Double): Result<String> =
        send("Gagal menambah metode bayar") { tambahMetodeBayar(TambahMetodeBayarRequest(namaMetode = nama, kategori = kategori, feePersen = fee)) }

    /**
     * Sends every field again along with the id.
     */
    suspend fun editMetodeBayar(id: Int, nama: String, kategori: String, fee: Double): Result<String> =
        send("Gagal mengubah metode bayar") { editMetodeBayar(EditMetodeBayarRequest(id = id, namaMetode = nama, kategori = kategori, feePersen = fee)) }

    /**
     * The id is wrapped in a HapusMetodeBayarRequest.
     */
    suspend fun hapusMetodeBayar(id: Int): Result<String> = send("Gagal menghapus metode bayar") { hapusMetodeBayar(HapusMetodeBayarRequest(id = id)) }

    /**
     * Sends only the id; the new status is decided by the server.
     */
    suspend fun toggleStatusMetodeBayar(id: Int): Result<String> =
        send("Gagal mengubah status metode") { toggleStatusMetodeBayar(ToggleStatusMetodeRequest(id = id)) }

    /**
     * The wrapper's taxConfig field is passed on to the caller, not the wrapper itself.
     */
    suspend fun getTaxConfig(): Result<TaxConfigDto> = fetch("Gagal memuat pengaturan pajak") { getTaxConfig() }.map { it.taxConfig }

    /**
     * The request object is sent as built by the caller.
     */
    suspend fun simpanTaxConfig(req: SimpanTaxConfigRequest): Result<String> = send("Gagal menyimpan pengaturan pajak") { simpanTaxConfig(req) }

    /**
     * Fetches with the same fallback text as getExpenses but from a different endpoint and with a
     * date range.
     */
    suspend fun getPengeluaranData(tglMulai: String?, tglSelesai: String?): Result<PengeluaranResponseDto> =
        fetch("Gagal memuat pengeluaran") { getPengeluaranData(tglMulai, tglSelesai) }

    // --- Detail Pelanggan & Supplier ---

    suspend fun getCustomerDetail(customerId: Int, startDate: String?, endDate: String?): Result<CustomerDetailResponseDto> =
        fetch("Gagal memuat detail pelanggan") { getCustomerDetail(customerId, startDate, endDate) }

    /**
     * Same shape as getCustomerDetail, for a supplier id.
     */
    suspend fun getSupplierDetail(supplierId: Int, startDate: String?, endDate: String?): Result<SupplierDetailResponseDto> =
        fetch("Gagal memuat detail supplier") { getSupplierDetail(supplierId, startDate, endDate) }

    // --- Pengaturan Toko, Staff & Admin ---

    suspend fun saveStoreSettings(settings: Map<String, String>): Result<String> =
        send("Gagal menyimpan pengaturan toko") { saveStoreSettings(settings) }

    /**
     * Data is returned as the server sends it.
     */
    suspend fun getStrukSettings(): Result<StrukSettingsResponseDto> = fetch("Gagal memuat pengaturan struk") { getStrukSettings() }

    /**
     * The request object is sent as built by the caller.
     */
    suspend fun simpanStrukSettings(request: SimpanStrukSettingsRequest): Result<String> =
        send("Gagal menyimpan pengaturan struk") { simpanStrukSettings(request) }

    /**
     * The list comes straight from the server.
     */
    suspend fun getStaffList(): Result<StaffListResponseDto> = fetch("Gagal memuat karyawan") { getStaffList() }

    /**
     * Loads the activity log for one user id.
     */
    suspend fun getStaffLogs(userId: Int): Result<StaffLogsResponseDto> = fetch("Gagal memuat log aktivitas") { getStaffLogs(userId) }

    /**
     * The same request object is used for any staff save.
     */
    suspend fun simpanStaff(request: SimpanStaffRequest): Result<String> = send("Gagal menyimpan karyawan") { simpanStaff(request) }

    /**
     * The request object is sent as built by the caller.
     */
    suspend fun hapusStaff(request: HapusStaffRequest): Result<String> = send("Gagal menghapus karyawan") { hapusStaff(request) }

    /**
     * Loads the whole access matrix in one request.
     */
    suspend fun getStaffAksesMatrix(): Result<StaffAksesResponseDto> = fetch("Gagal memuat otorisasi akses") { getStaffAksesMatrix() }

    /**
     * Loads the current HPP method.
     */
    suspend fun getHppSetting(): Result<HppSettingDto> = fetch("Gagal memuat sistem HPP") { getHppSetting() }

    /**
     * The method name is wrapped in a SimpanHppRequest.
     */
    suspend fun simpanHppSetting(metodeHpp: String): Result<String> =
        send("Gagal menyimpan sistem HPP") { simpanHppSetting(SimpanHppRequest(metodeHpp)) }

    /**
     * Loads the gateway settings.
     */
    suspend fun getPaymentGatewayConfig(): Result<PaymentGatewayConfigDto> =
        fetch("Gagal memuat payment gateway") { getPaymentGatewayConfig() }

    /**
     * The request object is sent as built by the caller.
     */
    suspend fun simpanPaymentGatewayConfig(request: SimpanPaymentGatewayRequest): Result<String> =
        send("Gagal menyimpan payment gateway") { simpanPaymentGatewayConfig(request) }

    /**
     * Loads the signed-in user's profile.
     */
    suspend fun getUserProfile(): Result<UserProfileDto> = fetch("Gagal memuat profil") { getUserProfile() }

    /**
     * The request object is sent as built by the caller.
     */
    suspend fun updateProfile(request: UpdateProfileRequest): Result<String> = send("Gagal memperbarui profil") { updateProfile(request) }

    /**
     * Loads the counts shown before a reset.
     */
    suspend fun getResetDatabaseCounts(): Result<ResetCountsResponseDto> = fetch("Gagal memuat jumlah data") { getResetDatabaseCounts() }

    /**
     * Uses fetch rather than send because the reset reply carries a result DTO. The password and
     * module list are sent together.
     */
    suspend fun doResetDatabase(password: String, modules: List<String>): Result<ResetDatabaseResultDto> =
        fetch("Gagal mereset database") { doResetDatabase(DoResetDatabaseRequest(password, modules)) }

    // --- Laporan ---

    suspend fun getLaporanKeuangan(tglMulai: String?, tglSelesai: String?): Result<LaporanKeuanganResponseDto> =
        fetch("Gagal memuat laporan keuangan") { getLaporanKeuanganData(tglMulai, tglSelesai) }

    /**
     * Loads the transactions of one day, given as a string.
     */
    suspend fun getDailyTrxDetail(tanggal: String): Result<DailyTrxDetailResponseDto> =
        fetch("Gagal memuat logs transaksi") { getDailyTrxDetail(tanggal) }

    /**
     * Null dates are passed on as null.
     */
    suspend fun getLaporanLabaRugi(tglMulai: String?, tglSelesai: String?): Result<LaporanLabaRugiResponseDto> =
        fetch("Gagal memuat laporan laba rugi") { getLaporanLabaRugiData(tglMulai, tglSelesai) }

    /**
     * Null dates are passed on as null.
     */
    suspend fun getLaporanTransaksi(tglMulai: String?, tglSelesai: String?): Result<LaporanTransaksiResponseDto> =
        fetch("Gagal memuat laporan transaksi") { getLaporanTransaksiData(tglMulai, tglSelesai) }

    /**
     * No parameters; the whole stock valuation is loaded.
     */
    suspend fun getStokValuasi(): Result<StokValuasiReportResponseDto> = fetch("Gagal memuat valuasi stok") { getStokValuasiReportData() }

    /**
     * No parameters; the whole IMEI stock report is loaded.
     */
    suspend fun getStokImei(): Result<StokImeiReportResponseDto> = fetch("Gagal memuat stok IMEI") { getStokImeiReportData() }

    /**
     * jenis picks the export kind and is passed through unchanged.
     */
    suspend fun getExportTransaksi(jenis: String, tglMulai: String?, tglSelesai: String?): Result<ExportTransaksiResponseDto> =
        fetch("Gagal memuat data export") { getExportTransaksiData(jenis, tglMulai, tglSelesai) }

    /**
     * search is passed on as given, null included.
     */
    suspend fun getTransaksiBarang(tglMulai: String?, tglSelesai: String?, search: String?): Result<TransaksiBarangReportResponseDto> =
        fetch("Gagal memuat barang laris") { getTransaksiBarangReportData(tglMulai, tglSelesai, search) }

    /**
     * Null dates are passed on as null.
     */
    suspend fun getTransaksiKategori(tglMulai: String?, tglSelesai: String?): Result<TransaksiKategoriReportResponseDto> =
        fetch("Gagal memuat kategori laris") { getTransaksiKategoriReportData(tglMulai, tglSelesai) }

    /**
     * query is passed on as given.
     */
    suspend fun trackImei(query: String): Result<List<ImeiTrackDto>> = fetch("Gagal melacak IMEI") { trackImei(query) }

    /**
     * Sends the name as a one-key map under "name". Room is not updated; refreshProducts or a full
     * download stores categories locally.
     */
    suspend fun saveCategory(name: String): Result<String> = send("Gagal menyimpan kategori") { createCategory(mapOf("name" to name)) }
}
