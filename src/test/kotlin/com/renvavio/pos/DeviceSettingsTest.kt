/*
 * Checks the device settings screens against Robolectric shadows: choosing a Bluetooth printer and
 * sending its test print, the messages for a missing permission or a switched-off adapter,
 * replaying locally queued sales, downloading the catalogue into the local database, and the
 * system permission list. Each test sets up or reads the shadow Bluetooth adapter, the shadow
 * Application's permission grants and the app's Room DAO directly, then drives the screens through
 * the Compose rule. The 480dp by 1000dp qualifier fixes the emulated screen size for every test.
 */
package com.renvavio.pos

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.renvavio.pos.data.api.CartItemRequest
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.local.PendingTransactionEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** Printer settings, offline data sync and the permissions screen, from the drawer's "Pengaturan". */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1000dp")
class DeviceSettingsTest : ShopAppTest() {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val dao get() = AppDatabase.getInstance(app).productDao()

    private val adapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter

    /** A printer paired with the phone; the bytes it receives are returned by the result. */
    private fun pairedPrinter(name: String): () -> String {
        // The bonded set holds only this device, so it is the one entry the printer screen can
        // list.
        val device = adapter.getRemoteDevice(PRINTER_MAC)
        shadowOf(device).setName(name)
        shadowOf(adapter).setBondedDevices(setOf(device))
        return printedBy(device)
    }

    @Test
    fun choosingAPairedPrinterAt80mmSendsTheTestPrintAt48Columns() {
        // Permission and an enabled adapter are both set before the screen opens; the next test
        // shows the list needs both.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        val printed = pairedPrinter("RPP80 Desktop")
        openFromDrawer("Pengaturan", "Printer")
        await("RPP80 Desktop")
        compose.onNodeWithText("80mm (Desktop)").performClick()
        compose.onNodeWithText("RPP80 Desktop").performClick()
        await("Dipilih")
        await("Aktif ✓")
        scrollTo("Test Print")
        compose.onNodeWithText("Test Print").performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "✓ Test Print Berhasil!" }
        val out = printed()
        assertTrue(out, "Ukuran Kertas: 80mm" in out)
        // 80mm paper gives 48 columns. A run of 48 '=' ends a line and no run of 49 exists, so the
        // separators are exactly that wide.
        assertTrue(out, "=".repeat(48) + "\n" in out && "=".repeat(49) !in out)
    }

    @Test
    fun withoutPermissionOrWithBluetoothOffTheScreenSaysWhy() {
        shadowOf(adapter).setEnabled(true)
        pairedPrinter("RPP02N")
        openFromDrawer("Pengaturan", "Printer")
        // BLUETOOTH_CONNECT has not been granted yet, so the message shows and the printer stays
        // hidden even though it is paired.
        await("Izin Bluetooth belum aktif. Izinkan akses perangkat sekitar.")
        assertEquals(false, exists("RPP02N"))

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(false)
        // Refresh makes the screen read again the permission and adapter state that changed after
        // it opened.
        compose.onNodeWithContentDescription("Refresh").performClick()
        await("Bluetooth HP sedang mati", substring = true)
        assertEquals(false, exists("RPP02N"))

        // Bluetooth on again: the paired printer is listed.
        shadowOf(adapter).setEnabled(true)
        compose.onNodeWithContentDescription("Refresh").performClick()
        await("RPP02N")
    }

    @Test
    fun twoQueuedSalesAreSentAndTheQueueEmpties() {
        // The sale count and product 2's stock are read before queuing, so the checks below
        // measure only these two sales.
        val before = server.saleCount
        val stock = server.stockOf(2)
        runBlocking {
            listOf("Budi", "Sari").forEach { name ->
                val cart = listOf(CartItemRequest(productId = 2, name = "Charger Fast 25W Type-C", qty = 1, price = 85000.0))
                // Two rows are written straight into the queue that the sync screen reads, each
                // for one unit of product 2 at 85000 and paid in full.
                dao.insertPendingTransaction(
                    PendingTransactionEntity(
                        offlineUuid = UUID.randomUUID().toString(), cartJson = Gson().toJson(cart), customerName = name,
                        paymentMethod = "Tunai", totalAmount = 85000.0, paidAmount = 85000.0, discount = 0.0,
                        createdAt = "2025-01-01 10:00:00"
                    )
                )
            }
        }
        openFromDrawer("Pengaturan", "Sinkronisasi Data")
        await("2 transaksi offline menunggu dikirim")
        compose.onNodeWithText("Kirim Antrean Sekarang").performClick()
        await("2 transaksi offline berhasil disinkronkan ke server!")
        compose.onNodeWithText("Selesai").performClick()
        await("Antrean Bersih (Semua Data Tersinkron)")
        assertEquals(before + 2, server.saleCount)
        // Each queued row sold one unit, so stock falls by 2 and the sale count rises by 2. The
        // DAO then has no unsynced rows left.
        assertEquals(stock - 2, server.stockOf(2))
        assertEquals(0, runBlocking { dao.getUnsyncedTransactions() }.size)
    }

    @Test
    fun downloadFillsThePhonesProductsWithItsFourStages() {
        openFromDrawer("Pengaturan", "Sinkronisasi Data")
        await("Tarik & Simpan ke Memori HP")
        // A phone that holds no catalogue yet.
        runBlocking { dao.clearAll() }
        compose.onNodeWithText("7 Hari").performClick()
        compose.onNodeWithText("Tarik & Simpan ke Memori HP").performClick()
        await("Data 7 hari terakhir berhasil diunduh ke memori HP!", substring = true)
        await("6 produk", substring = true)
        assertEquals(6, runBlocking { dao.getProductCount() })
        compose.onNodeWithText("Selesai").performClick()
    }

    @Test
    fun aDeniedPermissionShowsAsMissingAndCanBeAskedFor() {
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS
        )
        // Four permissions are granted and CAMERA is denied; the screen counts four entries, three
        // of them active.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        openFromDrawer("Pengaturan", "Izin Sistem")
        await("3 dari 4 izin aktif")
        scrollTo("Kamera")
        compose.onNodeWithText("Aktifkan Izin Ini").performClick()
        // The shadow activity records the last permission request, which must name CAMERA alone.
        val asked = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
    }

    private companion object {
        const val PRINTER_MAC = "00:11:22:33:44:66"
    }
}
