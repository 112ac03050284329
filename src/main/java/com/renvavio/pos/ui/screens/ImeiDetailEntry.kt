/*
 * Pairs one IMEI string with a detail id; equality compares both.
 */
package com.renvavio.pos.ui.screens

data class ImeiDetailEntry(
    val detailId: Int,
    val imei: String
)
