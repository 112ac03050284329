/*
 * Logs in to a store-specific server. It first builds a base URL from the typed subdomain and
 * saves it, so the rebuilt client sends the login there. On success it saves the full session
 * under the subdomain the server reports, then resets the client again. Every error, thrown or
 * returned, ends as a failed Result.
 */
package com.renvavio.pos.data.repository

import com.renvavio.pos.data.api.ApiResponse
import com.renvavio.pos.data.api.LoginRequest
import com.renvavio.pos.data.api.LoginResponse
import com.renvavio.pos.data.api.RetrofitClient

suspend fun PosRepository.login(subdomain: String, user: String, pass: String): Result<LoginResponse> {
    return try {
        val cleanSub = subdomain.trim().lowercase()
        val targetBaseUrl = if (cleanSub.isBlank() || cleanSub == "dev") {
            "https://pos-server.example/"
        } else {
            if (cleanSub.contains(".")) {
                "https://${cleanSub}/"
            } else {
                "https://${cleanSub}.pos-server.example/"
            }
        }

        // Simpan URL sementara untuk login
        tokenManager.saveLoginSession(targetBaseUrl, cleanSub, "", "", "", "", "")
        RetrofitClient.reset() // Refresh client agar menggunakan URL yang baru saja disimpan
        val service = RetrofitClient.getService(context)
        
        val response = service.login(LoginRequest(cleanSub, user, pass))
        if (response.isSuccessful && response.body()?.success == true) {
            // If data is null despite success, this throws, and the outer catch reports it as a
            // connection failure.
            val data = response.body()!!.data!!
            // The subdomain reported by the server takes precedence; if it is blank, the typed one
            // is used.
            val finalSub = data.store.subdomain.ifBlank { cleanSub }.trim().lowercase()
            
            val finalBaseUrl = if (finalSub.isBlank() || finalSub == "dev") {
                targetBaseUrl
            } else {
                if (finalSub.contains(".")) {
                    "https://${finalSub}/"
                } else {
                    "https://${finalSub}.pos-server.example/"
                }
            }

            tokenManager.saveLoginSession(
                finalBaseUrl,
                finalSub,
                data.token,
                data.user.nama,
                data.user.role,
                data.store.namaToko,
                data.store.alamat,
                null,
                data.store.logo,
                data.store.plan ?: "Enterprise",
                data.store.status ?: "active",
                data.store.expiredAt
            )
            RetrofitClient.reset() // Reset agar token terpasang di header mulai request selanjutnya
            Result.success(data)
        } else {
            val errBody = response.errorBody()?.string()
            // The message is taken, in order, from the parsed error body, the response body, the
            // raw error text, and finally a fallback naming the HTTP code. A parse error counts as
            // no message.
            val msg = try {
                gson.fromJson(errBody, ApiResponse::class.java)?.message
            } catch (e: Exception) { null } ?: response.body()?.message ?: errBody ?: "Login gagal (HTTP ${response.code()})"
            Result.failure(Exception(msg))
        }
    } catch (e: Exception) {
        // Any exception thrown in this function gets a connection-failure prefix.
        Result.failure(Exception("Koneksi gagal: ${e.localizedMessage ?: "Tidak dapat terhubung ke server"}"))
    }
}
