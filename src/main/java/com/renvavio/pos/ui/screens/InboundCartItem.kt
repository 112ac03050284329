/*
 * Holds one inbound cart line for a product, with quantity, cost and IMEIs; each line gets a
 * random UUID id unless one is given.
 */
package com.renvavio.pos.ui.screens

data class InboundCartItem(
    val id: String = java.util.UUID.randomUUID().toString(),
    val productId: Int,
    val sku: String,
    val name: String,
    var qty: Int,
    var cost: Double = 0.0,
    var isImei: Boolean = false,
    var imeis: MutableList<String> = mutableListOf()
)
