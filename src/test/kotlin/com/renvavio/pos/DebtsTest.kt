/*
 * Drives the Hutang screen over the seeded credit sales. It settles one customer's whole group,
 * checks that only the overdue invoice is marked, and pays part of a single invoice. Every test
 * first calls openDebts, which holds until a seeded group is shown, so the clicks that follow find
 * a loaded list.
 */
package com.renvavio.pos

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Credit sales in the seed: Rina INV-0003 (200.000 left, due in 13 days), Bengkel Pak Joko
 * INV-0005 (160.000, ten days overdue) and INV-0008 (25.000, due in ten days), Andi INV-0006
 * (50.000, due today). Groups are ordered by what they owe.
 */
@RunWith(RobolectricTestRunner::class)
class DebtsTest : ShopAppTest() {
    private fun openDebts() {
        openFromDrawer("Keuangan", "Hutang")
        await("Bengkel Pak Joko")
    }

    @Test
    fun aCustomersCreditSalesGroupAndPayingAllClearsThem() {
        openDebts()
        await("2 Nota Terhutang")
        await("Rp 185.000")
        // Index 1 is the second group by amount owed: 200.000 first, then 160.000 + 25.000 =
        // 185.000, then 50.000.
        compose.onAllNodesWithText("Lunasi Semua")[1].performScrollTo().performClick()
        compose.onNodeWithText("Ya, Lunasi").performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Pembayaran piutang berhasil diproses" }
        compose.waitUntil(15_000) { !exists("Bengkel Pak Joko") }
        await("Rina Wulandari")
    }

    @Test
    fun anOverdueInvoiceIsMarked() {
        openDebts()
        compose.onNodeWithText("Bengkel Pak Joko").performClick()
        await("INV-0008")
        await("INV-0005")
        // INV-0005 is past due while INV-0008 is still ten days away, so exactly one node carries
        // the mark.
        assertEquals(1, compose.onAllNodes(hasText("JATUH TEMPO")).fetchSemanticsNodes().size)
    }

    @Test
    fun payingOneInvoiceLowersWhatRemains() {
        openDebts()
        compose.onNodeWithText("Rina Wulandari").performClick()
        await("INV-0003")
        compose.onNodeWithText("Bayar").performClick()
        // The amount field is found by its prefilled text, which is the invoice's 200000 left.
        // Paying 50000 of it leaves 200.000 − 50.000 = 150.000.
        compose.onNodeWithText("200000").performTextReplacement("50000")
        // The dialog's confirm button comes after the card's Bayar button in the tree, so onLast
        // picks it.
        compose.onAllNodesWithText("Bayar").onLast().performClick()
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Pembayaran piutang berhasil diproses" }
        await("Sisa Rp 150.000")
    }
}
