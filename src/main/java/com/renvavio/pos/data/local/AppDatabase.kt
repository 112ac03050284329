/*
 * Declares the Room database with its entity tables and exposes the product DAO through a single
 * lazily built instance.
 */
package com.renvavio.pos.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Room finds the checked-in AppDatabase_Impl by name; one instance serves the whole process.
 */
@Database(
    entities = [ProductEntity::class, PendingTransactionEntity::class, DraftTransactionEntity::class,
        ExpenseEntity::class, CategoryEntity::class, ImeiEntity::class],
    version = 3
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun productDao(): ProductDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "renvavio_pos.db")
                .build()
                .also { instance = it }
        }
    }
}
