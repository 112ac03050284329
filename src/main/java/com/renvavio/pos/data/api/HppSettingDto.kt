/*
 * Single-field DTO; metode_hpp is FIFO unless another value is given.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class HppSettingDto(
    @SerializedName("metode_hpp") val metodeHpp: String = "FIFO"
)
