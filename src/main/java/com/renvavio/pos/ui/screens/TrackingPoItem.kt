/*
 * Holds one purchase order's tracking record; order fields are fixed, while courier, noResi,
 * hpJne, statusResi and histories can be reassigned in place.
 */
package com.renvavio.pos.ui.screens

import kotlin.Pair

data class TrackingPoItem(
    val poNumber: String,
    val dateOrder: String,
    val supplierName: String,
    var courier: String,
    var noResi: String,
    var hpJne: String? = null,
    var statusResi: String = "Sedang Dikirim",
    val productSummary: String,
    val totalQty: Int,
    // ── Status ──
    val isFinished: Boolean = false,
    val finishedDate: String? = null,
    // Daftar riwayat
    var histories: List<Pair<String, String>> = arrayListOf()
)
