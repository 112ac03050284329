package com.renvavio.pos

import android.app.Application
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StockInTest : ShopAppTest() {
    /**
     * A getter, so the database is looked up at each use, after ShopAppTest's rule has cleared the
     * singleton for this test; a value taken when the test class is built would be taken before
     * that rule runs.
     */
    private val dao get() = AppDatabase.getInstance(ApplicationProvider.getApplicationContext<Application>()).productDao()

    // The shared machine is slow at times: the screen's loads get a minute.
    private fun wait(text: String, substring: Boolean = false) = compose.waitUntil(60_000) { exists(text, substring) }

    /**
     * single() throws unless the search finds exactly one product, so the names used here must
     * match one row each.
     */
    private fun stockOf(name: String) = runBlocking { dao.searchProducts(name, "-").single().stock }

    /** The screen and its pickers are lazy lists, loaded after they open: a node below the fold is composed once scrolled to. */
    private fun click(text: String) {
        // Done as soon as the text is composed; otherwise the last scrollable node is asked to
        // scroll to it, and a failed attempt is retried until the minute runs out.
        compose.waitUntil(60_000) {
            exists(text) || runCatching { compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(text)) }.isSuccess
        }
        // When the text occurs more than once, the last node in the tree is the one clicked.
        compose.onAllNodes(hasText(text)).onLast().performScrollTo().performClick()
    }

    /**
     * The screen has loaded once the drawer-cash account shows its balance; the same 3.250.000 is
     * the starting figure for the balance checks below.
     */
    private fun openStockIn() {
        openFromDrawer("Stok", "Stock Masuk")
        wait("Kas Laci (Saldo: Rp 3.250.000)", substring = true)
    }

    /** Picks [product] in the catalogue picker; the picker is a lazy list. */
    private fun pickProduct(product: String) {
        // Opens the picker, picks the product, and returns once the add-to-cart form is shown.
        click("+ Tambah Barang")
        wait("Pilih Produk")
        click(product)
        wait("Masukkan ke Keranjang")
    }

    private fun chooseSupplier(name: String) {
        click("Pilih Supplier")
        wait(name)
        compose.onNodeWithText(name).performClick()
    }

    /**
     * Cart: two phones, entered as two IMEIs, plus five chargers. The total of 4.575.000 fits a
     * phone cost of 2.150.000 and a charger cost of 55.000 (4.300.000 + 275.000), as the IMEI
     * test's 8.875.000 confirms. Posting needs a supplier, so one is chosen first.
     */
    private fun postCartOfPhoneAndChargers() {
        chooseSupplier("CV Maju Gadget")
        pickProduct("Samsung Galaxy A15 8/256")
        compose.onNodeWithText("IMEI / SN (satu per baris)").performTextInput("356789100000037\n356789100000045")
        click("Masukkan ke Keranjang")
        pickProduct("Charger Fast 25W Type-C")
        // Replaced rather than typed, so the field's default quantity does not remain in front of
        // the 5.
        compose.onNodeWithText("Qty").performTextReplacement("5")
        click("Masukkan ke Keranjang")
        wait("Total Rp 4.575.000")
        click("Posting ke Stok")
        compose.onNodeWithText("Ya, Posting").performClick()
        wait("Barang Berhasil Diposting ke Stok! ✓")
        compose.onNodeWithText("OK").performClick()
    }

    @Test
    fun postingAnInboundRaisesStockAndListsTheInvoice() {
        // The phone count of 4 is 2 posted on top of 2 in the catalogue; the charger count of 20
        // is 5 on top of 15. The withdraw test expects exactly those starting counts back.
        openStockIn()
        postCartOfPhoneAndChargers()
        // Room's stock comes from the server's catalogue, so it shows the stand-in's stock too.
        awaitOnMain(60_000) { stockOf("Samsung Galaxy A15 8/256") == 4 && stockOf("Charger Fast 25W Type-C") == 20 }
        // The posted IMEI is stored in Room under the phone's product id.
        assertEquals(1, runBlocking { dao.getImeiByNumber("356789100000045") }!!.productId)
        compose.onNodeWithText("Riwayat").performClick()
        wait("CV Maju Gadget")
        // The history row lists the phone line with its 2 pcs and the invoice total.
        assertEquals(true, exists("- Samsung Galaxy A15 8/256 (2 pcs)"))
        assertEquals(true, exists("Rp 4.575.000"))
    }

    @Test
    fun postingWithoutSupplierIsRefusedAndOneTheServerMissesKeepsTheCart() {
        openStockIn()
        // The cable goes in with the form's default quantity and cost.
        pickProduct("Kabel Data USB-C 1m")
        click("Masukkan ke Keranjang")
        click("Posting ke Stok")
        // Without a supplier the posting is refused by a toast, and no confirm dialog opens.
        awaitOnMain(60_000) { ShadowToast.getTextOfLatestToast() == "Pilih supplier terlebih dahulu!" }
        assertFalse(exists("Ya, Posting"))
        chooseSupplier("CV Maju Gadget")
        // With the server unreachable the posting fails with a toast; the cart stays, so the retry
        // posts it without picking the product again.
        server.setReachable(false)
        click("Posting ke Stok")
        compose.onNodeWithText("Ya, Posting").performClick()
        awaitOnMain(60_000) { ShadowToast.getTextOfLatestToast()?.startsWith("Gagal posting stok: ") == true }
        server.setReachable(true)
        click("Posting ke Stok")
        compose.onNodeWithText("Ya, Posting").performClick()
        wait("Barang Berhasil Diposting ke Stok! ✓")
        assertEquals(31, server.stockOf(3))
    }

    /** The paying account's balance, as the account picker lists it after a reload. */
    private fun awaitBalance(label: String, shown: () -> Boolean = { exists(label) }) {
        // Reloads the screen before reading, so the balance shown reflects what the server now
        // holds.
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.waitForIdle()
        // The tab opens at its top, where the form's last field is below the fold.
        compose.onAllNodes(hasText("Kas Laci (Saldo", substring = true)).onFirst().performScrollTo().performClick()
        wait("Sumber Dana Pembayaran")
        // By default this waits for the label itself. Callers pass another condition when the
        // label alone cannot prove the reload landed, such as a Kas balance that reads the same
        // before and after.
        compose.waitUntil(60_000) { shown() }
        assertTrue(exists(label))
        compose.onNodeWithText("Tutup").performClick()
    }

    @Test
    fun validatingAPendingPoPostsItToStock() {
        openStockIn()
        wait("Perlu Validasi (1)")
        compose.onNodeWithText("Perlu Validasi (1)").performClick()
        click("Validasi & Posting")
        wait("Validasi PO20240501-090000")
        // The cost field is labelled by the line; 10 pcs at 9000 gives the Rp 90.000 checked in
        // the history.
        compose.onNodeWithText("Modal Tempered Glass Galaxy A15 (10 pcs)").performTextInput("9000")
        // The same text is on the row and on the dialog's confirm button; the last node is the
        // dialog's.
        compose.onAllNodes(hasText("Validasi & Posting")).onLast().performClick()
        wait("Posting Selesai! ✓")
        compose.onNodeWithText("OK").performClick()
        awaitOnMain(60_000) { stockOf("Tempered Glass Galaxy A15") == 10 }
        // Once validated, the PO leaves the pending tab, so its count drops to 0.
        wait("Perlu Validasi (0)")
        compose.onNodeWithText("Riwayat").performClick()
        wait("PO20240501-090000")
        assertTrue(exists("Rp 90.000"))
    }

    @Test
    fun aLateItemJoinsAPostedInvoice() {
        openStockIn()
        postCartOfPhoneAndChargers()
        compose.onNodeWithText("Riwayat").performClick()
        click("Detail / Edit")
        wait("+ Barang Susulan")
        compose.onNodeWithText("+ Barang Susulan").performScrollTo().performClick()
        wait("Barang Susulan", substring = true)
        // Two earphones at 95.000 add 190.000 to the invoice: 4.575.000 + 190.000 = 4.765.000. The
        // earphone stock of 10 counts the 2 on top of 8 in the catalogue.
        click("Earphone Bluetooth TWS")
        compose.onNodeWithText("Qty").performTextReplacement("2")
        compose.onNodeWithText("Harga Modal (Rp)").performTextReplacement("95000")
        compose.onNodeWithText("Tambahkan ke Invoice").performClick()
        awaitOnMain(60_000) { ShadowToast.getTextOfLatestToast() == "Barang susulan berhasil ditambahkan ke invoice!" }
        awaitOnMain(60_000) { stockOf("Earphone Bluetooth TWS") == 10 }
        wait("- Earphone Bluetooth TWS (2 pcs)")
        assertTrue(exists("Rp 4.765.000"))
    }

    @Test
    fun withdrawingAnInvoiceTakesTheStockBackAndRefundsTheAccount() {
        openStockIn()
        postCartOfPhoneAndChargers()
        // Posting 4.575.000 from the drawer cash takes 3.250.000 down to 3.250.000 − 4.575.000 =
        // −1.325.000.
        awaitBalance("Kas Laci (Saldo: Rp -1.325.000)")
        compose.onNodeWithText("Riwayat").performClick()
        click("Tarik Invoice")
        compose.onNodeWithText("Ya, Tarik").performClick()
        // The toast ends with the withdrawal's success text; its start varies, so only the ending
        // is matched.
        awaitOnMain(60_000) { ShadowToast.getTextOfLatestToast().orEmpty().endsWith("berhasil ditarik & Kas di-refund.") }
        // The stock returns to its counts from before the posting: phones 2, chargers 15.
        awaitOnMain(60_000) { stockOf("Samsung Galaxy A15 8/256") == 2 && stockOf("Charger Fast 25W Type-C") == 15 }
        wait("Belum ada invoice barang masuk.")
        compose.onNodeWithText("Input Barang").performClick()
        compose.waitForIdle()
        // Here the refund is proven by the −1.325.000 balance no longer being shown, and the
        // restored 3.250.000 is then asserted.
        awaitBalance("Kas Laci (Saldo: Rp 3.250.000)") { !exists("Kas Laci (Saldo: Rp -1.325.000)") }
    }

    @Test
    fun aDraftPoForANewSupplierWaitsOnItsWay() {
        // Opens the PO form directly, not Stock Masuk.
        openFromDrawer("Stok", "Order (PO)")
        wait("Pilih Supplier")
        compose.onNodeWithText("Pilih Supplier").performClick()
        compose.onNodeWithText("+ Supplier Baru").performClick()
        compose.onNodeWithText("Nama Supplier").performTextInput("Toko Baru Jaya")
        compose.onNodeWithText("Kontak").performTextInput("Dedi")
        // The first save fails while the server is unreachable; the second succeeds with the form
        // still filled in.
        server.setReachable(false)
        compose.onNodeWithText("Simpan Supplier").performClick()
        awaitOnMain(60_000) { ShadowToast.getTextOfLatestToast()?.startsWith("Gagal menyimpan supplier: ") == true }
        server.setReachable(true)
        compose.onNodeWithText("Simpan Supplier").performClick()
        // The dialog's field holds the name too: the save's own answer is awaited.
        awaitOnMain(60_000) { ShadowToast.getTextOfLatestToast() == "Supplier 'Toko Baru Jaya' berhasil disimpan ke database!" }
        click("+ Tambah Barang")
        wait("Pilih Produk")
        click("Kabel Data USB-C 1m")
        // Raises the cable's quantity from 1 to 2; 2 units at 18.000 each give Rp 36.000.
        click("+")
        wait("2 Unit · Rp 36.000")
        click("Simpan Draft PO")
        wait("Draft PO Disimpan ✓")
        compose.onNodeWithText("OK").performClick()

        // Goes back through the drawer to Stock Masuk, where the saved draft is listed among the
        // POs on their way.
        compose.onNodeWithContentDescription("Menu Navigasi").performClick()
        click("Stok")
        click("Stock Masuk")
        wait("PO Perjalanan (2)")
        compose.onNodeWithText("PO Perjalanan (2)").performClick()
        // The tab's list is lazy: the new PO's row is composed once scrolled to.
        awaitScrolledTo("Toko Baru Jaya")
        assertTrue(exists("- Kabel Data USB-C 1m (2 pcs)"))
    }

    @Test
    fun aNewProductIsMadeOnTheSpotAndPicked() {
        openStockIn()
        click("+ Tambah Barang")
        wait("Pilih Produk")
        compose.onNodeWithText("+ Produk Baru").performClick()
        wait("Produk Baru")
        compose.onNodeWithText("Nama Produk").performTextInput("Case Galaxy A15")
        compose.onNodeWithText("SKU / Barcode").performTextInput("8991234500012")
        compose.onNodeWithText("Harga Jual (Rp)").performTextInput("45000")
        compose.onNodeWithText("Harga Modal (Rp)").performTextInput("20000")
        compose.onNodeWithText("Kategori").performTextInput("casing")
        // The first code is one the catalogue already has, so this save is refused.
        compose.onNodeWithText("Simpan Produk").performClick()
        // A code the catalogue already has is refused, and the form stays for another.
        awaitOnMain(60_000) { ShadowToast.getTextOfLatestToast() == "Kode produk 8991234500012 sudah dipakai" }
        compose.onNodeWithText("SKU / Barcode").performTextReplacement("CASE-A15")
        compose.onNodeWithText("Simpan Produk").performClick()
        // Once saved, the new product is already picked: the add-to-cart form shows its name and
        // its cost of 20.000.
        wait("Masukkan ke Keranjang")
        assertTrue(exists("Case Galaxy A15"))
        assertTrue(exists("20.000"))
        // The server made it, its category in capitals; Room has it from the server's catalogue.
        awaitOnMain(60_000) { runBlocking { dao.searchProducts("Case Galaxy A15", "-") }.singleOrNull()?.categoryName == "CASING" }
    }

    @Test
    fun anInvoicesMainInfoIsChangedAndReadBackFromTheList() {
        openStockIn()
        postCartOfPhoneAndChargers()
        compose.onNodeWithText("Riwayat").performClick()
        click("Detail / Edit")
        wait("Simpan Info Utama")
        // A supplier typed into the selector is saved and picked; the method moves the cost to BCA.
        compose.onNodeWithText("Supplier").performClick()
        compose.onNodeWithText("Supplier baru").performTextInput("Toko Baru Jaya")
        compose.onNodeWithText("Tambah").performClick()
        awaitOnMain(60_000) { ShadowToast.getTextOfLatestToast() == "Supplier 'Toko Baru Jaya' berhasil ditambahkan ke database!" }
        // The sales account field is replaced with another name, which the history row then shows
        // after 👤.
        compose.onNodeWithText("Akun Order / Sales").performTextReplacement("Rina")
        compose.onNodeWithText("Metode Bayar").performScrollTo().performClick()
        wait("BCA (Saldo", substring = true)
        // The option text also appears elsewhere on screen; the last node is the dropdown's
        // option.
        compose.onAllNodes(hasText("BCA (Saldo", substring = true)).onLast().performClick()
        compose.onNodeWithText("Simpan Info Utama").performScrollTo().performClick()
        awaitOnMain(60_000) { ShadowToast.getTextOfLatestToast() == "Informasi utama berhasil disimpan!" }
        compose.onNodeWithText("Tutup").performClick()
        wait("👤 Rina")
        assertTrue(exists("Toko Baru Jaya"))
        assertTrue(exists("💳 BCA"))
        compose.onNodeWithText("Input Barang").performClick()
        compose.waitForIdle()
        // Moving the cost to BCA restores the drawer cash to 3.250.000, and BCA shows 7.925.000
        // with the 4.575.000 taken from it. Waiting on BCA proves the reload happened, since the
        // Kas figure alone matches the start.
        awaitBalance("Kas Laci (Saldo: Rp 3.250.000)") { exists("BCA (Saldo: Rp 7.925.000)") }
    }

    @Test
    fun imeisAddedToAnInvoiceLineJoinTheStock() {
        openStockIn()
        postCartOfPhoneAndChargers()
        compose.onNodeWithText("Riwayat").performClick()
        click("Detail / Edit")
        wait("Simpan Info Utama")
        // Each invoice line has its own add-IMEI button, whose description names the product.
        compose.onNodeWithContentDescription("Tambah IMEI Samsung Galaxy A15 8/256").performScrollTo().performClick()
        compose.onNodeWithText("IMEI / SN (satu per baris)").performTextInput("356789100000052\n356789100000060")
        compose.onNodeWithText("Simpan IMEI").performClick()
        awaitOnMain(60_000) { ShadowToast.getTextOfLatestToast() == "2 IMEI berhasil disimpan ke database!" }
        // Two more IMEIs take the phone stock from 4 to 6 and the line from 2 pcs to 4. At
        // 2.150.000 each, the invoice grows to 4.575.000 + 4.300.000 = 8.875.000.
        awaitOnMain(60_000) { stockOf("Samsung Galaxy A15 8/256") == 6 }
        assertEquals(1, runBlocking { dao.getImeiByNumber("356789100000060") }!!.productId)
        // The open detail shows the line's new IMEIs.
        wait("Samsung Galaxy A15 8/256 (4 pcs)")
        compose.onNodeWithText("Tutup").performClick()
        wait("- Samsung Galaxy A15 8/256 (4 pcs)")
        assertTrue(exists("Rp 8.875.000"))
    }

    @Test
    fun theWarehousesEditOfAQueuedPoReachesValidation() {
        // Signs in with the warehouse account instead of the owner's.
        openFromDrawer("Stok", "Stock Masuk", "gudang", "gudang123")
        wait("Perlu Validasi (1)")
        compose.onNodeWithText("Perlu Validasi (1)").performClick()
        click("Edit di Form")
        pickProduct("Kabel Data USB-C 1m")
        compose.onNodeWithText("Qty").performTextReplacement("3")
        click("Masukkan ke Keranjang")
        // The edit saves the PO's changes without validating it: it keeps its place, so the
        // pending count stays 1.
        click("Simpan Perubahan")
        wait("Perubahan Disimpan ✓")
        compose.onNodeWithText("OK").performClick()
        wait("- Kabel Data USB-C 1m (3 pcs)")
        // The PO's existing line stays next to the added cable line.
        assertTrue(exists("- Tempered Glass Galaxy A15 (10 pcs)"))
        assertTrue(exists("Perlu Validasi (1)"))
    }

    @Test
    fun theFormsModalsAddASupplierAndEditACartLine() {
        openStockIn()
        click("Pilih Supplier")
        compose.onNodeWithText("+ Supplier Baru").performClick()
        compose.onNodeWithText("Nama Supplier").performTextInput("Toko Baru Jaya")
        // The new supplier is saved and appears on the form as its choice.
        compose.onNodeWithText("Simpan").performClick()
        awaitOnMain(60_000) { ShadowToast.getTextOfLatestToast() == "Supplier 'Toko Baru Jaya' berhasil ditambahkan ke database!" }
        assertTrue(exists("Toko Baru Jaya"))
        pickProduct("Charger Fast 25W Type-C")
        compose.onNodeWithText("Harga Modal (Rp)").performTextReplacement("50000")
        click("Masukkan ke Keranjang")
        // One charger at the 50.000 typed in gives the total, so the line went in with a quantity
        // of 1.
        wait("Total Rp 50.000")
        compose.onNodeWithContentDescription("Ubah Qty Charger Fast 25W Type-C").performClick()
        // A quantity of 0 is refused with a toast, and the dialog stays open for another value.
        compose.onNodeWithText("Qty").performTextReplacement("0")
        compose.onNodeWithText("Simpan").performClick()
        awaitOnMain(60_000) { ShadowToast.getTextOfLatestToast() == "Qty minimal 1!" }
        compose.onNodeWithText("Qty").performTextReplacement("5")
        compose.onNodeWithText("Simpan").performClick()
        compose.onNodeWithContentDescription("Ubah Harga Charger Fast 25W Type-C").performClick()
        compose.onNodeWithText("Harga Modal (Rp)").performTextReplacement("60000")
        compose.onNodeWithText("Simpan").performClick()
        // 5 pcs × 60.000 = 300.000: both edits reached the cart line.
        wait("Total Rp 300.000")
        assertTrue(exists("5 pcs × Rp 60.000"))
    }

    @Test
    fun aReceivedPoOfImeiGoodsAsksForTheirImeis() {
        openStockIn()
        wait("PO Perjalanan (1)")
        compose.onNodeWithText("PO Perjalanan (1)").performClick()
        // Receiving the PO puts its lines into the form's cart; posting then asks for the IMEIs of
        // its IMEI goods before it confirms.
        click("Terima Barang")
        click("Posting ke Stok")
        wait("IMEI Samsung Galaxy A15 8/256 (2 pcs)")
        compose.onNodeWithText("IMEI / SN (satu per baris)").performTextInput("356789100000052")
        // The second IMEI goes in through the scan dialog's manual code field, so both ways of
        // entering IMEIs are exercised.
        compose.onNodeWithText("Scan IMEI").performClick()
        compose.onNodeWithText("Kode hasil scan").performTextInput("356789100000060")
        compose.onNodeWithText("Gunakan").performClick()
        compose.onNodeWithText("Simpan IMEI").performClick()
        compose.onNodeWithText("Ya, Posting").performClick()
        wait("Barang Berhasil Diposting ke Stok! ✓")
        awaitOnMain(60_000) { stockOf("Samsung Galaxy A15 8/256") == 4 }
        assertEquals(1, runBlocking { dao.getImeiByNumber("356789100000060") }!!.productId)
        // The server now holds four IMEIs for product 1: the two posted here plus two it already
        // had.
        assertEquals(4, server.imeisOf(1).size)
    }
}
