/*
 * Holds an editable product draft whose id defaults to a fresh random UUID string.
 */
package com.renvavio.pos.ui.screens

import java.util.UUID

data class DraftProductItem(
    val id: String = UUID.randomUUID().toString(),
    var sku: String,
    var name: String,
    var category: String,
    var price: Double,
    var isImei: Boolean
)
