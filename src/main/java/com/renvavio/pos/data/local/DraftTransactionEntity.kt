package com.renvavio.pos.data.local

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

// --- DRAFT TRANSACTION ENTITY ---
@Entity(tableName = "draft_transactions")
data class DraftTransactionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val draftNumber: String, // Draft No
    val cartJson: String,
    val customerName: String,
    val customerPhone: String,
    val transactionType: String,
    val totalAmount: Double,
    val discount: Double,
    val note: String,
    val createdAt: String,
    val isSynced: Boolean = false
) {
    // Alias for draftNumber
    val draftNo: String get() = draftNumber

    /**
     * The match ignores case, so "online" and "ONLINE" also count; any other transactionType,
     * including an empty one, gives false.
     */
    @get:Ignore // Wajib ada agar Room tidak mencoba menyimpan properti ini ke database
    val isOnline: Boolean
        get() = transactionType.equals("Online", ignoreCase = true)
}
