/*
 * Robolectric tests of the data layer against a ShopServer. The tests cover PosRepository's login,
 * PosViewModel loading the catalogue and lists, and the Room product DAO. signIn logs in with the
 * stub's fixed username and password.
 */
package com.renvavio.pos.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.renvavio.pos.awaitOnMain
import com.renvavio.pos.data.local.ProductEntity
import com.renvavio.pos.data.repository.PosRepository
import com.renvavio.pos.data.repository.login
import com.renvavio.pos.ui.viewmodel.PosViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ShopServer

@RunWith(RobolectricTestRunner::class)
class DataCoreTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh server seeded from the
     * same data. start() returns the server itself.
     */
    private val server = ShopServer().start()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repository = PosRepository(app)

    @After
    fun stop() = server.close()

    private fun signIn() = runBlocking { repository.login(server.address, ShopServer.USERNAME, ShopServer.PASSWORD) }

    @Test
    fun loginSavesTheSessionOnlyWhenThePasswordIsRight() {
        // A wrong password must fail with the server's own message and leave no session before the
        // correct sign-in is tried.
        val refused = runBlocking { repository.login(server.address, ShopServer.USERNAME, "salah") }
        assertEquals("Username atau password salah", refused.exceptionOrNull()?.message)
        assertFalse(repository.tokenManager.isLoggedIn())

        assertTrue(signIn().isSuccess)
        val session = repository.tokenManager
        assertTrue(session.isLoggedIn())
        // A subdomain with a dot is the server's own host.
        assertEquals("https://${server.address}/", session.getBaseUrl())
        assertEquals("Budi Santoso", session.getUserName())
        assertEquals("Sinar Jaya Cell", session.getStoreName())
        // The status is "expired" because the server reports that until
        // setSubscriptionActive(true) is called, and this test never calls it.
        assertEquals("expired", session.storeStatus)
    }

    @Test
    fun initialDataFillsTheViewModelAndRoomStockOverlaysIt() {
        signIn()
        val viewModel = PosViewModel(app)
        // The lists are checked only after the view model holds all 6 products and at least one
        // supplier.
        awaitOnMain { viewModel.products.value.size == 6 && viewModel.suppliers.value.isNotEmpty() }
        assertEquals(listOf("Handphone", "Aksesoris", "Voucher & Pulsa"), viewModel.categories.value.map { it.name })
        assertEquals(listOf("Andi Pratama", "Rina Wulandari", "Bengkel Pak Joko"), viewModel.customers.value.map { it.name })
        assertEquals(2, viewModel.suppliers.value.size)
        assertEquals("Handphone", viewModel.products.value.first { it.id == 1 }.categoryName)

        // The catalogue was copied to Room; a local sale there shows in the view model's products.
        runBlocking { viewModel.db.productDao().decrementStock(2, 4) }
        // A stock of 11 after taking 4 means product 2 held 15. The change reaches the view model
        // through Room, not the server.
        awaitOnMain { viewModel.products.value.first { it.id == 2 }.stock == 11 }
    }

    @Test
    fun productStoredThroughTheDaoReadsBack() = runBlocking {
        val dao = repository.db.productDao()
        dao.insertAll(listOf(ProductEntity(900, "Powerbank 10000mAh", "PB-10", 175000.0, 120000.0, 3, 2, "Aksesoris", null, true, "[\"SN-1\",\"SN-2\"]")))
        val stored = dao.getAllProducts().first().first { it.id == 900 }
        assertEquals(listOf("SN-1", "SN-2"), repository.toDto(stored).imeiList)
        // 5 is more than the stored 3, which is what the zero-floor assertion below needs.
        dao.decrementStock(900, 5)
        // Stock never goes below zero.
        assertEquals(0, dao.getAllProducts().first().first { it.id == 900 }.stock)
    }
}
