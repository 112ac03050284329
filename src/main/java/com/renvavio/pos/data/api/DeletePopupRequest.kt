package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

// Body JSON untuk menghapus popup berdasarkan id
data class DeletePopupRequest(
    @SerializedName("id") val id: Int
)
