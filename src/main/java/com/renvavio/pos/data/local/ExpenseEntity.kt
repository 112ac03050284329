package com.renvavio.pos.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// --- EXPENSE ENTITY (Operational Cost) ---
@Entity(tableName = "expenses")
data class ExpenseEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val category: String,
    val amount: Double,
    val note: String,
    val date: String,
    val isSynced: Boolean = false
)
