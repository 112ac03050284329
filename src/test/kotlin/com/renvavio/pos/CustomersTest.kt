package com.renvavio.pos

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CustomersTest : ShopAppTest() {
    private fun search(text: String) = compose.onNodeWithText("Cari nama atau nomor HP").performTextReplacement(text)

    private fun openCustomers() {
        openFromDrawer("Master Data", "Pelanggan")
        await("Andi Pratama")
    }

    /** Clicks Simpan and waits for a new toast saying [message]. */
    private fun save(message: String) {
        val shown = ShadowToast.shownToastCount()
        compose.onNodeWithText("Simpan").performClick()
        awaitOnMain { ShadowToast.shownToastCount() > shown }
        assertEquals(message, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun addEditPhoneAndDeleteACustomer() {
        openCustomers()
        compose.onNodeWithText("+ Tambah").performClick()
        compose.onNodeWithText("Nama Pelanggan").performTextInput("Toko Sinar")
        compose.onNodeWithText("Nomor HP").performTextInput("0811000111")
        save("Data pelanggan berhasil disimpan")
        search("Sinar")
        await("0811000111", substring = true)
        compose.onNodeWithContentDescription("Edit").performClick()
        compose.onNodeWithText("0811000111").performTextReplacement("0822000222")
        save("Data pelanggan berhasil disimpan")
        search("sinar")
        await("0822000222", substring = true)
        compose.onNode(hasContentDescription("Hapus") and hasAnySibling(hasText("Toko Sinar"))).performClick()
        compose.onNodeWithText("Ya, Hapus").performClick()
        compose.waitUntil(15_000) { !exists("Toko Sinar") }
    }

    @Test
    fun savingWithAnEmptyNameIsRefused() {
        openCustomers()
        compose.onNodeWithText("+ Tambah").performClick()
        compose.onNodeWithText("Nomor HP").performTextInput("0811000111")
        save("Gagal menyimpan pelanggan")
        await("Tambah Pelanggan")
    }

    /** Andi bought INV-0002 (2.499.000) today and INV-0006 (70.000) on credit a week ago. */
    @Test
    fun detailShowsThePurchasesAndOmset() {
        openCustomers()
        search("Andi")
        compose.waitUntil(15_000) { !exists("Rina Wulandari") }
        compose.onNodeWithText("Detail").performClick()
        await("2.569.000", substring = true)
        scrollTo("#INV-0002", substring = true)
        scrollTo("#INV-0006", substring = true)
        await("Sisa: ", substring = true)
    }
}
