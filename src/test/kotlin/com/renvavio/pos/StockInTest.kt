package com.renvavio.pos

import android.app.Application
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.renvavio.pos.data.local.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StockInTest : ShopAppTest() {
    private val dao get() = AppDatabase.getInstance(ApplicationProvider.getApplicationContext<Application>()).productDao()

    private fun stockOf(name: String) = runBlocking { dao.searchProducts(name, "-").single().stock }

    /** The screen and its pickers are lazy lists: a node below the fold is composed once scrolled to. */
    private fun click(text: String) {
        if (!exists(text)) compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(text))
        compose.onAllNodes(hasText(text)).onLast().performScrollTo().performClick()
    }

    private fun openStockIn() {
        openFromDrawer("Stok", "Stock Masuk")
        await("Kas Laci (Saldo: Rp 3.250.000)", substring = true)
    }

    /** Picks [product] in the catalogue picker; the picker is a lazy list. */
    private fun pickProduct(product: String) {
        click("+ Tambah Barang")
        await("Pilih Produk")
        click(product)
        await("Masukkan ke Keranjang")
    }

    private fun chooseSupplier(name: String) {
        click("Pilih Supplier")
        await(name)
        compose.onNodeWithText(name).performClick()
    }

    private fun postCartOfPhoneAndChargers() {
        chooseSupplier("CV Maju Gadget")
        pickProduct("Samsung Galaxy A15 8/256")
        compose.onNodeWithText("IMEI / SN (satu per baris)").performTextInput("356789100000037\n356789100000045")
        click("Masukkan ke Keranjang")
        pickProduct("Charger Fast 25W Type-C")
        compose.onNodeWithText("Qty").performTextReplacement("5")
        click("Masukkan ke Keranjang")
        await("Total Rp 4.575.000")
        click("Posting ke Stok")
        compose.onNodeWithText("Ya, Posting").performClick()
        await("Barang Berhasil Diposting ke Stok! ✓")
        compose.onNodeWithText("OK").performClick()
    }

    @Test
    fun postingAnInboundRaisesStockAndListsTheInvoice() {
        openStockIn()
        postCartOfPhoneAndChargers()
        // Room's stock comes from the server's catalogue, so it shows the stand-in's stock too.
        awaitOnMain { stockOf("Samsung Galaxy A15 8/256") == 4 && stockOf("Charger Fast 25W Type-C") == 20 }
        assertEquals(1, runBlocking { dao.getImeiByNumber("356789100000045") }!!.productId)
        compose.onNodeWithText("Riwayat").performClick()
        await("CV Maju Gadget")
        assertEquals(true, exists("- Samsung Galaxy A15 8/256 (2 pcs)"))
        assertEquals(true, exists("Rp 4.575.000"))
    }

    @Test
    fun postingWithoutSupplierIsRefused() {
        openStockIn()
        pickProduct("Kabel Data USB-C 1m")
        click("Masukkan ke Keranjang")
        click("Posting ke Stok")
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Pilih supplier terlebih dahulu!" }
        assertFalse(exists("Ya, Posting"))
    }
}
