/*
 * Sends the id under JSON key user_id, with action defaulting to delete.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

data class HapusStaffRequest(
    @SerializedName("action")  val action: String = "delete",
    @SerializedName("user_id") val userId: Int
)
