/*
 * Describes one broadcast notification as a request body, keyed by the SerializedName values.
 */
package com.renvavio.pos.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only judul and pesan lack defaults, so callers must always supply them.
 */
data class SendBroadcastNotificationRequest(
    @SerializedName("judul") val judul: String,
    @SerializedName("pesan") val pesan: String,
    @SerializedName("tipe") val tipe: String = "info",
    @SerializedName("target") val target: String = "Semua Pelanggan",
    @SerializedName("channel") val channel: String = "Aplikasi"
)
