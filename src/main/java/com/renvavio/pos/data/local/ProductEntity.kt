package com.renvavio.pos.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// --- PRODUCT ENTITY (local copy of the server catalogue) ---
@Entity(tableName = "local_products")
data class ProductEntity(
    @PrimaryKey val id: Int,
    val name: String,
    val barcode: String,
    val sellingPrice: Double,
    val purchaseCost: Double,
    val stock: Int,
    val categoryId: Int?,
    val categoryName: String?,
    val imageUrl: String?,
    val isImeiTracked: Boolean,
    val imeiListJson: String = "[]"
)
