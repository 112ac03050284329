/*
 * Gson model pairing a toko_info object with a map of named boolean switches; if either key is
 * absent, its default is used.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class StrukSettingsResponseDto(
    @SerializedName("toko_info") val tokoInfo: StrukTokoInfoDto = StrukTokoInfoDto(),
    @SerializedName("switches") val switches: Map<String, Boolean> = emptyMap()
)
