/*
 * Walks the seeded online order through the Transaksi Online tabs. Adding a resi moves it from
 * Diproses to Dikirim, and marking it finished moves it to Selesai. An edited courier and resi
 * show in the tracking modal, and a blank resi is refused. enterResi clears the resi field before
 * typing, so it also serves for updates and for the empty case.
 */
package com.renvavio.pos

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Transaksi Online on the seed's Shopee order INV-0007 (in process, no resi yet). */
@RunWith(RobolectricTestRunner::class)
class OnlineOrdersTest : ShopAppTest() {
    private fun openOnlineOrders() {
        openFromDrawer("Penjualan", "Online")
        await("Diproses (1)")
    }

    private fun enterResi(resi: String) {
        compose.onNodeWithText("Nomor Resi").performTextClearance()
        compose.onNodeWithText("Nomor Resi").performTextInput(resi)
        compose.onNodeWithText("Simpan").performClick()
    }

    @Test
    fun anOrderGetsAResiAndIsMarkedFinished() {
        openOnlineOrders()
        compose.onNodeWithText("Input Resi").performClick()
        // A blank courier is prefilled.
        await("J&T Express")
        enterResi("JP1234567890")
        await("J&T Express: JP1234567890")
        // The resi moves the order across tabs: Diproses goes from 1 to 0 and Dikirim from 0 to 1.
        assertTrue(exists("Dikirim (1)") && exists("Diproses (0)"))

        compose.onNodeWithText("Tandai Selesai").performClick()
        await("Selesai (1)")
        compose.onNodeWithText("Selesai (1)").performClick()
        await("INV-0007")
        compose.onNodeWithText("Dikirim (0)").performClick()
        // With the order finished, the Dikirim tab is empty.
        await("Tidak ada pesanan online di tab ini")
    }

    @Test
    fun anUpdatedResiIsWhatTheTrackingModalShows() {
        openOnlineOrders()
        compose.onNodeWithText("Input Resi").performClick()
        enterResi("JP0000000001")
        await("J&T Express: JP0000000001")
        compose.onNodeWithText("Update Resi").performClick()
        await("JP0000000001")
        // Once cleared, the courier field no longer holds the prefilled courier text, so the next
        // input finds it by its label.
        compose.onNodeWithText("J&T Express").performTextClearance()
        compose.onNodeWithText("Kurir / Ekspedisi").performTextInput("SiCepat")
        enterResi("SCP777")
        await("SiCepat: SCP777")

        compose.onNodeWithText("Lacak").performClick()
        await("Lacak Resi")
        assertTrue(exists("SCP777") && exists("SiCepat"))
        compose.onNodeWithText("Tutup").performClick()
        compose.waitUntil(15_000) { !exists("SCP777") }
    }

    @Test
    fun aBlankResiIsRefusedAndTheOrderStaysInProcess() {
        openOnlineOrders()
        compose.onNodeWithText("Input Resi").performClick()
        enterResi("")
        // A blank resi is refused with a toast and the dialog stays open, so Batal is needed to
        // leave it.
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Nomor resi wajib diisi" }
        compose.onNodeWithText("Batal").performClick()
        assertEquals(true, exists("Diproses (1)"))
        assertTrue(exists("Belum input resi"))
    }
}
