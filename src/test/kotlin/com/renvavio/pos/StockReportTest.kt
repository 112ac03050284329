/*
 * Robolectric Compose test that opens "Atur Stok" from the drawer's "Stok" menu, waits up to 60
 * seconds for INV-0001 and its buyer line, then scrolls to INV-0002, opens it, waits for its IMEI
 * bullet and opens "Detail Nota".
 */
package com.renvavio.pos

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StockReportTest : ShopAppTest() {
    @Test
    fun soldItemsAreListedAndTheirInvoiceOpens() {
        openFromDrawer("Stok", "Atur Stok")
        compose.waitUntil(60_000) { exists("🧾 INV-0001") }
        assertTrue(exists("Pembeli: Pelanggan Umum · Tunai"))
        // The list is lazy: the phone sold in INV-0002 is below the fold.
        scrollTo("🧾 INV-0002")
        compose.onNodeWithText("🧾 INV-0002").performClick()
        await("• 356789100000003")
        compose.onNodeWithText("Lihat Nota").performClick()
        await("Detail Nota")
    }
}
