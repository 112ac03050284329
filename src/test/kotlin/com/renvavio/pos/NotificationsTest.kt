/*
 * Covers the Kotak Masuk inbox and the background path that feeds it. The tests read, mark, delete
 * and clear notifications on the server, send the WhatsApp reminder for a due debt, have the sync
 * worker post system notifications, have the boot broadcast schedule that worker, and launch the
 * activity with the open-screen extra. The worker test calls doWork directly through
 * TestListenableWorkerBuilder. The boot test installs the WorkManager test instance before
 * broadcasting.
 */
package com.renvavio.pos

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.core.app.ActivityScenario
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.renvavio.pos.ui.components.DrawerDestination
import com.renvavio.pos.worker.NotificationSyncWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest : ShopAppTest() {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /** The inbox is a lazy list: a card below the fold is composed once scrolled to. */
    @Test
    fun openingANotificationMarksItReadAndMarkAllReadsTheRest() {
        openFromDrawer("Kotak Masuk")
        await("2 pesan belum dibaca")
        scrollTo("Jadwal Pemeliharaan Server")
        compose.onNodeWithText("Jadwal Pemeliharaan Server").performClick()
        // Opening one unread card drops the count from 2 to 1; mark-all then clears the other one.
        await("1 pesan belum dibaca")
        compose.onNodeWithText("Tutup").performClick()
        compose.onNodeWithContentDescription("Tandai Semua Dibaca").performClick()
        await("0 pesan belum dibaca")
    }

    @Test
    fun deleteOneAndClearAllReachTheServer() {
        openFromDrawer("Kotak Masuk")
        await("2 pesan belum dibaca")
        scrollTo("Pembaruan Aplikasi")
        // Newest first: the first card's delete removes "Pembaruan Aplikasi".
        compose.onAllNodesWithContentDescription("Hapus").onFirst().performClick()
        compose.waitUntil(15_000) { !exists("Pembaruan Aplikasi") }
        // Refresh reloads from the server, so a count of 1 without the card shows the delete was
        // stored there, not only removed from the screen.
        compose.onNodeWithContentDescription("Refresh").performClick()
        await("1 pesan belum dibaca")
        assertEquals(false, exists("Pembaruan Aplikasi"))

        compose.onNodeWithContentDescription("Bersihkan Semua").performClick()
        compose.onNodeWithText("Ya, Bersihkan").performClick()
        await("Tidak ada notifikasi saat ini")
    }

    @Test
    fun dueDebtSendsAWhatsAppReminder() {
        openFromDrawer("Kotak Masuk")
        // INV-0006: 70.000 on credit, 20.000 paid, due today.
        await("Sisa hutang Rp 50.000")
        compose.onNodeWithText("Kirim WA").performScrollTo().performClick()
        // The reminder starts an activity. Its data URI's path and its text query parameter are
        // checked, and the parameter must name the invoice and the 50.000 left.
        val sent = shadowOf(app).nextStartedActivity.data!!
        assertEquals("/6281211112222", sent.path)
        assertTrue(sent.getQueryParameter("text")!!.contains("nota INV-0006 sebesar Rp 50.000"))
    }

    @Test
    fun workerPostsUnreadNotificationsOnlyWhenSignedIn() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val worker = TestListenableWorkerBuilder<NotificationSyncWorker>(app).build()
        // Before sign-in the worker still reports success but posts nothing.
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        assertEquals(0, notifications.size())

        signIn()
        await("Total Produk")
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        // Titles are sorted so the check does not depend on posting order; both are the inbox's
        // unread items.
        val posted = notifications.allNotifications.map { shadowOf(it).contentTitle.toString() }.sorted()
        assertEquals(listOf("Jadwal Pemeliharaan Server", "Pembaruan Aplikasi"), posted)
        // The tap intent of a posted notification must carry the inbox route in EXTRA_OPEN_SCREEN.
        val tap = shadowOf(notifications.allNotifications.first().contentIntent).savedIntent
        assertEquals(DrawerDestination.KotakMasuk.route, tap.getStringExtra(MainActivity.EXTRA_OPEN_SCREEN))
    }

    @Test
    fun bootSchedulesTheSync() {
        // Initialised before the broadcast, so scheduling done on boot goes to the test
        // WorkManager queried below.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        // The main looper is pumped and the unique work queried again until one entry is ENQUEUED,
        // for up to ten seconds.
        awaitOnMain {
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("notification_sync_periodic").get()
                .any { it.state == WorkInfo.State.ENQUEUED }
        }
    }

    @Test
    fun openScreenExtraLandsOnThatScreenWhenSignedIn() {
        signIn()
        await("Total Produk")
        // The rule's activity is closed so that a fresh launch receives the extra in its starting
        // intent. This relies on the sign-in carrying over to the new activity.
        compose.activityRule.scenario.close()
        val tap = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_OPEN_SCREEN, DrawerDestination.KotakMasuk.route)
        ActivityScenario.launch<MainActivity>(tap).use { await("pesan belum dibaca", substring = true) }
    }
}
