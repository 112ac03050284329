/*
 * Declares the Retrofit contract for the app's point-of-sale backend. Each suspend method maps to
 * one HTTP verb and a path relative to the Retrofit base URL. @Query arguments go into the URL,
 * and @Body arguments are serialized by the converter the Retrofit instance is built with. Every
 * method returns Response, so a non-2xx status comes back as a value the caller must inspect,
 * while network failures still throw from the suspended call. Many operations share one path and
 * verb and differ only in their query parameters or body type.
 */
package com.renvavio.pos.data.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface ApiService {

    // ------------------------------------------------------------------
    // Produk
    // ------------------------------------------------------------------

    @POST("api/v1/categories.php")
    suspend fun createCategory(@Body request: Map<String, String>): Response<SimpleApiResponse>

    /**
     * Credentials travel in the JSON body of a POST, so they never appear in the URL. The typed
     * LoginResponse sits inside the ApiResponse wrapper.
     */
    @POST("api/v1/auth/login.php")
    suspend fun login(@Body request: LoginRequest): Response<ApiResponse<LoginResponse>>

    /**
     * Only non-null filters reach the query string, in declaration order, while page and limit are
     * always sent. For example, getProducts(query = "kopi") requests
     * products.php?q=kopi&page=1&limit=50, and getProducts(barcode = "123", page = 2) requests
     * ?barcode=123&page=2&limit=50.
     */
    @GET("api/v1/products.php")
    suspend fun getProducts(
        @Query("q") query: String? = null,
        @Query("barcode") barcode: String? = null,
        @Query("category_id") categoryId: Int? = null,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 50
    ): Response<ApiResponse<ProductPageDto>>

    /**
     * Same path as getProducts but with POST, so only the verb separates creating from listing on
     * the client side.
     */
    @POST("api/v1/products.php")
    suspend fun createProduct(@Body body: CreateProductRequest): Response<ApiResponse<CreateProductResponseData>>

    /**
     * Takes no paging or filter parameters, unlike getProducts.
     */
    @GET("api/v1/categories.php")
    suspend fun getCategories(): Response<ApiResponse<List<CategoryDto>>>

    @POST("api/v1/sync/batch.php")
    suspend fun syncBatch(
        @Body body: Map<String, @JvmSuppressWildcards List<@JvmSuppressWildcards CheckoutRequest>>
    ): Response<SimpleApiResponse>

    // ------------------------------------------------------------------
    // Transaksi & Laporan
    // ------------------------------------------------------------------

    @GET("api/v1/reports/summary.php")
    suspend fun getReportSummary(): Response<ApiResponse<ReportSummaryDto>>

    /**
     * Only a limit is sent, defaulting to 50; there is no page parameter.
     */
    @GET("api/v1/transactions.php")
    suspend fun getTransactions(
        @Query("limit") limit: Int = 50
    ): Response<ApiResponse<List<TransactionHistoryDto>>>

    // ------------------------------------------------------------------
    // Data Master & Operasional Inti
    // ------------------------------------------------------------------

    @GET("api/v1/customers.php")
    suspend fun getCustomers(
        @Query("q") query: String? = null,
        @Query("start_date") startDate: String? = null,
        @Query("end_date") endDate: String? = null
    ): Response<ApiResponse<List<CustomerDto>>>

    /**
     * Shares customers.php with getCustomers. The client differs only by sending detail_id and by
     * expecting a CustomerDetailResponseDto instead of a list. getCustomerDetail(7) with both
     * dates null requests customers.php?detail_id=7.
     */
    @GET("api/v1/customers.php")
    suspend fun getCustomerDetail(
        @Query("detail_id") customerId: Int,
        @Query("start_date") startDate: String? = null,
        @Query("end_date") endDate: String? = null
    ): Response<ApiResponse<CustomerDetailResponseDto>>

    /**
     * The map is Map<String, String>, so callers must turn numbers into strings before putting
     * them in. String is final, so no wildcard annotation is needed here.
     */
    @POST("api/v1/customers.php")
    suspend fun saveCustomer(@Body payload: Map<String, String>): Response<ApiResponse<CustomerDto>>

    /**
     * The id travels in the query string of a bodiless DELETE, e.g. customers.php?id=12.
     */
    @DELETE("api/v1/customers.php")
    suspend fun deleteCustomer(@Query("id") id: Int): Response<SimpleApiResponse>

    /**
     * Same optional date-range filtering as getCustomers, but without a search term.
     */
    @GET("api/v1/suppliers.php")
    suspend fun getSuppliers(
        @Query("start_date") startDate: String? = null,
        @Query("end_date") endDate: String? = null
    ): Response<ApiResponse<List<SupplierDto>>>

    /**
     * Mirrors getCustomerDetail for suppliers: detail_id plus optional dates on the listing path.
     */
    @GET("api/v1/suppliers.php")
    suspend fun getSupplierDetail(
        @Query("detail_id") supplierId: Int,
        @Query("start_date") startDate: String? = null,
        @Query("end_date") endDate: String? = null
    ): Response<ApiResponse<SupplierDetailResponseDto>>

    @POST("api/v1/suppliers.php")
    suspend fun saveSupplier(@Body payload: Map<String, @JvmSuppressWildcards Any>): Response<SimpleApiResponse>

    /**
     * Same DELETE-by-query shape as deleteCustomer.
     */
    @DELETE("api/v1/suppliers.php")
    suspend fun deleteSupplier(@Query("id") id: Int): Response<SimpleApiResponse>

    /**
     * The path already carries api=1, and Retrofit appends sub after it: sub = "x" yields
     * penerimaan.php?api=1&sub=x, and a null sub yields just ?api=1. No converter runs, so the
     * caller must read and close the ResponseBody, which can be consumed only once.
     */
    @GET("kasir/inventori/penerimaan.php?api=1")
    suspend fun getInboundHistoryDirectRaw(
        @Query("sub") sub: String? = null,
    ): Response<ResponseBody>

    /**
     * A second raw source of inbound history, selected by the fixed action query on stok.php.
     * getStokValuasiReportData calls the same path without that action.
     */
    @GET("api/v1/stok.php?action=inbound_history")
    suspend fun getInboundHistoryFromStokApi(): Response<ResponseBody>

    /**
     * A third raw inbound-history variant. As with the other two, parsing and closing the
     * ResponseBody falls to the caller.
     */
    @GET("api/v1/inbound.php")
    suspend fun getInboundHistoryRaw(): Response<ResponseBody>

    /**
     * Typed POST to inbound.php. postInboundGeneric uses the same path and verb with a free-form
     * map.
     */
    @POST("api/v1/inbound.php")
    suspend fun postInboundApi(@Body body: InboundPostRequest): Response<SimpleApiResponse>

    /**
     * Any? lets the map hold nulls. Whether those entries appear in the JSON depends on the
     * converter's null handling.
     */
    @POST("api/v1/inbound.php")
    suspend fun postInboundGeneric(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<SimpleApiResponse>

    /**
     * Combines sub with the fixed api=1 exactly as getInboundHistoryDirectRaw does. It sends the
     * same InboundPostRequest type as postInboundApi, so one request object can go to either path.
     */
    @POST("kasir/inventori/penerimaan.php?api=1")
    suspend fun postInboundDirect(
        @Query("sub") sub: String? = null,
        @Body body: InboundPostRequest,
    ): Response<SimpleApiResponse>

    /**
     * Unfiltered read. saveExpense and deleteExpense act on the same path, separated only by verb.
     */
    @GET("api/v1/expenses.php")
    suspend fun getExpenses(): Response<ApiResponse<List<ExpenseDto>>>

    @POST("api/v1/expenses.php")
    suspend fun saveExpense(@Body expense: ExpensePayload): Response<SimpleApiResponse>

    /**
     * Same DELETE-by-query shape as the other delete methods.
     */
    @DELETE("api/v1/expenses.php")
    suspend fun deleteExpense(@Query("id") id: Int): Response<SimpleApiResponse>

    @GET("api/v1/debt_credit.php")
    suspend fun getDebts(): Response<ApiResponse<List<DebtItemDto>>>

    /**
     * Pays through debt_credit.php with a typed payload, separately from payNotaDebt, which posts
     * to detail_nota.php.
     */
    @POST("api/v1/debt_credit.php")
    suspend fun payDebt(@Body request: PayDebtPayload): Response<SimpleApiResponse>

    @GET("api/v1/drafts.php")
    suspend fun getDrafts(): Response<ApiResponse<List<DraftDto>>>

    /**
     * POST on the drafts path; deleteDraft removes by id with DELETE.
     */
    @POST("api/v1/drafts.php")
    suspend fun saveDraft(@Body draft: DraftPayload): Response<SimpleApiResponse>

    @DELETE("api/v1/drafts.php")
    suspend fun deleteDraft(@Query("id") id: Int): Response<SimpleApiResponse>

    /**
     * Shares laporan_keuangan.php with getLaporanKeuanganData. Here detail_tanggal is a required
     * non-null String, so it is always sent, and a different response type is expected.
     */
    @GET("api/v1/laporan_keuangan.php")
    suspend fun getDailyTrxDetail(
        @Query("detail_tanggal") detailTanggal: String
    ): Response<ApiResponse<DailyTrxDetailResponseDto>>

    // ------------------------------------------------------------------
    // Modul-Modul Tambahan
    // ------------------------------------------------------------------

    @GET("api/v1/dashboard.php")
    suspend fun getDashboardData(
        @Query("tgl_mulai") tglMulai: String? = null,
        @Query("tgl_selesai") tglSelesai: String? = null
    ): Response<ApiResponse<DashboardDto>>

    /**
     * Single-sale counterpart of syncBatch. Both send CheckoutRequest, but only this call expects
     * a typed CheckoutResponse.
     */
    @POST("api/v1/checkout.php")
    suspend fun checkout(@Body body: CheckoutRequest): Response<ApiResponse<CheckoutResponse>>

    /**
     * Uses GET, so all input rides in the URL. Unless a converter overrides it, Retrofit formats
     * the Double with toString, so 15000.0 is sent as amount=15000.0. order_no is dropped when
     * null.
     */
    @GET("api/v1/qris/generate.php")
    suspend fun generateQris(
        @Query("amount") amount: Double,
        @Query("order_no") orderNo: String? = null
    ): Response<ApiResponse<QrisResponse>>

    /**
     * All four filters are optional and dropped when null, so a call with no arguments requests
     * the unfiltered list. getSaleInvoiceDetail uses the same path with receipt_no instead.
     */
    @GET("api/v1/data_transaksi.php")
    suspend fun getDataTransaksi(
        @Query("tgl_mulai") tglMulai: String? = null,
        @Query("tgl_selesai") tglSelesai: String? = null,
        @Query("status_filter") statusFilter: String? = null,
        @Query("search") search: String? = null
    ): Response<ApiResponse<DataTransaksiResponseDto>>

    /**
     * status_filter defaults to "sukses" and, being non-null, is always sent. A call that sets
     * only tglMulai still carries status_filter=sukses.
     */
    @GET("api/v1/laporan_transaksi.php")
    suspend fun getLaporanTransaksiData(
        @Query("tgl_mulai") tglMulai: String? = null,
        @Query("tgl_selesai") tglSelesai: String? = null,
        @Query("status_filter") statusFilter: String = "sukses"
    ): Response<ApiResponse<LaporanTransaksiResponseDto>>

    @GET("api/v1/laporan_laba_rugi.php")
    suspend fun getLaporanLabaRugiData(
        @Query("tgl_mulai") tglMulai: String? = null,
        @Query("tgl_selesai") tglSelesai: String? = null
    ): Response<ApiResponse<LaporanLabaRugiResponseDto>>

    /**
     * The bare stok.php path, with none of the action query that getInboundHistoryFromStokApi
     * adds.
     */
    @GET("api/v1/stok.php")
    suspend fun getStokValuasiReportData(): Response<ApiResponse<StokValuasiReportResponseDto>>

    /**
     * Read side of kas_rekening.php. Every POST method on this path below shares verb and URL, so
     * only the serialized request type tells them apart.
     */
    @GET("api/v1/kas_rekening.php")
    suspend fun getKasRekeningData(): Response<ApiResponse<KasRekeningResponseDto>>

    @GET("api/v1/cash_accounts.php")
    suspend fun getCashAccounts(): Response<ApiResponse<List<CashAccountDto>>>

    /**
     * Free-form map with nullable values, unlike the typed requests used for kas_rekening.php.
     */
    @POST("api/v1/cash_accounts.php")
    suspend fun saveCashAccount(@Body payload: Map<String, @JvmSuppressWildcards Any?>): Response<SimpleApiResponse>

    /**
     * These parameters have no defaults, so every caller must pass both explicitly. Passing null
     * still drops them from the URL.
     */
    @GET("api/v1/pengeluaran.php")
    suspend fun getPengeluaranData(
        @Query("tgl_mulai") tglMulai: String?,
        @Query("tgl_selesai") tglSelesai: String?
    ): Response<ApiResponse<PengeluaranResponseDto>>

    @GET("api/v1/laporan_keuangan.php")
    suspend fun getLaporanKeuanganData(
        @Query("tgl_mulai") tglMulai: String? = null,
        @Query("tgl_selesai") tglSelesai: String? = null
    ): Response<ApiResponse<LaporanKeuanganResponseDto>>

    @GET("api/v1/transaksi_kategori.php")
    suspend fun getTransaksiKategoriReportData(
        @Query("tgl_mulai") tglMulai: String? = null,
        @Query("tgl_selesai") tglSelesai: String? = null
    ): Response<ApiResponse<TransaksiKategoriReportResponseDto>>

    /**
     * Adds an optional search term to the usual optional date range.
     */
    @GET("api/v1/transaksi_barang.php")
    suspend fun getTransaksiBarangReportData(
        @Query("tgl_mulai") tglMulai: String? = null,
        @Query("tgl_selesai") tglSelesai: String? = null,
        @Query("search") search: String? = null
    ): Response<ApiResponse<TransaksiBarangReportResponseDto>>

    @GET("api/v1/stok_imei.php")
    suspend fun getStokImeiReportData(): Response<ApiResponse<StokImeiReportResponseDto>>

    /**
     * jenis defaults to "penjualan" and is always sent unless the caller supplies another value.
     */
    @GET("api/v1/export_transaksi.php")
    suspend fun getExportTransaksiData(
        @Query("jenis") jenis: String = "penjualan",
        @Query("tgl_mulai") tglMulai: String? = null,
        @Query("tgl_selesai") tglSelesai: String? = null
    ): Response<ApiResponse<ExportTransaksiResponseDto>>

    /**
     * Read side of transaksi_online.php. updateResiOnline and setSelesaiManualOnline post to the
     * same path.
     */
    @GET("api/v1/transaksi_online.php")
    suspend fun getTransaksiOnlineData(
        @Query("tgl_mulai") tglMulai: String? = null,
        @Query("tgl_selesai") tglSelesai: String? = null
    ): Response<ApiResponse<TransaksiOnlineResponseDto>>

    /**
     * A null query omits q and requests the path with no filter.
     */
    @GET("api/v1/imei_tracking.php")
    suspend fun trackImei(@Query("q") query: String? = null): Response<ApiResponse<List<ImeiTrackDto>>>

    /**
     * Read side of notifications.php. The POSTs below all hit this path and differ by the fixed
     * action query value.
     */
    @GET("api/v1/notifications.php")
    suspend fun getNotificationCenter(): Response<ApiResponse<NotificationCenterResponseDto>>

    /**
     * POST with no body; the id is appended after the fixed action. id = 5 gives
     * notifications.php?action=mark_read&id=5.
     */
    @POST("api/v1/notifications.php?action=mark_read")
    suspend fun markNotificationRead(@Query("id") id: Int): Response<SimpleApiResponse>

    @POST("api/v1/notifications.php?action=read_all")
    suspend fun markAllNotificationsRead(): Response<SimpleApiResponse>

    /**
     * Same query shape as markNotificationRead, with a different action.
     */
    @POST("api/v1/notifications.php?action=delete")
    suspend fun deleteNotification(@Query("id") id: Int): Response<SimpleApiResponse>

    @POST("api/v1/notifications.php?action=delete_all")
    suspend fun deleteAllNotifications(): Response<SimpleApiResponse>

    /**
     * Unlike the id-only actions, the reminder, broadcast and popup actions carry typed JSON
     * bodies.
     */
    @POST("api/v1/notifications.php?action=send_due_reminder")
    suspend fun sendDueReminder(@Body request: SendDueReminderRequest): Response<SimpleApiResponse>

    @POST("api/v1/notifications.php?action=send_broadcast")
    suspend fun sendBroadcastNotification(@Body request: SendBroadcastNotificationRequest): Response<SimpleApiResponse>

    @POST("api/v1/notifications.php?action=save_popup")
    suspend fun savePopupBanner(@Body request: SavePopupBannerRequest): Response<SimpleApiResponse>

    @POST("api/v1/notifications.php?action=toggle_popup")
    suspend fun togglePopupBanner(@Body request: TogglePopupRequest): Response<SimpleApiResponse>

    @POST("api/v1/notifications.php?action=delete_popup")
    suspend fun deletePopupBanner(@Body request: DeletePopupRequest): Response<SimpleApiResponse>

    /**
     * Write side of profil.php; getUserProfile reads the same path with GET.
     */
    @POST("api/v1/profil.php")
    suspend fun updateProfile(@Body request: UpdateProfileRequest): Response<SimpleApiResponse>

    // ------------------------------------------------------------------
    // Nota, Metode Bayar & Kas
    // ------------------------------------------------------------------

    @GET("api/v1/data_transaksi.php")
    suspend fun getSaleInvoiceDetail(
        @Query("receipt_no") receiptNo: String
    ): Response<ApiResponse<SaleInvoiceDetailResponse>>

    /**
     * The body is a map of Int values. The action=cancel suffix separates this from
     * getSaleInvoiceDetail on the same path.
     */
    @POST("api/v1/data_transaksi.php?action=cancel")
    suspend fun cancelSaleTransaction(@Body body: Map<String, @JvmSuppressWildcards Int>): Response<SimpleApiResponse>

    /**
     * Both lookups are optional. With id = 3 and a null receiptNo the request is
     * detail_nota.php?id=3, and with both null the bare path is sent.
     */
    @GET("api/v1/detail_nota.php")
    suspend fun getFullDetailNota(
        @Query("id") id: Int? = null,
        @Query("receipt_no") receiptNo: String? = null
    ): Response<ApiResponse<FullDetailNotaResponse>>

    @POST("api/v1/detail_nota.php?action=batal")
    suspend fun cancelFullNota(@Body body: Map<String, @JvmSuppressWildcards Int>): Response<SimpleApiResponse>

    /**
     * Requires an id, unlike getFullDetailNota, where both lookups are optional.
     */
    @GET("api/v1/edit_nota.php")
    suspend fun getEditNotaData(
        @Query("id") id: Int
    ): Response<ApiResponse<EditNotaResponseDto>>

    /**
     * updateNotaItem, addNotaItem and deleteNotaItem share the body type and path, differing only
     * in the action value.
     */
    @POST("api/v1/edit_nota.php?action=update_item")
    suspend fun updateNotaItem(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<SimpleApiResponse>

    @POST("api/v1/edit_nota.php?action=add_item")
    suspend fun addNotaItem(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<SimpleApiResponse>

    @POST("api/v1/edit_nota.php?action=delete_item")
    suspend fun deleteNotaItem(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<SimpleApiResponse>

    /**
     * The detail_nota.php writes from here to editNotaDueDate each pick their operation through a
     * fixed action query on the same POST path.
     */
    @POST("api/v1/detail_nota.php?action=simpan_resi")
    suspend fun saveNotaResi(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<SimpleApiResponse>

    @POST("api/v1/detail_nota.php?action=update_status_kirim")
    suspend fun updateNotaShipStatus(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<SimpleApiResponse>

    @POST("api/v1/detail_nota.php?action=simpan_pelunasan")
    suspend fun payNotaDebt(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<SimpleApiResponse>

    /**
     * Unlike its neighbours, this call takes only Int values in its body.
     */
    @POST("api/v1/detail_nota.php?action=ganti_pelanggan")
    suspend fun changeNotaCustomer(@Body body: Map<String, @JvmSuppressWildcards Int>): Response<SimpleApiResponse>

    @POST("api/v1/detail_nota.php?action=edit_jatuh_tempo")
    suspend fun editNotaDueDate(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<SimpleApiResponse>

    /**
     * Read side of metode_bayar.php. The four POSTs that follow share path and verb, so each
     * operation is identified only by the body its request type serializes to.
     */
    @GET("api/v1/metode_bayar.php")
    suspend fun getPaymentMethodsData(): Response<ApiResponse<List<PaymentMethodItemDto>>>

    @POST("api/v1/metode_bayar.php")
    suspend fun tambahMetodeBayar(@Body request: TambahMetodeBayarRequest): Response<SimpleApiResponse>

    @POST("api/v1/metode_bayar.php")
    suspend fun editMetodeBayar(@Body request: EditMetodeBayarRequest): Response<SimpleApiResponse>

    @POST("api/v1/metode_bayar.php")
    suspend fun hapusMetodeBayar(@Body request: HapusMetodeBayarRequest): Response<SimpleApiResponse>

    @POST("api/v1/metode_bayar.php")
    suspend fun toggleStatusMetodeBayar(@Body request: ToggleStatusMetodeRequest): Response<SimpleApiResponse>

    /**
     * setorDana, tambahKategoriKas and catatOperasionalKas, plus the rekening and transfer calls
     * further down, all post to kas_rekening.php.
     */
    @POST("api/v1/kas_rekening.php")
    suspend fun setorDana(@Body request: SetorDanaRequest): Response<SimpleApiResponse>

    @POST("api/v1/kas_rekening.php")
    suspend fun tambahKategoriKas(@Body request: TambahKategoriRequest): Response<SimpleApiResponse>

    @POST("api/v1/kas_rekening.php")
    suspend fun catatOperasionalKas(@Body request: OperasionalKasRequest): Response<SimpleApiResponse>

    // ------------------------------------------------------------------
    // Modul Setup, Staff, HPP & Store Settings
    // ------------------------------------------------------------------

    @GET("api/v1/toko_info.php")
    suspend fun getStoreInfo(): Response<ApiResponse<StoreInfoResponseDto>>

    /**
     * Write side of toko_info.php, paired with getStoreInfo; the struk, pajak and sistem_hpp paths
     * follow the same GET/POST pairing.
     */
    @POST("api/v1/toko_info.php")
    suspend fun simpanStoreInfo(@Body request: SimpanStoreInfoRequest): Response<SimpleApiResponse>

    @GET("api/v1/struk.php")
    suspend fun getStrukSettings(): Response<ApiResponse<StrukSettingsResponseDto>>

    @POST("api/v1/struk.php")
    suspend fun simpanStrukSettings(@Body request: SimpanStrukSettingsRequest): Response<SimpleApiResponse>

    @GET("api/v1/toko_pajak.php")
    suspend fun getTaxConfig(): Response<ApiResponse<TaxConfigResponseDto>>

    @POST("api/v1/toko_pajak.php")
    suspend fun simpanTaxConfig(@Body request: SimpanTaxConfigRequest): Response<SimpleApiResponse>

    @GET("api/v1/staff_list.php")
    suspend fun getStaffList(): Response<ApiResponse<StaffListResponseDto>>

    /**
     * Shares staff_list.php with getStaffList. Sending log_user_id is the only request difference,
     * and a StaffLogsResponseDto is expected instead.
     */
    @GET("api/v1/staff_list.php")
    suspend fun getStaffLogs(@Query("log_user_id") userId: Int): Response<ApiResponse<StaffLogsResponseDto>>

    /**
     * simpanStaff and hapusStaff post to the same path, separated only by request type.
     */
    @POST("api/v1/staff_list.php")
    suspend fun simpanStaff(@Body request: SimpanStaffRequest): Response<SimpleApiResponse>

    @POST("api/v1/staff_list.php")
    suspend fun hapusStaff(@Body request: HapusStaffRequest): Response<SimpleApiResponse>

    @GET("api/v1/staff_akses.php")
    suspend fun getStaffAksesMatrix(): Response<ApiResponse<StaffAksesResponseDto>>

    @GET("api/v1/sistem_hpp.php")
    suspend fun getHppSetting(): Response<ApiResponse<HppSettingDto>>

    @POST("api/v1/sistem_hpp.php")
    suspend fun simpanHppSetting(@Body request: SimpanHppRequest): Response<SimpleApiResponse>

    @POST("api/v1/kas_rekening.php")
    suspend fun tambahRekening(@Body request: TambahRekeningRequest): Response<SimpleApiResponse>

    @POST("api/v1/kas_rekening.php")
    suspend fun editRekening(@Body request: EditRekeningRequest): Response<SimpleApiResponse>

    @POST("api/v1/kas_rekening.php")
    suspend fun hapusRekening(@Body request: HapusRekeningRequest): Response<SimpleApiResponse>

    @POST("api/v1/kas_rekening.php")
    suspend fun toggleSinkronKas(@Body request: ToggleSinkronKasRequest): Response<SimpleApiResponse>

    /**
     * Like the other kas_rekening.php writes, it is told apart only by its TransferKasRequest
     * body.
     */
    @POST("api/v1/kas_rekening.php")
    suspend fun transferKas(@Body request: TransferKasRequest): Response<SimpleApiResponse>

    /**
     * tambahPengeluaran and hapusPengeluaran share this POST path, while getPengeluaranData reads
     * it with GET.
     */
    @POST("api/v1/pengeluaran.php")
    suspend fun tambahPengeluaran(@Body request: TambahPengeluaranRequest): Response<SimpleApiResponse>

    @POST("api/v1/pengeluaran.php")
    suspend fun hapusPengeluaran(@Body request: HapusPengeluaranRequest): Response<SimpleApiResponse>

    @POST("api/v1/transaksi_online.php")
    suspend fun updateResiOnline(@Body request: UpdateResiRequest): Response<SimpleApiResponse>

    @POST("api/v1/transaksi_online.php")
    suspend fun setSelesaiManualOnline(@Body request: SetSelesaiManualRequest): Response<SimpleApiResponse>

    /**
     * The token goes in a string-only JSON body.
     */
    @POST("api/v1/auth/fcm_token.php")
    suspend fun updateFcmToken(@Body body: Map<String, @JvmSuppressWildcards String>): Response<SimpleApiResponse>

    /**
     * The payload is a flat string-to-string map rather than a dedicated DTO.
     */
    @GET("api/v1/store_settings.php")
    suspend fun getStoreSettings(): Response<ApiResponse<Map<String, String>>>

    /**
     * Accepts nullable values of any type, unlike the string-only map that getStoreSettings
     * returns.
     */
    @POST("api/v1/store_settings.php")
    suspend fun saveStoreSettings(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<SimpleApiResponse>

    @GET("api/v1/payment_gateway.php")
    suspend fun getPaymentGatewayConfig(): Response<ApiResponse<PaymentGatewayConfigDto>>

    @POST("api/v1/payment_gateway.php")
    suspend fun simpanPaymentGatewayConfig(@Body request: SimpanPaymentGatewayRequest): Response<SimpleApiResponse>

    @GET("api/v1/reset_data.php")
    suspend fun getResetDatabaseCounts(): Response<ApiResponse<ResetCountsResponseDto>>

    /**
     * The only write on reset_data.php; unlike most POSTs here, it expects a typed result inside
     * ApiResponse.
     */
    @POST("api/v1/reset_data.php")
    suspend fun doResetDatabase(@Body request: DoResetDatabaseRequest): Response<ApiResponse<ResetDatabaseResultDto>>

    // ------------------------------------------------------------------
    // Produk & Profil
    // ------------------------------------------------------------------

    @PUT("api/v1/products.php")
    suspend fun updateProduct(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<SimpleApiResponse>

    /**
     * The product id is sent as the id query parameter of a bodiless DELETE.
     */
    @DELETE("api/v1/products.php")
    suspend fun deleteProduct(@Query("id") productId: Int): Response<SimpleApiResponse>

    /**
     * Read side of profil.php, whose POST is updateProfile.
     */
    @GET("api/v1/profil.php")
    suspend fun getUserProfile(): Response<ApiResponse<UserProfileDto>>

}
