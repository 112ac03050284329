package com.renvavio.pos.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// --- CATEGORY ENTITY ---
@Entity(tableName = "local_categories")
data class CategoryEntity(
    @PrimaryKey val id: Int,
    val name: String
)
