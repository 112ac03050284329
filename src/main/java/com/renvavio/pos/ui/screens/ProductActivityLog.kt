/*
 * Holds one product activity entry: user, action, description and date for a product id.
 */
package com.renvavio.pos.ui.screens

import java.util.UUID

/**
 * Because id defaults to a new random UUID, two entries built from equal arguments are not equal.
 */
data class ProductActivityLog(
    val id: String = UUID.randomUUID().toString(),
    val productId: Int,
    val userName: String,
    val action: String,
    val description: String,
    val date: String
)
