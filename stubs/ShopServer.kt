/*
 * Stand-in for the shop's own PHP server, which can't be had. Not part of the app: tests and the
 * start program run it. A small HTTPS server on 127.0.0.1 (okhttp's mockwebserver and okhttp-tls
 * do HTTP and TLS) whose endpoints answer from in-memory data seeded from shop-seed.json; every
 * answer is computed from that data, and later calls see what earlier ones changed.
 *
 * Sign in with subdomain = address, USERNAME and PASSWORD. The store's subscription answers
 * expired until a test calls setSubscriptionActive(true).
 */
package stubs

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

class ShopServer : Closeable {
    // Snake-case field names make the seed classes read and write the wire's keys; whole amounts
    // go out as integers (12500000, not 1.25E7), as PHP writes them.
    private val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .serializeNulls()
        .disableHtmlEscaping()
        .apply { listOf(Double::class.java, Double::class.javaObjectType).forEach { registerTypeAdapter(it, wholeNumbers) } }
        .create()
    private val shop: Shop = javaClass.getResourceAsStream("/shop-seed.json")!!.reader().use { gson.fromJson(it, Shop::class.java) }
    /** Signed-in tokens and the user each belongs to. */
    private val tokens = mutableMapOf<String, Int>()
    private val staffLogs = mutableListOf<StaffLog>()
    /** Cancelled sales stay on record but count nowhere. */
    private val liveSales get() = shop.sales.filter { !it.cancelled }
    private val server = MockWebServer()
    @Volatile private var subscriptionActive = false

    init {
        // Seed dates are relative to today, so "today" and "this month" always hold data.
        val now = LocalDateTime.now().withNano(0)
        var detailId = 0
        shop.sales.forEach { sale ->
            sale.at = now.minusDays(sale.daysAgo)
            sale.due = sale.tempoDays?.let { sale.at.toLocalDate().plusDays(it) }
            sale.payments = if (sale.paid > 0) mutableListOf(Payment(sale.paid, sale.at, sale.paymentMethod)) else mutableListOf()
            sale.items.forEach { it.detailId = ++detailId }
        }
        shop.stockIn.forEach { it.on = now.toLocalDate().minusDays(it.daysAgo) }
        shop.notifications.forEach { it.at = now.minusDays(it.daysAgo) }
        shop.purchaseOrders.forEach { it.at = now.minusDays(it.daysAgo) }
        shop.expenses.forEach { it.tanggal = now.toLocalDate().minusDays(it.daysAgo) }
        shop.drafts.forEach {
            it.addProperty("date", now.format(DateTimeFormatter.ofPattern("dd/MM/yyyy, HH.mm")))
            it.addProperty("created_at", now.format(DATE_TIME))
        }
    }

    val address: String get() = "127.0.0.1:${server.port}"

    fun start(): ShopServer {
        server.useHttps(serverCertificates.sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            // A held request waits outside answer's lock, so the requests after it are answered first.
            override fun dispatch(request: RecordedRequest): MockResponse {
                held.remove(request.requestUrl!!.encodedPath.removePrefix("/api/v1/"))?.await(60, TimeUnit.SECONDS)
                return answer(request)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The app builds a plain OkHttpClient, which trusts the JVM's default trust store.
        System.setProperty("javax.net.ssl.trustStore", trustStore.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        return this
    }

    fun setSubscriptionActive(active: Boolean) {
        subscriptionActive = active
    }

    /** A product's stock as the server holds it, for tests to see what the app's calls changed. */
    @Synchronized
    fun stockOf(productId: Int): Int = product(productId).stock

    fun saldoOf(accountId: Int): Double = account(accountId).saldo

    /** Each payment method as "name kategori fee% status". */
    val paymentMethodRows: List<String> @Synchronized get() = shop.paymentMethods.map { "${it.namaMetode} ${it.kategori} ${it.feePersen}% ${it.status}" }

    override fun close() = server.shutdown()

    // ---------------------------------------------------------------- routing

    /** Endpoints by "METHOD path"; each answers from the data above, or throws BadInput. */
    private val routes: Map<String, (Call) -> Any?> = mapOf(
        "GET products.php" to { call -> products(call.url) },
        "GET categories.php" to { _ -> shop.categories },
        "GET customers.php" to { call -> customers(call.url) },
        "GET suppliers.php" to { call -> suppliers(call.url) },
        "GET debt_credit.php" to { _ -> debts() },
        "GET cash_accounts.php" to { _ -> shop.cashAccounts },
        "GET kas_rekening.php" to { _ -> kasRekening() },
        "GET store_settings.php" to { _ -> shop.settings },
        "GET dashboard.php" to { call -> dashboard(call.url) },
        "GET drafts.php" to { _ -> shop.drafts },
        "GET notifications.php" to { _ -> notificationCenter() },
        "POST notifications.php" to ::notificationAction,
        "GET data_transaksi.php" to { call -> dataTransaksi(call.url) },
        "POST data_transaksi.php" to { call -> Done("Transaksi dibatalkan, stok dikembalikan").also { cancel(sale(call.json)) } },
        "GET detail_nota.php" to { call -> detailNota(call.url) },
        "POST detail_nota.php" to ::detailNotaAction,
        "GET edit_nota.php" to { call -> editNota(sale(call.url.int("id"))) },
        "POST edit_nota.php" to ::editNotaAction,
        "POST checkout.php" to { call -> checkout(call) },
        "GET qris/generate.php" to { call -> generateQris(call.url) },
        "POST drafts.php" to { call -> saveDraft(call) },
        "DELETE drafts.php" to { call -> deleteDraft(call.url) },
        "POST products.php" to { call -> createProduct(call.json) },
        "PUT products.php" to { call -> updateProduct(call.json) },
        "DELETE products.php" to { call -> deleteProduct(call.url) },
        "GET transaksi_online.php" to { call -> onlineOrders(call.url) },
        "POST transaksi_online.php" to ::onlineOrderAction,
        "GET inbound.php" to { _ -> inboundHistory() },
        "GET /kasir/inventori/penerimaan.php" to { _ -> inboundHistory() },
        "POST inbound.php" to ::inboundAction,
        "POST kas_rekening.php" to ::kasRekeningAction,
        "GET expenses.php" to { _ -> expenses.map(::expenseRow) },
        "POST expenses.php" to ::saveExpense,
        "GET pengeluaran.php" to { call -> pengeluaran(call.url) },
        "DELETE expenses.php" to { call -> Done("Pengeluaran dihapus").also { deleteExpense(call.url.int("id")) } },
        "GET metode_bayar.php" to { _ -> shop.paymentMethods },
        "POST metode_bayar.php" to ::metodeBayarAction,
        "GET toko_pajak.php" to { _ -> mapOf("tax_config" to shop.taxConfig) },
        "POST toko_pajak.php" to { call -> Done("Pengaturan pajak disimpan").also { shop.taxConfig = gson.fromJson(call.json, TaxConfig::class.java) } },
        "POST customers.php" to ::saveCustomer,
        "DELETE customers.php" to { call -> Done("Pelanggan berhasil dihapus").also { shop.customers.remove(customer(call.url.int("id"))) } },
        "POST suppliers.php" to ::saveSupplier,
        "DELETE suppliers.php" to { call -> Done("Supplier berhasil dihapus").also { shop.suppliers.remove(supplier(call.url.int("id"))) } },
        "POST debt_credit.php" to ::payDebt,
        "POST store_settings.php" to { call -> Done("Pengaturan toko berhasil disimpan").also { putSettings(call.json) } },
        "GET struk.php" to { _ -> struk() },
        "POST struk.php" to { call -> Done("Pengaturan struk berhasil disimpan").also { putSettings(call.json) } },
        "GET staff_list.php" to ::staffList,
        "POST staff_list.php" to ::staffAction,
        "GET staff_akses.php" to { _ -> staffAkses() },
        "GET sistem_hpp.php" to { _ -> mapOf("metode_hpp" to (shop.settings["metode_hpp"] ?: "FIFO")) },
        "POST sistem_hpp.php" to ::saveHpp,
        "GET payment_gateway.php" to { _ -> paymentGateway() },
        "POST payment_gateway.php" to ::savePaymentGateway,
        "GET profil.php" to { call -> profile(user(call.userId)) },
        "POST profil.php" to ::updateProfile,
        "GET reset_data.php" to { _ -> mapOf("counts" to resetTargets.mapValues { it.value().size }) },
        "POST reset_data.php" to ::resetData,
        "GET laporan_keuangan.php" to { call -> laporanKeuangan(call.url) },
        "GET laporan_laba_rugi.php" to { call -> laporanLabaRugi(call.url) },
        "GET laporan_transaksi.php" to { call -> laporanTransaksi(call.url) },
        // One key for both: a second "GET stok.php" entry would replace the first in the map.
        "GET stok.php" to { call -> if (call.url.text("action") == "inbound_history") inboundHistory() else stokValuasi() },
        "GET stok_imei.php" to { _ -> stokImei() },
        "GET export_transaksi.php" to { call -> exportTransaksi(call.url) },
        "GET transaksi_barang.php" to { call -> transaksiBarang(call.url) },
        "GET transaksi_kategori.php" to { call -> transaksiKategori(call.url) },
        "GET imei_tracking.php" to { call -> trackImei(call.url) },
        "POST categories.php" to ::saveCategory,
    )

    @Synchronized
    private fun answer(request: RecordedRequest): MockResponse = try {
        val url = request.requestUrl!!
        val path = url.encodedPath.removePrefix("/api/v1/")
        val route = routes["${request.method} $path"]
        when {
            !reachable -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
            request.method == "POST" && path == "auth/login.php" -> login(request.body.readUtf8())
            route == null -> fail(404, "Endpoint tidak ditemukan")
            request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim() !in tokens ->
                fail(401, "Sesi tidak valid, silakan login ulang")
            else -> when (val result = route(Call(url, request.body.readUtf8(), tokens[request.getHeader("Authorization")!!.removePrefix("Bearer ").trim()]!!))) {
                is Done -> ok(result.data, result.message)
                else -> ok(result)
            }
        }
    } catch (e: BadInput) {
        fail(400, e.message!!)
    }

    private fun ok(data: Any?, message: String = "Berhasil") = reply(
        200, mapOf("success" to true, "message" to message, "data" to data, "timestamp" to System.currentTimeMillis() / 1000)
    )

    private fun fail(code: Int, message: String) = reply(code, mapOf("success" to false, "message" to message))

    private fun reply(code: Int, body: Map<String, Any?>) = MockResponse()
        .setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(body))

    /** The object's JSON with [extra] keys added (or replaced). */
    private fun tree(obj: Any, vararg extra: Pair<String, Any?>): JsonObject =
        gson.toJsonTree(obj).asJsonObject.apply { extra.forEach { (key, value) -> add(key, gson.toJsonTree(value)) } }

    // ---------------------------------------------------------------- endpoints

    private fun login(body: String): MockResponse {
        // The subdomain in the body is not checked: reaching this server already chose the shop.
        val req = runCatching { gson.fromJson(body, LoginBody::class.java) }.getOrNull()
        val username = req?.username?.trim().orEmpty()
        val password = req?.password.orEmpty()
        if (username.isEmpty() || password.isEmpty()) throw BadInput("Username dan password wajib diisi")
        val user = shop.users.find { it.username == username && it.password == password }
            ?: return fail(401, "Username atau password salah")
        val token = ByteArray(24).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens[token] = user.id
        log(user.id, "Login", "Masuk ke aplikasi")
        val now = LocalDateTime.now().withNano(0)
        val store = tree(
            shop.store,
            "subdomain" to address,
            "status" to if (subscriptionActive) "active" else "expired",
            "expired_at" to (if (subscriptionActive) now.plusDays(30) else now.minusDays(7)).format(DATE_TIME),
        )
        val data = mapOf("token" to token, "user" to tree(user).apply { remove("password") }, "store" to store, "settings" to shop.settings)
        return ok(data, "Login berhasil")
    }

    private fun products(url: HttpUrl): Any {
        val q = url.text("q")?.lowercase()
        val barcode = url.text("barcode")
        val categoryId = url.int("category_id")
        val page = url.int("page") ?: 1
        val limit = url.int("limit") ?: 50
        if (page < 1 || limit < 1) throw BadInput("Parameter page dan limit harus lebih dari 0")
        val found = shop.products.filter { p ->
            (q == null || q in p.name.lowercase() || q in p.barcode.lowercase()) &&
                (barcode == null || p.barcode == barcode) &&
                (categoryId == null || p.categoryId == categoryId)
        }
        val items = found.drop((page - 1) * limit).take(limit).map { productJson(it) }
        return mapOf("items" to items, "total" to found.size, "page" to page, "total_pages" to (found.size + limit - 1) / limit)
    }

    private fun productJson(p: Product) = tree(
        p, "category_name" to shop.categories.find { it.id == p.categoryId }?.name,
        "imei_history" to p.imeiList.map { mapOf("imei" to it, "status" to "Available", "purchase_cost" to p.purchaseCost) },
    )

    private fun customers(url: HttpUrl): Any {
        url.int("detail_id")?.let { return customerDetail(customer(it), url) }
        val q = url.text("q")?.lowercase()
        val (from, to) = url.dateRange("start_date", "end_date")
        return shop.customers
            .filter { q == null || q in it.name.lowercase() || q in it.phone }
            .map { c ->
                val sales = liveSales.filter { it.customerId == c.id && it.at.toLocalDate().within(from, to) }
                tree(c, "total_orders" to sales.size, "total_omset" to sales.sumOf { it.total })
            }
    }

    private fun suppliers(url: HttpUrl): Any {
        url.int("detail_id")?.let { return supplierDetail(supplier(it), url) }
        val (from, to) = url.dateRange("start_date", "end_date")
        return shop.suppliers.map { s ->
            val received = shop.stockIn.filter { it.supplierId == s.id && it.on.within(from, to) }
            tree(s, "total_unit_masuk" to received.sumOf { it.qty }, "total_nilai_pasokan" to received.sumOf { it.qty * it.cost })
        }
    }

    private fun debts(): Any {
        val today = LocalDate.now()
        return liveSales.filter { it.paymentMethod.equals("Hutang", true) && it.owed > 0 }.map { s ->
            val customer = shop.customers.find { it.id == s.customerId }
            val due = s.due
            mapOf(
                "id" to s.id, "invoice_number" to s.invoiceNumber,
                "customer_name" to (customer?.name ?: "Umum"), "customer_phone" to customer?.phone,
                "total_tagihan" to s.total, "sudah_dibayar" to s.paid, "sisa_hutang" to s.owed,
                "due_date" to due?.toString(), "is_due" to (due != null && due.isBefore(today)),
                "sale_date" to s.at.format(DATE_TIME),
            )
        }
    }

    private fun dashboard(url: HttpUrl): Any {
        val today = LocalDate.now()
        val (start, end) = url.dateRange("tgl_mulai", "tgl_selesai")
        val from = start ?: today.withDayOfMonth(1)
        val to = end ?: today
        if (from.isAfter(to)) throw BadInput("Tanggal mulai tidak boleh setelah tanggal selesai")
        val sales = liveSales.filter { it.at.toLocalDate().within(from, to) }
        val omset = sales.sumOf { it.total }
        val profit = sales.sumOf { it.profit }
        val days = generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.map { day ->
            val daySales = sales.filter { it.at.toLocalDate() == day }
            mapOf(
                "date" to day.toString(), "label" to day.format(DateTimeFormatter.ofPattern("dd/MM")),
                "omset" to daySales.sumOf { it.total }, "profit" to daySales.sumOf { it.profit }, "trx" to daySales.size,
            )
        }.toList()
        return mapOf(
            "start_date" to from.toString(), "end_date" to to.toString(),
            "total_omset" to omset, "total_transaksi" to sales.size, "total_profit" to profit,
            "margin_pct" to if (omset > 0) (profit / omset * 10000).roundToLong() / 100.0 else 0.0,
            "avg_order_value" to if (sales.isNotEmpty()) omset / sales.size else 0.0,
            "total_out_of_stock" to shop.products.count { it.stock <= 0 },
            "total_low_stock" to shop.products.count { it.stock in 1..2 },
            "total_master_products" to shop.products.size,
            "total_po_pending" to 0,
            "total_online_pending" to 0,
            "daily_chart" to days,
            "new_products" to shop.products.sortedByDescending { it.id }.take(5).map {
                mapOf("id" to it.id, "name" to it.name, "sku" to it.barcode, "price" to it.sellingPrice, "stock" to it.stock)
            },
        )
    }

    // ---------------------------------------------------------------- notifications

    /** The store's inbox, and its sales on credit that fall due today. */
    private fun notificationCenter(): Any {
        val today = LocalDate.now()
        val due = liveSales.filter { it.paymentMethod.equals("Hutang", true) && it.owed > 0 && it.due == today }.map { s ->
            val customer = shop.customers.find { it.id == s.customerId }
            mapOf(
                "sale_id" to s.id, "invoice_number" to s.invoiceNumber,
                "customer_name" to (customer?.name ?: "Umum"), "customer_phone" to customer?.phone.orEmpty(),
                "total_tagihan" to s.total, "sudah_dibayar" to s.paid, "sisa_hutang" to s.owed,
                "due_date" to today.toString(), "is_today" to true, "created_at" to s.at.format(DATE_TIME),
            )
        }
        return mapOf(
            "notifications" to shop.notifications.sortedByDescending { it.at }.map { tree(it, "created_at" to it.at.format(DATE_TIME)) },
            "unread_count" to shop.notifications.count { !it.isRead },
            "total_customers" to due.map { it["customer_name"] }.distinct().size,
            "due_debts_today" to due,
            "total_due_amount" to due.sumOf { it["sisa_hutang"] as Double },
        )
    }

    private fun notificationAction(call: Call): Any? {
        val action = call.url.text("action")
        val target = if (action == "mark_read" || action == "delete") {
            val id = call.url.int("id") ?: throw BadInput("Parameter id wajib diisi")
            shop.notifications.find { it.id == id } ?: throw BadInput("Notifikasi tidak ditemukan")
        } else null
        return when (action) {
            "mark_read" -> Done("Notifikasi ditandai dibaca").also { target!!.isRead = true }
            "read_all" -> Done("Semua notifikasi ditandai dibaca").also { shop.notifications.forEach { it.isRead = true } }
            "delete" -> Done("Notifikasi dihapus").also { shop.notifications.remove(target) }
            "delete_all" -> Done("Semua notifikasi dihapus").also { shop.notifications.clear() }
            else -> throw BadInput("Aksi tidak dikenal")
        }
    }

    // ---------------------------------------------------------------- sales, detail and edit nota

    private fun sale(id: Int?) = shop.sales.find { it.id == id } ?: throw BadInput("Nota tidak ditemukan")

    private fun sale(body: JsonObject) = sale(body.get("sale_id")?.asInt)

    private fun customerName(sale: Sale) = shop.customers.find { it.id == sale.customerId }?.name ?: "Pelanggan Umum"

    private fun product(id: Int) = shop.products.find { it.id == id } ?: throw BadInput("Produk tidak ditemukan")

    /** Sale lines of a period: status "sukses" (default), "batal" or "semua"; search in nota, customer and product. */
    private fun dataTransaksi(url: HttpUrl): Any {
        val today = LocalDate.now()
        val (start, end) = url.dateRange("tgl_mulai", "tgl_selesai")
        val from = start ?: today.withDayOfMonth(1)
        val to = end ?: today
        val status = url.text("status_filter") ?: "sukses"
        val q = url.text("search")?.lowercase()
        val lines = shop.sales.filter { s ->
            s.at.toLocalDate().within(from, to) && when (status) {
                "batal" -> s.cancelled
                "semua" -> true
                else -> !s.cancelled
            }
        }.sortedByDescending { it.at }.flatMap { s -> s.items.map { s to it } }.map { (s, item) ->
            val p = product(item.productId)
            mapOf(
                "sale_id" to s.id, "sd_id" to item.detailId, "receipt_no" to s.invoiceNumber,
                "status_transaksi" to if (s.cancelled) "Batal" else "Sukses",
                "product_id" to p.id, "product_name" to p.name, "imei_sn" to item.imei,
                "selling_price" to item.price, "qty" to item.qty, "subtotal" to item.price * item.qty,
                "total_modal" to item.cost * item.qty, "laba" to (item.price - item.cost) * item.qty,
                "created_at" to s.at.format(DATE_TIME), "nama_pelanggan" to customerName(s),
                "payment_method" to s.paymentMethod, "sale_type" to (s.saleType ?: "Offline"), "platform" to s.platform.orEmpty(),
            )
        }.filter { line -> q == null || listOf("receipt_no", "nama_pelanggan", "product_name").any { q in line[it].toString().lowercase() } }
        return mapOf(
            "start_date" to from.toString(), "end_date" to to.toString(), "status_filter" to status,
            "global_qty" to lines.sumOf { it["qty"] as Int }, "global_modal" to lines.sumOf { it["total_modal"] as Double },
            "global_laba" to lines.sumOf { it["laba"] as Double }, "global_subtotal" to lines.sumOf { it["subtotal"] as Double },
            "total_items" to lines.size, "items" to lines,
        )
    }

    /** A cancelled sale gives its stock (and IMEIs) back. */
    private fun cancel(sale: Sale) {
        if (sale.cancelled) throw BadInput("Nota sudah dibatalkan")
        sale.items.forEach(::restock)
        sale.cancelled = true
    }

    private fun restock(item: SaleItem) {
        val p = product(item.productId)
        p.stock += item.qty
        item.imei?.let { p.imeiList += it }
    }

    private fun detailNota(url: HttpUrl): Any {
        val receiptNo = url.text("receipt_no")
        val sale = if (receiptNo != null) shop.sales.find { it.invoiceNumber == receiptNo } ?: throw BadInput("Nota tidak ditemukan")
        else sale(url.int("id"))
        val customer = shop.customers.find { it.id == sale.customerId }
        val header = mapOf(
            "id" to sale.id, "receipt_no" to sale.invoiceNumber, "created_at" to sale.at.format(DATE_TIME),
            "status_transaksi" to if (sale.cancelled) "Batal" else "Sukses",
            "customer_id" to (sale.customerId ?: 0), "customer_name" to customerName(sale), "customer_phone" to (customer?.phone ?: "-"),
            "total_amount" to sale.total, "paid_amount" to sale.paid, "discount" to sale.discount,
            "kekurangan" to maxOf(sale.owed, 0.0), "is_lunas" to (sale.owed <= 0), "is_batal" to sale.cancelled,
            "payment_method" to sale.paymentMethod, "sale_type" to (sale.saleType ?: "Offline"),
            "no_resi" to sale.noResi, "ekspedisi" to sale.ekspedisi, "status_pengiriman" to (sale.statusPengiriman ?: "Sedang Diproses"),
            "due_date" to sale.due?.toString(),
        )
        val items = sale.items.map {
            val p = product(it.productId)
            mapOf(
                "detail_id" to it.detailId, "product_name" to p.name, "sku" to p.barcode, "selling_price" to it.price,
                "qty" to it.qty, "subtotal" to it.price * it.qty, "imei_sn" to it.imei,
            )
        }
        val payments = sale.payments.mapIndexed { i, pay ->
            mapOf("id" to i + 1, "amount" to pay.amount, "payment_date" to pay.at.format(DATE_TIME), "payment_method" to pay.method)
        }
        return mapOf(
            "sale" to header, "items" to items, "payments" to payments, "settings" to shop.settings,
            "bank_accounts" to shop.cashAccounts, "customers" to shop.customers,
        )
    }

    private fun detailNotaAction(call: Call): Any? {
        val body = call.json
        val sale = sale(body)
        fun text(key: String) = body.get(key)?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()
        return when (call.url.text("action")) {
            "batal" -> Done("Nota dibatalkan, stok dan kas disesuaikan").also { cancel(sale) }
            "simpan_pelunasan" -> {
                val amount = body.get("bayar_baru")?.asDouble ?: 0.0
                if (amount <= 0) throw BadInput("Nominal pembayaran harus lebih dari 0")
                if (amount > sale.owed) throw BadInput("Nominal melebihi sisa tagihan")
                val date = text("payment_date").ifEmpty { null }
                    ?.let { runCatching { LocalDate.parse(it).atTime(LocalTime.now().withNano(0)) }.getOrElse { throw BadInput("Format tanggal harus yyyy-MM-dd") } }
                sale.payments += Payment(amount, date ?: LocalDateTime.now().withNano(0), text("metode_pembayaran").ifEmpty { "Tunai" })
                sale.paid += amount
                Done("Pembayaran dicatat")
            }
            "ganti_pelanggan" -> {
                val id = body.get("customer_id")?.asInt ?: 0
                if (id != 0 && shop.customers.none { it.id == id }) throw BadInput("Pelanggan tidak ditemukan")
                sale.customerId = id.takeIf { it != 0 }
                Done("Pelanggan diubah")
            }
            "edit_jatuh_tempo" -> {
                sale.due = runCatching { LocalDate.parse(text("due_date")) }.getOrElse { throw BadInput("Format tanggal harus yyyy-MM-dd") }
                Done("Jatuh tempo diubah")
            }
            "simpan_resi" -> {
                sale.noResi = text("no_resi").ifEmpty { throw BadInput("Nomor resi wajib diisi") }
                sale.ekspedisi = text("ekspedisi").ifEmpty { null }
                Done("Resi disimpan")
            }
            "update_status_kirim" -> {
                sale.statusPengiriman = text("status_pengiriman").ifEmpty { throw BadInput("Status pengiriman wajib diisi") }
                Done("Status pengiriman diubah")
            }
            else -> throw BadInput("Aksi tidak dikenal")
        }
    }

    private fun editNota(sale: Sale): Any = mapOf(
        "sale" to mapOf(
            "id" to sale.id, "receipt_no" to sale.invoiceNumber, "created_at" to sale.at.format(DATE_TIME),
            "discount" to sale.discount, "subtotal" to sale.total + sale.discount, "grand_total" to sale.total,
        ),
        "items" to sale.items.map {
            val p = product(it.productId)
            mapOf(
                "detail_id" to it.detailId, "product_id" to p.id, "product_name" to p.name, "sku" to p.barcode, "qty" to it.qty,
                "selling_price" to it.price, "subtotal" to it.price * it.qty, "imei_sn" to it.imei, "is_imei" to p.isImeiTracked,
            )
        },
        "products" to shop.products.filter { it.stock > 0 }
            .map { mapOf("id" to it.id, "name" to it.name, "sku" to it.barcode, "price" to it.sellingPrice, "is_imei" to it.isImeiTracked) },
        "available_imeis" to shop.products.flatMap { p -> p.imeiList.map { mapOf("product_id" to p.id, "imei" to it) } },
    )

    /** Lines added take stock (an IMEI product one unit with its IMEI); lines deleted give it back. */
    private fun editNotaAction(call: Call): Any? {
        val body = call.json
        val sale = sale(body)
        if (sale.cancelled) throw BadInput("Nota sudah dibatalkan")
        fun line(id: Int) = sale.items.find { it.detailId == id } ?: throw BadInput("Item nota tidak ditemukan")
        return when (call.url.text("action")) {
            "add_item" -> {
                val p = product(body.get("product_id")?.asInt ?: 0)
                val imei = body.get("imei_sn")?.asString
                val qty = if (p.isImeiTracked) 1 else body.get("qty")?.asInt ?: 0
                val price = body.get("selling_price")?.asDouble ?: 0.0
                if (qty <= 0 || price < 0) throw BadInput("Jumlah dan harga tidak valid")
                if (p.isImeiTracked && (imei == null || !p.imeiList.remove(imei))) throw BadInput("IMEI tidak tersedia")
                if (p.stock < qty) throw BadInput("Stok ${p.name} tidak cukup")
                p.stock -= qty
                sale.items += SaleItem(p.id, qty, price, p.purchaseCost, imei).apply { detailId = shop.sales.maxOf { s -> s.items.maxOfOrNull { it.detailId } ?: 0 } + 1 }
                Done("Produk ditambahkan")
            }
            "delete_item" -> {
                val ids = body.getAsJsonArray("detail_ids")?.map { it.asInt } ?: listOfNotNull(body.get("detail_id")?.asInt)
                ids.map(::line).forEach { sale.items.remove(it); restock(it) }
                Done("Item dihapus, stok dikembalikan")
            }
            "update_item" -> {
                val ids = body.getAsJsonArray("detail_ids")?.map { it.asInt } ?: listOfNotNull(body.get("detail_id")?.asInt)
                val qty = body.get("qty")?.asInt ?: 0
                val price = body.get("selling_price")?.asDouble ?: 0.0
                if (qty <= 0 || price < 0) throw BadInput("Jumlah dan harga tidak valid")
                val lines = ids.map(::line)
                val p = product(lines.first().productId)
                val more = qty - lines.sumOf { it.qty }
                if (more > p.stock) throw BadInput("Stok ${p.name} tidak cukup")
                p.stock -= more
                lines.forEach { it.price = price }
                lines.first().qty += more
                Done("Item diperbarui")
            }
            else -> throw BadInput("Aksi tidak dikenal")
        }
    }

    // ---- POS cashier: checkout (also the offline queue's replay), QRIS, drafts

    private val syncedOfflineIds = mutableSetOf<String>()
    private val qrisAmounts = mutableListOf<Double>()
    @Volatile private var reachable = true

    /** While false every connection drops at once, as a server out of reach does. */
    fun setReachable(value: Boolean) {
        reachable = value
    }

    private val held = ConcurrentHashMap<String, CountDownLatch>()

    /** Holds back the answer to the next request to [path] until the returned latch is released. */
    fun holdNext(path: String): CountDownLatch = CountDownLatch(1).also { held[path] = it }

    @Synchronized fun imeisOf(productId: Int): List<String> = shop.products.first { it.id == productId }.imeiList

    val saleCount: Int @Synchronized get() = shop.sales.size

    val draftTitles: List<String> @Synchronized get() = shop.drafts.map { it.get("title")?.asString.orEmpty() }

    val qrisRequests: List<Double> @Synchronized get() = qrisAmounts.toList()

    /** Checks every line against stock and IMEIs, then lowers them and records the sale (a debt if on credit). */
    private fun checkout(call: Call): Any {
        val body = call.json
        val offlineId = body.get("offline_id")?.takeIf { !it.isJsonNull }?.asString
        if (offlineId != null && offlineId in syncedOfflineIds) throw BadInput("Transaksi $offlineId sudah tersinkron")
        val lines = body.getAsJsonArray("cart")?.map { it.asJsonObject }.orEmpty()
        if (lines.isEmpty()) throw BadInput("Keranjang belanja kosong")
        class Line(val product: Product, val qty: Int, val price: Double, val imeis: List<String>)
        val cart = lines.map { line ->
            val id = line.get("product_id")?.asInt ?: throw BadInput("product_id wajib diisi")
            val product = shop.products.find { it.id == id } ?: throw BadInput("Produk #$id tidak ditemukan")
            val qty = line.get("qty")?.asInt ?: 0
            if (qty < 1) throw BadInput("Jumlah ${product.name} harus lebih dari 0")
            val imeis = line.getAsJsonArray("imeis")?.map { it.asString }.orEmpty()
            imeis.firstOrNull { it !in product.imeiList }?.let { throw BadInput("IMEI $it tidak tersedia untuk ${product.name}") }
            Line(product, qty, line.get("price")?.asDouble ?: product.sellingPrice, imeis)
        }
        cart.groupBy { it.product }.forEach { (p, ls) ->
            if (ls.sumOf { it.qty } > p.stock) throw BadInput(if (p.stock == 0) "Stok ${p.name} sudah habis" else "Stok ${p.name} tidak cukup (sisa ${p.stock})")
        }
        val method = body.get("payment_method")?.asString ?: "Tunai"
        val discount = body.get("discount")?.asDouble ?: 0.0
        val paid = body.get("paid_amount")?.asDouble ?: 0.0
        val customerId = body.get("customer_id")?.takeIf { !it.isJsonNull }?.asInt
        val customer = customerId?.let { id -> shop.customers.find { it.id == id } ?: throw BadInput("Pelanggan #$id tidak ditemukan") }
        val dueDate = body.get("due_date")?.takeIf { !it.isJsonNull }?.asString?.let {
            runCatching { LocalDate.parse(it) }.getOrElse { throw BadInput("Format due_date harus yyyy-MM-dd") }
        }
        val now = LocalDateTime.now().withNano(0)
        cart.forEach { line ->
            line.product.stock -= line.qty
            line.product.imeiList -= line.imeis.toSet()
        }
        val id = (shop.sales.maxOfOrNull { it.id } ?: 0) + 1
        // An IMEI product's units are a line each, with their IMEI.
        var detailId = shop.sales.maxOf { s -> s.items.maxOfOrNull { it.detailId } ?: 0 }
        val items = cart.flatMap { l ->
            if (l.imeis.isEmpty()) listOf(SaleItem(l.product.id, l.qty, l.price, l.product.purchaseCost, null))
            else l.imeis.map { SaleItem(l.product.id, 1, l.price, l.product.purchaseCost, it) }
        }.onEach { it.detailId = ++detailId }
        val sale = Sale(
            id, "INV-%04d".format(id), customerId, method, paid, discount, 0, null, items.toMutableList(),
            saleType = "Offline", platform = null, noResi = null, ekspedisi = null, statusPengiriman = null,
        ).also {
            it.at = now
            it.due = dueDate
            if (paid > 0) it.payments += Payment(paid, now, method)
        }
        shop.sales += sale
        offlineId?.let { syncedOfflineIds += it }
        val change = maxOf(0.0, paid - sale.total)
        val isPaid = paid >= sale.total
        val receipt = mapOf(
            "store_name" to shop.store.namaToko, "store_address" to shop.settings["toko_alamat"], "store_phone" to shop.store.telepon,
            "slogan" to shop.settings["toko_tagline"], "receipt_no" to sale.invoiceNumber,
            "date" to now.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")),
            "cashier" to shop.users.first().nama,
            "customer" to (customer?.name ?: body.get("customer_name")?.asString ?: "Umum"),
            "items" to cart.map { mapOf("name" to it.product.name, "qty" to it.qty, "price" to it.price, "subtotal" to it.price * it.qty, "imei" to it.imeis.firstOrNull()) },
            "subtotal" to sale.total + discount, "discount" to discount, "total" to sale.total, "payment_method" to method,
            "paid" to paid, "change" to change, "footer_text" to shop.settings["struk_footer_text"], "is_paid" to isPaid,
            "settings" to shop.settings,
        )
        return Done(
            "Transaksi berhasil disimpan",
            mapOf(
                "sale_id" to id, "receipt_no" to sale.invoiceNumber, "grand_total" to sale.total, "paid_amount" to paid,
                "change" to change, "payment_method" to method, "status_transaksi" to if (isPaid) "Lunas" else "Belum Lunas",
                "is_paid" to isPaid, "receipt_data" to receipt,
            )
        )
    }

    /** A dynamic QRIS payload for the amount: EMV tags with the store as merchant and its CRC. */
    private fun generateQris(url: HttpUrl): Any {
        val amount = url.text("amount")?.toDoubleOrNull() ?: throw BadInput("Parameter amount tidak valid")
        if (amount <= 0) throw BadInput("Nominal QRIS harus lebih dari 0")
        qrisAmounts += amount
        val nominal = amount.roundToLong().toString()
        val name = shop.store.namaToko.take(25)
        val city = (shop.store.kota ?: "INDONESIA").uppercase().take(15)
        fun tag(id: String, value: String) = id + "%02d".format(value.length) + value
        val payload = tag("00", "01") + tag("01", "12") + tag("26", tag("00", "ID.CO.QRIS.WWW") + tag("01", nmid)) +
            tag("53", "360") + tag("54", nominal) + tag("58", "ID") + tag("59", name) + tag("60", city) + "6304"
        val crc = payload.toByteArray().fold(0xFFFF) { acc, b ->
            (0 until 8).fold(acc xor ((b.toInt() and 0xFF) shl 8)) { c, _ -> if (c and 0x8000 != 0) (c shl 1) xor 0x1021 else c shl 1 } and 0xFFFF
        }
        return mapOf(
            "type" to "dynamic", "provider" to "QRIS", "qr_url" to null, "image_url" to null,
            "qr_string" to payload + "%04X".format(crc), "nmid" to nmid, "amount" to amount, "merchant_name" to shop.store.namaToko,
        )
    }

    private val nmid get() = "ID10%011d".format(shop.store.id)

    /** Saves a draft (a new one, or the one draft_id names) as the app sent it. */
    private fun saveDraft(call: Call): Any {
        val body = call.json
        val title = body.get("title")?.asString?.trim().orEmpty()
        if (title.isEmpty()) throw BadInput("Judul draft wajib diisi")
        if (body.getAsJsonArray("cart")?.size() ?: 0 == 0) throw BadInput("Keranjang draft kosong")
        val id = body.get("draft_id")?.takeIf { !it.isJsonNull }?.asInt
            ?: ((shop.drafts.maxOfOrNull { it.get("id").asInt } ?: 0) + 1)
        body.remove("draft_id")
        body.addProperty("id", id)
        body.addProperty("created_at", LocalDateTime.now().withNano(0).format(DATE_TIME))
        shop.drafts.removeAll { it.get("id").asInt == id }
        shop.drafts += body
        return Done("Draft $title berhasil disimpan")
    }

    private fun deleteDraft(url: HttpUrl): Any {
        val id = url.int("id") ?: throw BadInput("Parameter id wajib diisi")
        if (!shop.drafts.removeAll { it.get("id").asInt == id }) throw BadInput("Draft #$id tidak ditemukan")
        return Done("Draft berhasil dihapus")
    }

    // ---- products: create, update, delete (issue 9)

    private fun createProduct(json: JsonObject): Any {
        val name = json.text("name") ?: throw BadInput("Nama produk wajib diisi")
        val barcode = json.text("barcode") ?: throw BadInput("Kode produk wajib diisi")
        val price = json.number("selling_price") ?: 0.0
        if (price <= 0) throw BadInput("Harga jual harus lebih dari 0")
        if (shop.products.any { it.barcode.equals(barcode, true) }) throw BadInput("Kode produk $barcode sudah dipakai")
        val product = Product(
            (shop.products.maxOfOrNull { it.id } ?: 0) + 1, name, barcode, price, json.number("purchase_cost") ?: 0.0,
            json.number("stock")?.toInt() ?: 0, categoryId(json.text("category_name")), json.text("image_url"),
            json.flag("is_imei_tracked") ?: false, mutableListOf(),
        )
        shop.products += product
        return Done("Produk berhasil ditambahkan", mapOf("id" to product.id, "product" to productJson(product)))
    }

    /** Only the fields sent change; a new category name adds that category. */
    private fun updateProduct(json: JsonObject): Any {
        val id = json.number("id")?.toInt() ?: throw BadInput("ID produk wajib diisi")
        val index = shop.products.indexOfFirst { it.id == id }
        if (index < 0) throw BadInput("Produk tidak ditemukan")
        val old = shop.products[index]
        val barcode = json.text("barcode") ?: old.barcode
        if (shop.products.any { it.id != id && it.barcode.equals(barcode, true) }) throw BadInput("Kode produk $barcode sudah dipakai")
        val price = json.number("selling_price") ?: old.sellingPrice
        if (price <= 0) throw BadInput("Harga jual harus lebih dari 0")
        shop.products[index] = Product(
            id, json.text("name") ?: old.name, barcode, price, json.number("purchase_cost") ?: old.purchaseCost,
            json.number("stock")?.toInt() ?: old.stock,
            if (json.has("category_name")) categoryId(json.text("category_name")) else old.categoryId,
            old.imageUrl, json.flag("is_imei_tracked") ?: old.isImeiTracked, old.imeiList,
        )
        return Done("Produk berhasil diperbarui")
    }

    private fun deleteProduct(url: HttpUrl): Any {
        val id = url.int("id") ?: throw BadInput("ID produk wajib diisi")
        if (!shop.products.removeIf { it.id == id }) throw BadInput("Produk tidak ditemukan")
        return Done("Produk berhasil dihapus")
    }

    /** The category of that name (any letter case), added if the shop has none; blank is none. */
    private fun categoryId(name: String?): Int? {
        if (name == null) return null
        shop.categories.find { it.name.equals(name, true) }?.let { return it.id }
        val category = Category((shop.categories.maxOfOrNull { it.id } ?: 0) + 1, name)
        shop.categories += category
        return category.id
    }

    /** Test code reads what the server holds: name, price and category of the product with [barcode]. */
    @Synchronized
    fun product(barcode: String): Triple<String, Double, String?>? = shop.products.find { it.barcode == barcode }
        ?.let { p -> Triple(p.name, p.sellingPrice, shop.categories.find { it.id == p.categoryId }?.name) }

    val productCount: Int @Synchronized get() = shop.products.size

    private fun JsonObject.text(name: String) = get(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.ifEmpty { null }

    private fun JsonObject.number(name: String) = get(name)?.takeIf { it.isJsonPrimitive }?.let {
        it.asString.toDoubleOrNull() ?: throw BadInput("Nilai $name tidak valid")
    }

    // The app sends the IMEI flag as true/false or as 1/0.
    private fun JsonObject.flag(name: String) = get(name)?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive?.let {
        if (it.isBoolean) it.asBoolean else it.asString == "1"
    }

    // ---------------------------------------------------------------- online orders

    /** An online sale's tab: cancelled, finished, shipped once it has a resi, else still in process. */
    private fun Sale.onlineTab() = when {
        cancelled -> "batal"
        statusPengiriman.equals("Selesai", true) -> "selesai"
        !noResi.isNullOrBlank() -> "dikirim"
        else -> "diproses"
    }

    /** The period's online sales (cancelled ones too, under "batal"), newest first, with each tab's count. */
    private fun onlineOrders(url: HttpUrl): Any {
        val today = LocalDate.now()
        val (start, end) = url.dateRange("tgl_mulai", "tgl_selesai")
        val from = start ?: today.withDayOfMonth(1)
        val to = end ?: today
        if (from.isAfter(to)) throw BadInput("Tanggal mulai tidak boleh setelah tanggal selesai")
        val orders = shop.sales
            .filter { it.saleType.equals("Online", true) && it.at.toLocalDate().within(from, to) }
            .sortedByDescending { it.at }
            .map { s ->
                val tab = s.onlineTab()
                mapOf(
                    "id" to s.id, "receipt_no" to s.invoiceNumber, "created_at" to s.at.format(DATE_TIME),
                    "tgl_formatted" to s.at.format(DateTimeFormatter.ofPattern("dd MMM yyyy")),
                    "jam_formatted" to s.at.format(DateTimeFormatter.ofPattern("HH:mm")),
                    "tagihan" to s.total, "payment_method" to s.paymentMethod,
                    "no_resi" to s.noResi.orEmpty(), "kurir" to s.ekspedisi.orEmpty(),
                    "status_resi" to if (s.cancelled) "Dibatalkan" else (s.statusPengiriman ?: "Menunggu Info Resi"),
                    "nama_pelanggan" to (shop.customers.find { it.id == s.customerId }?.name ?: "Pelanggan Online"),
                    "platform" to s.platform.orEmpty(), "is_batal" to s.cancelled, "kategori_tab" to tab,
                    "items" to s.items.map { line ->
                        val name = shop.products.find { it.id == line.productId }?.name.orEmpty()
                        mapOf("qty" to line.qty, "produk" to name, "subtotal" to line.price * line.qty, "price" to line.price)
                    },
                )
            }
        fun count(tab: String) = orders.count { it["kategori_tab"] == tab }
        return mapOf(
            "start_date" to from.toString(), "end_date" to to.toString(), "count_semua" to orders.size,
            "count_diproses" to count("diproses"), "count_dikirim" to count("dikirim"),
            "count_selesai" to count("selesai"), "count_batal" to count("batal"), "transactions" to orders,
        )
    }

    /** update_resi: the courier and resi, and the shipping status sent with them; set_selesai_manual: finished. */
    private fun onlineOrderAction(call: Call): Any? {
        val body = call.json
        val saleId = body.get("sale_id")?.takeIf { it.isJsonPrimitive }?.asInt ?: throw BadInput("Parameter sale_id wajib diisi")
        val sale = shop.sales.find { it.id == saleId && it.saleType.equals("Online", true) } ?: throw BadInput("Transaksi online tidak ditemukan")
        if (sale.cancelled) throw BadInput("Transaksi ${sale.invoiceNumber} sudah dibatalkan")
        return when (body.get("action")?.asString) {
            "update_resi" -> {
                val noResi = body.get("no_resi")?.asString?.trim().orEmpty()
                if (noResi.isEmpty()) throw BadInput("Nomor resi wajib diisi")
                sale.noResi = noResi
                sale.ekspedisi = body.get("kurir")?.asString?.trim().orEmpty()
                sale.statusPengiriman = body.get("status_resi")?.asString ?: "Sedang Dikirim"
                Done("Resi ${sale.invoiceNumber} berhasil disimpan")
            }
            "set_selesai_manual" -> Done("Pesanan ${sale.invoiceNumber} berhasil diselesaikan").also { sale.statusPengiriman = "Selesai" }
            else -> throw BadInput("Aksi tidak dikenal")
        }
    }

    // ---------------------------------------------------------------- stock in (inbound.php)

    /** Posted invoices newest first, POs on their way ("perjalanan") and POs awaiting validation. */
    private fun inboundHistory(): Any {
        val orders = shop.inbounds.sortedByDescending { it.at }.map { inv ->
            mapOf(
                "id" to shop.inbounds.indexOf(inv) + 1, "invoice_number" to inv.invoiceNumber, "supplier_name" to inv.supplierName,
                "akun_order" to inv.akunOrder, "payment_source" to inv.paymentSource, "total_modal" to inv.total,
                "posted_by" to inv.postedBy, "status" to "posted", "created_at" to inv.at.format(DATE_TIME),
                "items" to inv.items.mapIndexed { n, line -> tree(line, "id" to n + 1) },
            )
        }
        fun po(p: PurchaseOrder) = tree(
            p, "tgl_pesan" to p.at.format(DATE_TIME), "is_validated" to if (p.status == "validasi") 0 else 1,
            "total_qty" to p.items.sumOf { it.qty }, "total_cost" to p.items.sumOf { it.qty * it.hargaModal },
            "items" to p.items.mapIndexed { n, line -> tree(line, "id" to n + 1, "scanned_imeis" to line.imeis.joinToString(",")) },
        )
        return mapOf(
            "orders" to orders, "total_orders" to orders.size,
            "pending_pos" to shop.purchaseOrders.filter { it.status == "perjalanan" }.map(::po),
            "validation_pos" to shop.purchaseOrders.filter { it.status == "validasi" }.map(::po),
        )
    }

    private fun inboundAction(call: Call): Any? {
        val body = call.json
        val action = body.str("action")
        return when (action) {
            "posting_stok" -> postStock(body)
            "validasi_fisik", "draft_po" -> {
                val poNumber = body.str("po_number").ifBlank { throw BadInput("Nomor PO wajib diisi") }
                // The warehouse's check of a PO already on file (received, or edited in its queue) takes its place.
                val known = shop.purchaseOrders.find { it.poNumber == poNumber }
                if (known != null && action == "draft_po") throw BadInput("PO $poNumber sudah ada")
                shop.purchaseOrders.remove(known)
                val po = PurchaseOrder(
                    poNumber, if (action == "validasi_fisik") "validasi" else "perjalanan", body.str("supplier_name").ifBlank { "Bebas" },
                    body.str("akun_order"), "", "", "", "", 0, lines(body).toMutableList(), mutableListOf(),
                ).also { it.at = LocalDateTime.now().withNano(0) }
                shop.purchaseOrders += po
                Done(if (action == "draft_po") "Draft PO $poNumber disimpan" else "PO $poNumber menunggu validasi")
            }
            "batal_po" -> Done("PO dibatalkan").also { shop.purchaseOrders.remove(purchaseOrder(body)) }
            "update_harga_po" -> {
                val po = purchaseOrder(body)
                val prices = lines(body).associate { it.productId to it.hargaModal }
                po.items.forEach { line -> prices[line.productId]?.let { line.hargaModal = it } }
                Done("Harga PO ${po.poNumber} diperbarui")
            }
            "update_info_utama" -> {
                val inv = invoice(body)
                // A new paying account takes the invoice's cost over from the old one.
                account(inv.paymentSource)?.let { it.saldo += inv.total }
                inv.supplierName = body.str("supplier_name").ifBlank { "Bebas" }
                inv.akunOrder = body.str("akun_order")
                inv.paymentSource = body.str("payment_method")
                account(inv.paymentSource)?.let { it.saldo -= inv.total }
                Done("Informasi invoice ${inv.invoiceNumber} diperbarui")
            }
            "update_item_imeis" -> {
                val inv = invoice(body)
                val line = inv.items.find { it.productId == body.int("product_id") } ?: throw BadInput("Barang tidak ada di invoice")
                val imeis = body.strings("imeis").distinct()
                if (imeis.isEmpty()) throw BadInput("IMEI masih kosong")
                // The line holds these IMEIs, one unit each: stock and the paying account follow the change.
                val change = InboundLine(line.productId, line.productName, line.sku, imeis.size - line.qty, line.hargaModal, true, imeis.toMutableList())
                restock(change)
                account(inv.paymentSource)?.let { it.saldo -= change.qty * change.hargaModal }
                line.imeis.clear()
                line.imeis += imeis
                line.qty = imeis.size
                Done("IMEI ${line.productName} diperbarui")
            }
            "hapus_invoice" -> {
                val inv = invoice(body)
                inv.items.forEach { unstock(it, it.qty, it.imeis) }
                account(inv.paymentSource)?.let { it.saldo += inv.total }
                shop.inbounds.remove(inv)
                Done("Invoice ${inv.invoiceNumber} ditarik")
            }
            "add_item_invoice" -> {
                val inv = invoice(body)
                val product = product(body.int("product_id"))
                val imeis = body.strings("imeis")
                val line = InboundLine(product.id, product.name, product.barcode, body.int("qty"), body.num("harga_modal"), body.bool("is_imei"), imeis.toMutableList())
                if (line.qty < 1) throw BadInput("Qty minimal 1")
                restock(line)
                inv.items += line
                account(inv.paymentSource)?.let { it.saldo -= line.qty * line.hargaModal }
                Done("Barang ditambahkan ke invoice ${inv.invoiceNumber}")
            }
            "update_semua_harga" -> {
                val inv = invoice(body)
                val before = inv.total
                body.getAsJsonArray("items")?.forEach { e ->
                    val o = e.asJsonObject
                    inv.items.filter { it.productId == o.int("product_id") }.forEach { it.hargaModal = o.num("harga_modal") }
                }
                account(inv.paymentSource)?.let { it.saldo -= inv.total - before }
                Done("Harga modal invoice ${inv.invoiceNumber} diperbarui")
            }
            "delete_item" -> {
                val inv = invoice(body)
                val line = inv.items.find { it.productId == body.int("product_id") } ?: throw BadInput("Barang tidak ada di invoice")
                unstock(line, line.qty, line.imeis)
                account(inv.paymentSource)?.let { it.saldo += line.qty * line.hargaModal }
                inv.items.remove(line)
                Done("Barang dihapus dari invoice")
            }
            "delete_imei_item" -> {
                val inv = invoice(body)
                val imei = body.str("imei_sn")
                val line = inv.items.find { it.productId == body.int("product_id") && imei in it.imeis } ?: throw BadInput("IMEI tidak ada di invoice")
                unstock(line, 1, listOf(imei))
                account(inv.paymentSource)?.let { it.saldo += line.hargaModal }
                line.imeis.remove(imei)
                line.qty -= 1
                if (line.qty <= 0) inv.items.remove(line)
                Done("IMEI $imei dihapus")
            }
            else -> throw BadInput("Aksi tidak dikenal")
        }
    }

    /** Stock rises by each line and the paying account pays the total; a PO named in the post is settled. */
    private fun postStock(body: JsonObject): Done {
        val poNumber = body.str("po_number")
        val po = shop.purchaseOrders.find { poNumber.isNotBlank() && it.poNumber == poNumber }
        val invoiceNumber = body.str("invoice_number").ifBlank { poNumber.ifBlank { throw BadInput("Nomor invoice wajib diisi") } }
        if (shop.inbounds.any { it.invoiceNumber == invoiceNumber }) throw BadInput("Invoice $invoiceNumber sudah diposting")
        val items = lines(body)
        if (items.isEmpty()) throw BadInput("Barang masuk masih kosong")
        items.forEach { if (it.qty < 1) throw BadInput("Qty ${it.productName} minimal 1"); product(it.productId) }
        val inv = Inbound(
            invoiceNumber, body.str("supplier_name").ifBlank { "Bebas" }, body.str("akun_order"), body.str("payment_source"), USERNAME, items.toMutableList(),
        ).also { it.at = LocalDateTime.now().withNano(0) }
        items.forEach(::restock)
        account(inv.paymentSource)?.let { it.saldo -= inv.total }
        shop.suppliers.find { it.namaSupplier.equals(inv.supplierName, true) }?.let { s ->
            items.forEach { shop.stockIn += StockIn(s.id, it.productId, it.qty, it.hargaModal, 0).apply { on = LocalDate.now() } }
        }
        shop.inbounds += inv
        po?.let { shop.purchaseOrders.remove(it) }
        return Done("Invoice $invoiceNumber berhasil diposting ke stok")
    }

    private fun restock(line: InboundLine) {
        val product = product(line.productId)
        product.stock += line.qty
        product.imeiList += line.imeis.filter { it !in product.imeiList }
    }

    private fun unstock(line: InboundLine, qty: Int, imeis: List<String>) {
        shop.products.find { it.id == line.productId }?.let { p ->
            p.stock -= qty
            p.imeiList.removeAll(imeis)
        }
    }

    private fun lines(body: JsonObject): List<InboundLine> = body.getAsJsonArray("items")?.map { e ->
        val o = e.asJsonObject
        InboundLine(o.int("product_id"), o.str("product_name"), o.str("sku"), o.int("qty"), o.num("harga_modal"), o.bool("is_imei"), o.strings("imeis").toMutableList())
    }.orEmpty()


    private fun invoice(body: JsonObject) = body.str("invoice_number").let { no ->
        shop.inbounds.find { it.invoiceNumber == no } ?: throw BadInput("Invoice $no tidak ditemukan")
    }

    private fun purchaseOrder(body: JsonObject) = body.str("po_number").let { no ->
        shop.purchaseOrders.find { it.poNumber == no } ?: throw BadInput("PO $no tidak ditemukan")
    }

    /** The account a payment label names: "BCA (Saldo: Rp 12.500.000)" is BCA. */
    private fun account(label: String) = label.substringBefore(" (Saldo").trim().let { name ->
        shop.cashAccounts.find { name.isNotEmpty() && it.namaAkun.equals(name, true) }
    }

    private fun JsonObject.str(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asString?.trim().orEmpty()
    private fun JsonObject.int(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asDouble?.toInt() ?: 0
    private fun JsonObject.num(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
    private fun JsonObject.bool(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asBoolean ?: false
    private fun JsonObject.strings(name: String) =
        getAsJsonArray(name)?.map { it.asString.trim() }?.filter { it.isNotEmpty() }.orEmpty()

    // ---- categories: Stock Masuk's new product names its category (issue 10)

    private fun saveCategory(call: Call): Any =
        Done("Kategori disimpan", mapOf("id" to categoryId(call.json.text("name") ?: throw BadInput("Nama kategori wajib diisi"))))

    // ---------------------------------------------------------------- cash and bank accounts, expenses

    /** Every change of a balance, newest last; the account card's monthly use sums its outflows. */
    private val mutations = mutableListOf<Mutation>()
    private val expenses = shop.expenses

    private fun account(id: Int?) = shop.cashAccounts.find { it.id == id } ?: throw BadInput("Rekening tidak ditemukan")

    /** Moves [nominal] into (Masuk) or out of (Keluar) the account; it may not go below zero. */
    private fun book(acc: CashAccount, tipe: String, nominal: Double, sumber: String, keterangan: String, kategori: String = "-") {
        if (nominal <= 0) throw BadInput("Nominal harus lebih dari 0")
        if (tipe == "Keluar" && nominal > acc.saldo) throw BadInput("Saldo ${acc.namaAkun} tidak mencukupi")
        acc.saldo += if (tipe == "Masuk") nominal else -nominal
        mutations += Mutation((mutations.maxOfOrNull { it.id } ?: 0) + 1, acc.id, tipe, nominal, acc.saldo, sumber, keterangan, kategori, LocalDateTime.now().withNano(0))
    }

    private fun kasRekening(): Any {
        val monthStart = LocalDate.now().withDayOfMonth(1)
        return mapOf(
            "total_saldo" to shop.cashAccounts.sumOf { it.saldo },
            "sinkron_kas_aktif" to shop.sinkronKasAktif,
            "accounts" to shop.cashAccounts.map { acc ->
                mapOf(
                    "id" to acc.id, "nama_bank" to acc.namaAkun, "nomor_rekening" to (acc.nomorRekening ?: "-"),
                    "atas_nama" to (acc.atasNama ?: "-"), "tipe_akun" to acc.tipe, "saldo" to acc.saldo,
                    "limit_saldo" to acc.limitSaldo, "status" to "Aktif",
                    "terpakai_bulan_ini" to mutations.filter { it.accountId == acc.id && it.tipeMutasi == "Keluar" && !it.at.toLocalDate().isBefore(monthStart) }.sumOf { it.nominal },
                )
            },
            "kategori_masuk" to shop.kasCategories.filter { it.tipe == "Masuk" },
            "kategori_keluar" to shop.kasCategories.filter { it.tipe == "Keluar" },
            "mutasi" to mutations.reversed().map { m ->
                val acc = shop.cashAccounts.find { it.id == m.accountId }
                tree(m, "nama_bank" to acc?.namaAkun.orEmpty(), "tipe_akun" to (acc?.tipe ?: "Bank"), "waktu_formatted" to m.at.format(DATE_TIME), "created_at" to m.at.format(DATE_TIME))
            },
            "qris_transactions" to liveSales.filter { it.paymentMethod.equals("QRIS", true) }.map { s ->
                mapOf(
                    "id" to s.id, "receipt_no" to s.invoiceNumber, "tanggal" to s.at.format(DATE_TIME), "customer_name" to customerName(s),
                    "total_amount" to s.total, "paid_amount" to s.paid, "payment_method" to s.paymentMethod,
                    "status" to if (s.owed > 0) "Belum Lunas" else "Lunas", "created_at" to s.at.format(DATE_TIME),
                )
            },
        )
    }

    private fun kasRekeningAction(call: Call): Any? {
        val body = call.json
        return when (body.str("action")) {
            "setor_dana" -> Done("Dana berhasil disetor").also {
                book(account(body.get("account_id")?.asInt), "Masuk", body.num("nominal"), "Setor Dana", body.str("keterangan"))
            }
            "transfer_kas" -> {
                val from = account(body.get("from_account_id")?.asInt)
                val to = account(body.get("to_account_id")?.asInt)
                if (from === to) throw BadInput("Rekening asal dan tujuan harus berbeda")
                val nominal = body.num("nominal")
                book(from, "Keluar", nominal, "Transfer", "${body.str("catatan")} ke ${to.namaAkun}")
                book(to, "Masuk", nominal, "Transfer", "${body.str("catatan")} dari ${from.namaAkun}")
                Done("Transfer saldo berhasil")
            }
            "transaksi_kas" -> {
                val tipe = body.str("tipe")
                if (tipe != "Masuk" && tipe != "Keluar") throw BadInput("Tipe transaksi tidak valid")
                val kategori = body.get("kategori_id")?.takeIf { !it.isJsonNull }?.asInt
                    ?.let { id -> shop.kasCategories.find { it.id == id } ?: throw BadInput("Kategori tidak ditemukan") }
                book(account(body.get("account_id")?.asInt), tipe, body.num("nominal"), "Operasional", body.str("keterangan"), kategori?.namaKategori ?: "-")
                Done("Transaksi kas dicatat")
            }
            "tambah_kategori" -> {
                val nama = body.str("nama_kategori").ifEmpty { throw BadInput("Nama kategori wajib diisi") }
                shop.kasCategories += KasCategory((shop.kasCategories.maxOfOrNull { it.id } ?: 0) + 1, nama, body.str("tipe"))
                Done("Kategori ditambahkan")
            }
            "tambah_rekening", "edit_rekening" -> {
                val nama = body.str("nama_bank").ifEmpty { throw BadInput("Nama rekening wajib diisi") }
                val acc = if (body.str("action") == "edit_rekening") account(body.get("id")?.asInt)
                else CashAccount((shop.cashAccounts.maxOfOrNull { it.id } ?: 0) + 1, nama, "Bank", null, null, 0.0).also { shop.cashAccounts += it }
                acc.namaAkun = nama
                acc.tipe = body.str("tipe_akun").ifEmpty { "Bank" }
                acc.nomorRekening = body.str("nomor_rekening")
                acc.atasNama = body.str("atas_nama")
                acc.limitSaldo = body.num("limit_saldo")
                Done(if (body.str("action") == "edit_rekening") "Rekening diperbarui" else "Rekening ditambahkan")
            }
            "hapus_rekening" -> {
                val acc = account(body.get("id")?.asInt)
                if (acc.saldo != 0.0) throw BadInput("Rekening masih memiliki saldo")
                shop.cashAccounts.remove(acc)
                Done("Rekening dihapus")
            }
            "toggle_sinkron" -> Done("Pengaturan sinkron kas disimpan").also { shop.sinkronKasAktif = body.get("sinkron_kas_aktif")?.asBoolean ?: true }
            else -> throw BadInput("Aksi tidak dikenal")
        }
    }

    private fun expenseRow(e: Expense) = mapOf(
        "id" to e.id, "kategori" to e.kategori, "nominal" to e.nominal, "keterangan" to e.keterangan,
        "nama_rekening" to shop.cashAccounts.find { it.id == e.accountId }?.namaAkun, "tanggal" to e.tanggal.toString(),
    )

    /** The period's expenses (every one without dates), newest first, with the accounts to pay from. */
    private fun pengeluaran(url: HttpUrl): Any {
        val (from, to) = url.dateRange("tgl_mulai", "tgl_selesai")
        val rows = expenses.filter { it.tanggal.within(from, to) }.reversed()
        return mapOf(
            "tgl_mulai" to from?.toString().orEmpty(), "tgl_selesai" to to?.toString().orEmpty(),
            "total_pengeluaran" to rows.sumOf { it.nominal },
            "bank_accounts" to (kasRekening() as Map<*, *>)["accounts"],
            "expenses" to rows.map { e ->
                mapOf(
                    "id" to e.id, "tanggal" to e.tanggal.toString(), "kategori" to e.kategori, "keterangan" to e.keterangan,
                    "nominal" to e.nominal, "account_id" to e.accountId, "nama_bank" to shop.cashAccounts.find { it.id == e.accountId }?.namaAkun.orEmpty(),
                )
            },
        )
    }

    /** An expense is paid from its account (the first one when none is given) and lowers its balance. */
    private fun saveExpense(call: Call): Any? {
        val body = call.json
        val acc = body.get("rekening_id")?.takeIf { !it.isJsonNull }?.asInt?.let(::account) ?: shop.cashAccounts.firstOrNull()
            ?: throw BadInput("Belum ada rekening kas")
        val kategori = body.str("kategori").ifEmpty { throw BadInput("Kategori wajib diisi") }
        val tanggal = body.str("tanggal").ifEmpty { null }?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: LocalDate.now()
        book(acc, "Keluar", body.num("nominal"), "Pengeluaran", body.str("keterangan"), kategori)
        expenses += Expense((expenses.maxOfOrNull { it.id } ?: 0) + 1, kategori, body.num("nominal"), body.str("keterangan"), acc.id, tanggal)
        return Done("Pengeluaran dicatat")
    }

    /** Deleting an expense gives its amount back to its account. */
    private fun deleteExpense(id: Int?) {
        val e = expenses.find { it.id == id } ?: throw BadInput("Pengeluaran tidak ditemukan")
        expenses.remove(e)
        shop.cashAccounts.find { it.id == e.accountId }?.let { book(it, "Masuk", e.nominal, "Pengeluaran", "Batal: ${e.keterangan}", e.kategori) }
    }

    // ---------------------------------------------------------------- payment methods

    private fun metodeBayarAction(call: Call): Any? {
        val body = call.json
        fun method() = shop.paymentMethods.find { it.id == body.get("id")?.asInt } ?: throw BadInput("Metode bayar tidak ditemukan")
        return when (body.str("action")) {
            "tambah", "edit" -> {
                val nama = body.str("nama_metode").ifEmpty { throw BadInput("Nama metode wajib diisi") }
                val m = if (body.str("action") == "edit") method()
                else PaymentMethod((shop.paymentMethods.maxOfOrNull { it.id } ?: 0) + 1, nama, "", 0.0, "Aktif", LocalDateTime.now().withNano(0).format(DATE_TIME))
                    .also { shop.paymentMethods += it }
                m.namaMetode = nama
                m.kategori = body.str("kategori")
                m.feePersen = body.num("fee_persen")
                Done(if (body.str("action") == "edit") "Metode bayar diperbarui" else "Metode bayar ditambahkan")
            }
            "hapus" -> Done("Metode bayar dihapus").also { shop.paymentMethods.remove(method()) }
            "toggle_status" -> method().let { m ->
                m.status = if (m.status == "Aktif") "Nonaktif" else "Aktif"
                Done("Metode ${m.namaMetode} ${m.status.lowercase()}")
            }
            else -> throw BadInput("Aksi tidak dikenal")
        }
    }

    // ---------------------------------------------------------------- customers, suppliers and debts

    private fun customer(id: Int?) = shop.customers.find { it.id == id } ?: throw BadInput("Pelanggan tidak ditemukan")

    private fun supplier(id: Int?) = shop.suppliers.find { it.id == id } ?: throw BadInput("Supplier tidak ditemukan")

    /** The customer's sales of the period, one history row a sale, newest first. */
    private fun customerDetail(c: Customer, url: HttpUrl): Any {
        val (from, to) = url.dateRange("start_date", "end_date")
        val sales = liveSales.filter { it.customerId == c.id && it.at.toLocalDate().within(from, to) }.sortedByDescending { it.at }
        val history = sales.map { s ->
            mapOf(
                "sale_id" to s.id, "receipt_no" to s.invoiceNumber, "created_at" to s.at.format(DATE_TIME),
                "total_amount" to s.total, "paid_amount" to s.paid, "payment_method" to s.paymentMethod,
                "product_name" to s.items.joinToString { product(it.productId).name }, "qty" to s.items.sumOf { it.qty },
                "subtotal" to s.total, "profit" to s.profit,
            )
        }
        return mapOf(
            "customer" to c, "start_date" to from?.toString(), "end_date" to to?.toString(), "total_omset" to sales.sumOf { it.total },
            "total_orders" to sales.size, "total_items" to sales.sumOf { s -> s.items.sumOf { it.qty } }, "history" to history,
        )
    }

    /** Adds a customer, or changes the one whose id is given; the name is required. */
    private fun saveCustomer(call: Call): Any {
        val body = call.json
        val name = body.str("name").ifEmpty { throw BadInput("Nama pelanggan wajib diisi") }
        val id = body.str("id").toIntOrNull()
        val c = if (id != null) customer(id) else Customer((shop.customers.maxOfOrNull { it.id } ?: 0) + 1, name, "", null, 0.0).also { shop.customers += it }
        c.name = name
        c.phone = body.str("phone")
        c.address = body.str("address").ifEmpty { null }
        return Done("Data pelanggan berhasil disimpan", c)
    }

    /** What the supplier delivered in the period, one row a stock-in line, newest first. */
    private fun supplierDetail(s: Supplier, url: HttpUrl): Any {
        val (from, to) = url.dateRange("start_date", "end_date")
        val received = shop.stockIn.withIndex().filter { (_, it) -> it.supplierId == s.id && it.on.within(from, to) }.sortedByDescending { it.value.on }
        val history = received.map { (i, it) ->
            val p = product(it.productId)
            mapOf(
                "id" to i + 1, "purchase_id" to i + 1, "invoice_number" to "INB-${it.on.format(DateTimeFormatter.BASIC_ISO_DATE)}-${i + 1}",
                "date_in" to it.on.toString(), "product_name" to p.name, "sku" to p.barcode, "is_imei_tracked" to p.isImeiTracked,
                "qty" to it.qty, "purchase_cost" to it.cost, "subtotal" to it.qty * it.cost,
            )
        }
        return mapOf(
            "supplier" to s, "start_date" to from?.toString(), "end_date" to to?.toString(),
            "total_nilai_pasokan" to received.sumOf { it.value.qty * it.value.cost }, "total_unit_masuk" to received.sumOf { it.value.qty },
            "history" to history,
        )
    }

    /** Adds a supplier, or changes the one whose id is given; the name is required. */
    private fun saveSupplier(call: Call): Any {
        val body = call.json
        val name = body.str("nama_supplier").ifEmpty { throw BadInput("Nama supplier wajib diisi") }
        val id = body.str("id").toDoubleOrNull()?.toInt()
        val s = if (id != null) supplier(id) else Supplier((shop.suppliers.maxOfOrNull { it.id } ?: 0) + 1, name, null, null, null, null).also { shop.suppliers += it }
        s.namaSupplier = name
        s.telepon = body.str("telepon").ifEmpty { null }
        s.kontak = body.str("kontak").ifEmpty { null }
        s.alamat = body.str("alamat").ifEmpty { null }
        return Done("Supplier berhasil disimpan")
    }

    /**
     * Pays credit sales: the listed items (sale_id, bayar), or one sale_id with nominal_bayar. Each
     * payment lowers what the sale owes and goes into the cash account named by payment_method
     * (the till's cash account when none has that name).
     */
    private fun payDebt(call: Call): Any {
        val body = call.json
        val items = body.getAsJsonArray("items")?.map { it.asJsonObject.let { o -> sale(o) to (o.get("bayar")?.asDouble ?: 0.0) } }
            ?: listOf(sale(body) to (body.get("nominal_bayar")?.asDouble ?: 0.0))
        if (items.isEmpty()) throw BadInput("Tidak ada nota yang dibayar")
        items.forEach { (sale, amount) ->
            if (amount <= 0) throw BadInput("Nominal pembayaran harus lebih dari 0")
            if (amount > sale.owed) throw BadInput("Nominal melebihi sisa hutang ${sale.invoiceNumber}")
        }
        val method = body.str("payment_method").ifEmpty { "Kas Tunai" }
        val account = shop.cashAccounts.find { it.namaAkun.equals(method, true) } ?: shop.cashAccounts.first { it.tipe == "Tunai" }
        val at = LocalDateTime.now().withNano(0)
        items.forEach { (sale, amount) ->
            sale.payments += Payment(amount, at, method)
            sale.paid += amount
            account.saldo += amount
        }
        return Done("Pembayaran piutang berhasil diproses")
    }

    // ---------------------------------------------------------------- store, staff and admin settings

    /** Every key of the body is stored as text, as the PHP settings table holds it. */
    private fun putSettings(body: JsonObject) = body.entrySet().forEach { (key, value) ->
        shop.settings[key] = if (value.isJsonNull) "" else value.asString
    }

    private fun struk(): Any {
        val s = shop.settings
        return mapOf(
            "toko_info" to mapOf(
                "nama_toko" to s["toko_nama"], "tagline" to s["toko_tagline"], "alamat" to s["toko_alamat"],
                "telepon" to s["toko_telepon"], "footer_text" to s["struk_footer_text"],
            ),
            "switches" to s.filterKeys { it.startsWith("struk_") && it != "struk_footer_text" }.mapValues { it.value == "1" },
        )
    }

    private fun log(userId: Int, action: String, description: String) {
        staffLogs += StaffLog(staffLogs.size + 1, userId, action, description, LocalDateTime.now().withNano(0).format(DATE_TIME))
    }

    private fun user(id: Int) = shop.users.find { it.id == id } ?: throw BadInput("Karyawan tidak ditemukan")

    private fun staffList(call: Call): Any {
        val logUser = call.url.int("log_user_id")
        if (logUser != null) return mapOf("logs" to staffLogs.filter { it.userId == logUser }.reversed())
        return mapOf(
            "current_user_id" to call.userId,
            "staff_list" to shop.users.map {
                mapOf(
                    "id" to it.id, "nama" to it.nama, "email" to it.email.orEmpty(), "no_hp" to it.noHp.orEmpty(),
                    "role" to it.role, "permissions" to (it.permissions ?: emptyMap()), "created_at" to it.createdAt.orEmpty(),
                )
            },
        )
    }

    private fun staffAction(call: Call): Any {
        val body = call.json
        val id = body.get("user_id")?.asInt ?: 0
        if (body.get("action")?.asString == "delete") {
            if (id == call.userId) throw BadInput("Tidak dapat menghapus akun yang sedang dipakai")
            val target = user(id)
            shop.users.remove(target)
            log(call.userId, "Hapus Karyawan", "Menghapus ${target.nama}")
            return Done("Karyawan berhasil dihapus")
        }
        val nama = body.get("nama")?.asString?.trim().orEmpty()
        val email = body.get("email")?.asString?.trim().orEmpty()
        val role = body.get("role")?.asString ?: "Kasir"
        val password = body.get("password")?.asString.orEmpty()
        if (nama.isEmpty() || email.isEmpty()) throw BadInput("Nama dan email wajib diisi")
        if (role !in listOf("Owner", "Admin", "Gudang", "Kasir")) throw BadInput("Role tidak valid")
        if (shop.users.any { it.id != id && (it.email == email || it.username == email) }) throw BadInput("Email sudah dipakai karyawan lain")
        @Suppress("UNCHECKED_CAST")
        val permissions = gson.fromJson(body.get("permissions") ?: JsonObject(), Map::class.java) as Map<String, Any>
        val target = if (id == 0) {
            if (password.length < 6) throw BadInput("Password minimal 6 karakter")
            // A new member signs in with the email as username.
            User(shop.users.maxOf { it.id } + 1, email, password, nama, role, email).also {
                it.createdAt = LocalDateTime.now().withNano(0).format(DATE_TIME)
                shop.users += it
            }
        } else user(id)
        target.nama = nama
        target.email = email
        target.role = role
        target.noHp = body.get("no_hp")?.asString
        target.permissions = permissions
        if (password.isNotEmpty()) target.password = password
        log(call.userId, if (id == 0) "Tambah Karyawan" else "Ubah Karyawan", "$nama ($role)")
        return Done(if (id == 0) "Karyawan berhasil ditambahkan" else "Data karyawan berhasil diperbarui")
    }

    private fun staffAkses(): Any = mapOf(
        "categories" to shop.akses.map { cat ->
            mapOf(
                "kategori" to cat.kategori,
                "items" to cat.items.map { item ->
                    mapOf("fitur" to item.fitur, "roles" to listOf("Owner", "Admin", "Gudang", "Kasir").associateWith { it in item.roles })
                },
            )
        },
    )

    private fun saveHpp(call: Call): Any {
        val metode = call.json.get("metode_hpp")?.asString.orEmpty()
        if (metode !in listOf("FIFO", "LIFO", "AVERAGE")) throw BadInput("Metode HPP tidak dikenal")
        shop.settings["metode_hpp"] = metode
        return Done("Sistem HPP $metode berhasil diterapkan")
    }

    private fun bankAccounts() = shop.cashAccounts.map {
        mapOf(
            "id" to it.id, "nama_bank" to it.namaAkun, "nomor_rekening" to (it.nomorRekening ?: "-"),
            "atas_nama" to (it.atasNama ?: "-"), "tipe_akun" to it.tipe, "saldo" to it.saldo, "status" to "Aktif",
        )
    }

    private fun paymentGateway(): Any {
        val qris = liveSales.filter { it.paymentMethod.equals("QRIS", true) }
        val target = shop.paymentGateway.get("target_account_id")?.takeUnless { it.isJsonNull }?.asInt
        return shop.paymentGateway.deepCopy().apply {
            addProperty("target_account_name", shop.cashAccounts.find { it.id == target }?.namaAkun.orEmpty())
            addProperty("total_qris_count", qris.size)
            add("total_qris_amount", gson.toJsonTree(qris.sumOf { it.total }))
            add("bank_accounts", gson.toJsonTree(bankAccounts()))
        }
    }

    private fun savePaymentGateway(call: Call): Any {
        val body = call.json
        if (body.get("provider")?.asString.isNullOrBlank()) throw BadInput("Provider wajib dipilih")
        val target = body.get("target_account_id")?.takeUnless { it.isJsonNull }?.asInt
        if (target != null && shop.cashAccounts.none { it.id == target }) throw BadInput("Rekening tujuan tidak ditemukan")
        body.entrySet().forEach { (key, value) -> shop.paymentGateway.add(key, value) }
        return Done("Konfigurasi payment gateway disimpan")
    }

    private fun profile(u: User): Any = mapOf(
        "id" to u.id, "nama" to u.nama, "username" to u.username, "role" to u.role, "email" to u.email.orEmpty(),
        "no_hp" to u.noHp.orEmpty(), "foto" to "", "created_at" to u.createdAt.orEmpty(),
    )

    private fun updateProfile(call: Call): Any {
        val body = call.json
        val u = user(call.userId)
        val nama = body.get("nama")?.asString?.trim().orEmpty()
        val password = body.get("password_baru")?.asString.orEmpty()
        if (nama.isEmpty()) throw BadInput("Nama wajib diisi")
        if (password.isNotEmpty() && password != body.get("password_konfirmasi")?.asString) throw BadInput("Konfirmasi password tidak sama")
        u.nama = nama
        u.email = body.get("email")?.asString
        u.noHp = body.get("no_hp")?.asString
        if (password.isNotEmpty()) u.password = password
        return Done("Profil berhasil diperbarui")
    }

    /** The data each reset module clears. */
    private val resetTargets: Map<String, () -> MutableList<*>> = mapOf(
        "penjualan" to { shop.sales }, "produk" to { shop.products }, "pelanggan" to { shop.customers },
        "supplier" to { shop.suppliers }, "stok_masuk" to { shop.stockIn }, "draft" to { shop.drafts },
        "notifikasi" to { shop.notifications },
    )

    private fun resetData(call: Call): Any {
        val body = call.json
        if (body.get("password")?.asString != user(call.userId).password) throw BadInput("Password salah, reset dibatalkan")
        val modules = body.getAsJsonArray("modules")?.map { it.asString }.orEmpty()
        if (modules.isEmpty()) throw BadInput("Pilih minimal satu data")
        val lists = modules.map { resetTargets[it] ?: throw BadInput("Modul $it tidak dikenal") }
        val logs = modules.zip(lists).map { (module, list) -> mapOf("modul" to module, "rows" to list().size).also { list().clear() } }
        log(call.userId, "Reset Database", modules.joinToString())
        return Done("Reset database berhasil", mapOf("total_rows_deleted" to logs.sumOf { it["rows"] as Int }, "logs" to logs))
    }

    // ---------------------------------------------------------------- reports

    /** Expenses of the store (issue 13 records them); the finance report subtracts them. */

    /** A report's period: tgl_mulai..tgl_selesai, by default this month up to today. */
    private fun period(url: HttpUrl): Pair<LocalDate, LocalDate> {
        val today = LocalDate.now()
        val (start, end) = url.dateRange("tgl_mulai", "tgl_selesai")
        val from = start ?: today.withDayOfMonth(1)
        val to = end ?: today
        if (from.isAfter(to)) throw BadInput("Tanggal mulai tidak boleh setelah tanggal selesai")
        return from to to
    }

    private fun salesIn(period: Pair<LocalDate, LocalDate>) =
        liveSales.filter { it.at.toLocalDate().within(period.first, period.second) }.sortedByDescending { it.at }

    private fun hpp(sale: Sale) = sale.items.sumOf { it.cost * it.qty }

    private fun categoryName(p: Product) = shop.categories.find { it.id == p.categoryId }?.name

    /** Per day with sales or expenses: omset, HPP, gross, expenses, net; or one day's notas (detail_tanggal). */
    private fun laporanKeuangan(url: HttpUrl): Any {
        url.date("detail_tanggal")?.let { day ->
            return mapOf("tanggal" to day.toString(), "transactions" to salesIn(day to day).map { s ->
                mapOf(
                    "id" to s.id, "receipt_no" to s.invoiceNumber, "jam" to s.at.format(TIME), "created_at" to s.at.format(DATE_TIME),
                    "customer_name" to customerName(s), "total_amount" to s.total,
                )
            })
        }
        val range = period(url)
        val sales = salesIn(range)
        val spent = expenses.filter { it.tanggal.within(range.first, range.second) }
        val days = (sales.map { it.at.toLocalDate() } + spent.map { it.tanggal }).distinct().sortedDescending().map { day ->
            val daySales = sales.filter { it.at.toLocalDate() == day }
            val omset = daySales.sumOf { it.total }
            val hpp = daySales.sumOf(::hpp)
            val pengeluaran = spent.filter { it.tanggal == day }.sumOf { it.nominal }
            mapOf(
                "tanggal" to day.toString(), "omset" to omset, "hpp" to hpp, "laba_kotor" to omset - hpp,
                "pengeluaran" to pengeluaran, "profit_bersih" to omset - hpp - pengeluaran, "jml_trx" to daySales.size,
            )
        }
        val omset = sales.sumOf { it.total }
        val hpp = sales.sumOf(::hpp)
        val pengeluaran = spent.sumOf { it.nominal }
        return mapOf(
            "start_date" to range.first.toString(), "end_date" to range.second.toString(),
            "grand_omset" to omset, "grand_hpp" to hpp, "grand_laba_kotor" to omset - hpp,
            "grand_pengeluaran" to pengeluaran, "grand_laba_bersih" to omset - hpp - pengeluaran, "daily_reports" to days,
        )
    }

    /** Revenue (after discounts) less the cost of what was sold, with each sold line. */
    private fun laporanLabaRugi(url: HttpUrl): Any {
        val range = period(url)
        val sales = salesIn(range)
        val pendapatan = sales.sumOf { it.total }
        val hpp = sales.sumOf(::hpp)
        return mapOf(
            "start_date" to range.first.toString(), "end_date" to range.second.toString(),
            "total_pendapatan" to pendapatan, "total_hpp" to hpp, "laba_kotor" to pendapatan - hpp,
            "items" to sales.flatMap { s -> s.items.map { s to it } }.map { (s, item) ->
                mapOf(
                    "sale_id" to s.id, "receipt_no" to s.invoiceNumber, "created_at" to s.at.format(DATE_TIME),
                    "tgl_formatted" to s.at.format(DAY), "jam_formatted" to s.at.format(TIME), "produk" to product(item.productId).name,
                    "qty_terjual" to item.qty, "nama_pelanggan" to customerName(s), "selling_price" to item.price,
                    "purchase_cost" to item.cost, "profit" to (item.price - item.cost) * item.qty,
                )
            },
        )
    }

    /** The notas of a period: "sukses" (default), "batal" or "semua". */
    private fun laporanTransaksi(url: HttpUrl): Any {
        val range = period(url)
        val status = url.text("status_filter") ?: "sukses"
        val sales = shop.sales.filter { s ->
            s.at.toLocalDate().within(range.first, range.second) && when (status) {
                "batal" -> s.cancelled
                "semua" -> true
                else -> !s.cancelled
            }
        }.sortedByDescending { it.at }
        return mapOf(
            "start_date" to range.first.toString(), "end_date" to range.second.toString(), "status_filter" to status,
            "total_nota" to sales.size, "total_omzet" to sales.sumOf { it.total }, "total_modal" to sales.sumOf(::hpp),
            "total_profit" to sales.sumOf { it.profit },
            "transactions" to sales.map { s ->
                mapOf(
                    "id" to s.id, "receipt_no" to s.invoiceNumber, "created_at" to s.at.format(DATE_TIME),
                    "tgl_formatted" to s.at.format(DAY), "jam_formatted" to s.at.format(TIME), "total_amount" to s.total,
                    "payment_method" to s.paymentMethod, "nama_pelanggan" to customerName(s), "platform" to s.platform.orEmpty(),
                    "nomor_pesanan" to "", "jenis_transaksi" to (s.saleType ?: "Offline"), "is_batal" to s.cancelled,
                    "modal_transaksi" to hpp(s), "profit_transaksi" to s.profit,
                )
            },
        )
    }

    /** Stock at cost, product by product. */
    private fun stokValuasi(): Any {
        val items = shop.products.map { p ->
            mapOf(
                "id" to p.id, "sku" to p.barcode, "nama_produk" to p.name, "category" to (categoryName(p) ?: "Umum"),
                "total_stok" to p.stock, "modal_satuan" to p.purchaseCost, "total_modal" to p.stock * p.purchaseCost,
            )
        }
        return mapOf(
            "store_name" to shop.store.namaToko, "total_sku" to items.size, "grand_total_stok" to shop.products.sumOf { it.stock },
            "grand_total_modal" to shop.products.sumOf { it.stock * it.purchaseCost },
            "printed_at" to LocalDateTime.now().format(DATE_TIME), "items" to items,
        )
    }

    /** Products in stock, with the IMEIs on hand. */
    private fun stokImei(): Any {
        val inStock = shop.products.filter { it.stock > 0 }
        return mapOf(
            "store_name" to shop.store.namaToko, "total_sku" to inStock.size, "total_unit" to inStock.sumOf { it.stock },
            "printed_at" to LocalDateTime.now().format(DATE_TIME),
            "items" to inStock.map { p ->
                mapOf(
                    "id" to p.id, "sku" to p.barcode, "nama_produk" to p.name, "category" to (categoryName(p) ?: "Umum"),
                    "is_imei_tracked" to p.isImeiTracked, "total_stok" to p.stock, "imei_list" to p.imeiList,
                )
            },
        )
    }

    /** Rows of an export: "penjualan" (sale lines) or "barang_masuk" (goods received) in a period. */
    private fun exportTransaksi(url: HttpUrl): Any {
        val range = period(url)
        val jenis = url.text("jenis") ?: "penjualan"
        val (title, rows) = when (jenis) {
            "penjualan" -> "Laporan Penjualan" to salesIn(range).flatMap { s -> s.items.map { s to it } }.map { (s, item) ->
                mapOf(
                    "no_nota" to s.invoiceNumber, "tanggal" to s.at.format(DATE_TIME), "nama_produk" to product(item.productId).name,
                    "qty" to item.qty, "nama_pelanggan" to customerName(s), "total_nota" to item.price * item.qty,
                )
            }
            "barang_masuk" -> "Laporan Barang Masuk" to shop.stockIn.filter { it.on.within(range.first, range.second) }.sortedByDescending { it.on }.map { s ->
                mapOf(
                    "tanggal_terima" to s.on.toString(), "nama_produk" to product(s.productId).name, "qty_diterima" to s.qty,
                    "supplier" to shop.suppliers.find { it.id == s.supplierId }?.namaSupplier, "total_nilai" to s.qty * s.cost,
                )
            }
            else -> throw BadInput("Jenis export tidak dikenal")
        }
        val numbered = rows.mapIndexed { i, row -> mapOf("no" to i + 1) + row }
        val totalKey = if (jenis == "penjualan") "total_nota" else "total_nilai"
        return mapOf(
            "title" to title, "jenis" to jenis, "start_date" to range.first.toString(), "end_date" to range.second.toString(),
            "total_rows" to numbered.size, "headers" to (numbered.firstOrNull()?.keys?.toList() ?: emptyList()), "rows" to numbered,
            "totals" to mapOf(totalKey to rows.sumOf { (it[totalKey] as Number).toDouble() }),
        )
    }

    /** Products by units sold in a period, most first, each with its sales; searched by name or SKU. */
    private fun transaksiBarang(url: HttpUrl): Any {
        val range = period(url)
        val q = url.text("search")?.lowercase()
        val lines = salesIn(range).flatMap { s -> s.items.map { s to it } }
        val groups = lines.groupBy { it.second.productId }.map { (productId, sold) ->
            val p = product(productId)
            mapOf(
                "product_id" to p.id, "produk" to p.name, "sku" to p.barcode, "total_qty" to sold.sumOf { it.second.qty },
                "total_omzet" to sold.sumOf { it.second.price * it.second.qty }, "total_modal" to sold.sumOf { it.second.cost * it.second.qty },
                "total_laba" to sold.sumOf { (it.second.price - it.second.cost) * it.second.qty },
                "history" to sold.map { (s, item) ->
                    mapOf(
                        "sale_id" to s.id, "receipt_no" to s.invoiceNumber, "tgl" to s.at.format(DATE_TIME), "tgl_formatted" to s.at.format(DAY),
                        "jam_formatted" to s.at.format(TIME), "pelanggan" to customerName(s), "qty" to item.qty,
                        "subtotal" to item.price * item.qty, "modal" to item.cost * item.qty, "laba" to (item.price - item.cost) * item.qty,
                    )
                },
            )
        }.filter { g -> q == null || q in g["produk"].toString().lowercase() || q in g["sku"].toString().lowercase() }
            .sortedByDescending { it["total_qty"] as Int }
        return mapOf(
            "start_date" to range.first.toString(), "end_date" to range.second.toString(),
            "grand_total_qty" to groups.sumOf { it["total_qty"] as Int }, "grand_total_omzet" to groups.sumOf { it["total_omzet"] as Double },
            "grand_total_modal" to groups.sumOf { it["total_modal"] as Double }, "grand_total_laba" to groups.sumOf { it["total_laba"] as Double },
            "items" to groups,
        )
    }

    /** Categories by omzet in a period, most first, each with its products. */
    private fun transaksiKategori(url: HttpUrl): Any {
        val range = period(url)
        val lines = salesIn(range).flatMap { it.items }
        val groups = lines.groupBy { categoryName(product(it.productId)) ?: "TANPA KATEGORI" }.map { (category, sold) ->
            val products = sold.groupBy { it.productId }.map { (productId, items) ->
                mapOf(
                    "nama_produk" to product(productId).name, "qty" to items.sumOf { it.qty }, "omzet" to items.sumOf { it.price * it.qty },
                    "modal" to items.sumOf { it.cost * it.qty }, "laba" to items.sumOf { (it.price - it.cost) * it.qty },
                )
            }.sortedByDescending { it["omzet"] as Double }
            mapOf(
                "category" to category, "total_qty" to sold.sumOf { it.qty }, "total_omzet" to sold.sumOf { it.price * it.qty },
                "total_modal" to sold.sumOf { it.cost * it.qty }, "total_laba" to sold.sumOf { (it.price - it.cost) * it.qty }, "products" to products,
            )
        }.sortedByDescending { it["total_omzet"] as Double }
        return mapOf(
            "start_date" to range.first.toString(), "end_date" to range.second.toString(),
            "grand_total_qty" to groups.sumOf { it["total_qty"] as Int }, "grand_total_omzet" to groups.sumOf { it["total_omzet"] as Double },
            "grand_total_modal" to groups.sumOf { it["total_modal"] as Double }, "grand_total_laba" to groups.sumOf { it["total_laba"] as Double },
            "items" to groups,
        )
    }

    /** An IMEI on hand ("Tersedia") or sold ("Terjual", with its nota), found by part of its number. */
    private fun trackImei(url: HttpUrl): Any {
        val q = url.text("q") ?: throw BadInput("Masukkan nomor IMEI / SN")
        fun received(p: Product) = shop.stockIn.filter { it.productId == p.id }.maxByOrNull { it.on }
        fun base(p: Product, imei: String) = received(p).let { r ->
            mapOf(
                "serial_number" to imei, "product_name" to p.name, "sku" to p.barcode, "date_in" to r?.on?.toString(),
                "supplier_name" to r?.let { s -> shop.suppliers.find { it.id == s.supplierId }?.namaSupplier },
            )
        }
        val onHand = shop.products.flatMap { p -> p.imeiList.filter { q in it }.map { p to it } }.map { (p, imei) ->
            base(p, imei) + mapOf("status" to "Tersedia", "selling_price" to p.sellingPrice, "purchase_cost" to p.purchaseCost)
        }
        val sold = liveSales.flatMap { s -> s.items.filter { it.imei?.contains(q) == true }.map { s to it } }.map { (s, item) ->
            val p = product(item.productId)
            base(p, item.imei!!) + mapOf(
                "status" to "Terjual", "selling_price" to item.price, "purchase_cost" to item.cost, "receipt_no" to s.invoiceNumber,
                "customer_name" to customerName(s), "customer_phone" to shop.customers.find { it.id == s.customerId }?.phone,
                "sale_date" to s.at.format(DATE_TIME), "payment_method" to s.paymentMethod,
            )
        }
        return (sold + onHand).mapIndexed { i, row -> mapOf("id" to i + 1) + row }
    }

    // ---------------------------------------------------------------- query parameters

    /** A request: its URL (query parameters) and its JSON body, if any. */
    private inner class Call(val url: HttpUrl, val body: String, val userId: Int) {
        val json: JsonObject get() = runCatching { gson.fromJson(body, JsonObject::class.java) }.getOrNull() ?: JsonObject()
    }

    /** An answer with its own message instead of "Berhasil". */
    private class Done(val message: String, val data: Any? = null)

    private class BadInput(message: String) : Exception(message)

    private fun HttpUrl.text(name: String) = queryParameter(name)?.trim()?.ifEmpty { null }

    private fun HttpUrl.int(name: String) = text(name)?.let { it.toIntOrNull() ?: throw BadInput("Parameter $name tidak valid") }

    private fun HttpUrl.date(name: String) = text(name)?.let {
        runCatching { LocalDate.parse(it) }.getOrElse { throw BadInput("Format tanggal $name harus yyyy-MM-dd") }
    }

    private fun HttpUrl.dateRange(fromName: String, toName: String) = date(fromName) to date(toName)

    private fun LocalDate.within(from: LocalDate?, to: LocalDate?) =
        (from == null || !isBefore(from)) && (to == null || !isAfter(to))

    companion object {
        const val USERNAME = "owner"
        const val PASSWORD = "owner123"

        private const val TRUST_STORE_PASSWORD = "shop-stub"
        private val wholeNumbers = JsonSerializer<Double> { value, _, _ ->
            if (value % 1.0 == 0.0) JsonPrimitive(value.toLong()) else JsonPrimitive(value)
        }
        private val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

        // One certificate for every ShopServer in this JVM, so clients built for an earlier one
        // still trust the next.
        private val certificate by lazy { HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build() }
        private val serverCertificates by lazy { HandshakeCertificates.Builder().heldCertificate(certificate).build() }
        private val trustStore: File by lazy {
            val keyStore = KeyStore.getInstance("PKCS12").apply {
                load(null, null)
                setCertificateEntry("shop-stub", certificate.certificate)
            }
            File.createTempFile("shop-stub-trust", ".p12").apply {
                deleteOnExit()
                outputStream().use { keyStore.store(it, TRUST_STORE_PASSWORD.toCharArray()) }
            }
        }
    }
}

// ---------------------------------------------------------------- seed data (shop-seed.json)

private class Shop(
    val store: Store, val users: MutableList<User>, val settings: MutableMap<String, String>, var sinkronKasAktif: Boolean,
    val categories: MutableList<Category>, val products: MutableList<Product>, val customers: MutableList<Customer>,
    val suppliers: MutableList<Supplier>, val stockIn: MutableList<StockIn>, val cashAccounts: MutableList<CashAccount>,
    val sales: MutableList<Sale>, val drafts: MutableList<JsonObject>, val notifications: MutableList<Notification>,
    val inbounds: MutableList<Inbound>, val purchaseOrders: MutableList<PurchaseOrder>,
    val kasCategories: MutableList<KasCategory>, val paymentMethods: MutableList<PaymentMethod>, var taxConfig: TaxConfig,
    val akses: List<AksesCategory>, val paymentGateway: JsonObject, val expenses: MutableList<Expense>,
)

private class Store(val id: Int, val namaToko: String, val alamat: String?, val kota: String?, val telepon: String?, val logo: String?, val plan: String)

private class User(val id: Int, val username: String, var password: String, var nama: String, var role: String, var email: String?) {
    var noHp: String? = null
    var permissions: Map<String, Any>? = null
    var createdAt: String? = null
}

private class StaffLog(val id: Int, val userId: Int, val action: String, val description: String, val createdAt: String)

/** A row of the access matrix: the roles that may use the feature. */
private class AksesItem(val fitur: String, val roles: List<String>)

private class AksesCategory(val kategori: String, val items: List<AksesItem>)

private class LoginBody(val username: String?, val password: String?)

private class Category(val id: Int, val name: String)

private class Product(
    val id: Int, val name: String, val barcode: String, val sellingPrice: Double, val purchaseCost: Double, var stock: Int,
    val categoryId: Int?, val imageUrl: String?, val isImeiTracked: Boolean, val imeiList: MutableList<String>,
)

private class Customer(val id: Int, var name: String, var phone: String, var address: String?, val saldo: Double)

private class Supplier(val id: Int, var namaSupplier: String, var kontak: String?, var telepon: String?, var alamat: String?, val keterangan: String?)

private class StockIn(val supplierId: Int, val productId: Int, val qty: Int, val cost: Double, val daysAgo: Long) {
    @Transient lateinit var on: LocalDate
}

private class CashAccount(val id: Int, var namaAkun: String, var tipe: String, var nomorRekening: String?, var atasNama: String?, var saldo: Double) {
    var limitSaldo = 0.0
}

private class KasCategory(val id: Int, val namaKategori: String, val tipe: String)

private class Mutation(
    val id: Int, val accountId: Int, val tipeMutasi: String, val nominal: Double, val saldoAkhir: Double,
    val sumberTransaksi: String, val keterangan: String, val namaKategori: String, @Transient val at: LocalDateTime,
)

private class Expense(val id: Int, val kategori: String, val nominal: Double, val keterangan: String, val accountId: Int, @Transient var tanggal: LocalDate, val daysAgo: Long = 0)

private class PaymentMethod(val id: Int, var namaMetode: String, var kategori: String, var feePersen: Double, var status: String, val createdAt: String)

private class TaxConfig(val pajakStatus: String, val pajakPersen: Double, val pajakTipe: String, val biayaLayanan: Long)

/** A line of a sale; an IMEI product's line is one unit with its imei. detailId is given at start. */
private class SaleItem(val productId: Int, var qty: Int, var price: Double, val cost: Double, val imei: String?) {
    @Transient var detailId = 0
}

private class Payment(val amount: Double, val at: LocalDateTime, val method: String)

/**
 * A sale "Hutang" is due tempoDays after its date; total and profit are after the discount. An
 * online sale (saleType "Online") has a platform and its shipping. payments start with what was
 * paid at the till.
 */
private class Sale(
    val id: Int, val invoiceNumber: String, var customerId: Int?, val paymentMethod: String, var paid: Double,
    val discount: Double, val daysAgo: Long, val tempoDays: Long?, val items: MutableList<SaleItem>,
    val saleType: String?, val platform: String?, var noResi: String?, var ekspedisi: String?, var statusPengiriman: String?,
) {
    @Transient lateinit var at: LocalDateTime
    @Transient var due: LocalDate? = null
    @Transient var cancelled = false
    @Transient var payments = mutableListOf<Payment>()
    val total get() = items.sumOf { it.price * it.qty } - discount
    val owed get() = total - paid
    val profit get() = items.sumOf { (it.price - it.cost) * it.qty } - discount
}

/** An announcement in the store's inbox, sent daysAgo days before today. */
private class Notification(
    val id: Int, val judul: String, val pesan: String, val tipe: String, val sender: String, val daysAgo: Long, var isRead: Boolean,
) {
    @Transient lateinit var at: LocalDateTime
}

/** One product line of an inbound invoice or a PO, as inbound.php writes it. */
private class InboundLine(
    val productId: Int, val productName: String, val sku: String, var qty: Int, var hargaModal: Double, val isImei: Boolean,
    val imeis: MutableList<String>,
)

/** A posted stock-in invoice; its total is what its lines cost. */
private class Inbound(
    val invoiceNumber: String, var supplierName: String, var akunOrder: String, var paymentSource: String, val postedBy: String,
    val items: MutableList<InboundLine>,
) {
    @Transient lateinit var at: LocalDateTime
    val total get() = items.sumOf { it.qty * it.hargaModal }
}

/**
 * A purchase order: "perjalanan" (ordered, on its way, with its courier and resi) or "validasi"
 * (received by the warehouse, awaiting final costs); posting it makes an invoice.
 */
private class PurchaseOrder(
    val poNumber: String, val status: String, val namaSupplier: String, val namaAkun: String, val noResi: String, val kurir: String,
    val hpJne: String, val statusResi: String, val daysAgo: Long, val items: MutableList<InboundLine>, val histories: MutableList<JsonObject>,
) {
    @Transient lateinit var at: LocalDateTime
}
