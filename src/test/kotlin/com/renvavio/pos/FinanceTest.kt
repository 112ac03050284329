package com.renvavio.pos

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Keuangan: Kas & Saldo, Pengeluaran, Metode Bayar and Pajak & Biaya against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class FinanceTest : ShopAppTest() {
    /** The screen is a lazy list: a row below the fold is composed once scrolled to. */
    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text))

    private fun awaitScrolledTo(text: String) = compose.waitUntil(15_000) { runCatching { scrollTo(text) }.isSuccess }

    private fun awaitToast(text: String) = awaitOnMain { ShadowToast.getTextOfLatestToast() == text }

    /** Account chips in tree order: transfer source, transfer target, operational account. */
    private fun pickAccount(name: String, index: Int) = compose.onAllNodes(hasText(name) and hasClickAction())[index].performClick()

    private fun transfer(from: String, to: String, amount: String) {
        scrollTo("Transfer Saldo")
        pickAccount(from, 0)
        pickAccount(to, 1)
        if (amount.isNotEmpty()) compose.onNodeWithText("Nominal Transfer (Rp)").performTextInput(amount)
        compose.onNodeWithText("Transfer Saldo").performClick()
    }

    @Test
    fun transferFromKasToABankMovesTheAmount() {
        openFromDrawer("Keuangan", "Kas & Saldo")
        await("Rp 3.250.000")
        transfer("Kas Laci", "BCA", "50000")
        awaitToast("Transfer saldo berhasil!")
        awaitScrolledTo("Rp 3.200.000")
        awaitScrolledTo("Rp 12.550.000")
    }

    @Test
    fun transferOfNothingOrAboveTheBalanceIsRefused() {
        openFromDrawer("Keuangan", "Kas & Saldo")
        await("Rp 3.250.000")
        transfer("DANA", "BCA", "")
        awaitToast("Nominal transfer harus lebih dari 0")
        compose.onNodeWithText("Nominal Transfer (Rp)").performTextInput("1000000")
        compose.onNodeWithText("Transfer Saldo").performClick()
        awaitToast("Saldo DANA tidak mencukupi")
        assertEquals(750_000.0, server.saldoOf(3), 0.0)
        assertEquals(12_500_000.0, server.saldoOf(2), 0.0)
    }

    // Unfinished (issue 13): recording and the stand-in's balance pass; the row's "Hapus" click fails to find its node.
    @Test
    fun taxPercentageIsSavedAndReadBack() {
        openFromDrawer("Keuangan", "Pajak & Biaya")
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
        assertTrue(!exists("15"))
    }
}
