package com.renvavio.pos

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.core.content.FileProvider
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.renvavio.pos.data.local.AppDatabase
import com.renvavio.pos.data.local.TokenManager
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.ShopServer

/** The app as MainActivity starts it, against a fresh shop stand-in; screen tests extend this. */
@OptIn(ExperimentalTestApi::class)
abstract class ShopAppTest {
    protected val server = ShopServer().start()

    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactory()

    // Each test's Application has its own files; the Room singleton of an earlier test would
    // carry that test's offline queue over, and FileProvider's cached roots its cache folder.
    @get:Rule(order = 0)
    val freshDatabase = object : ExternalResource() {
        override fun before() {
            AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        }
    }

    // Coroutines that screens start resume on the main thread, as on a device.
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule(MainActivity::class.java, Dispatchers.Main)

    @After
    fun stop() = server.close()

    protected fun exists(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()

    protected fun await(text: String, substring: Boolean = false) = compose.waitUntil(30_000) { exists(text, substring) }

    /** Scrolls the first scrolling list to [text]: a lazy list composes only the rows in view. */
    protected fun scrollTo(text: String, substring: Boolean = false) =
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = substring))

    /** After a change the screen reloads: scroll once the reloaded text is there. */
    protected fun awaitScrolledTo(text: String, substring: Boolean = false) =
        compose.waitUntil(60_000) { runCatching { scrollTo(text, substring) }.isSuccess }

    /** The start asks for the runtime permissions; the explanation is dismissed. */
    protected fun dismissPermissions() {
        if (exists("Mengerti")) compose.onNodeWithText("Mengerti").performClick()
    }

    protected fun signIn(password: String = ShopServer.PASSWORD, username: String = ShopServer.USERNAME) {
        dismissPermissions()
        compose.onNodeWithText("Subdomain Toko").performTextInput(server.address)
        compose.onNodeWithText("Username").performTextInput(username)
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Masuk").performClick()
    }

    /** Signs in to an active store (as the owner, unless [username] is given) and opens [menu] (a drawer entry, or [submenu] under it). */
    protected fun openFromDrawer(menu: String, submenu: String? = null, username: String = ShopServer.USERNAME, password: String = ShopServer.PASSWORD) {
        server.setSubscriptionActive(true)
        signIn(password, username)
        await("Total Produk")
        compose.onNodeWithContentDescription("Menu Navigasi").performClick()
        await(menu)
        compose.onNodeWithText(menu).performScrollTo().performClick()
        if (submenu != null) {
            // A tile's first entry may share its title: the entry is the later node.
            compose.waitUntil(15_000) { compose.onAllNodes(hasText(submenu)).fetchSemanticsNodes().size > if (submenu == menu) 1 else 0 }
            compose.onAllNodes(hasText(submenu)).onLast().performScrollTo().performClick()
        }
    }

    /** The cashier's grid card comes before the side cart's line of the same product. */
    protected fun tap(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()

    /** Pays the cashier's cart as it stands (cash by default). */
    protected fun pay() {
        tap("Bayar")
        await("Proses Bayar")
        compose.onNodeWithText("Proses Bayar").performClick()
        await("Transaksi Berhasil")
    }

    /** A paired printer saved as the app's printer; the bytes it receives are returned by the result. */
    protected fun pairedPrinter(): () -> String {
        val app = compose.activity.application
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(PRINTER_MAC)
        shadowOf(adapter).setBondedDevices(setOf(device))
        TokenManager(app).savePrinterConfig(PRINTER_MAC, "RPP02N", "58mm")
        return printedBy(device)
    }

    /** What the app sends to [device] over its serial port, decoded as the printer reads it. */
    protected fun printedBy(device: BluetoothDevice): () -> String {
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(SPP)).outputStreamSink
        val received = ByteArrayOutputStream()
        Thread {
            try {
                val buf = ByteArray(1024)
                while (true) {
                    val n = sink.read(buf)
                    if (n < 0) break
                    synchronized(received) { received.write(buf, 0, n) }
                }
            } catch (e: java.io.IOException) {
                // The app closed its end.
            }
        }.apply { isDaemon = true }.start()
        return { synchronized(received) { String(received.toByteArray(), Charset.forName("GBK")) } }
    }

    private companion object {
        const val PRINTER_MAC = "00:11:22:33:44:55"
        val SPP: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
