package com.renvavio.pos

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.local.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.UUID

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1000dp")
class PosCatalogTest : ShopAppTest() {
    private val app get() = compose.activity.application

    private fun openCashier() {
        openFromDrawer("Kasir POS")
        await("Charger Fast 25W Type-C")
    }

    /** The grid's card comes before the side cart's line of the same product. */
    private fun tap(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()

    private fun pay() {
        tap("Bayar")
        await("Proses Bayar")
        compose.onNodeWithText("Proses Bayar").performClick()
        await("Transaksi Berhasil")
    }

    /** A paired printer saved as the app's printer; the bytes it receives are returned by the result. */
    private fun pairedPrinter(): () -> String {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(PRINTER_MAC)
        shadowOf(adapter).setBondedDevices(setOf(device))
        TokenManager(app).savePrinterConfig(PRINTER_MAC, "RPP02N", "58mm")
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(SPP)).outputStreamSink
        val received = ByteArrayOutputStream()
        Thread {
            try {
                val buf = ByteArray(1024)
                while (true) {
                    val n = sink.read(buf)
                    if (n < 0) break
                    synchronized(received) { received.write(buf, 0, n) }
                }
            } catch (e: java.io.IOException) {
                // The app closed its end.
            }
        }.apply { isDaemon = true }.start()
        return { synchronized(received) { String(received.toByteArray(), Charset.forName("GBK")) } }
    }

    @Test
    fun cashSaleLowersTheServersStockRecordsTheSaleAndPrintsTheReceipt() {
        val printed = pairedPrinter()
        openCashier()
        tap("Charger Fast 25W Type-C")
        tap("Kabel Data USB-C 1m")
        tap("Samsung Galaxy A15 8/256")
        await("356789100000011")
        compose.onNodeWithText("356789100000011").performClick()
        await("IDR 2.619.000")
        val before = server.saleCount
        pay()
        awaitOnMain { server.saleCount == before + 1 }
        assertEquals(listOf(14, 29, 1), listOf(server.stockOf(2), server.stockOf(3), server.stockOf(1)))
        assertEquals(listOf("356789100000029"), server.imeisOf(1))
        awaitOnMain { "INV-%04d".format(before + 1) in printed() }
        val receipt = printed()
        assert("Charger Fast 25W Type-C" in receipt && "TOTAL BAYAR" in receipt) { receipt }
    }

    @Test
    fun outOfStockProductIsRefused() {
        openCashier()
        tap("Tempered Glass Galaxy A15")
        compose.waitForIdle()
        assertEquals("Stok barang habis", ShadowToast.getTextOfLatestToast())
        assert(exists("Troli masih kosong"))
    }

    @Test
    fun cartSheetChangesQtyAndPriceAndRemovesImeisLinesAndAll() {
        openCashier()
        tap("Charger Fast 25W Type-C")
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
        compose.onNode(hasSetTextAction() and hasText("85.000")).performTextReplacement("80000")
        await("Sub: Rp 160.000")
        compose.onAllNodesWithContentDescription("Hapus IMEI").onFirst().performClick()
        await("Keys: 1")
        compose.onAllNodesWithContentDescription("Hapus").onLast().performClick()
        compose.waitUntil(15_000) { !exists("Keys: 1") }
        compose.onNodeWithContentDescription("Tutup").performClick()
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
        awaitOnMain { runBlocking { dao.getUnsyncedTransactions() }.size == 1 }
        assertEquals(before, server.saleCount)

        server.setReachable(true)
        compose.onNodeWithText("Tutup").performClick()
        compose.onNodeWithContentDescription("Buka Menu").performClick()
        await("SYNC")
        compose.onNodeWithText("SYNC").performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "1 transaksi offline berhasil disinkronkan ke server!" }
        compose.onNodeWithText("SYNC").performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Semua transaksi sudah sinkron." }
        assertEquals(before + 1, server.saleCount)
        assertEquals(14, server.stockOf(2))
        assertEquals(0, runBlocking { dao.getUnsyncedTransactions() }.size)
    }

    @Test
    fun draftIsSavedRestoredIntoTheCartAndDeleted() {
        openCashier()
        tap("Charger Fast 25W Type-C")
        tap("Bayar")
        await("Simpan Draft")
        compose.onNodeWithText("Simpan Draft").performClick()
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
        compose.onAllNodesWithContentDescription("Lihat").onFirst().performClick()
        await("Cetak Struk")
        compose.onNodeWithText("WA").performClick()
        awaitOnMain { shadowOf(app).peekNextStartedActivity() != null }
        val share = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, "com.whatsapp"), listOf(share.action, share.`package`))
        val image = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.renvavio.pos.fileprovider", image.authority)
        assertEquals("DRAFT-0001.png", image.lastPathSegment)
        assert(java.io.File(app.cacheDir, "drafts/DRAFT-0001.png").length() > 0)

        compose.onNodeWithText("Cetak Struk").performClick()
        awaitOnMain { "DRAFT BELUM BAYAR" in printed() }
        assert("DRAFT-0001" in printed() && "Kabel Data USB-C 1m" in printed())
    }

    @Test
    fun qrisShowsTheServersCodeForTheAmount() {
        openCashier()
        tap("Charger Fast 25W Type-C")
        tap("Bayar")
        await("QRIS")
        compose.onNodeWithText("QRIS").performClick()
        await("QRIS Sinar Jaya Cell")
        assertEquals(listOf(85000.0), server.qrisRequests)
        assert(exists("540585000", substring = true))
    }

    @Test
    fun scannedBarcodeAddsItsProductAndAnUnknownOneIsReported() {
        openCashier()
        scan("8991234500012")
        await("Troli (1)")
        scan("0000")
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Produk barcode 0000 tidak ditemukan." }
        assert(exists("Troli (1)"))
    }

    private fun scan(code: String) {
        compose.onNodeWithContentDescription("Scan Barcode").performClick()
        await("Kode Barcode")
        compose.onNodeWithText("Kode Barcode").performTextInput(code)
        compose.onNodeWithText("Gunakan Kode").performClick()
        await("Charger Fast 25W Type-C")
    }

    companion object {
        private const val PRINTER_MAC = "00:11:22:33:44:55"
        private val SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
