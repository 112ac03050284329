/*
 * Gson-mapped category with an id and name.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class CategoryDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String
)
