/*
 * Maps a saved draft sale from JSON, with every field but id nullable so incomplete drafts still
 * parse.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * The cart is typed Any, so Gson fills it with generic maps, lists or numbers and callers must
 * cast it.
 */
data class DraftDto(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("marker") val marker: String?,
    @SerializedName("date") val date: String?,
    @SerializedName("cart") val cart: Any?,
    @SerializedName("cType") val cType: String?,
    @SerializedName("cId") val cId: String?,
    @SerializedName("cName") val cName: String?,
    @SerializedName("cNameText") val cNameText: String?,
    @SerializedName("disc") val disc: Double?,
    @SerializedName("isOnline") val isOnline: Boolean?,
    @SerializedName("created_at") val createdAt: String?
)
