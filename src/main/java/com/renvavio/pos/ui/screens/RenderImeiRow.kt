/*
 * Immutable row value pairing sn with its cost, availability flag and date text.
 */
package com.renvavio.pos.ui.screens

data class RenderImeiRow(
    val sn: String,
    val cost: Double,
    val isAvailable: Boolean,
    val date: String
)
