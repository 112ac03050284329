/*
 * Creates or updates a customer through the API on the IO dispatcher, returning the saved
 * CustomerDto or a failure.
 */
package com.renvavio.pos.data.repository

import com.renvavio.pos.data.api.CustomerDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PosRepository.saveCustomer(name: String, phone: String, address: String?, id: Int?): Result<CustomerDto> =
    withContext(Dispatchers.IO) {
        try {
            val body = mutableMapOf<String, String>(
                "name" to name,
                "phone" to phone
            )
            if (address != null) body["address"] = address
            // A non-null id is sent as a string, because the body map holds only strings.
            if (id != null) body["id"] = id.toString()
            val resp = api.saveCustomer(body)
            if (resp.isSuccessful && resp.body()?.success == true) {
                // If the body or its data is null here, this throws, and the catch below turns
                // that into a failure.
                Result.success(resp.body()!!.data!!)
            } else {
                Result.failure(Exception(resp.body()?.message ?: "Gagal menyimpan pelanggan"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
