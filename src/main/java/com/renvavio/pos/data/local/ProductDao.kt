/*
 * Declares the Room queries the point-of-sale screens use against the local product, category,
 * serial-number, pending-sale, expense and draft tables. Screens watch lists through Flow queries
 * that re-emit whenever their tables change, while writes and totals are one-shot suspend calls.
 * Pending sales are inserted, marked synced one by one, and purged later. Because the daily totals
 * read pending_transactions, purged sales drop out of them.
 */
package com.renvavio.pos.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

// --- DAO ---
@Dao
interface ProductDao {

    /**
     * Rows flagged is_deleted are still returned here, unlike in the count queries.
     */
    @Query("SELECT * FROM products ORDER BY id DESC")
    fun getAllProducts(): Flow<List<ProductEntity>>

    @Query("SELECT * FROM products WHERE category_id = :catId OR :catId IS NULL ORDER BY id DESC")
    fun getProductsByCategory(catId: Int): Flow<List<ProductEntity>>

    @Query("SELECT * FROM categories WHERE is_deleted = 0 ORDER BY id DESC")
    fun getAllCategories(): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM pending_transactions ORDER BY localId DESC")
    fun getAllTransactions(): Flow<List<PendingTransactionEntity>>

    @Query("SELECT * FROM pending_transactions WHERE isSynced = 0")
    suspend fun getUnsyncedTransactions(): List<PendingTransactionEntity>

    @Query("SELECT * FROM expenses ORDER BY id DESC")
    fun getAllExpenses(): Flow<List<ExpenseEntity>>

    /**
     * Soft delete: the row stays and only its flag changes.
     */
    @Query("UPDATE products SET is_deleted = 1 WHERE id = :id")
    suspend fun deleteProductById(id: Int)

    /**
     * Subtracts inside one SQL statement, so no separate read of the stock is needed.
     */
    @Query("UPDATE products SET stock = stock - :qty WHERE id = :productId")
    suspend fun decrementStock(productId: Int, qty: Int)

    /**
     * REPLACE deletes any row with the same primary key, then inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(products: List<ProductEntity>)

    @Query("DELETE FROM pending_transactions WHERE localId = :localId")
    suspend fun deletePendingTransaction(localId: Long)

    /**
     * Returns the new rowid; passing localId 0 lets SQLite assign it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPendingTransaction(trx: PendingTransactionEntity): Long

    /**
     * Flagged rows stay in the table until deleteSyncedPendingTransactions runs.
     */
    @Query("UPDATE pending_transactions SET isSynced = 1 WHERE localId = :localId")
    suspend fun markAsSynced(localId: Long)

    /**
     * Room expands the list into one placeholder per id, so an empty list updates nothing.
     */
    @Query("UPDATE products SET category = :newCat WHERE id IN (:ids)")
    suspend fun updateCategoryForProducts(ids: List<Int>, newCat: String)

    @Insert
    suspend fun insertExpense(expense: ExpenseEntity): Long

    @Query("DELETE FROM pending_transactions WHERE isSynced = 1")
    suspend fun deleteSyncedPendingTransactions()

    /**
     * Callers must add wildcards themselves, so "phone" without % matches only a name equal to it.
     */
    @Query("SELECT * FROM products WHERE name LIKE :query OR barcode LIKE :barcode")
    suspend fun searchProducts(query: String, barcode: String): List<ProductEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(categories: List<CategoryEntity>)

    /**
     * imei is the primary key, so LIMIT 1 never cuts off a second row.
     */
    @Query("SELECT * FROM serial_numbers WHERE imei = :imei LIMIT 1")
    suspend fun getImeiInfo(imei: String): ImeiEntity?

    @Query("SELECT * FROM serial_numbers WHERE imei = :imei")
    suspend fun getImeiByNumber(imei: String): ImeiEntity?

    @Query("SELECT * FROM serial_numbers WHERE status = 'Available'")
    suspend fun getAllImeis(): List<ImeiEntity>

    /**
     * Unlike searchProducts, this wraps the term in % itself, so "note" matches any name
     * containing it.
     */
    @Query("SELECT * FROM serial_numbers WHERE productName LIKE '%' || :productName || '%' ORDER BY imei ASC")
    suspend fun getAllImeisByProductName(productName: String): List<ImeiEntity>

    /**
     * The status must be exactly 'Available'.
     */
    @Query("SELECT * FROM serial_numbers WHERE productId = :productId AND status = 'Available'")
    suspend fun getAvailableImeisForProduct(productId: Int): List<ImeiEntity>

    @Query("SELECT * FROM serial_numbers WHERE productId = :productId ORDER BY imei ASC")
    suspend fun getAllImeisByProductId(productId: Int): List<ImeiEntity>

    /**
     * Re-inserting a known IMEI overwrites its product and status.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertImei(imei: ImeiEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertImeis(imeis: List<ImeiEntity>)

    @Query("UPDATE products SET is_imei = :isImei WHERE id IN (:ids)")
    suspend fun updateTipeForProducts(ids: List<Int>, isImei: Boolean)

    /**
     * Removes every serial-number row, whatever its status.
     */
    @Query("DELETE FROM serial_numbers")
    suspend fun clearAll()

    @Query("SELECT COUNT(*) FROM products WHERE is_deleted = 0")
    suspend fun getProductCount(): Int

    /**
     * A product whose stock equals its minimum, such as 5 against 5, already counts as low.
     */
    @Query("SELECT COUNT(*) FROM products WHERE is_deleted = 0 AND stock <= min_stock")
    suspend fun getLowStockCount(): Int

    /**
     * IFNULL turns an empty table into 0. Stock of 3 at 1000 plus stock of 2 at 500 gives 4000.
     */
    @Query("SELECT IFNULL(SUM(buy_price * stock), 0) FROM products WHERE is_deleted = 0")
    suspend fun getTotalAssetValuation(): Double?

    // Today is taken from the device's local date
    @Query("SELECT IFNULL(SUM(amount), 0) FROM expenses WHERE date LIKE date('now', 'localtime') || '%'")
    suspend fun getTotalExpensesToday(): Double?

    @Query("SELECT IFNULL(SUM(totalAmount), 0) FROM pending_transactions WHERE createdAt LIKE date('now', 'localtime') || '%'")
    suspend fun getTotalSalesToday(): Double?

    @Query("SELECT COUNT(*) FROM pending_transactions WHERE createdAt LIKE date('now', 'localtime') || '%'")
    suspend fun getTotalSalesCountToday(): Int

    @Query("UPDATE products SET is_deleted = 1 WHERE id IN (:ids)")
    suspend fun deleteProductsByIds(ids: List<Int>)

    /**
     * With no conflict strategy, the default ABORT applies.
     */
    @Insert
    suspend fun insertDraftTransaction(draft: DraftTransactionEntity): Long

    /**
     * Only drafts still flagged unsynced are listed.
     */
    @Query("SELECT * FROM draft_transactions WHERE isSynced = 0 ORDER BY id DESC")
    fun getAllDraftTransactions(): Flow<List<DraftTransactionEntity>>

    /**
     * A hard delete, unlike the flag used for products.
     */
    @Query("DELETE FROM draft_transactions WHERE id = :id")
    suspend fun deleteDraftTransaction(id: Long)
}

/** The id after the highest one the local catalogue holds, so a new local product overwrites none. */
internal suspend fun ProductDao.nextProductId(): Int = (getAllProducts().first().maxOfOrNull { it.id } ?: 0) + 1
