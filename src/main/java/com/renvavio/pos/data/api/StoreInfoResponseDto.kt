/*
 * Unwraps the store_info object; a missing key yields a StoreProfileInfoDto built with no
 * arguments.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class StoreInfoResponseDto(
    @SerializedName("store_info") val storeInfo: StoreProfileInfoDto = StoreProfileInfoDto()
)
