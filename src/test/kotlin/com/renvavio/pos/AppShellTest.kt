package com.renvavio.pos

import android.net.ConnectivityManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ShopServer

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AppShellTest : ShopAppTest() {
    @Test
    fun signInShowsTheDashboardWithTheServersFigures() {
        signIn()
        await("Total Produk")
        compose.onNodeWithText("Dashboard").assertIsDisplayed()
        // 6 products, 1 out of stock (the tempered glass), 1 low (the phone, 2 left).
        compose.onNode(hasText("6") and hasAnySibling(hasText("Total Produk"))).assertExists()
        compose.onNodeWithText("Stok Habis").assertExists()
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStaysOnLogin() {
        signIn(password = "salah")
        await("Username atau password salah")
        compose.onNodeWithText("Masuk ke Toko Anda").assertIsDisplayed()
    }

    @Test
    fun blankFieldIsRefusedWithAToast() {
        dismissPermissions()
        compose.onNodeWithText("Subdomain Toko").performTextInput(server.address)
        compose.onNodeWithText("Masuk").performClick()
        compose.waitForIdle()
        assertEquals("Subdomain, username dan password wajib diisi", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Masuk ke Toko Anda").assertIsDisplayed()
    }

    @Test
    fun periodFilterReloadsTheDashboard() {
        signIn()
        await("Total Produk")
        compose.onNodeWithText(" – ", substring = true).performClick()
        compose.onNodeWithText("Kemarin").performClick()
        // Yesterday holds one sale: 300.000 on credit.
        await("Rp 300.000")
        compose.onNodeWithText(" – ", substring = true).performClick()
        compose.onNodeWithText("Hari Ini").performClick()
        await("Rp 2.649.000")
    }

    @Test
    fun expiredStoreLocksTheMenu() {
        signIn()
        await("Total Produk")
        compose.onNodeWithContentDescription("Menu Navigasi").performClick()
        await("Masa Aktif Toko Telah Berakhir")
        assertEquals(false, exists("Kasir POS"))
        compose.onNodeWithText("Perpanjang Langganan Sekarang").performClick()
        assertEquals("wa.me", shadowOf(compose.activity.application).nextStartedActivity.data?.host)
    }

    @Test
    fun activeStoreShowsTheMenu() {
        server.setSubscriptionActive(true)
        signIn()
        await("Total Produk")
        compose.onNodeWithContentDescription("Menu Navigasi").performClick()
        await("Kasir POS")
        assertEquals(false, exists("Masa Aktif Toko Telah Berakhir"))
    }

    @Test
    fun syncChipReplaysTheOfflineQueue() {
        signIn()
        await("Total Produk")
        compose.onNodeWithContentDescription("Menu Navigasi").performClick()
        compose.onNodeWithText("SYNC").performClick()
        // The result comes back on the main looper, which waitUntil alone does not run.
        awaitOnMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Semua transaksi sudah sinkron.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logoutReturnsToLoginAndBackDoesNotLeaveIt() {
        signIn()
        await("Total Produk")
        compose.onNodeWithContentDescription("Menu Navigasi").performClick()
        await("Ganti Akun / Logout")
        compose.onNodeWithText("Ganti Akun / Logout").performClick()
        compose.onNodeWithText("Ya, Keluar").performClick()
        await("Masuk ke Toko Anda")
        assertEquals(false, compose.activity.posViewModel.tokenManager.isLoggedIn())
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        // Login was the only screen left, so Back leaves the app instead of showing the dashboard.
        assertEquals(true, compose.activity.isFinishing)
    }

    @Test
    fun closingTheAppReleasesItsNetworkWatch() {
        signIn()
        await("Total Produk")
        val connectivity = shadowOf(compose.activity.application.getSystemService(ConnectivityManager::class.java))
        // WorkManager watches the network too; the view model's watch is its own class's.
        fun watches() = connectivity.networkCallbacks.count { it.javaClass.enclosingClass == PosViewModel::class.java }
        assertEquals(1, watches())
        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        assertEquals(0, watches())
    }
}
