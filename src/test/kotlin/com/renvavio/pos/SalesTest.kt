/*
 * Covers the sales list and what a nota's actions change on the server: cancelling restores stock,
 * paying lowers the debt, and editing adds or removes a product along with its stock. The debt
 * tests reach INV-0006 through the inbox via openDueNota, which relies on that seeded nota falling
 * due today. Server stock is read with stockOf by product id. Ids 2 and 3 are the charger and the
 * cables, which start at 15 and 30.
 */
package com.renvavio.pos

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SalesTest : ShopAppTest() {
    /** INV-0006 falls due today: the inbox's "Detail & Lunasi" opens it (70.000, 20.000 paid). */
    private fun openDueNota() {
        openFromDrawer("Kotak Masuk")
        await("Detail & Lunasi")
        compose.onNodeWithText("Detail & Lunasi").performClick()
        // 70.000 less the 20.000 already paid leaves 50.000.
        await("Kekurangan Rp 50.000")
    }

    @Test
    fun salesListShowsThePeriodsSalesAndSearchNarrowsIt() {
        openFromDrawer("Penjualan", "Penjualan")
        await("INV-0001")
        // Searching by customer name keeps only that customer's nota, INV-0002, and INV-0001
        // disappears.
        compose.onNodeWithText("Cari nota, pelanggan atau produk").performTextInput("Andi")
        compose.waitUntil(15_000) { !exists("INV-0001") }
        await("INV-0002")
    }

    @Test
    fun cancellingASaleReturnsItsStock() {
        openFromDrawer("Penjualan", "Penjualan")
        await("INV-0001")
        // INV-0001, today's first sale: one charger and two cables.
        scrollTo("Batalkan Transaksi")
        // Every card has its own cancel button, and the first one belongs to INV-0001.
        compose.onAllNodesWithText("Batalkan Transaksi").onFirst().performClick()
        compose.onNodeWithText("Ya, Batalkan").performClick()
        compose.waitUntil(15_000) { !exists("INV-0001") }
        // One charger returns, 15 → 16, and two cables, 30 → 32.
        assertEquals(16, server.stockOf(2))
        assertEquals(32, server.stockOf(3))
        // Cancelled notas are reached through the element reading "Batal", where INV-0001 shows
        // again.
        scrollTo("Batal")
        compose.onNodeWithText("Batal").performClick()
        await("INV-0001")
    }

    @Test
    fun payingPartOfADebtLowersWhatRemains() {
        openDueNota()
        scrollTo("Bayar / Lunasi")
        compose.onNodeWithText("Bayar / Lunasi").performClick()
        // Saving with no amount is refused with a toast, and nothing is paid.
        compose.onNodeWithText("Simpan Pembayaran").performClick()
        assertEquals("Nominal pembayaran wajib diisi", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Nominal Bayar").performTextInput("30000")
        compose.onNodeWithText("Simpan Pembayaran").performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Pelunasan berhasil diproses!" }
        // 50.000 − 30.000 leaves 20.000 still owed.
        awaitScrolledTo("Kekurangan Rp 20.000")
    }

    @Test
    fun editNotaAddsAndDeletesAProduct() {
        openDueNota()
        scrollTo("Edit Nota")
        compose.onNodeWithText("Edit Nota").performClick()
        await("Total Rp 70.000")
        scrollTo("Pilih Produk")
        compose.onNodeWithText("Pilih Produk").performClick()
        compose.onNodeWithText("Charger Fast 25W Type-C").performClick()
        scrollTo("Tambah ke Nota")
        compose.onNodeWithText("Tambah ke Nota").performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Produk berhasil ditambahkan!" }
        // One charger at 85.000 gives 70.000 + 85.000 = 155.000, and its server stock drops from
        // 15 to 14.
        awaitScrolledTo("Total Rp 155.000")
        assertEquals(14, server.stockOf(2))
        scrollTo("Charger Fast 25W Type-C")
        // Index 1 is the added line's delete button; index 0 belongs to the nota's original line.
        compose.onAllNodesWithText("Hapus Produk")[1].performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Produk berhasil dihapus dari nota!" }
        awaitScrolledTo("Total Rp 70.000")
        // Deleting the line returns the charger to stock, so it is back at 15.
        assertEquals(15, server.stockOf(2))
    }
}
