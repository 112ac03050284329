/*
 * Exercises the settings screens and checks where each saved value lands: on the server, in the
 * local session, on a printed receipt or in a fresh sign-in. Fields are filled through replace,
 * which finds an editable node by its label text and swaps its content, and results are confirmed
 * by exact toast text through awaitToast. openDrawerEntry navigates from a screen already inside
 * the app, and avatar opens the account menu, which is used to read the store name and to log out.
 */
package com.renvavio.pos

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest : ShopAppTest() {
    /** [scroll] for a field in a scrolling screen; dialogs don't scroll. */
    private fun replace(label: String, text: String, scroll: Boolean = true) {
        // Requiring a text action keeps the match on the field rather than on other text with the
        // same label.
        val field = compose.onNode(hasSetTextAction() and hasText(label))
        if (scroll) field.performScrollTo()
        // Clearing first makes the typed text replace the old value instead of being appended to
        // it.
        field.performTextClearance()
        field.performTextInput(text)
    }

    // The closed drawer's header shows the initials too; the top bar's come first.
    private fun avatar() = compose.onAllNodes(hasText("BS")).onFirst()

    /**
     * Waits until the latest toast reads exactly this text.
     */
    private fun awaitToast(text: String) = awaitOnMain { ShadowToast.getTextOfLatestToast() == text }

    private fun openDrawerEntry(menu: String, submenu: String) {
        compose.onNodeWithContentDescription("Menu Navigasi").performClick()
        await(menu)
        compose.onNodeWithText(menu).performScrollTo().performClick()
        await(submenu)
        compose.onNodeWithText(submenu).performScrollTo().performClick()
    }

    @Test
    fun storeSettingsReachTheSessionAndTheReceiptFooter() {
        openFromDrawer("Pengaturan", "Sistem Toko")
        // The default footer showing means the store settings have loaded.
        await("Terima kasih atas kunjungan Anda", substring = true)
        replace("Nama Toko / Brand", "Toko Baru Jaya")
        replace("Teks Footer Struk", "Garansi 7 hari")
        // The device keeps the name and address alone: the footer waits for the server.
        server.setReachable(false)
        compose.onNodeWithText("Simpan Pengaturan Toko").performScrollTo().performClick()
        // With the server unreachable, only part of the save succeeds, and the toast says so.
        awaitToast("Nama & alamat tersimpan di perangkat (offline); footer struk gagal disimpan ke server")
        // With the server back, the same save goes through in full.
        server.setReachable(true)
        compose.onNodeWithText("Simpan Pengaturan Toko").performScrollTo().performClick()
        awaitToast("Pengaturan toko berhasil disimpan ke server!")
        // Receipts read struk_footer_text, the key the receipt settings show.
        openDrawerEntry("Pengaturan", "Struk")
        // The receipt settings show the footer just saved.
        await("Garansi 7 hari")
        // The local session: the next screen's avatar menu names the store.
        avatar().performClick()
        await("Toko Baru Jaya (Owner)")
    }

    @Test
    @Config(qualifiers = "w480dp-h1000dp")
    fun savedReceiptFooterIsPrintedOnTheNextReceipt() {
        val printed = pairedPrinter()
        openFromDrawer("Pengaturan", "Sistem Toko")
        await("Terima kasih atas kunjungan Anda", substring = true)
        replace("Teks Footer Struk", "Garansi 7 hari")
        compose.onNodeWithText("Simpan Pengaturan Toko").performScrollTo().performClick()
        awaitToast("Pengaturan toko berhasil disimpan ke server!")
        compose.onNodeWithContentDescription("Menu Navigasi").performClick()
        await("Kasir POS")
        compose.onNodeWithText("Kasir POS").performScrollTo().performClick()
        await("Charger Fast 25W Type-C")
        // Selling one charger and paying sends a receipt to the paired printer.
        tap("Charger Fast 25W Type-C")
        pay()
        awaitOnMain { "Garansi 7 hari" in printed() }
        // The saved footer replaces the default closing text on the receipt.
        assertTrue("Terima kasih atas kunjungan Anda" !in printed())
    }

    @Test
    fun addedStaffCanSignIn() {
        openFromDrawer("Pengaturan", "Karyawan")
        await("Siti Aminah")
        compose.onNodeWithContentDescription("Tambah Karyawan").performClick()
        replace("Nama Lengkap", "Rina Wati", scroll = false)
        replace("Email Login", "rina@toko.id", scroll = false)
        replace("Password", "rahasia1", scroll = false)
        // The new account is given the Gudang role.
        compose.onNodeWithText("Gudang").performClick()
        compose.onNodeWithText("Simpan").performClick()
        awaitToast("Karyawan berhasil ditambahkan")
        // The list is lazy: the new card is composed once scrolled to.
        await("4 akun terdaftar")
        scrollTo("Rina Wati")
        // Log out from the avatar of a screen without staff initials.
        compose.onNodeWithContentDescription("Menu Navigasi").performClick()
        await("Profil Akun")
        compose.onNodeWithText("Profil Akun").performScrollTo().performClick()
        await("owner (Owner)")
        avatar().performClick()
        compose.onNodeWithText("Log Out Sesi").performClick()
        compose.onNodeWithText("Ya, Keluar").performClick()
        await("Masuk ke Toko Anda")
        compose.onNodeWithText("Subdomain Toko").performTextInput(server.address)
        compose.onNodeWithText("Username").performTextInput("rina@toko.id")
        compose.onNodeWithText("Password").performTextInput("rahasia1")
        compose.onNodeWithText("Masuk").performClick()
        // Leaving the login screen means the sign-in worked, and the session then holds the new
        // staff member's name.
        compose.waitUntil(15_000) { !exists("Masuk ke Toko Anda") }
        assertEquals("Rina Wati", compose.activity.posViewModel.tokenManager.getUserName())
    }

    @Test
    fun onlyOthersCanBeDeletedAfterConfirming() {
        openFromDrawer("Pengaturan", "Karyawan")
        await("Siti Aminah")
        // The first delete button belongs to the first listed staff member.
        compose.onAllNodes(hasText("Hapus")).onFirst().performScrollTo().performClick()
        await("Akun Siti Aminah akan dihapus", substring = true)
        compose.onNodeWithText("Ya, Hapus").performClick()
        compose.waitUntil(15_000) { !exists("Siti Aminah") }
        // Two members are left, the signed-in owner among them: one delete button, the warehouse's.
        await("Joko Prasetyo")
        assertEquals(1, compose.onAllNodes(hasText("Hapus")).fetchSemanticsNodes().size)
    }

    @Test
    fun resetNeedsTheRightPasswordAndClearsTheChosenModule() {
        openFromDrawer("Pengaturan", "Reset DB")
        // The reset screen counts 2 records, and choosing Supplier targets that module.
        await("2 data")
        compose.onNodeWithText("Supplier").performScrollTo().performClick()
        replace("Password Akun Anda", "salah")
        compose.onNodeWithText("Reset Data Terpilih").performScrollTo().performClick()
        awaitToast("Password salah, reset dibatalkan")
        // A wrong password cancels the reset, so the count is still shown.
        assertEquals(true, exists("2 data"))
        replace("Password Akun Anda", "owner123")
        compose.onNodeWithText("Reset Data Terpilih").performScrollTo().performClick()
        awaitToast("Reset berhasil: 2 data dihapus")
        // After the reset, the count text is gone.
        compose.waitUntil(15_000) { !exists("2 data") }
    }

    @Test
    fun profileUpdateReachesTheServer() {
        openFromDrawer("Profil Akun")
        await("owner (Owner)")
        replace("Nama Lengkap", "Budi Hartono")
        replace("Password Baru (opsional)", "baru123")
        compose.onNodeWithText("Simpan Profil").performScrollTo().performClick()
        // The new password is filled but its confirmation is empty, so the save is refused.
        awaitToast("Konfirmasi password tidak sama")
        replace("Konfirmasi Password", "baru123")
        compose.onNodeWithText("Simpan Profil").performScrollTo().performClick()
        awaitToast("Profil berhasil diperbarui")
        // A fresh load shows what the server now holds.
        openDrawerEntry("Pengaturan", "Karyawan")
        await("Budi Hartono")
    }

    @Test
    fun hppMethodIsAppliedAfterConfirming() {
        openFromDrawer("Pengaturan", "Formula HPP")
        await("Sistem aktif: FIFO")
        // Choosing LIFO changes nothing until it is confirmed in the dialog.
        compose.onNodeWithText("LIFO").performClick()
        compose.onNodeWithText("Terapkan Sistem Akuntansi").performClick()
        compose.onNodeWithText("Ya, Terapkan").performClick()
        await("Sistem aktif: LIFO")
    }
}
