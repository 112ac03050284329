/*
 * Checks the report screens against the seeded sales of today and yesterday, with the expected
 * amounts worked out in the comments. Each test opens a report from the drawer, picks a period
 * preset through choosePeriod, and waits for one computed figure before checking others or opening
 * a nota. Row order is compared through top. One test holds back a server reply to check that a
 * late answer for an earlier period does not replace the period now shown.
 */
package com.renvavio.pos

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.time.LocalDate
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Today's seed sales: INV-0001 (charger, 2 cables, 5.000 off) and INV-0002 (an A15 with its IMEI): 2.649.000. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest : ShopAppTest() {
    /** The period card's range is the one that clicks; the screen left behind may still show its own. */
    private fun choosePeriod(preset: String) {
        // The range text holds a spaced en dash, and requiring a click action selects the card
        // rather than plain text showing a range.
        val card = hasText(" – ", substring = true) and hasClickAction()
        // Waits until exactly one such card exists, so the click cannot land on the previous
        // screen's card while that screen is still leaving.
        compose.waitUntil(15_000) { compose.onAllNodes(card).fetchSemanticsNodes().size == 1 }
        compose.onNode(card).performClick()
        compose.onNodeWithText(preset).performClick()
    }

    /**
     * Top edge in root coordinates, where a smaller value means higher on the screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun financeForTodayShowsTheSalesTotalAndItsNotas() {
        openFromDrawer("Keuangan", "Keuangan")
        await("Periode Keuangan")
        choosePeriod("Hari Ini")
        // Today's total of 2.649.000 must appear in two places on the finance screen.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Rp 2.649.000").fetchSemanticsNodes().size == 2 }
        scrollTo("LIHAT RINCIAN TRANSAKSI HARI INI →")
        compose.onNodeWithText("LIHAT RINCIAN TRANSAKSI HARI INI →").performClick()
        await("INV-0001")
        compose.onNodeWithText("INV-0002").performClick()
        await("Detail Nota")
    }

    @Test
    fun aDaysNotasAnsweredLateAreNotShownUnderTheNextDayOpened() {
        openFromDrawer("Keuangan", "Keuangan")
        await("Periode Keuangan")
        choosePeriod("Hari Ini")
        val details = "LIHAT RINCIAN TRANSAKSI HARI INI →"
        scrollTo(details)
        // Today's notas come back only after yesterday's have been opened.
        val todaysAnswer = server.holdNext("laporan_keuangan.php")
        compose.onNodeWithText(details).performClick()
        val today = "Transaksi ${LocalDate.now()}"
        await(today)
        // Swiping down closes the sheet listing today's transactions.
        compose.onNodeWithText(today).performTouchInput { swipeDown() }
        compose.waitUntil(15_000) { !exists(today) }
        scrollTo("Periode Keuangan")
        choosePeriod("Kemarin")
        // Seeing yesterday's date confirms that the period changed before the details are opened.
        awaitScrolledTo(LocalDate.now().minusDays(1).toString())
        scrollTo(details)
        compose.onNodeWithText(details).performClick()
        await("INV-0003")
        todaysAnswer.countDown()
        // Gives the released reply up to 5 s to wrongly bring back today's nota; the expected
        // timeout is swallowed.
        runCatching { compose.waitUntil(5_000) { exists("INV-0001") } }
        assertFalse(exists("INV-0001"))
        assertTrue(exists("INV-0003"))
    }

    @Test
    fun profitAndLossIsSalesLessCost() {
        openFromDrawer("Laporan", "Laba Rugi")
        await("Periode Laba Rugi")
        choosePeriod("Hari Ini")
        // 2.649.000 sold less 55.000 + 2 x 18.000 + 2.150.000 cost.
        await("Rp 2.241.000")
        // Gross profit: 2.649.000 − 2.241.000 = 408.000.
        assertTrue(exists("Rp 2.649.000"))
        assertTrue(exists("Rp 408.000"))
    }

    @Test
    fun bestSellersRankTheProductSoldMostFirstAndOpenItsSales() {
        openFromDrawer("Laporan", "Barang Laris")
        await("Periode Penjualan")
        choosePeriod("Hari Ini")
        // Today: 2 cables, 1 charger and 1 phone.
        await("4 pcs")
        scrollTo("Charger Fast 25W Type-C")
        // Two cables outsell one charger, so the cable row sits higher.
        assertTrue(top("Kabel Data USB-C 1m") < top("Charger Fast 25W Type-C"))
        compose.onNodeWithText("Kabel Data USB-C 1m").performClick()
        scrollTo("INV-0001")
        compose.onNodeWithText("INV-0001").performClick()
        await("Detail Nota")
    }

    @Test
    fun trackingASoldImeiFindsItsSale() {
        openFromDrawer("Stok", "Lacak IMEI")
        compose.onNodeWithText("Nomor IMEI / SN").performTextInput("356789100000003")
        compose.onNodeWithText("Lacak").performClick()
        // Matched as a substring because the sold status shares its text with other details.
        await("Terjual", substring = true)
        assertTrue(exists("INV-0002", substring = true))
        assertTrue(exists("Andi Pratama", substring = true))
    }

    @Test
    fun aPeriodWithoutSalesShowsTheEmptyState() {
        // Yesterday's only sale, INV-0003, is cancelled first.
        openFromDrawer("Penjualan", "Penjualan")
        await("Periode Penjualan")
        choosePeriod("Kemarin")
        await("INV-0003")
        scrollTo("Batalkan Transaksi")
        compose.onNodeWithText("Batalkan Transaksi").performClick()
        compose.onNodeWithText("Ya, Batalkan").performClick()
        // The cancelled nota drops out of the list, which leaves yesterday without sales.
        compose.waitUntil(15_000) { !exists("INV-0003") }
        compose.onNodeWithContentDescription("Menu Navigasi").performClick()
        await("Keuangan")
        compose.onNodeWithText("Keuangan").performScrollTo().performClick()
        // The drawer group and its entry share the same text; once the group expands there are two
        // nodes, and the last one is the entry.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Keuangan").fetchSemanticsNodes().size > 1 }
        compose.onAllNodesWithText("Keuangan").onLast().performScrollTo().performClick()
        await("Periode Keuangan")
        choosePeriod("Kemarin")
        await("Tidak ada transaksi pada periode ini.")
    }

    @Test
    fun bestCategoriesRankByOmzetAndOpenToTheirProducts() {
        openFromDrawer("Laporan", "Kategori Laris")
        await("Periode Penjualan")
        choosePeriod("Hari Ini")
        // Handphone: the A15, 2.499.000 at cost 2.150.000. Aksesoris: a charger (85.000 at 55.000)
        // and 2 cables (35.000 at 18.000), 155.000. Profit 349.000 + 64.000.
        await("Rp 2.654.000")
        // Profit 349.000 + 64.000 = 413.000, which is 2.654.000 less the 2.241.000 cost. The omzet
        // here is 5.000 above the finance total, so the nota discount is not taken off per
        // category.
        assertTrue(exists("Rp 413.000"))
        scrollTo("Aksesoris")
        // Handphone's larger omzet ranks it above Aksesoris.
        assertTrue(top("Handphone") < top("Aksesoris"))
        compose.onNodeWithText("Aksesoris").performClick()
        // Aksesoris lists two products sold today, the charger and the cables, which add up to
        // 155.000.
        scrollTo("RINCIAN PRODUK (2 Item):")
        assertTrue(exists("Rp 155.000"))
        assertTrue(exists("Kabel Data USB-C 1m"))
    }

    @Test
    fun stockValuationIsEachProductsStockAtCost() {
        openFromDrawer("Laporan", "Valuasi Aset")
        // 2 x 2.150.000 + 15 x 55.000 + 30 x 18.000 + 0 x 10.000 + 8 x 95.000 + 25 x 50.000.
        await("Rp 7.675.000")
        // 80 pcs is 2 + 15 + 30 + 0 + 8 + 25, and 4.300.000 is the phone row's 2 × 2.150.000.
        assertTrue(exists("80 pcs"))
        assertTrue(exists("Rp 4.300.000"))
    }

    @Test
    fun stockByImeiListsWhatIsInStockAndFindsAnImei() {
        openFromDrawer("Laporan", "Stok By IMEI")
        // Every product but the tempered glass (none left): 2 + 15 + 30 + 8 + 25 units.
        await("5 SKU • 80 unit")
        // Typing part of an IMEI narrows the list to products with a matching unit.
        compose.onNode(hasSetTextAction()).performTextInput("100000029")
        compose.waitUntil(15_000) { !exists("Charger Fast 25W Type-C") }
        assertTrue(exists("Samsung Galaxy A15 8/256"))
        assertTrue(exists("2 unit"))
    }

    @Test
    fun salesByPeriodTotalsThePeriodsNotasAndOpensOne() {
        openFromDrawer("Penjualan", "Harian / Periode")
        await("Periode Transaksi")
        choosePeriod("Kemarin")
        // Yesterday: INV-0003, 2 earphones at 150.000 that cost 95.000 each.
        await("Rp 190.000")
        // Sales of 300.000 less 190.000 cost leave 110.000 profit.
        assertTrue(exists("Rp 300.000"))
        assertTrue(exists("Rp 110.000"))
        scrollTo("INV-0003")
        compose.onNodeWithText("INV-0003").performClick()
        await("Detail Nota")
    }

    @Test
    fun exportPreviewsThePeriodsRowsByKind() {
        openFromDrawer("Laporan", "Export Data")
        await("Periode Export")
        choosePeriod("7 Hari Terakhir")
        // Sale lines of the last 7 days: INV-0001's two, INV-0002, INV-0003, INV-0004 and INV-0007;
        // 155.000 + 2.499.000 + 300.000 + 165.000 + 170.000. INV-0006 is 7 days old.
        await("6 baris")
        // 155.000 + 2.499.000 + 300.000 + 165.000 + 170.000 = 3.289.000.
        assertTrue(exists("Rp 3.289.000"))
        scrollTo("INV-0007")
        // INV-0006 is outside the seven-day window, so it stays absent even after scrolling to
        // INV-0007.
        assertFalse(exists("INV-0006"))
        // Goods received 5 days ago: 20 chargers at 55.000 and 30 cables at 18.000; the A15s came 10 days ago.
        scrollTo("Barang Masuk")
        // Switching the kind of data reloads the preview with goods-received rows.
        compose.onNodeWithText("Barang Masuk").performClick()
        await("2 baris")
        // 20 × 55.000 + 30 × 18.000 = 1.100.000 + 540.000 = 1.640.000, and the phones received 10
        // days ago are outside the window.
        assertTrue(exists("Rp 1.640.000"))
        assertTrue(exists("Sentosa Aksesoris"))
    }
}
