package com.renvavio.pos.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// --- IMEI ENTITY ---
@Entity(tableName = "serial_numbers")
data class ImeiEntity(
    @PrimaryKey val imei: String,
    val productId: Int,
    val productName: String,
    val status: String,
    val dateAdded: String
)
