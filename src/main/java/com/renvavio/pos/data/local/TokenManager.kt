/*
 * Wraps two SharedPreferences files. The session file holds the server address, token, user and
 * store details, subscription and the active cart. The device file holds the printer settings.
 * saveLoginSession writes the session in one batched edit, clearSession empties only the session
 * file, and the getters and properties read keys back on every call.
 */
package com.renvavio.pos.data.local

import android.content.Context

/**
 * The login session (server address, token, user, store and its subscription), the active cart
 * and the printer choice, kept in SharedPreferences.
 */
class TokenManager(context: Context) {
    private val prefs = context.getSharedPreferences("renvavio_session", Context.MODE_PRIVATE)
    // The printer belongs to the device, so logging out keeps it.
    private val devicePrefs = context.getSharedPreferences("renvavio_device", Context.MODE_PRIVATE)

    /**
     * A missing key reads as "", which is what every key returns after clearSession.
     */
    private fun read(key: String): String = prefs.getString(key, null) ?: ""

    /**
     * Arguments 8 to 12 left null keep what is stored, so saving the store's address or a
     * temporary server URL never changes the subscription that the login gave.
     */
    fun saveLoginSession(
        url: String,
        subdomain: String,
        token: String,
        userName: String,
        userRole: String,
        storeName: String,
        storeAddress: String?,
        userPhoto: String? = null,
        storeLogo: String? = null,
        plan: String? = null,
        status: String? = null,
        expiredAt: String? = null
    ) {
        // All writes go into one editor and land together with apply(), which returns at once and
        // writes to disk in the background.
        val edit = prefs.edit()
            .putString(KEY_BASE_URL, url)
            .putString(KEY_SUBDOMAIN, subdomain)
            .putString(KEY_TOKEN, token)
            .putString(KEY_USER_NAME, userName)
            .putString(KEY_USER_ROLE, userRole)
            .putString(KEY_STORE_NAME, storeName)
            .putString(KEY_STORE_ADDRESS, storeAddress ?: "")
        userPhoto?.let { edit.putString(KEY_USER_PHOTO, it) }
        storeLogo?.let { edit.putString(KEY_STORE_LOGO, it) }
        plan?.let { edit.putString(KEY_PLAN, it) }
        status?.let { edit.putString(KEY_STATUS, it) }
        expiredAt?.let { edit.putString(KEY_EXPIRED_AT, it) }
        edit.apply()
    }

    /**
     * This also drops the active cart and the subscription, since both live in the session file.
     */
    fun clearSession() = prefs.edit().clear().apply()

    /**
     * Only the token is checked: a whitespace-only token counts as logged out.
     */
    fun isLoggedIn(): Boolean = read(KEY_TOKEN).isNotBlank()

    /**
     * These three return null for a missing key, while the rest return "" through read().
     */
    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)
    fun getBaseUrl(): String? = prefs.getString(KEY_BASE_URL, null)
    fun getSubdomain(): String? = prefs.getString(KEY_SUBDOMAIN, null)
    fun getUserName(): String = read(KEY_USER_NAME)
    fun getUserRole(): String = read(KEY_USER_ROLE)
    fun getStoreName(): String = read(KEY_STORE_NAME)
    fun getStoreAddress(): String = read(KEY_STORE_ADDRESS)

    val baseUrl: String @JvmName("baseUrlValue") get() = read(KEY_BASE_URL)
    val userName: String @JvmName("userNameValue") get() = read(KEY_USER_NAME)
    val userRole: String @JvmName("userRoleValue") get() = read(KEY_USER_ROLE)
    val storeName: String @JvmName("storeNameValue") get() = read(KEY_STORE_NAME)
    /**
     * No get-function exists for these two, so they keep their default getter names.
     */
    val userPhoto: String get() = read(KEY_USER_PHOTO)
    val storeLogo: String get() = read(KEY_STORE_LOGO)

    // Subscription of the store, as the login answered it.
    val plan: String get() = read(KEY_PLAN)
    val storeStatus: String get() = read(KEY_STATUS)
    val expiredAt: String get() = read(KEY_EXPIRED_AT)

    fun getActiveCart(): String? = prefs.getString(KEY_ACTIVE_CART, null)
    /**
     * The cart is stored as one JSON string, and each save replaces the previous one.
     */
    fun saveActiveCart(json: String) = prefs.edit().putString(KEY_ACTIVE_CART, json).apply()
    fun clearActiveCart() = prefs.edit().remove(KEY_ACTIVE_CART).apply()

    /**
     * Null until savePrinterConfig has run once on this device.
     */
    val printerMac: String? get() = devicePrefs.getString(KEY_PRINTER_MAC, null)
    val paperSize: String? get() = devicePrefs.getString(KEY_PAPER_SIZE, null)

    fun savePrinterConfig(mac: String, name: String, paperSize: String) {
        devicePrefs.edit()
            .putString(KEY_PRINTER_MAC, mac)
            .putString(KEY_PRINTER_NAME, name)
            .putString(KEY_PAPER_SIZE, paperSize)
            .apply()
    }

    /**
     * A renamed key string leaves the old value stored under the old key, where nothing reads it.
     */
    private companion object {
        const val KEY_BASE_URL = "base_url"
        const val KEY_SUBDOMAIN = "subdomain"
        const val KEY_TOKEN = "token"
        const val KEY_USER_NAME = "user_name"
        const val KEY_USER_ROLE = "user_role"
        const val KEY_STORE_NAME = "store_name"
        const val KEY_STORE_ADDRESS = "store_address"
        const val KEY_USER_PHOTO = "user_photo"
        const val KEY_STORE_LOGO = "store_logo"
        const val KEY_PLAN = "plan"
        const val KEY_STATUS = "status"
        const val KEY_EXPIRED_AT = "expired_at"
        const val KEY_ACTIVE_CART = "active_cart"
        const val KEY_PRINTER_MAC = "printer_mac"
        const val KEY_PRINTER_NAME = "printer_name"
        const val KEY_PAPER_SIZE = "paper_size"
    }
}
