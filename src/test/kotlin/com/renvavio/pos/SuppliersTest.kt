/*
 * Robolectric Compose tests of the supplier screen under the drawer's "Master Data" menu. They add
 * and then delete a supplier, tap a phone chip, and open a supplier's inbound history. Each test
 * starts with openSuppliers, which waits for the "CV Maju Gadget" card, so the later steps act on
 * a loaded list.
 */
package com.renvavio.pos

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SuppliersTest : ShopAppTest() {
    private fun openSuppliers() {
        openFromDrawer("Master Data", "Supplier")
        await("CV Maju Gadget")
    }

    @Test
    fun addAndDeleteASupplier() {
        openSuppliers()
        compose.onNodeWithText("+ Tambah Supplier").performClick()
        compose.onNodeWithText("Nama Supplier").performTextInput("PT Baru Jaya")
        compose.onNodeWithText("Telepon").performTextInput("0813777888")
        compose.onNodeWithText("Simpan").performClick()
        // The save counts as done once Robolectric's ShadowToast reports this text as the latest
        // toast. Only then is the list searched for the new card.
        awaitOnMain { ShadowToast.getTextOfLatestToast() == "Supplier berhasil disimpan" }
        // The list reloads after the toast: scroll once the new card is in it.
        awaitScrolledTo("PT Baru Jaya", substring = true)
        scrollTo("0813777888", substring = true)
        // The new supplier is the last card.
        compose.onAllNodesWithText("Hapus").onLast().performClick()
        compose.onNodeWithText("Ya, Hapus").performClick()
        // The delete has up to 15 seconds to take the new name off the list. The seeded supplier
        // must still be shown afterwards.
        compose.waitUntil(15_000) { !exists("PT Baru Jaya") }
        await("CV Maju Gadget")
    }

    @Test
    fun phoneChipDialsWithoutCallPermission() {
        openSuppliers()
        compose.onNodeWithText("081599990001", substring = true).performClick()
        // Robolectric records the activity the click starts. Its action must be ACTION_DIAL with a
        // tel: URI, and ACTION_DIAL needs no call permission on Android.
        val started = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, started.action)
        assertEquals("tel:081599990001", started.dataString)
    }

    /** CV Maju Gadget delivered 3 phones at 2.150.000 ten days ago. */
    @Test
    fun detailShowsTheInboundHistory() {
        openSuppliers()
        compose.onAllNodesWithText("Detail").onFirst().performClick()
        await("3 unit masuk")
        scrollTo("Qty: 3", substring = true)
        await("#INB-", substring = true)
    }
}
