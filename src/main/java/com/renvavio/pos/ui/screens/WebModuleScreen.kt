/*
 * Shows a server-hosted web page inside a WebView within a Compose screen, opened through a login
 * URL built from the token, subdomain and target page. The WebView is created once in the
 * AndroidView factory and kept in webViewRef, so the back handler can walk its history and the
 * dispose step can tear it down. Page callbacks switch isLoading, which shows a thin progress bar,
 * and each finished load runs a script that hooks the page's sidebar button to the bridge. Bridge
 * calls from JavaScript act only when the current page shares the login URL's https origin.
 */
package com.renvavio.pos.ui.screens

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.renvavio.pos.hardware.BluetoothPrinterManager
import java.net.URLEncoder
import kotlinx.coroutines.launch

@Composable
fun WebModuleScreen(
    title: String = "",
    targetUrl: String,
    subdomain: String,
    token: String,
    userName: String = "",
    userRole: String = "",
    onOpenDrawer: () -> Unit = {},
    onLogout: () -> Unit = {},
    onBack: () -> Unit = {}
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so one printer manager lives across recompositions; only the printTest bridge
    // call uses it.
    val printerManager = remember { BluetoothPrinterManager(context) }
    
    // Set in both the factory and the update pass, so BackHandler and onDispose reach the live
    // view.
    var webViewRef by remember { mutableStateOf<WebView?>(null) }
    var isLoading by remember { mutableStateOf(false) }

    // URL Konstruksi
    val authUrl = remember(targetUrl, subdomain, token) {
        // Leading slashes are dropped and the rest is form-encoded to fit in the page parameter,
        // e.g. "/sales/list" becomes "sales%2Flist"; this block reruns only when targetUrl,
        // subdomain or token change.
        val modTarget = targetUrl.trimStart('/')
        val encodedTarget = try { URLEncoder.encode(modTarget, "UTF-8") } catch (e: Exception) { modTarget }
        
        val cleanSub = subdomain.ifBlank { "dev" }
        // A blank or "dev" subdomain maps to the base domain, a dotless name like "shop" becomes
        // "shop." plus the base domain, and a dotted value is used as given; the sub parameter
        // still carries the raw subdomain.
        val fullDomain = if (cleanSub == "dev") "posapp.example" else if (!cleanSub.contains(".")) "$cleanSub.posapp.example" else cleanSub
        
        "https://$fullDomain/kasir/app_login.php?jwt=$token&sub=$subdomain&page=$encodedTarget"
    }

    // Keyed on Unit, so the effect starts once and onDispose fires only when the screen leaves
    // composition.
    DisposableEffect(Unit) {
        onDispose {
            // Memastikan WebView juga dihancurkan ketika meninggalkan halaman (Logout, Back, dll)
            try {
                webViewRef?.stopLoading()
                webViewRef?.clearHistory()
                // The view is detached from its parent before destroy so no layout keeps a
                // destroyed view.
                val parent = webViewRef?.parent
                if (parent is ViewGroup) {
                    parent.removeView(webViewRef)
                }
                webViewRef?.destroy()
                webViewRef = null
            } catch (e: Exception) {
            }
        }
    }

    BackHandler {
        val web = webViewRef
        // WebView history is used first; onBack fires only when there is no earlier page.
        if (web?.canGoBack() == true) {
            web.goBack()
        } else {
            onBack()
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // On each update pass the view is sent back to the login URL whenever its current URL
        // differs from it.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                WebView(ctx).apply {
                    setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    isVerticalScrollBarEnabled = true
                    isHorizontalScrollBarEnabled = false
                    settings.apply {
                        javaScriptEnabled = true
                        domStorageEnabled = true
                        databaseEnabled = true
                        useWideViewPort = true
                        loadWithOverviewMode = true
                        setSupportZoom(true)
                        builtInZoomControls = true
                        displayZoomControls = false
                        cacheMode = WebSettings.LOAD_DEFAULT
                        // Plain http resources on the https page are blocked, and file URLs stay
                        // off.
                        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                        allowFileAccess = false
                        allowContentAccess = true
                        // Appends a marker to the default agent, so every request's User-Agent
                        // header carries it.
                        userAgentString = userAgentString + " PosAndroidApp/2.0"
                    }
                    CookieManager.getInstance().setAcceptCookie(true)
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                    val view = this
                    // Exposed to pages as window.AndroidBridge; each method does its work inside
                    // the composition's coroutine scope, reading view.url there before acting.
                    addJavascriptInterface(object {
                        // A failed print shows the failure's message, or "Printer error" when it
                        // has none.
                        @JavascriptInterface fun printTest() { scope.launch { if (!isSameOrigin(view.url, authUrl)) return@launch; val r = printerManager.printTest(); if (r.isFailure) Toast.makeText(context, r.exceptionOrNull()?.message ?: "Printer error", Toast.LENGTH_SHORT).show() } }
                        @JavascriptInterface fun openSidebar() { scope.launch { if (isSameOrigin(view.url, authUrl)) onOpenDrawer() } }
                        @JavascriptInterface fun logout() { scope.launch { if (isSameOrigin(view.url, authUrl)) onLogout() } }
                    }, "AndroidBridge")

                    webViewClient = object : WebViewClient() {
                        override fun onPageStarted(v: WebView?, url: String?, p: Bitmap?) { isLoading = true }
                        // Runs after every finished load, back navigation included; if the page
                        // has no button with that target, the script does nothing.
                        override fun onPageFinished(v: WebView?, url: String?) {
                            isLoading = false
                            // Intersepsi klik tombol hamburger Bootstrap (#sidebarOffcanvas)
                            v?.evaluateJavascript(
                                """
                                (function() {
                                    var btn = document.querySelector('[data-bs-target="#sidebarOffcanvas"]');
                                    if (btn) {
                                        btn.addEventListener('click', function(e) {
                                            if (window.AndroidBridge) {
                                                window.AndroidBridge.openSidebar();
                                            }
                                        });
                                    }
                                })();
                                """.trimIndent(), null
                            )

                        }
                        // Clears the flag on errors too, so the progress bar does not stay up.
                        override fun onReceivedError(v: WebView?, r: WebResourceRequest?, e: WebResourceError?) { isLoading = false }
                    }
                    webChromeClient = object : WebChromeClient() {}

                    // The view is stored only after the first load starts, so the dispose step can
                    // stop it.
                    loadUrl(authUrl)
                    webViewRef = this
                }
            },
            update = { v -> if (v.url != authUrl) v.loadUrl(authUrl); webViewRef = v }
        )
        if (isLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth().height(3.dp), color = Color(0xFF38BDF8))
        }
    }
}

private fun isSameOrigin(pageUrl: String?, baseUrl: String): Boolean {
    if (pageUrl == null) return false
    val page = Uri.parse(pageUrl)
    val base = Uri.parse(baseUrl)
    return page.scheme == "https" && page.scheme == base.scheme &&
        page.host != null && page.host.equals(base.host, ignoreCase = true) &&
        page.port == base.port
}
