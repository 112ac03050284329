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
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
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
    private val tokens = mutableSetOf<String>()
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
        shop.drafts.forEach {
            it.addProperty("date", now.format(DateTimeFormatter.ofPattern("dd/MM/yyyy, HH.mm")))
            it.addProperty("created_at", now.format(DATE_TIME))
        }
    }

    val address: String get() = "127.0.0.1:${server.port}"

    fun start(): ShopServer {
        server.useHttps(serverCertificates.sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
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
        "GET transaksi_online.php" to { call -> onlineOrders(call.url) },
        "POST transaksi_online.php" to ::onlineOrderAction,
    )

    @Synchronized
    private fun answer(request: RecordedRequest): MockResponse = try {
        val url = request.requestUrl!!
        val path = url.encodedPath.removePrefix("/api/v1/")
        val route = routes["${request.method} $path"]
        when {
            request.method == "POST" && path == "auth/login.php" -> login(request.body.readUtf8())
            route == null -> fail(404, "Endpoint tidak ditemukan")
            request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim() !in tokens ->
                fail(401, "Sesi tidak valid, silakan login ulang")
            else -> when (val result = route(Call(url, request.body.readUtf8()))) {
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
        tokens += token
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
        val items = found.drop((page - 1) * limit).take(limit)
            .map { p ->
                tree(
                    p, "category_name" to shop.categories.find { it.id == p.categoryId }?.name,
                    "imei_history" to p.imeiList.map { mapOf("imei" to it, "status" to "Available", "purchase_cost" to p.purchaseCost) },
                )
            }
        return mapOf("items" to items, "total" to found.size, "page" to page, "total_pages" to (found.size + limit - 1) / limit)
    }

    private fun customers(url: HttpUrl): Any {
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

    private fun kasRekening(): Any = mapOf(
        "total_saldo" to shop.cashAccounts.sumOf { it.saldo },
        "sinkron_kas_aktif" to shop.sinkronKasAktif,
        "accounts" to shop.cashAccounts.map {
            mapOf(
                "id" to it.id, "nama_bank" to it.namaAkun, "nomor_rekening" to (it.nomorRekening ?: "-"),
                "atas_nama" to (it.atasNama ?: "-"), "tipe_akun" to it.tipe, "saldo" to it.saldo,
                "limit_saldo" to 0, "terpakai_bulan_ini" to 0, "status" to "Aktif",
            )
        },
        "kategori_masuk" to emptyList<Any>(),
        "kategori_keluar" to emptyList<Any>(),
        "mutasi" to emptyList<Any>(),
    )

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

    // ---------------------------------------------------------------- query parameters

    /** A request: its URL (query parameters) and its JSON body, if any. */
    private inner class Call(val url: HttpUrl, val body: String) {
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
    val store: Store, val users: MutableList<User>, val settings: MutableMap<String, String>, val sinkronKasAktif: Boolean,
    val categories: MutableList<Category>, val products: MutableList<Product>, val customers: MutableList<Customer>,
    val suppliers: MutableList<Supplier>, val stockIn: MutableList<StockIn>, val cashAccounts: MutableList<CashAccount>,
    val sales: MutableList<Sale>, val drafts: MutableList<JsonObject>, val notifications: MutableList<Notification>,
)

private class Store(val id: Int, val namaToko: String, val alamat: String?, val kota: String?, val telepon: String?, val logo: String?, val plan: String)

private class User(val id: Int, val username: String, val password: String, val nama: String, val role: String, val email: String?)

private class LoginBody(val username: String?, val password: String?)

private class Category(val id: Int, val name: String)

private class Product(
    val id: Int, val name: String, val barcode: String, val sellingPrice: Double, val purchaseCost: Double, var stock: Int,
    val categoryId: Int?, val imageUrl: String?, val isImeiTracked: Boolean, val imeiList: MutableList<String>,
)

private class Customer(val id: Int, val name: String, val phone: String, val address: String?, val saldo: Double)

private class Supplier(val id: Int, val namaSupplier: String, val kontak: String?, val telepon: String?, val alamat: String?, val keterangan: String?)

private class StockIn(val supplierId: Int, val productId: Int, val qty: Int, val cost: Double, val daysAgo: Long) {
    @Transient lateinit var on: LocalDate
}

private class CashAccount(val id: Int, val namaAkun: String, val tipe: String, val nomorRekening: String?, val atasNama: String?, val saldo: Double)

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
