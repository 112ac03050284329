/*
 * Builds the Retrofit ApiService once and caches it, lazily and thread-safe. The server address
 * and bearer token are read from TokenManager when the service is built, not on each request.
 */
package com.renvavio.pos.data.api

import android.content.Context
import com.renvavio.pos.data.local.TokenManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * One ApiService for the saved server address and token; reset() drops it so the next call
 * reads both again (after a login, or when the address changes).
 */
object RetrofitClient {
    private const val DEFAULT_BASE_URL = "https://pos-server.example/"

    @Volatile
    private var service: ApiService? = null

    fun getService(context: Context): ApiService = service ?: synchronized(this) {
        service ?: build(TokenManager(context.applicationContext)).also { service = it }
    }

    fun reset() {
        service = null
    }

    private fun build(tokenManager: TokenManager): ApiService {
        // The token is captured here, so a later login only reaches requests after reset().
        val token = tokenManager.getToken().orEmpty()
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder().header("Accept", "application/json")
                // With a blank or missing token, requests go out without Authorization.
                if (token.isNotBlank()) request.header("Authorization", "Bearer $token")
                chain.proceed(request.build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(tokenManager.getBaseUrl()?.ifBlank { null } ?: DEFAULT_BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
