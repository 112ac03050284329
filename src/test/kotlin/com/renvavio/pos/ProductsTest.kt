/*
 * Drives the product master screens end to end under Robolectric, checking each change in the
 * Compose UI and in the test server or Room database where it should land. Most tests start from
 * openProducts, which waits for a seeded product so the list has loaded, and then narrow the list
 * with filter before acting on a card. Form fields are reached by their position among editable
 * nodes, so the indexes follow each form's layout. Toasts, the content resolver, started
 * activities and printer output are read through Robolectric shadows and the helpers ShopAppTest
 * provides.
 */
package com.renvavio.pos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.test.platform.app.InstrumentationRegistry
import com.renvavio.pos.data.local.AppDatabase
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ProductsTest : ShopAppTest() {
    /**
     * Waiting for a seeded product name ensures the list has loaded before a test clicks a chip or
     * a card.
     */
    private fun openProducts() {
        openFromDrawer("Master Data", "Produk Jasa")
        await("Samsung Galaxy A15 8/256")
    }

    /** Shows only the products of [category] (its chip reads "name (count)"). */
    private fun filter(chip: String) {
        // The selector is matched by its label prefix because the text after it names the current
        // choice; clicking it opens the chip list.
        compose.onNodeWithText("Kategori: ", substring = true).performClick()
        // Chip text includes the product count, so a chip such as "Handphone (2)" is found only if
        // the category holds exactly that many.
        await(chip)
        compose.onNodeWithText(chip).performClick()
        // Lets the list recompose to the chosen category before the caller looks for a card.
        compose.waitForIdle()
    }

    /**
     * Takes the index-th node that accepts text, in composition order; adding or moving a field in
     * a form shifts every later index the tests rely on.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    private fun openAddProduct() {
        openProducts()
        compose.onNodeWithContentDescription("Tambah Produk").performClick()
        await("Formulir Input Produk Baru")
    }

    @Test
    fun addedProductIsOnTheServerAndInTheList() {
        openAddProduct()
        // In the add form, field 0 is the code, 1 the name, 2 the category and 3 the price, as the
        // server check below confirms.
        field(0).performTextInput("hp-x1")
        field(1).performTextInput("Xiaomi Redmi 13")
        // The category field starts with a value, so it is cleared before the new text goes in.
        field(2).performTextClearance()
        field(2).performTextInput("Handphone")
        field(3).performTextInput("1750000")
        compose.onNodeWithText("Simpan Produk").performScrollTo().performClick()
        await("Simpan Produk Baru?")
        compose.onNodeWithText("Ya, Simpan").performClick()
        await("Produk Berhasil Ditambahkan!")
        // The code typed as "hp-x1" is looked up as "HP-X1", so codes are stored upper case, while
        // this category keeps the case it was typed in.
        assertEquals(Triple("Xiaomi Redmi 13", 1750000.0, "Handphone"), server.product("HP-X1"))
        compose.onNodeWithText("OK, Kembali ke Produk").performClick()
        // The seed catalogue has one phone, so after the save the chip must count two.
        filter("Handphone (2)")
        await("Xiaomi Redmi 13")
    }

    @Test
    fun addWithoutANameOrWithATakenCodeIsRefused() {
        openAddProduct()
        // Only the price is filled, so the missing name is reported before any confirmation dialog
        // opens.
        field(3).performTextInput("50000")
        compose.onNodeWithText("Simpan Produk").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals("Nama produk wajib diisi!", ShadowToast.getTextOfLatestToast())
        assertFalse(exists("Simpan Produk Baru?"))
        // This code already belongs to a seeded product, so the server refuses the insert after
        // confirmation and reports the code in its toast.
        field(0).performTextInput("8991234500012")
        field(1).performTextInput("Charger Lain")
        compose.onNodeWithText("Simpan Produk").performScrollTo().performClick()
        compose.onNodeWithText("Ya, Simpan").performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Kode produk 8991234500012 sudah dipakai" }
        // The catalogue still holds its six seeded products, so neither attempt wrote anything.
        assertEquals(6, server.productCount)
    }

    @Test
    fun aDraftOfAProductIsSavedToTheCatalogueUnderTheNextId() {
        openProducts()
        filter("Voucher & Pulsa (1)")
        // The voucher category holds a single product, so there is only one Draft button.
        compose.onNodeWithText("Draft").performClick()
        await("DRAFT • Voucher Data 10GB")
        compose.onNodeWithText("Simpan ke Katalog").performClick()
        // The SKU field is matched by its label, not by index; "vc-20" is read back below as
        // "VC-20".
        compose.onNode(hasSetTextAction() and hasText("Kode / SKU")).performTextInput("vc-20")
        compose.onNodeWithText("Simpan").performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Produk 'Voucher Data 10GB' berhasil disimpan dari draft!" }
        // Reads the first emission of the Room flow, which is the local catalogue rather than the
        // server's.
        val copy = runBlocking { AppDatabase.getInstance(compose.activity).productDao().getAllProducts().first() }.single { it.barcode == "VC-20" }
        // The catalogue holds ids 1 to 6.
        assertEquals(listOf(7, 55000.0, 44000.0), listOf(copy.id, copy.sellingPrice, copy.purchaseCost))
        // Saving consumes the draft, so its header disappears from the screen.
        assertFalse(exists("DRAFT • Voucher Data 10GB"))
    }

    @Test
    fun editChangesPriceAndCategoryOnTheServer() {
        openProducts()
        filter("Voucher & Pulsa (1)")
        compose.onNodeWithText("Edit").performClick()
        await("Edit Produk")
        // In the edit form, the price is field 2 and the category field 3, which is not the add
        // form's order.
        field(2).performTextClearance()
        field(2).performTextInput("60000")
        field(3).performTextClearance()
        field(3).performTextInput("Pulsa")
        compose.onNodeWithText("Simpan").performClick()
        await("Data Produk Berhasil Diperbarui! ✓")
        // "Pulsa" comes back as "PULSA": editing upper-cases the category and leaves the name
        // untouched.
        assertEquals(Triple("Voucher Data 10GB", 60000.0, "PULSA"), server.product("8991234500050"))
        compose.onNodeWithText("OK").performClick()
        // The new chip counts one product, and its card shows the price with dot thousands
        // separators.
        filter("PULSA (1)")
        await("Rp 60.000")
    }

    @Test
    fun bulkCategoryChangeMovesTheSelectedProducts() {
        openProducts()
        filter("Aksesoris (4)")
        // The first toggle is the owner's "Modal" column switch; then one per card.
        // The bar that opens on the first pick pushes the cards down, so the second is picked by
        // its action rather than a touch.
        compose.onAllNodes(isToggleable())[1].performSemanticsAction(SemanticsActions.OnClick)
        compose.onAllNodes(isToggleable())[2].performSemanticsAction(SemanticsActions.OnClick)
        await("2 dipilih")
        compose.onNodeWithText("Ubah Kategori").performClick()
        field(0).performTextInput("grosir")
        compose.onNodeWithText("Simpan").performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Kategori produk terpilih berhasil diubah!" }
        // The two picked products move to the upper-cased new category, while the third accessory
        // was not picked and keeps its old one.
        assertEquals("GROSIR", server.product("8991234500012")?.third)
        assertEquals("GROSIR", server.product("8991234500029")?.third)
        assertEquals("Aksesoris", server.product("8991234500036")?.third)
        // A chip counting two confirms the list regrouped under the new category.
        filter("GROSIR (2)")
    }

    @Test
    fun deleteAsksFirstThenRemovesTheProduct() {
        openProducts()
        // The seed has one phone, so the only Detail button belongs to it.
        filter("Handphone (1)")
        compose.onNodeWithText("Detail").performClick()
        compose.onNodeWithText("Hapus Produk").performClick()
        await("Hapus Produk?")
        // Cancelling the confirmation must leave the server catalogue unchanged.
        compose.onNodeWithText("Batal").performClick()
        assertEquals(6, server.productCount)
        compose.onNodeWithText("Detail").performClick()
        compose.onNodeWithText("Hapus Produk").performClick()
        compose.onNodeWithText("Ya, Hapus").performClick()
        await("Produk Berhasil Dihapus! ✓")
        assertNull(server.product("8806095300011"))
        // It leaves the POS database too.
        awaitOnMain { runBlocking { AppDatabase.getInstance(compose.activity).productDao().getProductCount() } == 5 }
        compose.onNodeWithText("OK").performClick()
        // Once the dialog is dismissed, the reloaded list must drop the deleted phone within 15 s.
        compose.waitUntil(15_000) { !exists("Samsung Galaxy A15 8/256") }
    }

    @Test
    fun csvImportPutsTheWellFormedRowsIntoRoom() {
        openProducts()
        compose.onNodeWithContentDescription("Import Produk").performClick()
        await("Pilih File")
        compose.onNodeWithText("Pilih File").performScrollTo().performClick()
        // Semicolon-separated with a header row. "RUSAK" has only one field, so it is malformed
        // and must be skipped, while an empty trailing IMEI column is accepted.
        val csv = "Kode;Nama;Kategori;Stok;Harga Jual;Harga Modal;Tipe;IMEI\n" +
            "IMP-01;Kabel Lightning;aksesoris;12;45000;20000;Standar;\n" +
            "RUSAK\n" +
            "IMP-02;Redmi Note 13;hp;3;2800000;2500000;IMEI;\n"
        // The file picker is simulated: a stream is registered for this uri, the
        // started-for-result intent is taken from the shadow, and the result handed back carries
        // the uri.
        val uri = Uri.parse("content://files/produk.csv")
        shadowOf(compose.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(csv.toByteArray()))
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The preview counts three data rows: the header is excluded and the malformed row is
        // included. Only two of them get imported.
        await("produk.csv (3 baris data)")
        compose.onNodeWithText("Import Sekarang").performScrollTo().performClick()
        await("Berhasil mengimpor 2 produk baru", substring = true)
        val rows = runBlocking { AppDatabase.getInstance(compose.activity).productDao().getAllProducts().first() }
        val cable = rows.single { it.barcode == "IMP-01" }
        // "aksesoris" is stored upper case, and type "Standar" leaves IMEI tracking off, while
        // "IMEI" on the second row turns it on.
        assertEquals(listOf("Kabel Lightning", "AKSESORIS", 12, 45000.0, 20000.0, false),
            listOf(cable.name, cable.categoryName, cable.stock, cable.sellingPrice, cable.purchaseCost, cable.isImeiTracked))
        assertTrue(rows.single { it.barcode == "IMP-02" }.isImeiTracked)
        assertFalse(rows.any { it.barcode == "RUSAK" })
    }

    @Test
    fun kasirIsTurnedAwayFromAddProduct() {
        // Activates the subscription on the test server before signing in with the cashier
        // account.
        server.setSubscriptionActive(true)
        dismissPermissions()
        compose.onNodeWithText("Subdomain Toko").performTextInput(server.address)
        compose.onNodeWithText("Username").performTextInput("kasir")
        compose.onNodeWithText("Password").performTextInput("kasir123")
        compose.onNodeWithText("Masuk").performClick()
        await("Dashboard")
        // A shortcut or notification asks for the screen; the role check still applies.
        compose.runOnUiThread {
            // Hands the extra to the running activity through onNewIntent, on the UI thread, as a
            // second launch would.
            InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(compose.activity, Intent().putExtra(MainActivity.EXTRA_OPEN_SCREEN, "add_product"))
        }
        // The condition fetches nodes, so frames run: the form composes once, refuses and goes back.
        compose.waitUntil(15_000) {
            !exists("Formulir Input Produk Baru") &&
                ShadowToast.getTextOfLatestToast() == "Akses Ditolak: Kasir tidak diizinkan menambah produk master."
        }
        await("Dashboard")
        // The refused form wrote nothing: the server still holds six products.
        assertEquals(6, server.productCount)
    }

    @Test
    fun labelSheetOfTheCatalogueIsShared() {
        openProducts()
        compose.onNodeWithContentDescription("Export Label").performClick()
        // Six labels, one for each seeded product.
        await("6 label produk siap diekspor")
        compose.onNodeWithText("DOWNLOAD / SHARE EXCEL (.XLS)").performClick()
        compose.waitForIdle()
        // Sharing goes through a chooser, whose wrapped EXTRA_INTENT holds the actual send intent.
        val chooser = shadowOf(compose.activity.application).nextStartedActivity
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The sheet is an HTML table written to the cache directory under an .xls name.
        val sheet = File(compose.activity.cacheDir, "label_produk.xls").readText()
        assertTrue(sheet.contains("<tr><td>8806095300011</td><td>Samsung Galaxy A15 8/256</td><td>Rp 2.499.000</td></tr>"))
        // Splitting on "<tr>" yields one more piece than there are occurrences, so this counts
        // seven rows, one more than the six labels.
        assertEquals(7, sheet.split("<tr>").size - 1)
    }

    @Test
    fun labelStickersArePrintedOnThePairedPrinter() {
        // The returned function gives the text sent to the paired printer so far, and each call
        // reads it afresh.
        val printed = pairedPrinter()
        openProducts()
        compose.onNodeWithContentDescription("Export Label").performClick()
        await("6 label produk siap diekspor")
        compose.onNodeWithText("CETAK STIKER THERMAL").performScrollTo().performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "6 label berhasil dicetak!" }
        // Printer output can still be arriving after the toast, so the test waits for the price
        // before the final check.
        awaitOnMain { "Rp 2.499.000" in printed() }
        assertTrue(printed(), "Samsung Galaxy A15 8/256" in printed() && "8806095300011" in printed())
    }
}
