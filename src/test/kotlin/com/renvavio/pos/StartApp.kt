package com.renvavio.pos

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.ShopServer
import java.io.File

/**
 * The program's start (README): the shop's server stand-in and MainActivity under Robolectric.
 * Prints where to sign in and writes the first screen to target/screen.png. Not part of the test
 * run: `mvn -B test -Dtest=StartApp`.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val server = ShopServer().start()

    @get:Rule(order = 0)
    val freshFactory = FreshViewModelFactory()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule(MainActivity::class.java, Dispatchers.Main)

    @Test
    fun start() {
        println("Shop server stand-in: https://${server.address}/")
        println("Sign in with subdomain ${server.address}, user ${ShopServer.USERNAME}, password ${ShopServer.PASSWORD}")
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread { view.draw(Canvas(bitmap)) }
        val out = File("target/screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${out.absolutePath}")
        server.close()
    }
}
