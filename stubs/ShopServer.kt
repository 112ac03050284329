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
import java.time.LocalTime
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

    /** A product's stock as the server holds it, for tests to see what the app's calls changed. */
    @Synchronized
    fun stockOf(productId: Int): Int = product(productId).stock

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
        "GET laporan_keuangan.php" to { call -> laporanKeuangan(call.url) },
        "GET laporan_laba_rugi.php" to { call -> laporanLabaRugi(call.url) },
        "GET laporan_transaksi.php" to { call -> laporanTransaksi(call.url) },
        "GET stok.php" to { _ -> stokValuasi() },
        "GET stok_imei.php" to { _ -> stokImei() },
        "GET export_transaksi.php" to { call -> exportTransaksi(call.url) },
        "GET transaksi_barang.php" to { call -> transaksiBarang(call.url) },
        "GET transaksi_kategori.php" to { call -> transaksiKategori(call.url) },
        "GET imei_tracking.php" to { call -> trackImei(call.url) },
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

    // ---------------------------------------------------------------- reports

    /** Expenses of the store (issue 13 records them); the finance report subtracts them. */
    private val expenses = mutableListOf<Expense>()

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

/** An expense paid on a day (the same record as issue 13's expenses). */
private class Expense(val id: Int, val kategori: String, val nominal: Double, val keterangan: String, val accountId: Int, val tanggal: LocalDate)
