/*
 * Holds the state behind the point-of-sale screens. It keeps product, category, customer,
 * supplier, debt, account, dashboard and sales lists fetched through PosRepository, a cart
 * mirrored as JSON through TokenManager, and an online flag fed by a network callback. Most
 * actions launch on viewModelScope, write a MutableStateFlow and answer through a callback or
 * errorMessage. Every cart change except a direct write to cart goes through updateCartAndPersist,
 * so the saved copy matches what is shown, and checkout, drafts and receipts are all built from
 * that cart. A sale first lowers stock in memory and in Room, then goes to the server when online;
 * otherwise it joins the pending queue that syncPendingOfflineTransactions sends later, which the
 * network callback starts again when a connection returns.
 */
package com.renvavio.pos.ui.viewmodel

import android.app.Application
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvavio.pos.data.api.CartItemRequest
import com.renvavio.pos.data.api.CashAccountDto
import com.renvavio.pos.data.api.CategoryDto
import com.renvavio.pos.data.api.CheckoutRequest
import com.renvavio.pos.data.api.CustomerDto
import com.renvavio.pos.data.api.DashboardDto
import com.renvavio.pos.data.api.DailyTrxItemDto
import com.renvavio.pos.data.api.DataTransaksiResponseDto
import com.renvavio.pos.data.api.DebtItemDto
import com.renvavio.pos.data.api.DraftDto
import com.renvavio.pos.data.api.DraftPayload
import com.renvavio.pos.data.api.KasRekeningResponseDto
import com.renvavio.pos.data.api.PayDebtPayload
import com.renvavio.pos.data.api.ProductDto
import com.renvavio.pos.data.api.QrisResponse
import com.renvavio.pos.data.api.ReceiptDataDto
import com.renvavio.pos.data.api.ReceiptItemDto
import com.renvavio.pos.data.api.SupplierDto
import com.renvavio.pos.data.api.SyncSummaryDto
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.local.DraftTransactionEntity
import com.renvavio.pos.data.local.PendingTransactionEntity
import com.renvavio.pos.data.local.TokenManager
import com.renvavio.pos.data.repository.PosRepository
import com.renvavio.pos.data.repository.saveCustomer
import com.renvavio.pos.hardware.BluetoothPrinterManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The repository, Room database, token store and printer are created once per view model, are
 * public, and are shared by every method below.
 */
class PosViewModel(application: Application) : AndroidViewModel(application) {
    val repository = PosRepository(application)
    val db = AppDatabase.getInstance(application)
    private val gson = Gson()
    val tokenManager = TokenManager(application)
    val printerManager = BluetoothPrinterManager(application)

    // Data Master
    internal val _productsList = MutableStateFlow<List<ProductDto>>(emptyList())
    /**
     * Read by onBarcodeScanned and both draft restores to find products by id or barcode. The init
     * collector writes Room stock into it, and checkout lowers stock in it before calling the
     * server.
     */
    val products: StateFlow<List<ProductDto>> = _productsList.asStateFlow()

    private val _categories = MutableStateFlow<List<CategoryDto>>(emptyList())
    val categories: StateFlow<List<CategoryDto>> = _categories.asStateFlow()

    private val _customers = MutableStateFlow<List<CustomerDto>>(emptyList())
    val customers: StateFlow<List<CustomerDto>> = _customers.asStateFlow()

    private val _suppliers = MutableStateFlow<List<SupplierDto>>(emptyList())
    val suppliers: StateFlow<List<SupplierDto>> = _suppliers.asStateFlow()

    private val _debts = MutableStateFlow<List<DebtItemDto>>(emptyList())
    val debts: StateFlow<List<DebtItemDto>> = _debts.asStateFlow()

    private val _cashAccounts = MutableStateFlow<List<CashAccountDto>>(emptyList())
    val cashAccounts: StateFlow<List<CashAccountDto>> = _cashAccounts.asStateFlow()

    private val _dashboardData = MutableStateFlow<DashboardDto?>(null)
    val dashboardData: StateFlow<DashboardDto?> = _dashboardData.asStateFlow()

    private val _dataTransaksiData = MutableStateFlow<DataTransaksiResponseDto?>(null)
    val dataTransaksiData: StateFlow<DataTransaksiResponseDto?> = _dataTransaksiData.asStateFlow()

    private val _selectedCategoryId = MutableStateFlow<Int?>(null)
    val selectedCategoryId: StateFlow<Int?> = _selectedCategoryId.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    // Keranjang POS (Memory buffered ringan)
    private val _cart = MutableStateFlow<List<CartItem>>(emptyList())
    // Writable: the cart sheet takes an IMEI chip off directly, then calls syncStockStatus to save.
    val cart: MutableStateFlow<List<CartItem>> = _cart

    /**
     * Sum of customPrice × qty over the cart, for example 15000 × 2 + 5000 × 1 = 35000. With
     * SharingStarted.Lazily the sum only starts once something collects it and then keeps running.
     * Until then .value stays 0.0, and saveDraft and checkout read .value directly, so a screen
     * must already be collecting it.
     */
    val totalAmount: StateFlow<Double> = cart.map { items ->
        items.sumOf { it.customPrice * it.qty }
    }.stateIn(viewModelScope, SharingStarted.Lazily, 0.0)

    // Status Operasional
    private val _isProcessing = MutableStateFlow(false)
    val isProcessing: StateFlow<Boolean> = _isProcessing.asStateFlow()

    private val _lastReceipt = MutableStateFlow<ReceiptDataDto?>(null)
    val lastReceipt: StateFlow<ReceiptDataDto?> = _lastReceipt.asStateFlow()

    // Pengaturan Toko sinkron dari server
    private val _storeSettings = MutableStateFlow<Map<String, String>>(emptyMap())
    val storeSettings: StateFlow<Map<String, String>> = _storeSettings.asStateFlow()

    private val _qrisData = MutableStateFlow<QrisResponse?>(null)
    val qrisData: StateFlow<QrisResponse?> = _qrisData.asStateFlow()

    // Error dan Status
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    // Offline Support Room State
    val draftTransactions: StateFlow<List<DraftTransactionEntity>> = db.productDao().getAllDraftTransactions()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Keeps the Room query running for 5 s after the last collector leaves, so a quick screen
     * change does not restart it.
     */
    val pendingTransactions: StateFlow<List<PendingTransactionEntity>> = db.productDao().getAllTransactions()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Drafts server-side
    private val _serverDrafts = MutableStateFlow<List<DraftDto>>(emptyList())
    val serverDrafts: StateFlow<List<DraftDto>> = _serverDrafts.asStateFlow()

    // Status Koneksi
    private val _isOnline = MutableStateFlow(true)
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    // Jika pengecekan gagal, perangkat dianggap online
    private fun isDeviceOnline(): Boolean {
        // A missing service, active network or capabilities object counts as offline. Only an
        // exception thrown inside the block falls back to online.
        return try {
            val cm = getApplication<Application>().getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
            val activeNet = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(activeNet) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Runs in this order: read the online state, register the network callback, start the stock
     * merge, restore the cached cart, then load data only if a session exists.
     */
    init {
        // Cek konektivitas awal
        _isOnline.value = isDeviceOnline()

        // Registrasi Callback Jaringan
        try {
            // On onAvailable it sends the queued offline sales and reloads everything. onLost only
            // clears the flag, so work already in flight is not stopped.
            val cm = application.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // Released when the view model is cleared, so a cleared one no longer syncs or loads.
            cm?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    _isOnline.value = true
                    syncPendingOfflineTransactions() // Trigger otomatis pas sinyal nyala!
                    loadInitialData() // Tarik data terbaru
                }

                override fun onLost(network: Network) {
                    _isOnline.value = false
                }
            }.also { callback -> addCloseable { cm.unregisterNetworkCallback(callback) } })
        } catch (e: Exception) {
            // error register
        }

        // Gabungkan stok produk lokal dengan data produk dari server
        viewModelScope.launch {
            // Each time the local product table emits, stock from Room replaces server stock for
            // matching ids. For example, server stock 5 and local stock 3 shows 3. A new server
            // list alone does not start a merge; the next Room emission does. Products with no
            // local row keep the server's value.
            repository.getLocalProductsFlow().collect { localEntities ->
                val serverList = _productsList.value
                // Hanya sinkronisasi jika daftar lokal dan daftar server tidak kosong
                if (localEntities.isNotEmpty() && serverList.isNotEmpty()) {
                    val mapped = serverList.map { serverProd ->
                        val localProd = localEntities.find { it.id == serverProd.id }
                        if (localProd != null && localProd.stock != serverProd.stock) {
                            serverProd.copy(stock = localProd.stock)
                        } else {
                            serverProd
                        }
                    }
                    _productsList.value = mapped
                }
            }
        }

        // Restore active cart from local storage cache on startup
        try {
            // A missing, blank or empty cached cart leaves the cart empty. JSON that fails to
            // parse is dropped by the catch, and startup goes on.
            val savedCartJson = tokenManager.getActiveCart()
            if (!savedCartJson.isNullOrBlank()) {
                val type = object : TypeToken<List<CartItem>>() {}.type
                val restoredCart: List<CartItem>? = gson.fromJson(savedCartJson, type)
                if (!restoredCart.isNullOrEmpty()) {
                    _cart.value = restoredCart
                }
            }
        } catch (e: Exception) {
            // Abaikan cache keranjang yang tidak valid
        }

        // Without a login no fetch happens here. loadInitialData is then only reached through the
        // network callback or an explicit call.
        if (tokenManager.isLoggedIn()) {
            loadInitialData()
        }
    }

    /**
     * Runs its calls one after another in a single coroutine, with isProcessing held true for the
     * direct fetches. The three refresh calls at the end launch their own coroutines, so
     * isProcessing turns false before those finish.
     */
    fun loadInitialData() {
        viewModelScope.launch {
            _isProcessing.value = true

            // The flag is set from the device check first and then corrected by the product fetch:
            // a successful fetch proves the server is reachable even when the check said offline.
            val isCurrentlyOnline = isDeviceOnline()
            _isOnline.value = isCurrentlyOnline

            val prodRes = repository.refreshProducts()
            prodRes.onSuccess {
                _isOnline.value = true
                _productsList.value = it
            }
            // A failed product fetch keeps the previous list and only re-reads connectivity.
            prodRes.onFailure {
                _isOnline.value = isDeviceOnline()
            }

            // Categories and customers are assigned as returned, with no Result to unwrap. The
            // later fetches only replace their lists on success, so a failure keeps the old data.
            _categories.value = repository.getCategories()
            _customers.value = repository.getCustomers()

            repository.getSuppliers().onSuccess { _suppliers.value = it }
            repository.getDebts().onSuccess { _debts.value = it }
            repository.getCashAccounts().onSuccess { _cashAccounts.value = it }

            refreshStoreSettings()
            refreshDashboard()
            refreshDrafts()

            _isProcessing.value = false
        }
    }

    /**
     * Besides storing the settings map, this back-fills any fields still empty on the last
     * receipt, so a receipt shown before the settings arrived picks up the store details.
     */
    fun refreshStoreSettings() {
        viewModelScope.launch {
            try {
                val res = repository.getStoreSettings()
                res.onSuccess { settings ->
                    _storeSettings.value = settings

                    // Update juga lastReceipt agar bawahannya menyesuaikan
                    val current = _lastReceipt.value
                    if (current != null) {
                        // Map plus lets the right side win on duplicate keys, so the receipt's own
                        // settings override the server's. For example, server toko_nama "A" and
                        // receipt toko_nama "B" give "B".
                        val updatedSettings = settings + current.settings
                        // Only fields that are blank (storeName) or null (the others) take the
                        // server value, and storeName falls back to the fixed name when the
                        // setting is also missing.
                        _lastReceipt.value = current.copy(
                            storeName = current.storeName.ifBlank { settings["toko_nama"] ?: "RENVAVIO POS" },
                            slogan = current.slogan ?: settings["toko_tagline"],
                            storeAddress = current.storeAddress ?: settings["toko_alamat"],
                            storePhone = current.storePhone ?: settings["toko_telepon"],
                            footerText = current.footerText ?: settings["struk_footer_text"],
                            settings = updatedSettings
                        )
                    }
                }
            } catch (e: Exception) {
                // abaikan error fetch pengaturan
            }
        }
    }

    fun refreshDashboard(tglMulai: String? = null, tglSelesai: String? = null) {
        viewModelScope.launch {
            repository.getDashboardData(tglMulai, tglSelesai).onSuccess { _dashboardData.value = it }
        }
    }

    /** The sales list's load on its way: a newer one (another filter, the reload after a cancel) replaces it. */
    private var dataTransaksiJob: Job? = null

    fun refreshDataTransaksi(tglMulai: String? = null, tglSelesai: String? = null, statusFilter: String? = null, search: String? = null) {
        // Cancelling the previous load first means a slow older response can no longer overwrite
        // the result of a newer filter.
        dataTransaksiJob?.cancel()
        dataTransaksiJob = viewModelScope.launch {
            repository.getDataTransaksi(tglMulai, tglSelesai, statusFilter, search).onSuccess { _dataTransaksiData.value = it }
        }
    }

    fun cancelTransaction(saleId: Int, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val res = repository.cancelSaleTransaction(saleId)
            res.onSuccess {
                // The list is reloaded with no arguments, so any date, status or search filter is
                // dropped after a cancel.
                refreshDataTransaksi()
                refreshDashboard()
                onResult(true, "Transaksi berhasil dibatalkan dan stok dikembalikan")
            }
            res.onFailure { err ->
                onResult(false, err.message ?: "Gagal membatalkan transaksi")
            }
        }
    }

    /** One day's transactions for the finance report's sheet; throws when the server refuses. */
    suspend fun apiFetchDailyTransactions(date: String): List<DailyTrxItemDto> =
        repository.getDailyTrxDetail(date).getOrThrow().transactions

    /**
     * Replaces the debt list on success only; a failure leaves it unchanged and reports nothing.
     */
    fun refreshDebts() {
        viewModelScope.launch {
            repository.getDebts().onSuccess { _debts.value = it }
        }
    }

    /**
     * Chooses between two sources. POS accounts win when at least one is a bank or e-wallet, or
     * has a real account number. Otherwise the account list from the kas-rekening endpoint is
     * mapped into CashAccountDto. For example, one POS account of type "kas" with number "cash" is
     * not valid, so two accounts from the second endpoint replace it.
     */
    fun refreshCashAccounts() {
        viewModelScope.launch {
            val posRes = repository.getCashAccounts()

            // getOrNull turns a failed POS fetch into null, which the fallback below reads as the
            // POS source having failed.
            val posAccounts = posRes.getOrNull()
            if (posAccounts != null) {
                // Type compares lowercase and exact. The number must be non-blank after trimming
                // and not "cash" or "-".
                val hasValid = posAccounts.any {
                    val tipe = it.tipe.lowercase(Locale.getDefault())
                    val nomor = (it.nomorRekening ?: "").trim().lowercase(Locale.getDefault())
                    tipe == "bank" || tipe == "e-wallet" || (nomor.isNotEmpty() && nomor != "cash" && nomor != "-")
                }
                if (posAccounts.isNotEmpty() && hasValid) {
                    _cashAccounts.value = posAccounts
                    return@launch
                }
            }

            // Reached when POS failed, returned nothing, or returned no valid account.
            val akunRes = repository.getKasRekeningData()
            akunRes.onSuccess { akunData ->
                val mappedAccounts = akunData.accounts.map {
                    CashAccountDto(
                        id = it.id,
                        namaAkun = it.namaBank,
                        tipe = it.tipeAkun,
                        nomorRekening = it.nomorRekening,
                        atasNama = it.atasNama,
                        saldo = it.saldo
                    )
                }
                // The mapped list is used if it has entries, or if POS failed, in which case even
                // an empty list is written. Otherwise a non-empty POS list is kept.
                if (posAccounts == null || mappedAccounts.isNotEmpty()) {
                    _cashAccounts.value = mappedAccounts
                } else if (posAccounts.isNotEmpty()) {
                    _cashAccounts.value = posAccounts
                }
            }
            // If the second source fails, any POS result, even an empty one, is still shown rather
            // than the old list.
            akunRes.onFailure {
                if (posAccounts != null) {
                    _cashAccounts.value = posAccounts
                }
            }
        }
    }

    fun payDebt(payload: PayDebtPayload, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val res = repository.payDebt(payload)
            res.onSuccess {
                // A debt payment changes both the debt list and account balances, so both are
                // reloaded before the caller hears of success.
                refreshDebts()
                refreshCashAccounts()
                onResult(true, "Pembayaran piutang berhasil diproses")
            }
            res.onFailure { e ->
                onResult(false, e.message ?: "Gagal memproses pembayaran piutang")
            }
        }
    }

    fun refreshSuppliers(startDate: String? = null, endDate: String? = null) {
        viewModelScope.launch {
            repository.getSuppliers(startDate, endDate).onSuccess { _suppliers.value = it }
        }
    }

    /**
     * Always replaces the list, even with an empty result, since getCustomers returns a plain
     * list.
     */
    fun refreshCustomers(query: String? = null, startDate: String? = null, endDate: String? = null) {
        viewModelScope.launch {
            val list = repository.getCustomers(query, startDate, endDate)
            _customers.value = list
        }
    }

    /**
     * After a save the customer list is reloaded with no filters before the callback runs.
     */
    fun saveCustomer(name: String, phone: String, address: String? = null, id: Int? = null, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val res = repository.saveCustomer(name, phone, address, id)
            res.onSuccess {
                refreshCustomers()
                onResult(true, "Data pelanggan berhasil disimpan")
            }
            res.onFailure { e ->
                onResult(false, e.message ?: "Gagal menyimpan pelanggan")
            }
        }
    }

    fun deleteCustomer(id: Int, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val res = repository.deleteCustomer(id)
            res.onSuccess {
                refreshCustomers()
                onResult(true, "Pelanggan berhasil dihapus")
            }
            res.onFailure { e ->
                onResult(false, e.message ?: "Gagal menghapus pelanggan")
            }
        }
    }

    fun saveSupplier(nama: String, telepon: String?, alamat: String?, id: Int? = null, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val res = repository.saveSupplier(nama, telepon, alamat, id)
            // The success message is the text the repository returns, not a fixed string.
            res.onSuccess { msg -> onResult(true, msg) }
            res.onFailure { err -> onResult(false, err.message ?: "Gagal menyimpan") }
        }
    }

    /**
     * Only a successful delete reloads the supplier list, and without date filters.
     */
    fun deleteSupplier(id: Int, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val res = repository.deleteSupplier(id)
            res.onSuccess {
                refreshSuppliers()
                onResult(true, "Supplier berhasil dihapus")
            }
            res.onFailure { err -> onResult(false, err.message ?: "Gagal menghapus") }
        }
    }

    fun refreshProducts() {
        viewModelScope.launch {
            repository.refreshProducts().onSuccess { _productsList.value = it }
        }
    }

    fun refreshDrafts() {
        viewModelScope.launch {
            repository.getDrafts().onSuccess { _serverDrafts.value = it }
        }
    }

    /**
     * Sends every queued offline sale. onProgress is passed straight to the repository, and
     * onResult is optional, so the network callback can call this with no arguments.
     */
    fun syncPendingOfflineTransactions(
        onProgress: ((Int, Int, String) -> Unit)? = null,
        onResult: ((Boolean, String) -> Unit)? = null
    ) {
        viewModelScope.launch {
            // Reads the stored flag and does not re-check the device, so a stale offline flag
            // blocks the sync.
            if (!_isOnline.value) {
                onResult?.invoke(false, "Perangkat sedang offline. Sambungkan internet untuk sinkronisasi.")
                return@launch
            }
            _isProcessing.value = true
            val res = repository.syncAllPendingTransactions(onProgress)
            // count is the number sent now. The message is chosen from it and the rows still
            // unsynced: for example, count 0 with 2 left reports 2 unsent, and count 0 with 0 left
            // reports all synced.
            res.onSuccess { count ->
                refreshProducts()
                refreshDashboard()
                _isProcessing.value = false
                // A sale the server refused stays queued, so nothing synced is not always all synced.
                val left = db.productDao().getUnsyncedTransactions().size
                // Products and dashboard are refreshed in their own coroutines and may still be
                // loading when onResult runs.
                onResult?.invoke(true, if (count > 0) "$count transaksi offline berhasil disinkronkan ke server!" else if (left > 0) "$left transaksi offline belum terkirim ke server." else "Semua transaksi sudah sinkron.")
            }
            res.onFailure { e ->
                _isProcessing.value = false
                onResult?.invoke(false, e.message ?: "Gagal sinkronisasi data.")
            }
        }
    }

    /**
     * Downloads server data for the given number of days into local storage. Progress comes as a
     * label and a fraction, and the summary's periodLabel goes into the success message.
     */
    fun downloadServerDataToOfflineMemory(
        periodDays: Int,
        onProgress: ((String, Float) -> Unit)? = null,
        onResult: (Boolean, SyncSummaryDto?, String) -> Unit
    ) {
        viewModelScope.launch {
            // Same stored-flag guard as the sync; when offline no request is made and isProcessing
            // is not touched.
            if (!_isOnline.value) {
                onResult(false, null, "Perangkat offline. Sambungkan internet untuk mengunduh data.")
                return@launch
            }
            _isProcessing.value = true
            val res = repository.downloadServerDataToOfflineMemory(periodDays, onProgress)
            res.onSuccess { summary ->
                refreshProducts()
                _isProcessing.value = false
                onResult(true, summary, "Data ${summary.periodLabel} berhasil diunduh ke memori HP!")
            }
            res.onFailure { e ->
                _isProcessing.value = false
                onResult(false, null, e.message ?: "Gagal mengunduh data.")
            }
        }
    }

    // Filter kategori dan pencarian
    fun setCategory(id: Int?) {
        _selectedCategoryId.value = id
    }

    fun setSearchQuery(q: String) {
        _searchQuery.value = q
    }

    // Helper untuk sinkronisasi keranjang cache luring dari memori perangkat
    private fun updateCartAndPersist(newCart: List<CartItem>) {
        // The only place, besides the direct cart handle, where the cart is written. An empty cart
        // clears the cached copy so the init restore finds nothing; any other cart is saved as
        // JSON.
        _cart.value = newCart
        try {
            if (newCart.isEmpty()) {
                tokenManager.clearActiveCart()
            } else {
                tokenManager.saveActiveCart(gson.toJson(newCart))
            }
        } catch (e: Exception) {
            // error serialization
        }
    }

    // Fungsi Keranjang Kasir
    fun addToCart(product: ProductDto, imei: String? = null) {
        // Each cart change copies the list, edits the copy and passes it to updateCartAndPersist,
        // so collectors get a new list instead of a list changed under them.
        val current = _cart.value.toMutableList()
        // Harga awal dari harga jual produk, tidak pernah negatif
        val defaultPrice = if (product.sellingPrice > 0) product.sellingPrice else 0.0
        // Lines are keyed by product id, so a product appears at most once when added through this
        // method.
        val idx = current.indexOfFirst { it.product.id == product.id }
        if (idx >= 0) {
            val item = current[idx]
            // With an IMEI the quantity is the IMEI count: a line holding [A, B] with qty 2
            // becomes [A, B, C] with qty 3 when C is scanned, while scanning A again changes
            // nothing but still saves.
            if (imei != null) {
                // Abaikan IMEI yang sudah ada di item keranjang yang sama
                if (!item.selectedImeis.contains(imei)) {
                    val newImeis = item.selectedImeis + imei
                    current[idx] = item.copy(qty = newImeis.size, selectedImeis = newImeis)
                }
            } else {
                // An existing line keeps its customPrice; defaultPrice only applies to a new line.
                current[idx] = item.copy(qty = item.qty + 1)
            }
        } else {
            val newImeis = if (imei != null) listOf(imei) else emptyList()
            // A new line starts at qty 1, or at 1 with the single IMEI, priced at the product's
            // selling price with anything not above zero taken as 0.0.
            current.add(CartItem(product, qty = if (newImeis.isNotEmpty()) newImeis.size else 1, customPrice = defaultPrice, selectedImeis = newImeis))
        }
        updateCartAndPersist(current)
    }

    /**
     * An index out of range does nothing and saves nothing. Zero or below removes the line.
     * selectedImeis is not touched, so an IMEI line can drift from its IMEI count until
     * syncStockStatus realigns it.
     */
    fun updateCartItemQty(index: Int, newQty: Int) {
        val current = _cart.value.toMutableList()
        if (index >= 0 && index < current.size) {
            if (newQty <= 0) {
                current.removeAt(index)
            } else {
                current[index] = current[index].copy(qty = newQty)
            }
            updateCartAndPersist(current)
        }
    }

    /**
     * Adds delta to the current qty and hands off to updateCartItemQty, so qty 1 with delta -1
     * removes the line.
     */
    fun updateQtyByIndex(index: Int, delta: Int) {
        val current = _cart.value
        if (index >= 0 && index < current.size) {
            val newQty = current[index].qty + delta
            updateCartItemQty(index, newQty)
        }
    }

    fun onSearchQueryChanged(q: String) {
        _searchQuery.value = q
    }

    /**
     * Same rules as updateCartItemQty, but finds the first line with the product id instead of
     * using a position.
     */
    fun updateCartQty(productId: Int, newQty: Int) {
        val current = _cart.value.toMutableList()
        val idx = current.indexOfFirst { it.product.id == productId }
        if (idx >= 0) {
            if (newQty <= 0) {
                current.removeAt(idx)
            } else {
                current[idx] = current[idx].copy(qty = newQty)
            }
            updateCartAndPersist(current)
        }
    }

    fun updateCartCustomPrice(productId: Int, newPrice: Double) {
        val current = _cart.value.toMutableList()
        val idx = current.indexOfFirst { it.product.id == productId }
        if (idx >= 0) {
            current[idx] = current[idx].copy(customPrice = newPrice)
            updateCartAndPersist(current)
        }
    }

    /**
     * Removes every line with this product id and saves even when none matched.
     */
    fun removeFromCart(productId: Int) {
        val current = _cart.value.toMutableList()
        current.removeAll { it.product.id == productId }
        updateCartAndPersist(current)
    }

    /**
     * Removes every copy of the IMEI from the product's line and sets qty to the number left.
     */
    fun removeImeiFromCart(productId: Int, imei: String) {
        val current = _cart.value.toMutableList()
        val idx = current.indexOfFirst { it.product.id == productId }
        if (idx >= 0) {
            val existing = current[idx]
            val updatedImeis = existing.selectedImeis.filter { it != imei }
            // A line with no IMEIs left is removed, and that includes a line that had none to
            // begin with.
            if (updatedImeis.isEmpty()) {
                current.removeAt(idx)
            } else {
                current[idx] = existing.copy(qty = updatedImeis.size, selectedImeis = updatedImeis)
            }
            updateCartAndPersist(current)
        }
    }

    /**
     * The Long overload deletes a Room draft and the Int overload a server draft; which one runs
     * depends on the argument's type.
     */
    fun deleteDraft(id: Long) {
        deleteDraftTransaction(id)
    }

    fun deleteDraft(id: Int) {
        deleteDraftDto(id)
    }

    fun updateCartItemPrice(index: Int, newPrice: Double) {
        val current = _cart.value.toMutableList()
        if (index >= 0 && index < current.size) {
            current[index] = current[index].copy(customPrice = newPrice)
            updateCartAndPersist(current)
        }
    }

    fun updateCustomPrice(index: Int, newPrice: Double) {
        updateCartItemPrice(index, newPrice)
    }

    fun removeCartItemByIndex(index: Int) {
        val current = _cart.value.toMutableList()
        if (index >= 0 && index < current.size) {
            current.removeAt(index)
            updateCartAndPersist(current)
        }
    }

    fun removeCartItem(index: Int) {
        removeCartItemByIndex(index)
    }

    fun clearCart() {
        updateCartAndPersist(emptyList())
    }

    /** The side cart's stepper and close button: a quantity of 0 removes the line. */
    fun setQty(index: Int, qty: Double) {
        // toInt truncates, so 2.9 becomes 2 and 0.5 becomes 0, which removes the line.
        updateCartItemQty(index, qty.toInt())
    }

    /**
     * The item-based overloads find the position with indexOf. An item not in the cart gives -1,
     * and the range checks then make the call do nothing.
     */
    fun changeQty(item: CartItem, delta: Int) {
        updateQtyByIndex(_cart.value.indexOf(item), delta)
    }

    fun removeItem(item: CartItem) {
        removeCartItemByIndex(_cart.value.indexOf(item))
    }

    fun updateCustomPrice(item: CartItem, newPrice: Double) {
        updateCartItemPrice(_cart.value.indexOf(item), newPrice)
    }

    /**
     * After the cart sheet wrote the cart directly (an IMEI chip taken off): an IMEI line's qty
     * follows its IMEIs, a line left without any goes, and the cart is saved.
     */
    fun syncStockStatus() {
        // For example, [A, B] with qty 5 becomes qty 2; an IMEI-tracked product with no IMEIs is
        // dropped; a plain product keeps its qty.
        updateCartAndPersist(_cart.value.mapNotNull {
            when {
                it.selectedImeis.isNotEmpty() -> it.copy(qty = it.selectedImeis.size)
                it.product.isImeiTracked -> null
                else -> it
            }
        })
    }

    // Pemindai barcode
    fun onBarcodeScanned(barcode: String) {
        // Matches the barcode exactly against the in-memory list and adds one unit without an
        // IMEI. A miss sets errorMessage and leaves the cart alone.
        val foundProduct = products.value.find { it.barcode == barcode }
        if (foundProduct != null) {
            addToCart(foundProduct)
        } else {
            _errorMessage.value = "Produk barcode $barcode tidak ditemukan."
        }
    }

    /**
     * On success the QR data is published for the payment screen. isProcessing is cleared in
     * either case because onSuccess returns the same Result that onFailure then reads.
     */
    fun fetchQris(amount: Double) {
        viewModelScope.launch {
            _isProcessing.value = true
            repository.generateQris(amount).onSuccess {
                _qrisData.value = it
            }.onFailure {
                _errorMessage.value = "Gagal membuat QRIS dinamis: ${it.message}"
            }
            _isProcessing.value = false
        }
    }

    fun saveDraft(
        marker: String,
        customerName: String = "Umum",
        customerPhone: String = "",
        isOnline: Boolean = false,
        discount: Double = 0.0,
        onComplete: ((Boolean, String) -> Unit)? = null
    ) {
        viewModelScope.launch {
            try {
                // The role check ignores case. A "Gudang" user gets an "SJ-" code and a
                // delivery-note message; anyone else gets a "DRAFT-" code.
                val isGudang = tokenManager.getUserRole().equals("Gudang", true)
                val prefix = if (isGudang) "SJ-" else "DRAFT-"

                // The local timestamp to the second becomes the draft's number here and its title
                // on the server, and deleteDraftTransaction later matches the two by that code.
                val kodeTransaksi = "$prefix${SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())}"
                val numberTrim = marker.trim().ifBlank { null }

                // Strips a bracketed marker from the name: "Budi [123]" is saved as "Budi".
                val cleanCustomerName = if (customerName.contains("[")) {
                    customerName.substringBefore("[").trim()
                } else {
                    customerName
                }

                // Reads totalAmount.value, so it depends on the total flow already running. The
                // local copy clamps the total at zero.
                val total = totalAmount.value - discount
                val cartItemsMap = cart.value.map {
                    mapOf(
                        "product_id" to it.product.id,
                        "name" to it.product.name,
                        "price" to it.customPrice,
                        "qty" to it.qty,
                        "imei" to (it.selectedImei ?: ""),
                        "imeis" to it.selectedImeis
                    )
                }

                val dateStr = java.text.SimpleDateFormat("dd/MM/yyyy, HH.mm", java.util.Locale.getDefault()).format(java.util.Date())

                // 1. Save to Local Room as backup
                val localDraft = DraftTransactionEntity(
                    draftNumber = kodeTransaksi,
                    cartJson = gson.toJson(cartItemsMap),
                    customerName = cleanCustomerName,
                    customerPhone = customerPhone,
                    transactionType = if (isOnline) "Online" else "Offline",
                    totalAmount = maxOf(0.0, total),
                    discount = discount,
                    note = numberTrim ?: (if (isGudang) "Surat Jalan" else "Draft Kasir"),
                    createdAt = dateStr
                )
                // Room is written first, so if this insert throws, the server save never runs and
                // onComplete gets false.
                db.productDao().insertDraftTransaction(localDraft)

                // 2. Save to Web Server
                val serverDraftPayload = DraftPayload(
                    title = kodeTransaksi,
                    marker = numberTrim,
                    date = dateStr,
                    cart = cartItemsMap,
                    cType = if (cleanCustomerName.equals("Umum", true)) "umum" else "temp",
                    cName = cleanCustomerName,
                    cNameText = if (isOnline) "$cleanCustomerName [Online]" else cleanCustomerName,
                    disc = discount,
                    isOnline = isOnline
                )

                // The cart is cleared only after the server call returns without throwing. The
                // drafts list refresh runs in its own coroutine.
                repository.saveDraft(serverDraftPayload)
                refreshDrafts()
                clearCart()
                onComplete?.invoke(true, if (isGudang) "Surat Jalan $kodeTransaksi berhasil disimpan!" else "Draft $kodeTransaksi berhasil disimpan ke server!")
            } catch (e: Exception) {
                onComplete?.invoke(false, "Gagal menyimpan draft: ${e.message}")
            }
        }
    }

    /**
     * Turns the bracketed part of a name into the marker, so "Budi [INV-9]" passes "INV-9". The
     * full name goes on, and saveDraft strips the brackets from it.
     */
    fun saveDraftTransaction(customerName: String, customerPhone: String, transactionType: String, discount: Double, onComplete: (Boolean, String) -> Unit) {
        // With no bracket the marker is "", which saveDraft turns into null and then into its
        // default note.
        val tn = if (customerName.contains("[")) {
            customerName.substringAfter("[").substringBefore("]")
        } else {
            ""
        }
        saveDraft(marker = tn, customerName = customerName, customerPhone = customerPhone, isOnline = transactionType == "Online", discount = discount, onComplete = onComplete)
    }

    /**
     * Replaces the whole cart with the draft's lines and does not merge. An exception reports
     * through errorMessage and leaves the cart as it was, since it is only written at the end.
     */
    fun restoreDraftDtoToCart(draft: DraftDto) {
        try {
            // Serializes the draft's cart and parses it back into plain maps. Gson reads untyped
            // JSON numbers as Double, which is why every number below is read through Number.
            val cartJson = gson.toJson(draft.cart)
            val type = object : TypeToken<List<Map<String, Any>>>() {}.type
            val items: List<Map<String, Any>> = gson.fromJson(cartJson, type) ?: emptyList()

            val restoredCart = items.map { map ->
                val pid = (map["product_id"] as? Number)?.toInt() ?: 0
                // Missing fields fall back to id 0, name "Produk", price 0.0 and qty 1.
                val pname = map["name"] as? String ?: "Produk"
                val price = (map["price"] as? Number)?.toDouble() ?: 0.0
                val qty = (map["qty"] as? Number)?.toInt() ?: 1
                val imeiStr = map["imei"] as? String
                val imeisListRaw = map["imeis"] as? List<*>
                val imeis = imeisListRaw?.mapNotNull { it?.toString() } ?: emptyList()
                // An IMEI list wins over the comma string, so "A, B,," becomes [A, B] only when
                // the list is absent or empty.
                val finalImeis = if (imeis.isNotEmpty()) {
                    imeis
                } else if (!imeiStr.isNullOrBlank()) {
                    imeiStr.split(",").map { it.trim() }.filter { it.isNotBlank() }
                } else {
                    emptyList()
                }

                // Gunakan produk dari daftar saat ini, atau buat produk pengganti
                val matchedServerProduct = products.value.find { it.id == pid } ?: ProductDto(
                    pid,
                    pname,
                    "",
                    price,
                    0.0,
                    10,
                    1,
                    "Umum",
                    "",
                    finalImeis.isNotEmpty(),
                    finalImeis
                )

                // A product no longer in the current list is rebuilt from the draft's id, name,
                // price and IMEIs so the line can still be sold. With IMEIs, qty is their count,
                // not the saved qty.
                CartItem(
                    product = matchedServerProduct,
                    qty = if (finalImeis.isNotEmpty()) finalImeis.size else qty,
                    customPrice = price,
                    selectedImeis = finalImeis
                )
            }

            // The restored cart is persisted like any other change, so it survives a restart.
            updateCartAndPersist(restoredCart)
        } catch (e: Exception) {
            _errorMessage.value = "Gagal memuat draft: ${e.message}"
        }
    }

    /**
     * Same rules as restoreDraftDtoToCart, but parses the cartJson that saveDraft wrote to Room,
     * whose map keys match the ones read here.
     */
    fun restoreDraftToCart(draft: DraftTransactionEntity) {
        try {
            val type = object : TypeToken<List<Map<String, Any>>>() {}.type
            val items: List<Map<String, Any>> = gson.fromJson(draft.cartJson, type) ?: emptyList()

            val restoredCart = items.map { map ->
                val pid = (map["product_id"] as? Number)?.toInt() ?: 0
                val pname = map["name"] as? String ?: "Produk"
                val price = (map["price"] as? Number)?.toDouble() ?: 0.0
                val qty = (map["qty"] as? Number)?.toInt() ?: 1
                val imeiStr = map["imei"] as? String
                val imeisListRaw = map["imeis"] as? List<*>
                val imeis = imeisListRaw?.mapNotNull { it?.toString() } ?: emptyList()
                val finalImeis = if (imeis.isNotEmpty()) {
                    imeis
                } else if (!imeiStr.isNullOrBlank()) {
                    imeiStr.split(",").map { it.trim() }.filter { it.isNotBlank() }
                } else {
                    emptyList()
                }

                // Gunakan produk dari daftar saat ini, atau buat produk pengganti
                val matchedServerProduct = products.value.find { it.id == pid } ?: ProductDto(
                    pid,
                    pname,
                    "",
                    price,
                    0.0,
                    10,
                    1,
                    "Umum",
                    "",
                    finalImeis.isNotEmpty(),
                    finalImeis
                )

                CartItem(
                    product = matchedServerProduct,
                    qty = if (finalImeis.isNotEmpty()) finalImeis.size else qty,
                    customPrice = price,
                    selectedImeis = finalImeis
                )
            }

            updateCartAndPersist(restoredCart)
        } catch (e: Exception) {
            _errorMessage.value = "Gagal memuat draft: ${e.message}"
        }
    }

    fun restoreDraft(draft: DraftTransactionEntity) {
        restoreDraftToCart(draft)
    }

    fun restoreDraft(draft: DraftDto) {
        restoreDraftDtoToCart(draft)
    }

    /**
     * Deletes on the server, ignores the result, and reloads the list either way.
     */
    fun deleteDraftDto(id: Int) {
        viewModelScope.launch {
            repository.deleteDraft(id)
            refreshDrafts()
        }
    }

    /**
     * The Room row is found in draftTransactions.value. That flow starts lazily, so with no
     * collector yet the code is null and the server lookup compares titles against null.
     */
    fun deleteDraftTransaction(id: Long) {
        viewModelScope.launch {
            // The server knows the draft by its code (its title), not by the Room id.
            val code = draftTransactions.value.find { it.id == id }?.draftNumber
            // The Room row is deleted before the server draft, so the local list changes even when
            // the server call fails.
            db.productDao().deleteDraftTransaction(id)
            // Uses the last loaded server list; a draft saved since the last refresh is not found
            // and stays on the server.
            _serverDrafts.value.find { it.title == code }?.let { repository.deleteDraft(it.id) }
            refreshDrafts()
        }
    }

    // Checkout Mandiri
    fun checkout(
        customerId: Int? = null,
        customerName: String = "Umum",
        customerPhone: String = "",
        customerType: String = "umum",
        isNewCustomer: Boolean = false,
        paymentMethod: String = "Tunai",
        discount: Double = 0.0,
        paidAmount: Double = 0.0,
        dueDate: String? = null,
        isOnline: Boolean = false,
        onlinePlatform: String = "",
        onlineOrderNo: String = "",
        transactionType: String = if (isOnline) "Online" else "Offline",
        onSuccess: () -> Unit
    ) {
        // Completes a sale from the current cart. Stock is lowered in memory and in Room first,
        // then the sale goes to the server when the flag says online, and otherwise joins the
        // pending queue. Either way a receipt is built, printed if possible, and onSuccess runs.
        // The cart itself is left as it is.
        viewModelScope.launch {
            _isProcessing.value = true

            // A snapshot taken once, so the request, the stock changes and the receipt all use the
            // same lines even if the cart changes meanwhile.
            val currentItems = _cart.value

            // Siapkan item untuk checkout API
            val cartItemsRequest = currentItems.map {
                CartItemRequest(
                    productId = it.product.id,
                    name = it.product.name,
                    qty = it.qty,
                    price = it.customPrice,
                    cost = it.product.purchaseCost,
                    imei = if (it.selectedImeis.isNotEmpty()) it.selectedImeis.joinToString(", ") else null,
                    imeis = it.selectedImeis
                )
            }

            // Nama akhir pelanggan
            val finalCustomerName = if (isOnline && onlinePlatform.isNotBlank()) {
                // An online order gets the platform and order number added: platform "MP", a blank
                // name and order "77" give "[MP] Pelanggan Online #77".
                val cn = customerName.ifBlank { "Pelanggan Online" }
                val noSuffix = if (onlineOrderNo.isNotBlank()) " #$onlineOrderNo" else ""
                "[$onlinePlatform] $cn$noSuffix"
            } else {
                customerName.ifBlank { "Umum" }
            }

            // Both match by substring and ignore case. A "Tagihan" payment is sent with paid 0
            // whatever amount was entered.
            val isTempo = paymentMethod.contains("Hutang", ignoreCase = true)
            val isBon = paymentMethod.contains("Tagihan", ignoreCase = true)
            val finalAmountPaid = if (isBon) 0.0 else paidAmount

            val checkoutRequest = CheckoutRequest(
                items = cartItemsRequest,
                customerId = customerId,
                customerName = finalCustomerName,
                customerPhone = customerPhone,
                customerType = customerType,
                isNewCustomer = isNewCustomer,
                paymentMethod = paymentMethod,
                paidAmount = finalAmountPaid,
                discount = discount,
                dueDate = dueDate
            )

            // 1. Kurangi stok produk di daftar memori sebelum checkout
            val currentList = _productsList.value.toList()
            // Lowers stock in the in-memory list before the server answers, so the screen shows
            // the sale at once and also when offline.
            val updatedList = currentList.map { pDto ->
                val cartIt = currentItems.find { it.product.id == pDto.id }
                if (cartIt != null) {
                    // Stock never goes below zero: stock 2 sold at qty 3 becomes 0.
                    val newStock = maxOf(0, pDto.stock - cartIt.qty)
                    // IMEIs sold are removed from the product's list only when the line's
                    // selectedImei is non-null; otherwise the list is kept.
                    val updatedImeis = if (cartIt.selectedImei != null) {
                        pDto.imeiList.filter { it !in cartIt.selectedImeis }
                    } else {
                        pDto.imeiList
                    }
                    pDto.copy(
                        stock = newStock,
                        imeiList = updatedImeis
                    )
                } else {
                    pDto
                }
            }
            _productsList.value = updatedList

            // Juga potong stok di Room lokal agar tahan OFFLINE
            currentItems.forEach { cartItem ->
                db.productDao().decrementStock(cartItem.product.id, cartItem.qty)
            }

            var isSyncedToServer = false
            var syncedReceipt: ReceiptDataDto? = null

            // Uses the stored online flag. An exception from the call counts as a failure, and a
            // failure sends the sale to the queue below.
            if (_isOnline.value) {
                // On success the reloads run in their own coroutines, and the server's product
                // list replaces the locally lowered one.
                val resp = try { repository.checkout(checkoutRequest) } catch (e: Exception) { null }
                resp?.onSuccess { res ->
                    isSyncedToServer = true
                    syncedReceipt = res.receiptData
                    refreshProducts() // Muat ulang stok produk terbaru!
                    refreshDebts()
                    refreshCashAccounts()
                    refreshDrafts()
                    refreshCustomers()
                }
            }

            // The queued row keeps the request items as JSON under a random UUID so a later sync
            // can send them again.
            if (!isSyncedToServer) {
                // Offline / Gagal Checkout server -> Simpan transaksi ke antrean Room local (PendingTransactions)
                val uid = UUID.randomUUID().toString()
                val cartJsonStr = gson.toJson(cartItemsRequest)
                // The queue's customer field stores the name with the phone in brackets, for
                // example "Budi (0812)", or "Pelanggan Umum" when both are blank.
                val displayPhone = if (customerPhone.isNotBlank()) "$customerName ($customerPhone)" else customerName.ifBlank { "Pelanggan Umum" }
                val paymentLogText = "$paymentMethod ($transactionType)"

                // The total is the cart total minus discount, read from totalAmount.value, and is
                // not clamped at zero here.
                val localPending = PendingTransactionEntity(
                    offlineUuid = uid,
                    cartJson = cartJsonStr,
                    customerName = displayPhone,
                    paymentMethod = paymentLogText,
                    totalAmount = totalAmount.value - discount,
                    paidAmount = finalAmountPaid,
                    discount = discount,
                    createdAt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                )
                db.productDao().insertPendingTransaction(localPending)
            }

            // The server's receipt number is used when the server answered with one. Otherwise a
            // local "INV-" number is made from the current time to the second.
            val receiptNo = if (syncedReceipt != null) syncedReceipt?.receiptNo ?: "INV-${SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())}" else "INV-${SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())}"
            val receiptItemsList = currentItems.map {
                ReceiptItemDto(
                    name = it.product.name,
                    qty = it.qty,
                    price = it.customPrice,
                    subtotal = it.customPrice * it.qty,
                    imei = it.selectedImei
                )
            }

            val currentStoreSettings = _storeSettings.value

            // Sambungkan / siapkan data struk visual baik disinkronkan atau disimpan lokal
            val finalReceipt = if (syncedReceipt != null) {
                // The server receipt's own settings win over the store settings on duplicate keys.
                syncedReceipt!!.copy(
                    settings = currentStoreSettings + syncedReceipt!!.settings
                )
            } else {
                // Store details come from the synced settings first, then from TokenManager, then
                // from fixed text.
                val storeNamePrint = (currentStoreSettings["toko_nama"] ?: tokenManager.getStoreName()).ifBlank { "RENVAVIO POS" }
                // Here ifBlank applies only to the TokenManager address, so a blank setting is
                // used as it is.
                val storeAddrPrint = currentStoreSettings["toko_alamat"] ?: tokenManager.getStoreAddress().ifBlank { "Indonesia" }
                val storePhonePrint = currentStoreSettings["toko_telepon"] ?: "-"
                val storeSloganPrint = currentStoreSettings["toko_tagline"] ?: "Kasir Digital Modern"
                // Change is paid minus (total − discount), never below zero: total 35000, discount
                // 5000 and paid 50000 give change 20000. isPaid is false for any method containing
                // Hutang, Tagihan or Tempo.
                val footerTextPrint = currentStoreSettings["struk_footer_text"] ?: "Terima kasih, silakan datang lagi!\n*** TERIMA KASIH ***"

                ReceiptDataDto(
                    storeName = storeNamePrint,
                    storeAddress = storeAddrPrint,
                    storePhone = storePhonePrint,
                    slogan = storeSloganPrint,
                    receiptNo = receiptNo,
                    date = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date()),
                    cashier = tokenManager.getUserName().ifBlank { "Kasir" },
                    customer = customerName.ifBlank { "Umum" },
                    items = receiptItemsList,
                    subtotal = totalAmount.value,
                    discount = discount,
                    total = totalAmount.value - discount,
                    paymentMethod = paymentMethod,
                    paid = finalAmountPaid,
                    change = maxOf(0.0, finalAmountPaid - (totalAmount.value - discount)),
                    footerText = footerTextPrint,
                    isPaid = !isTempo && !isBon && !paymentMethod.contains("Tempo", ignoreCase = true),
                    settings = currentStoreSettings
                )
            }

            // The receipt is published before printing so printCurrentReceipt and
            // refreshStoreSettings can work on it.
            _lastReceipt.value = finalReceipt

            // Auto cetak Bluetooth jika tersedia
            try {
                // A thrown exception is swallowed and a returned failure is not read, so a printer
                // problem never stops the sale.
                printerManager.printReceipt(finalReceipt)
            } catch (e: Exception) { }

            _isProcessing.value = false
            // Runs on every path, including a sale that only went to the offline queue.
            onSuccess()
        }
    }

    /**
     * Reprints the last receipt and reports the printer's Result through onComplete. When there is
     * no receipt, it answers false without printing.
     */
    fun printCurrentReceipt(onComplete: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val receipt = _lastReceipt.value
            if (receipt == null) {
                onComplete(false, "Tidak ada data struk.")
                return@launch
            }
            val status = printerManager.printReceipt(receipt)
            status.onSuccess { onComplete(true, null) }.onFailure { onComplete(false, it.message) }
        }
    }

    /**
     * Prints a receipt given by the caller, for example one chosen from the sales list, without
     * touching lastReceipt.
     */
    fun printReceiptDirect(receipt: ReceiptDataDto, onComplete: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val status = printerManager.printReceipt(receipt)
            status.onSuccess { onComplete(true, null) }.onFailure { onComplete(false, it.message) }
        }
    }

    // Kas & Rekening: the card's delete throws on failure, so these unwrap the repository's Result.
    suspend fun getKasRekening(): KasRekeningResponseDto = repository.getKasRekeningData().getOrThrow()

    suspend fun deleteBankAccount(id: Int) {
        repository.hapusRekening(id).getOrThrow()
    }
}
