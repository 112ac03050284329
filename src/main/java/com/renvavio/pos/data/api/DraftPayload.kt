/*
 * Holds a saved cart draft as an object Gson maps to JSON, using the SerializedName keys instead
 * of the Kotlin property names.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only title, date and cart have no default. Each cart entry is an untyped map, so Gson writes
 * each value by its runtime type.
 */
data class DraftPayload(
    @SerializedName("draft_id") val draftId: Int? = null,
    @SerializedName("title") val title: String,
    @SerializedName("marker") val marker: String? = null,
    @SerializedName("date") val date: String,
    @SerializedName("cart") val cart: List<Map<String, Any>>,
    @SerializedName("cType") val cType: String = "umum",
    @SerializedName("cId") val cId: String? = null,
    @SerializedName("cName") val cName: String = "Umum",
    @SerializedName("cNameText") val cNameText: String = "Umum",
    @SerializedName("disc") val disc: Double = 0.0,
    @SerializedName("isOnline") val isOnline: Boolean = false
)
