/*
 * Drives the Kasir POS screen end to end against the test server and a shadow Bluetooth printer.
 * It covers cash and credit sales, search and category filtering, the cart sheet, sales queued
 * while the server is unreachable and their replay, drafts, QRIS and barcode entry. Server-side
 * effects are checked through the server's sale count, stock, IMEI and draft lists, and the local
 * queue through the Room DAO. sellAtAnotherTill changes server stock with a direct OkHttp call,
 * between queuing and replay. The 480dp by 1000dp qualifier applies to every test.
 */
package com.renvavio.pos

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.JsonParser
import com.renvavio.pos.data.local.AppDatabase
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1000dp")
class PosCatalogTest : ShopAppTest() {
    /**
     * Read from the running activity, so it is only valid after the compose rule has launched it.
     */
    private val app get() = compose.activity.application

    private fun openCashier() {
        openFromDrawer("Kasir POS")
        await("Charger Fast 25W Type-C")
    }

    @Test
    fun cashSaleLowersTheServersStockRecordsTheSaleAndPrintsTheReceipt() {
        val printed = pairedPrinter()
        openCashier()
        tap("Charger Fast 25W Type-C")
        tap("Kabel Data USB-C 1m")
        tap("Samsung Galaxy A15 8/256")
        await("356789100000011")
        // The phone needs an IMEI chosen. 356789100000011 is picked, which leaves 356789100000029
        // on the server, as checked below.
        compose.onNodeWithText("356789100000011").performClick()
        await("IDR 2.619.000")
        val before = server.saleCount
        pay()
        awaitOnMain { server.saleCount == before + 1 }
        // One unit of each product was sold: product 2 goes to 14, product 3 to 29 and product 1
        // to 1.
        assertEquals(listOf(14, 29, 1), listOf(server.stockOf(2), server.stockOf(3), server.stockOf(1)))
        assertEquals(listOf("356789100000029"), server.imeisOf(1))
        // The invoice number is the new sale count padded to four digits, so a count of 7 before
        // the sale gives INV-0008. The printed bytes are polled until that number appears.
        awaitOnMain { "INV-%04d".format(before + 1) in printed() }
        val receipt = printed()
        assertTrue(receipt, "Charger Fast 25W Type-C" in receipt && "TOTAL BAYAR" in receipt)
    }

    @Test
    fun creditSaleWithDiscountAndDueDateBecomesTheCustomersDebt() {
        openCashier()
        tap("Charger Fast 25W Type-C")
        tap("Bayar")
        await("Andi Pratama")
        compose.onNodeWithText("Andi Pratama").performClick()
        compose.onNodeWithText("Hutang").performClick()
        // 85000 less the 5000 discount makes 80000 due; 30000 paid leaves 50000 of debt.
        compose.onNodeWithText("Diskon").performTextReplacement("5000")
        compose.onNodeWithText("Dibayar").performTextReplacement("30000")
        // LocalDate.toString gives yyyy-MM-dd, the format the field asks for.
        val due = java.time.LocalDate.now().plusDays(14).toString()
        compose.onNodeWithText("Jatuh Tempo (yyyy-MM-dd)").performTextInput(due)
        // Predicted before paying, on the assumption that the sale takes the next number.
        val invoice = "INV-%04d".format(server.saleCount + 1)
        compose.onNodeWithText("Proses Bayar").performClick()
        await("Transaksi Berhasil")
        // The debt is read from the view model's state, not from the screen, and polled until the
        // new invoice appears.
        val debts = compose.activity.posViewModel.debts
        awaitOnMain { debts.value.any { it.invoiceNumber == invoice } }
        val debt = debts.value.first { it.invoiceNumber == invoice }
        assertEquals(listOf("Andi Pratama", 80000.0, 30000.0, 50000.0, due), listOf(debt.customerName, debt.totalTagihan, debt.sudahDibayar, debt.sisaHutang, debt.dueDate))
    }

    @Test
    fun searchByNameBarcodeOrImeiAndTheCategoryFilterNarrowTheGrid() {
        openCashier()
        val search = compose.onNodeWithText("Ketik nama produk / scan barcode / serial IMEI...")
        // usb-c matches the cable but not the charger, whose name has only Type-C.
        search.performTextInput("usb-c")
        compose.waitUntil(15_000) { !exists("Charger Fast 25W Type-C") }
        assertTrue(exists("Kabel Data USB-C 1m"))
        // Once typed into, the field is found by its set-text action and current text, because the
        // placeholder no longer matches.
        compose.onNode(hasSetTextAction() and hasText("usb-c")).performTextReplacement("356789100000029")
        await("Samsung Galaxy A15 8/256")
        assertTrue(!exists("Kabel Data USB-C 1m"))
        // This barcode belongs to the voucher, which is the product shown for it.
        compose.onNode(hasSetTextAction() and hasText("356789100000029")).performTextReplacement("8991234500050")
        await("Voucher Data 10GB")
        compose.onNode(hasSetTextAction() and hasText("8991234500050")).performTextReplacement("")
        // The search is emptied first, so only the category filter narrows the grid.
        compose.onNodeWithText("Aksesoris").performClick()
        await("Earphone Bluetooth TWS")
        assertTrue(!exists("Voucher Data 10GB") && !exists("Samsung Galaxy A15 8/256"))
    }

    @Test
    fun outOfStockProductIsRefused() {
        openCashier()
        tap("Tempered Glass Galaxy A15")
        // waitForIdle lets the tap's handling finish before the toast is read once, without
        // polling.
        compose.waitForIdle()
        assertEquals("Stok barang habis", ShadowToast.getTextOfLatestToast())
        assertTrue(exists("Troli masih kosong"))
    }

    @Test
    fun cartSheetChangesQtyAndPriceAndRemovesImeisLinesAndAll() {
        openCashier()
        tap("Charger Fast 25W Type-C")
        // Each IMEI is a separate pick of the same phone, so the cart gets two.
        listOf("356789100000011", "356789100000029").forEach { imei ->
            tap("Samsung Galaxy A15 8/256")
            await("Tersedia")
            compose.onNodeWithText(imei).performClick()
        }
        tap("Bayar")
        await("Keys: 2")
        // The sheet is the last window: its controls come after the side cart's.
        compose.onAllNodesWithContentDescription("Tambah").onLast().performClick()
        await("Sub: Rp 170.000")
        compose.onNodeWithText("Rp 85.000").performClick()
        // Tapping the price makes it editable; at 80000 the two chargers sum to 160.000.
        compose.onNode(hasSetTextAction() and hasText("85.000")).performTextReplacement("80000")
        await("Sub: Rp 160.000")
        compose.onAllNodesWithContentDescription("Hapus IMEI").onFirst().performClick()
        await("Keys: 1")
        // The last Hapus is the sheet's; the wait below holds until Keys: 1 is gone.
        compose.onAllNodesWithContentDescription("Hapus").onLast().performClick()
        compose.waitUntil(15_000) { !exists("Keys: 1") }
        compose.onNodeWithContentDescription("Tutup").performClick()
        // One line remains in the side cart after the sheet closes.
        await("Troli (1)")
        compose.onNodeWithText("Kosongkan").performClick()
        await("Troli masih kosong")
    }

    @Test
    fun saleWhileTheServerIsUnreachableIsQueuedAndTheSyncSendsItOnce() {
        openCashier()
        tap("Charger Fast 25W Type-C")
        val before = server.saleCount
        server.setReachable(false)
        pay()
        val dao = AppDatabase.getInstance(app).productDao()
        // The sale is stored locally instead of being sent, and the server's count stays the same.
        awaitOnMain { runBlocking { dao.getUnsyncedTransactions() }.size == 1 }
        assertEquals(before, server.saleCount)

        // The network comes back: the view model's callback replays the queue.
        server.setReachable(true)
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // Every network callback the app registered gets onAvailable with a shadow network, which
        // stands for the connection coming back.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        awaitOnMain { server.saleCount == before + 1 }
        // A second replay finds nothing left to send.
        compose.onNodeWithText("Tutup").performClick()
        compose.onNodeWithContentDescription("Buka Menu").performClick()
        await("SYNC")
        compose.onNodeWithText("SYNC").performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Semua transaksi sudah sinkron." }
        assertEquals(before + 1, server.saleCount)
        // Product 2's stock dropped only once, to 14, which shows the replay was not doubled.
        assertEquals(14, server.stockOf(2))
        assertEquals(0, runBlocking { dao.getUnsyncedTransactions() }.size)
    }

    @Test
    fun aQueuedSaleTheServerRefusesStaysQueued() {
        openCashier()
        tap("Earphone Bluetooth TWS")
        server.setReachable(false)
        pay()
        val dao = AppDatabase.getInstance(app).productDao()
        awaitOnMain { runBlocking { dao.getUnsyncedTransactions() }.size == 1 }
        server.setReachable(true)
        // Meanwhile another till of the shop sells the whole stock; the server then refuses the replay.
        sellAtAnotherTill(productId = 5, qty = 8)
        compose.onNodeWithText("Tutup").performClick()
        compose.onNodeWithContentDescription("Buka Menu").performClick()
        await("SYNC")
        compose.onNodeWithText("SYNC").performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "1 transaksi offline belum terkirim ke server." }
        assertEquals(1, runBlocking { dao.getUnsyncedTransactions() }.size)
    }

    @Test
    fun aVoucherNamedInGigabytesGoesIntoTheCartWithoutAnImei() {
        openCashier()
        tap("Voucher Data 10GB")
        // The cart count rises without an IMEI picker being shown first.
        await("Troli (1)")
    }

    @Test
    fun imeisSoldWhileTheServerIsUnreachableLeaveTheProduct() {
        openCashier()
        server.setReachable(false)
        listOf("356789100000011", "356789100000029").forEach { imei ->
            tap("Samsung Galaxy A15 8/256")
            await("Tersedia")
            compose.onNodeWithText(imei).performClick()
        }
        pay()
        compose.onNodeWithText("Tutup").performClick()
        compose.onNodeWithText("Ketik nama produk / scan barcode / serial IMEI...").performTextInput("356789100000029")
        // Both IMEIs were sold offline, so searching for the second one no longer finds the phone.
        compose.waitUntil(15_000) { !exists("Samsung Galaxy A15 8/256") }
    }

    @Test
    fun draftIsSavedRestoredIntoTheCartAndDeleted() {
        openCashier()
        tap("Charger Fast 25W Type-C")
        tap("Bayar")
        await("Simpan Draft")
        compose.onNodeWithText("Simpan Draft").performClick()
        // The seeded DRAFT-0001 plus the new draft.
        awaitOnMain { server.draftTitles.size == 2 }
        await("Troli masih kosong")
        val title = server.draftTitles.last()

        compose.onNodeWithText("Lihat").performClick()
        await(title)
        // Server drafts first (the seeded one, then this one), then the one kept on this device.
        compose.onAllNodesWithContentDescription("Buka")[1].performClick()
        await("OK")
        compose.onNodeWithText("OK").performClick()
        await("Troli (1)")

        compose.onNodeWithText("Lihat").performClick()
        await("Perangkat Ini (1)")
        // The last Hapus belongs to the device's draft list.
        compose.onAllNodesWithContentDescription("Hapus").onLast().performClick()
        // Deleting the device's copy deletes the server's copy of the same draft too.
        awaitOnMain { server.draftTitles == listOf("DRAFT-0001") }
        await("Perangkat Ini (0)")
    }

    @Test
    fun draftIsPrintedAndSharedAsAnImageToWhatsApp() {
        val printed = pairedPrinter()
        openCashier()
        compose.onNodeWithText("Lihat").performClick()
        await("DRAFT-0001")
        // The first Lihat icon opens DRAFT-0001, the seeded draft.
        compose.onAllNodesWithContentDescription("Lihat").onFirst().performClick()
        await("Cetak Struk")
        compose.onNodeWithText("WA").performClick()
        awaitOnMain { shadowOf(app).peekNextStartedActivity() != null }
        val share = shadowOf(app).nextStartedActivity
        // The share must be an ACTION_SEND aimed at the WhatsApp package.
        assertEquals(listOf(Intent.ACTION_SEND, "com.whatsapp"), listOf(share.action, share.`package`))
        val image = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image goes out through the app's FileProvider as DRAFT-0001.png, backed by a
        // non-empty file under the cache's drafts folder.
        assertEquals("com.renvavio.pos.fileprovider", image.authority)
        assertEquals("DRAFT-0001.png", image.lastPathSegment)
        assertTrue(java.io.File(app.cacheDir, "drafts/DRAFT-0001.png").length() > 0)

        compose.onNodeWithText("Cetak Struk").performClick()
        // The printed bytes are polled until the draft banner arrives, then checked for the draft
        // number and an item.
        awaitOnMain { "DRAFT BELUM BAYAR" in printed() }
        assertTrue("DRAFT-0001" in printed() && "Kabel Data USB-C 1m" in printed())
    }

    @Test
    fun qrisShowsTheServersCodeForTheAmount() {
        openCashier()
        tap("Charger Fast 25W Type-C")
        tap("Bayar")
        await("QRIS")
        compose.onNodeWithText("QRIS").performClick()
        await("QRIS Sinar Jaya Cell")
        // The QRIS request is made once, for the 85000 cart total.
        assertEquals(listOf(85000.0), server.qrisRequests)
        assertTrue(exists("540585000", substring = true))
    }

    @Test
    fun scannedBarcodeAddsItsProductAndAnUnknownOneIsReported() {
        openCashier()
        // 8991234500012 is a known barcode, so its product goes into the cart.
        scan("8991234500012")
        await("Troli (1)")
        // An unknown code is reported and leaves the cart at one line.
        scan("0000")
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Produk barcode 0000 tidak ditemukan." }
        assertTrue(exists("Troli (1)"))
    }

    /** A sale made at another till of the shop, straight to the server. */
    private fun sellAtAnotherTill(productId: Int, qty: Int) {
        val client = OkHttpClient()
        val json = "application/json".toMediaType()
        // A local helper that posts JSON with a bearer token (empty for login) and parses the
        // reply as a JSON object. use closes the response.
        fun post(path: String, body: String, token: String = "") = client.newCall(
            Request.Builder().url("https://${server.address}/api/v1/$path").header("Authorization", "Bearer $token").post(body.toRequestBody(json)).build()
        ).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        // Logs in to get the token that the checkout needs.
        val token = post("auth/login.php", """{"username":"kasir","password":"kasir123"}""")["data"].asJsonObject["token"].asString
        // paid_amount 0 is sent; the only check is that the server reports success.
        assertTrue(post("checkout.php", """{"cart":[{"product_id":$productId,"qty":$qty}],"paid_amount":0}""", token)["success"].asBoolean)
    }

    private fun scan(code: String) {
        compose.onNodeWithContentDescription("Scan Barcode").performClick()
        await("Kode Barcode")
        compose.onNodeWithText("Kode Barcode").performTextInput(code)
        compose.onNodeWithText("Gunakan Kode").performClick()
        // Holds until the product grid is back after the dialog closes.
        await("Charger Fast 25W Type-C")
    }
}
