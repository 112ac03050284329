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
    val akses: List<AksesCategory>, val paymentGateway: JsonObject,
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
