/*
 * Robolectric Compose tests of the "Lacak Resi" screen under the drawer's "Penjualan" menu. The
 * first test opens a PO's courier history, closes it and asks for a fresh update. It advances
 * Robolectric's main looper by hand so that the delayed update arrives. The second test types a PO
 * number into the search field and checks that the JNE card goes away while a finished one stays.
 */
package com.renvavio.pos

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrackingResiTest : ShopAppTest() {
    /**
     * Waits up to 60 seconds for the text to appear. compose.waitUntil throws if the time runs
     * out.
     */
    private fun wait(text: String) = compose.waitUntil(60_000) { exists(text) }

    @Test
    fun aPoOnItsWayShowsItsTimelineAndTakesAnUpdate() {
        openFromDrawer("Penjualan", "Lacak Resi")
        wait("JNE0012345678")
        assertTrue(exists("Dalam Perjalanan"))
        // The PO the warehouse received is listed as finished.
        assertTrue(exists("Selesai Diinput"))
        compose.onAllNodes(hasText("Lihat Riwayat Ekspedisi")).onFirst().performClick()
        wait("Paket diterima di gudang transit Jakarta")
        compose.onNodeWithText("Tutup").performClick()
        compose.onNodeWithText("Lacak Update Terkini").performClick()
        // The update is simulated after 400 ms of the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        wait("Update: Paket sedang menuju alamat penerima")
        // The newest entry comes first, the courier's earlier ones stay.
        assertTrue(exists("Paket diserahkan ke kurir JNE"))
    }

    @Test
    fun theSearchKeepsThePosItMatches() {
        openFromDrawer("Penjualan", "Lacak Resi")
        wait("JNE0012345678")
        compose.onNodeWithText("Cari No. Resi, PO, atau Kurir...").performTextInput("PO20240501")
        // The JNE resi disappearing shows that the filter has run. The card that remains is
        // finished, so it offers no update button.
        compose.waitUntil(30_000) { !exists("JNE0012345678") }
        assertTrue(exists("Selesai Diinput"))
        assertFalse(exists("Lacak Update Terkini"))
    }
}
