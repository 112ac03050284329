/*
 * Holds one cart line whose qty and cost can change; id defaults to a random UUID.
 */
package com.renvavio.pos.ui.screens

import java.util.UUID

data class PoCartItem(
    val id: String = UUID.randomUUID().toString(),
    val productId: Int,
    val sku: String,
    val name: String,
    var qty: Int,
    var cost: Double,
    val isImei: Boolean
)
