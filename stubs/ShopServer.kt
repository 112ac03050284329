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
    private val server = MockWebServer()
    @Volatile private var subscriptionActive = false

    init {
        // Seed dates are relative to today, so "today" and "this month" always hold data.
        val now = LocalDateTime.now().withNano(0)
        shop.sales.forEach { it.at = now.minusDays(it.daysAgo) }
        shop.stockIn.forEach { it.on = now.toLocalDate().minusDays(it.daysAgo) }
        shop.notifications.forEach { it.at = now.minusDays(it.daysAgo) }
        shop.purchaseOrders.forEach { it.at = now.minusDays(it.daysAgo) }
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
        "GET inbound.php" to { _ -> inboundHistory() },
        "GET stok.php" to { call -> if (call.url.text("action") == "inbound_history") inboundHistory() else throw BadInput("Aksi tidak dikenal") },
        "GET /kasir/inventori/penerimaan.php" to { _ -> inboundHistory() },
        "POST inbound.php" to ::inboundAction,
        "POST suppliers.php" to ::saveSupplier,
    )

    @Synchronized
    private fun answer(request: RecordedRequest): MockResponse = try {
        val url = request.requestUrl!!
        // Paths outside /api/v1/ (the web panel's penerimaan.php) keep their leading slash.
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
                val sales = shop.sales.filter { it.customerId == c.id && it.at.toLocalDate().within(from, to) }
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
        return shop.sales.filter { it.paymentMethod.equals("Hutang", true) && it.owed > 0 }.map { s ->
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
        val sales = shop.sales.filter { it.at.toLocalDate().within(from, to) }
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
        val due = shop.sales.filter { it.paymentMethod.equals("Hutang", true) && it.owed > 0 && it.due == today }.map { s ->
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
                if (shop.purchaseOrders.any { it.poNumber == poNumber }) throw BadInput("PO $poNumber sudah ada")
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

    /** A new supplier (Order (PO) adds one inline); its id follows the last. */
    private fun saveSupplier(call: Call): Done {
        val body = call.json
        val name = body.str("nama_supplier").ifBlank { throw BadInput("Nama supplier wajib diisi") }
        shop.suppliers += Supplier(
            (shop.suppliers.maxOfOrNull { it.id } ?: 0) + 1, name, body.str("kontak").ifBlank { null },
            body.str("telepon").ifBlank { null }, body.str("alamat").ifBlank { null }, null,
        )
        return Done("Supplier $name disimpan")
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

    private fun product(id: Int) = shop.products.find { it.id == id } ?: throw BadInput("Produk #$id tidak ditemukan")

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
    val inbounds: MutableList<Inbound>, val purchaseOrders: MutableList<PurchaseOrder>,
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

private class CashAccount(val id: Int, val namaAkun: String, val tipe: String, val nomorRekening: String?, val atasNama: String?, var saldo: Double)

private class SaleItem(val productId: Int, val qty: Int, val price: Double, val cost: Double)

/** A sale "Hutang" is due tempoDays after its date; total and profit are after the discount. */
private class Sale(
    val id: Int, val invoiceNumber: String, val customerId: Int?, val paymentMethod: String, val paid: Double,
    val discount: Double, val daysAgo: Long, val tempoDays: Long?, val items: List<SaleItem>,
) {
    @Transient lateinit var at: LocalDateTime
    val total get() = items.sumOf { it.price * it.qty } - discount
    val owed get() = total - paid
    val due: LocalDate? get() = tempoDays?.let { at.toLocalDate().plusDays(it) }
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
    val invoiceNumber: String, val supplierName: String, val akunOrder: String, val paymentSource: String, val postedBy: String,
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
