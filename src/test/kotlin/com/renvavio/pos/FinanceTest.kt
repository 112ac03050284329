/*
 * Exercises the Keuangan screens against the test server: balance transfers between accounts,
 * recording, filtering and deleting an expense, the payment-method list, and the tax setting. Most
 * rows sit in one vertical lazy list, so the helpers find that list, scroll it to a row's text and
 * retry the scroll until the row is composed. Toasts are awaited by pumping the main looper. After
 * each change the test reads the server's balances or rows to confirm that the screen's action
 * reached it.
 */
package com.renvavio.pos

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Keuangan: Kas & Saldo, Pengeluaran, Metode Bayar and Pajak & Biaya against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class FinanceTest : ShopAppTest() {
    /** The screen's lazy list (chip rows scroll sideways): a row below the fold is composed once scrolled to. */
    private fun list() = compose.onAllNodes(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).onFirst()

    /**
     * Throws when no item has the text yet; awaitScrolledTo relies on that to retry.
     */
    private fun scrollTo(text: String) = list().performScrollToNode(hasText(text))

    /**
     * runCatching turns a failed scroll into false, so the wait repeats for up to 15 seconds until
     * the row is composed.
     */
    private fun awaitScrolledTo(text: String) = compose.waitUntil(15_000) { runCatching { scrollTo(text) }.isSuccess }

    private fun awaitToast(text: String) = awaitOnMain { ShadowToast.getTextOfLatestToast() == text }

    /** Account chips in tree order: transfer source, transfer target, operational account. */
    private fun pickAccount(name: String, index: Int) = compose.onAllNodes(hasText(name) and hasClickAction())[index].performClick()

    private fun transfer(from: String, to: String, amount: String) {
        scrollTo("Transfer Saldo")
        pickAccount(from, 0)
        pickAccount(to, 1)
        // An empty amount leaves the field untouched, which is how a zero transfer is tried.
        if (amount.isNotEmpty()) compose.onNodeWithText("Nominal Transfer (Rp)").performTextInput(amount)
        compose.onNodeWithText("Transfer Saldo").performClick()
    }

    @Test
    fun transferFromKasToABankMovesTheAmount() {
        openFromDrawer("Keuangan", "Kas & Saldo")
        await("Rp 3.250.000")
        transfer("Kas Laci", "BCA", "50000")
        awaitToast("Transfer saldo berhasil!")
        // Kas Laci falls from 3.250.000 to 3.200.000 and the target account rises from 12.500.000
        // to 12.550.000.
        awaitScrolledTo("Rp 3.200.000")
        awaitScrolledTo("Rp 12.550.000")
    }

    @Test
    fun transferOfNothingOrAboveTheBalanceIsRefused() {
        openFromDrawer("Keuangan", "Kas & Saldo")
        await("Rp 3.250.000")
        // No amount is typed, so the first refusal is for zero.
        transfer("DANA", "BCA", "")
        awaitToast("Nominal transfer harus lebih dari 0")
        // The accounts stay picked; only the amount is given now, 1.000.000 against a balance of
        // 750.000.
        compose.onNodeWithText("Nominal Transfer (Rp)").performTextInput("1000000")
        compose.onNodeWithText("Transfer Saldo").performClick()
        awaitToast("Saldo DANA tidak mencukupi")
        // Neither refusal moved money: account 3 stays at 750.000 and account 2 at 12.500.000 on
        // the server.
        assertEquals(750_000.0, server.saldoOf(3), 0.0)
        assertEquals(12_500_000.0, server.saldoOf(2), 0.0)
    }

    /** Today's only expense, as the period filter shows it, with its delete icon in view. */
    private fun showTodaysExpense() {
        compose.onNodeWithText("Hari Ini").performClick()
        // The older expense is not from today, so its disappearing shows that the filter applied.
        compose.waitUntil(15_000) { !exists("Beli galon") }
        assertTrue(exists("Rp 25.000", substring = true))
        assertTrue(exists("SEWA TEMPAT"))
        // The floating button covers the last row's delete icon until the list is scrolled up.
        list().performTouchInput { swipeUp() }
    }

    @Test
    fun expenseIsRecordedFilteredByPeriodAndDeletedAfterConfirming() {
        openFromDrawer("Keuangan", "Pengeluaran")
        await("Beli galon")
        compose.onNodeWithText("Catat Pengeluaran", useUnmergedTree = true).performClick()
        compose.onNodeWithText("Sewa Tempat").performClick()
        compose.onNodeWithText("Nominal Pengeluaran (Rp)").performTextInput("25000")
        compose.onNodeWithText("Catatan Keterangan").performTextInput("Sewa kios")
        compose.onNodeWithText("Simpan Pengeluaran").performClick()
        awaitToast("Pengeluaran berhasil dicatat!")
        awaitScrolledTo("Sewa kios")
        // Account 1 drops by the 25.000 expense: 3.250.000 − 25.000 = 3.225.000.
        assertEquals(3_225_000.0, server.saldoOf(1), 0.0)

        // A delete the server does not take is reported.
        showTodaysExpense()
        // With the server unreachable, the delete is expected to end in the failure toast.
        server.setReachable(false)
        compose.onNodeWithContentDescription("Hapus").performClick()
        compose.onNodeWithText("Ya, Hapus").performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast()?.startsWith("Gagal menghapus pengeluaran: ") == true }
        server.setReachable(true)
        // The filter and scroll are applied again before the second delete, so the row's icon is
        // back in view.
        showTodaysExpense()
        compose.onNodeWithContentDescription("Hapus").performClick()
        compose.onNodeWithText("Ya, Hapus").performClick()
        awaitToast("Pengeluaran berhasil dihapus")
        compose.waitUntil(15_000) { !exists("Sewa kios") }
        // A successful delete returns the 25.000, bringing account 1 back to 3.250.000.
        assertEquals(3_250_000.0, server.saldoOf(1), 0.0)
    }

    @Test
    fun paymentMethodIsAddedEditedToggledAndDeleted() {
        openFromDrawer("Keuangan", "Metode Bayar")
        awaitScrolledTo("Debit BCA")
        scrollTo("+ Tambah Metode")
        compose.onNodeWithText("+ Tambah Metode").performClick()
        compose.onNodeWithText("Nama Metode").performTextInput("OVO")
        compose.onNodeWithText("Fee MDR (%)").performTextInput("2")
        compose.onNodeWithText("Simpan").performClick()
        awaitToast("Metode bayar berhasil disimpan!")
        awaitScrolledTo("OVO")
        // A fee entered as 2 is shown with one decimal place.
        assertTrue(exists("2.0%"))

        // OVO, added last, is the last card; the edit dialog takes a comma as decimal point.
        compose.onAllNodesWithText("Edit").onLast().performScrollTo().performClick()
        compose.onNodeWithText("Fee MDR (%)").performTextClearance()
        compose.onNodeWithText("Fee MDR (%)").performTextInput("2,5")
        compose.onNodeWithText("Simpan").performClick()
        awaitScrolledTo("2.5%")
        // The new method is stored as Tunai and active, with the fee parsed from 2,5 as 2.5.
        assertEquals("OVO Tunai 2.5% Aktif", server.paymentMethodRows.last())

        // Debit BCA is the only inactive method; its badge turns it on.
        scrollTo("Nonaktif")
        compose.onNodeWithText("Nonaktif").performClick()
        awaitToast("Metode Debit BCA aktif")
        compose.waitUntil(15_000) { !exists("Nonaktif") }
        // Row 2 is the debit method, which the server now reports as active.
        assertEquals("Debit BCA Kartu 1.5% Aktif", server.paymentMethodRows[2])

        scrollTo("OVO")
        compose.onAllNodesWithText("Hapus").onLast().performScrollTo().performClick()
        compose.onNodeWithText("Ya, Hapus").performClick()
        awaitToast("Metode bayar berhasil dihapus!")
        compose.waitUntil(15_000) { !exists("OVO") }
        // There were three rows before the new method, four with it, and three again after the
        // delete.
        assertEquals(3, server.paymentMethodRows.size)
        assertTrue(server.paymentMethodRows.none { it.startsWith("OVO") })
    }

    @Test
    fun taxPercentageIsSavedAndReadBack() {
        openFromDrawer("Keuangan", "Pajak & Biaya")
        // 11 is the seeded tax percentage that the form loads.
        await("11")
        compose.onNodeWithText("BESARAN PAJAK (%)").performTextClearance()
        compose.onNodeWithText("BESARAN PAJAK (%)").performTextInput("10")
        compose.onNodeWithText("Simpan Pengaturan").performClick()
        awaitToast("Pengaturan pajak berhasil disimpan!")
        // An unsaved edit is replaced by what the server holds when the screen reloads.
        compose.onNodeWithText("BESARAN PAJAK (%)").performTextClearance()
        compose.onNodeWithText("BESARAN PAJAK (%)").performTextInput("15")
        compose.onNodeWithContentDescription("Refresh").performClick()
        await("10")
        // The unsaved 15 must be gone from the form after the reload.
        assertTrue(!exists("15"))
    }
}
