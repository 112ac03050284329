package com.renvavio.pos.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// --- PENDING TRANSACTION ENTITY ---
@Entity(tableName = "pending_transactions")
data class PendingTransactionEntity(
    @PrimaryKey(autoGenerate = true) val localId: Long = 0,
    val offlineUuid: String,
    val cartJson: String,
    val customerName: String,
    val paymentMethod: String,
    val totalAmount: Double,
    val paidAmount: Double,
    val discount: Double,
    val createdAt: String,
    val isSynced: Boolean = false
)
