/*
 * Implements ProductDao on a Room database for a point-of-sale store, keeping products,
 * categories, pending and draft transactions, expenses and IMEI records in local SQLite tables.
 * Inserts go through six insert adapters. Updates and deletes prepare their own statements. Every
 * write runs through performSuspending in a write transaction, while one-shot reads run read-only
 * without a transaction. Methods returning Flow use createFlow with the table they read, so the
 * query runs again whenever that table is written, including by the writes in this class. Each
 * read prepares a statement, resolves column indexes by name, maps every row to an entity and
 * closes the statement in a finally block; booleans are stored as 1 or 0 and nullable fields as
 * SQL NULL.
 */
package com.renvavio.pos.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Holds one RoomDatabase, __db, which every method passes to performSuspending or createFlow. The
 * insert adapters below are built once per instance and reused by every insert call.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class ProductDao_Impl(
  private val __db: RoomDatabase,
) : ProductDao {
  /**
   * Writes one product row per entity. The id is bound exactly as given, so an entity whose id
   * already exists replaces that row under INSERT OR REPLACE instead of failing. Re-sending a full
   * product list therefore acts as an upsert.
   */
  private val __insertAdapterOfProductEntity: EntityInsertAdapter<ProductEntity> = object :
      EntityInsertAdapter<ProductEntity>() {
    // The eleven placeholders follow this column list, and bind below must fill them in the same
    // order, from 1 to 11.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `local_products` (`id`,`name`,`barcode`,`sellingPrice`,`purchaseCost`,`stock`,`categoryId`,`categoryName`,`imageUrl`,`isImeiTracked`,`imeiListJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.barcode)
      statement.bindDouble(4, entity.sellingPrice)
      statement.bindDouble(5, entity.purchaseCost)
      statement.bindLong(6, entity.stock.toLong())
      // categoryId, categoryName and imageUrl are the only nullable product fields. A Kotlin null
      // is written as SQL NULL, not as 0 or text, and the readers below turn it back into null
      // through isNull.
      val _tmpCategoryId: Int? = entity.categoryId
      if (_tmpCategoryId == null) {
        statement.bindNull(7)
      } else {
        statement.bindLong(7, _tmpCategoryId.toLong())
      }
      val _tmpCategoryName: String? = entity.categoryName
      if (_tmpCategoryName == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpCategoryName)
      }
      val _tmpImageUrl: String? = entity.imageUrl
      if (_tmpImageUrl == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpImageUrl)
      }
      // Booleans are stored as integers, true as 1 and false as 0. Every reader in this class
      // treats any nonzero value as true.
      val _tmp: Int = if (entity.isImeiTracked) 1 else 0
      statement.bindLong(10, _tmp.toLong())
      // The IMEI list is kept as one non-null JSON text column; nothing here parses it, so its
      // format is up to the callers.
      statement.bindText(11, entity.imeiListJson)
    }
  }

  /**
   * Keyed by the id the caller supplies, so inserting a category whose id already exists
   * overwrites its name.
   */
  private val __insertAdapterOfCategoryEntity: EntityInsertAdapter<CategoryEntity> = object :
      EntityInsertAdapter<CategoryEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `local_categories` (`id`,`name`) VALUES (?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.name)
    }
  }

  /**
   * nullif(?, 0) turns a localId of 0 into NULL, which lets the key column take a new row id. Any
   * other localId is kept and, under INSERT OR REPLACE, overwrites the row with that id. For
   * example, an entity with localId 0 might be stored as row 7, while a later entity with localId
   * 7 replaces row 7.
   */
  private val __insertAdapterOfPendingTransactionEntity: EntityInsertAdapter<PendingTransactionEntity> = object :
      EntityInsertAdapter<PendingTransactionEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `pending_transactions` (`localId`,`offlineUuid`,`cartJson`,`customerName`,`paymentMethod`,`totalAmount`,`paidAmount`,`discount`,`createdAt`,`isSynced`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

    // Index 1 feeds nullif, so a fresh transaction must carry localId 0. The other nine values map
    // one to one onto the column list, with isSynced last as 1 or 0.
    protected override fun bind(statement: SQLiteStatement, entity: PendingTransactionEntity) {
      statement.bindLong(1, entity.localId)
      statement.bindText(2, entity.offlineUuid)
      statement.bindText(3, entity.cartJson)
      statement.bindText(4, entity.customerName)
      statement.bindText(5, entity.paymentMethod)
      statement.bindDouble(6, entity.totalAmount)
      statement.bindDouble(7, entity.paidAmount)
      statement.bindDouble(8, entity.discount)
      statement.bindText(9, entity.createdAt)
      val _tmp: Int = if (entity.isSynced) 1 else 0
      statement.bindLong(10, _tmp.toLong())
    }
  }

  /**
   * Uses the same nullif rule on id: a draft with id 0 gets a new id, and any other id replaces
   * the draft stored under it.
   */
  private val __insertAdapterOfDraftTransactionEntity: EntityInsertAdapter<DraftTransactionEntity> = object :
      EntityInsertAdapter<DraftTransactionEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `draft_transactions` (`id`,`draftNumber`,`cartJson`,`customerName`,`customerPhone`,`transactionType`,`totalAmount`,`discount`,`note`,`createdAt`,`isSynced`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: DraftTransactionEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.draftNumber)
      statement.bindText(3, entity.cartJson)
      statement.bindText(4, entity.customerName)
      statement.bindText(5, entity.customerPhone)
      statement.bindText(6, entity.transactionType)
      statement.bindDouble(7, entity.totalAmount)
      statement.bindDouble(8, entity.discount)
      statement.bindText(9, entity.note)
      statement.bindText(10, entity.createdAt)
      val _tmp: Int = if (entity.isSynced) 1 else 0
      statement.bindLong(11, _tmp.toLong())
    }
  }

  /**
   * Expenses follow the same rule: id 0 creates a new row, and a nonzero id overwrites the
   * matching one.
   */
  private val __insertAdapterOfExpenseEntity: EntityInsertAdapter<ExpenseEntity> = object :
      EntityInsertAdapter<ExpenseEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `local_expenses` (`id`,`category`,`amount`,`note`,`date`,`isSynced`) VALUES (nullif(?, 0),?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ExpenseEntity) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.category)
      statement.bindDouble(3, entity.amount)
      statement.bindText(4, entity.note)
      statement.bindText(5, entity.date)
      val _tmp: Int = if (entity.isSynced) 1 else 0
      statement.bindLong(6, _tmp.toLong())
    }
  }

  /**
   * Binds five values in column order. The IMEI, product name, status and date are written as text
   * exactly as given, and productId is widened from Int to Long.
   */
  private val __insertAdapterOfImeiEntity: EntityInsertAdapter<ImeiEntity> = object :
      EntityInsertAdapter<ImeiEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `local_imei` (`imei`,`productId`,`productName`,`status`,`dateAdded`) VALUES (?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ImeiEntity) {
      statement.bindText(1, entity.imei)
      statement.bindLong(2, entity.productId.toLong())
      statement.bindText(3, entity.productName)
      statement.bindText(4, entity.status)
      statement.bindText(5, entity.dateAdded)
    }
  }

  /**
   * The whole list is written in one write transaction (false means not read-only, true means
   * inside a transaction). If any row fails, the transaction rolls back and none of the list is
   * kept. An empty list inserts nothing.
   */
  public override suspend fun insertAll(products: List<ProductEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductEntity.insert(_connection, products)
  }

  /**
   * Runs as one transaction, like insertAll, so a batch of categories is stored completely or not
   * at all.
   */
  public override suspend fun insertCategories(categories: List<CategoryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategoryEntity.insert(_connection, categories)
  }

  /**
   * Returns the row id SQLite assigned or reused. For an entity with localId 0 this is the new key
   * that later calls to markAsSynced or deletePendingTransaction need.
   */
  public override suspend fun insertPendingTransaction(trx: PendingTransactionEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfPendingTransactionEntity.insertAndReturnId(_connection, trx)
    _result
  }

  /**
   * Returns the id under which the draft was stored; deleteDraftTransaction takes this value.
   */
  public override suspend fun insertDraftTransaction(draft: DraftTransactionEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfDraftTransactionEntity.insertAndReturnId(_connection, draft)
    _result
  }

  /**
   * Returns the id of the stored expense, which is new when the entity's id was 0.
   */
  public override suspend fun insertExpense(expense: ExpenseEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfExpenseEntity.insertAndReturnId(_connection, expense)
    _result
  }

  /**
   * Writes the whole list in one transaction, reusing the single prepared insert for each IMEI.
   */
  public override suspend fun insertImeis(imeis: List<ImeiEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfImeiEntity.insert(_connection, imeis)
  }

  /**
   * Single-entity overload of the same adapter. Each call opens its own transaction, so inserting
   * many IMEIs one by one costs one transaction each, while insertImeis uses one for the batch.
   */
  public override suspend fun insertImei(imei: ImeiEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfImeiEntity.insert(_connection, imei)
  }

  /**
   * Emits the full product list and emits it again whenever local_products changes. Each emission
   * prepares a fresh statement and repeats the whole mapping.
   */
  public override fun getAllProducts(): Flow<List<ProductEntity>> {
    // The CASE key puts every product with stock above 0 before those at 0 or below. Within each
    // group, higher stock comes first, and equal stock falls back to name. For stocks A=0, B=3,
    // C=10 and D=3, the order is C, B, D, A.
    val _sql: String = "SELECT * FROM local_products ORDER BY (CASE WHEN stock > 0 THEN 0 ELSE 1 END) ASC, stock DESC, name ASC"
    // The false argument runs each query outside a transaction. The table array decides when the
    // query runs again: only writes to local_products cause a new emission.
    return createFlow(__db, false, arrayOf("local_products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by column name rather than assumed from SELECT *, so a reordered
        // table still maps correctly. A missing column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfSellingPrice: Int = getColumnIndexOrThrow(_stmt, "sellingPrice")
        val _columnIndexOfPurchaseCost: Int = getColumnIndexOrThrow(_stmt, "purchaseCost")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfIsImeiTracked: Int = getColumnIndexOrThrow(_stmt, "isImeiTracked")
        val _columnIndexOfImeiListJson: Int = getColumnIndexOrThrow(_stmt, "imeiListJson")
        val _result: MutableList<ProductEntity> = mutableListOf()
        // step() returns false once the rows run out, so an empty table yields an empty list,
        // never null.
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: Int
          // Integer columns come back as Long and are narrowed with toInt(). A stored value
          // outside the Int range keeps only its low 32 bits.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpSellingPrice: Double
          _tmpSellingPrice = _stmt.getDouble(_columnIndexOfSellingPrice)
          val _tmpPurchaseCost: Double
          _tmpPurchaseCost = _stmt.getDouble(_columnIndexOfPurchaseCost)
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          // isNull is checked first because these three columns may hold NULL; only this check
          // yields a Kotlin null for them.
          val _tmpCategoryId: Int?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId).toInt()
          }
          val _tmpCategoryName: String?
          if (_stmt.isNull(_columnIndexOfCategoryName)) {
            _tmpCategoryName = null
          } else {
            _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpIsImeiTracked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsImeiTracked).toInt()
          _tmpIsImeiTracked = _tmp != 0
          val _tmpImeiListJson: String
          _tmpImeiListJson = _stmt.getText(_columnIndexOfImeiListJson)
          // Constructor arguments are positional, so this order must match ProductEntity's
          // parameter order. A swap between fields of the same type, such as sellingPrice and
          // purchaseCost, would still compile but mix up the values.
          _item = ProductEntity(_tmpId,_tmpName,_tmpBarcode,_tmpSellingPrice,_tmpPurchaseCost,_tmpStock,_tmpCategoryId,_tmpCategoryName,_tmpImageUrl,_tmpIsImeiTracked,_tmpImeiListJson)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun searchProducts(query: String, barcode: String): List<ProductEntity> {
    // A row matches when its barcode equals the barcode argument exactly, or when its name
    // contains query anywhere. An empty query becomes '%%', which matches every non-null name. Any
    // % or _ inside query acts as a LIKE wildcard. SQLite's LIKE ignores case for ASCII letters,
    // so 'abc' finds 'ABC'.
    val _sql: String = "SELECT * FROM local_products WHERE barcode = ? OR name LIKE '%' || ? || '%'"
    // Runs read-only and outside a transaction. Unlike the Flow readers, it returns a single
    // snapshot that does not update later.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // barcode goes to placeholder 1 and query to placeholder 2 because that is their order in
        // the SQL. Swapping them would turn the exact test into a substring test.
        _stmt.bindText(_argIndex, barcode)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfSellingPrice: Int = getColumnIndexOrThrow(_stmt, "sellingPrice")
        val _columnIndexOfPurchaseCost: Int = getColumnIndexOrThrow(_stmt, "purchaseCost")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfIsImeiTracked: Int = getColumnIndexOrThrow(_stmt, "isImeiTracked")
        val _columnIndexOfImeiListJson: Int = getColumnIndexOrThrow(_stmt, "imeiListJson")
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpSellingPrice: Double
          _tmpSellingPrice = _stmt.getDouble(_columnIndexOfSellingPrice)
          val _tmpPurchaseCost: Double
          _tmpPurchaseCost = _stmt.getDouble(_columnIndexOfPurchaseCost)
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpCategoryId: Int?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId).toInt()
          }
          val _tmpCategoryName: String?
          if (_stmt.isNull(_columnIndexOfCategoryName)) {
            _tmpCategoryName = null
          } else {
            _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpIsImeiTracked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsImeiTracked).toInt()
          _tmpIsImeiTracked = _tmp != 0
          val _tmpImeiListJson: String
          _tmpImeiListJson = _stmt.getText(_columnIndexOfImeiListJson)
          _item = ProductEntity(_tmpId,_tmpName,_tmpBarcode,_tmpSellingPrice,_tmpPurchaseCost,_tmpStock,_tmpCategoryId,_tmpCategoryName,_tmpImageUrl,_tmpIsImeiTracked,_tmpImeiListJson)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches on categoryId only. Products whose categoryId is NULL never appear, because NULL = ?
   * is not true in SQL. updateCategoryForProducts changes categoryName but not categoryId, so it
   * does not move products between the lists this Flow returns.
   */
  public override fun getProductsByCategory(catId: Int): Flow<List<ProductEntity>> {
    val _sql: String = "SELECT * FROM local_products WHERE categoryId = ?"
    return createFlow(__db, false, arrayOf("local_products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding happens inside the Flow block, so each re-run binds catId again on its freshly
        // prepared statement.
        _stmt.bindLong(_argIndex, catId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfSellingPrice: Int = getColumnIndexOrThrow(_stmt, "sellingPrice")
        val _columnIndexOfPurchaseCost: Int = getColumnIndexOrThrow(_stmt, "purchaseCost")
        val _columnIndexOfStock: Int = getColumnIndexOrThrow(_stmt, "stock")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfIsImeiTracked: Int = getColumnIndexOrThrow(_stmt, "isImeiTracked")
        val _columnIndexOfImeiListJson: Int = getColumnIndexOrThrow(_stmt, "imeiListJson")
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpSellingPrice: Double
          _tmpSellingPrice = _stmt.getDouble(_columnIndexOfSellingPrice)
          val _tmpPurchaseCost: Double
          _tmpPurchaseCost = _stmt.getDouble(_columnIndexOfPurchaseCost)
          val _tmpStock: Int
          _tmpStock = _stmt.getLong(_columnIndexOfStock).toInt()
          val _tmpCategoryId: Int?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId).toInt()
          }
          val _tmpCategoryName: String?
          if (_stmt.isNull(_columnIndexOfCategoryName)) {
            _tmpCategoryName = null
          } else {
            _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          }
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpIsImeiTracked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsImeiTracked).toInt()
          _tmpIsImeiTracked = _tmp != 0
          val _tmpImeiListJson: String
          _tmpImeiListJson = _stmt.getText(_columnIndexOfImeiListJson)
          _item = ProductEntity(_tmpId,_tmpName,_tmpBarcode,_tmpSellingPrice,_tmpPurchaseCost,_tmpStock,_tmpCategoryId,_tmpCategoryName,_tmpImageUrl,_tmpIsImeiTracked,_tmpImeiListJson)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getProductCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM local_products"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row even for an empty table, giving 0 there. The else branch also
        // returns 0 if no row comes back at all.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getLowStockCount(): Int {
    // The threshold 2 is inclusive and has no lower bound. Stock 2, 0 and negative values count;
    // stock 3 does not.
    val _sql: String = "SELECT COUNT(*) FROM local_products WHERE stock <= 2"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTotalAssetValuation(): Double? {
    // Multiplies stock by purchaseCost for each row and sums the results. With stocks 3 and 2 at
    // costs 10.0 and 4.5, the result is 3*10.0 + 2*4.5 = 39.0. SUM over an empty table yields
    // NULL, which is returned as null rather than 0.0, so callers supply their own default.
    val _sql: String = "SELECT SUM(stock * purchaseCost) FROM local_products"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Double?
        if (_stmt.step()) {
          val _tmp: Double?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getDouble(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits all categories sorted by name, and emits again after any write to local_categories, such
   * as insertCategories overwriting a name by id.
   */
  public override fun getAllCategories(): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * FROM local_categories ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("local_categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          _item = CategoryEntity(_tmpId,_tmpName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllTransactions(): Flow<List<PendingTransactionEntity>> {
    // Keeps only rows with isSynced = 0, with the highest localId first. Once markAsSynced sets a
    // row to 1, the next emission leaves it out.
    val _sql: String = "SELECT * FROM pending_transactions WHERE isSynced = 0 ORDER BY localId DESC"
    return createFlow(__db, false, arrayOf("pending_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOfflineUuid: Int = getColumnIndexOrThrow(_stmt, "offlineUuid")
        val _columnIndexOfCartJson: Int = getColumnIndexOrThrow(_stmt, "cartJson")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfTotalAmount: Int = getColumnIndexOrThrow(_stmt, "totalAmount")
        val _columnIndexOfPaidAmount: Int = getColumnIndexOrThrow(_stmt, "paidAmount")
        val _columnIndexOfDiscount: Int = getColumnIndexOrThrow(_stmt, "discount")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _result: MutableList<PendingTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingTransactionEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpOfflineUuid: String
          _tmpOfflineUuid = _stmt.getText(_columnIndexOfOfflineUuid)
          val _tmpCartJson: String
          _tmpCartJson = _stmt.getText(_columnIndexOfCartJson)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpTotalAmount: Double
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
          val _tmpPaidAmount: Double
          _tmpPaidAmount = _stmt.getDouble(_columnIndexOfPaidAmount)
          val _tmpDiscount: Double
          _tmpDiscount = _stmt.getDouble(_columnIndexOfDiscount)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          _item = PendingTransactionEntity(_tmpLocalId,_tmpOfflineUuid,_tmpCartJson,_tmpCustomerName,_tmpPaymentMethod,_tmpTotalAmount,_tmpPaidAmount,_tmpDiscount,_tmpCreatedAt,_tmpIsSynced)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same filter as getAllTransactions but orders by ascending localId, oldest assigned id
   * first. It returns a single list rather than a Flow.
   */
  public override suspend fun getUnsyncedTransactions(): List<PendingTransactionEntity> {
    val _sql: String = "SELECT * FROM pending_transactions WHERE isSynced = 0 ORDER BY localId ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOfflineUuid: Int = getColumnIndexOrThrow(_stmt, "offlineUuid")
        val _columnIndexOfCartJson: Int = getColumnIndexOrThrow(_stmt, "cartJson")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfTotalAmount: Int = getColumnIndexOrThrow(_stmt, "totalAmount")
        val _columnIndexOfPaidAmount: Int = getColumnIndexOrThrow(_stmt, "paidAmount")
        val _columnIndexOfDiscount: Int = getColumnIndexOrThrow(_stmt, "discount")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _result: MutableList<PendingTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingTransactionEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpOfflineUuid: String
          _tmpOfflineUuid = _stmt.getText(_columnIndexOfOfflineUuid)
          val _tmpCartJson: String
          _tmpCartJson = _stmt.getText(_columnIndexOfCartJson)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpTotalAmount: Double
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
          val _tmpPaidAmount: Double
          _tmpPaidAmount = _stmt.getDouble(_columnIndexOfPaidAmount)
          val _tmpDiscount: Double
          _tmpDiscount = _stmt.getDouble(_columnIndexOfDiscount)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          _item = PendingTransactionEntity(_tmpLocalId,_tmpOfflineUuid,_tmpCartJson,_tmpCustomerName,_tmpPaymentMethod,_tmpTotalAmount,_tmpPaidAmount,_tmpDiscount,_tmpCreatedAt,_tmpIsSynced)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTotalSalesToday(): Double? {
    // The query has no WHERE clause. It sums totalAmount over every row in pending_transactions,
    // synced or not, and returns null when the table is empty. Its result falls when
    // deletePendingTransaction or deleteSyncedPendingTransactions remove rows.
    val _sql: String = "SELECT SUM(totalAmount) FROM pending_transactions"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Double?
        if (_stmt.step()) {
          val _tmp: Double?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getDouble(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTotalSalesCountToday(): Int {
    // Counts every row in pending_transactions with no filter on isSynced or createdAt; an empty
    // table gives 0.
    val _sql: String = "SELECT COUNT(*) FROM pending_transactions"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllDraftTransactions(): Flow<List<DraftTransactionEntity>> {
    // Newest draft first by id. Re-emits after insertDraftTransaction or deleteDraftTransaction
    // touches draft_transactions.
    val _sql: String = "SELECT * FROM draft_transactions ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("draft_transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDraftNumber: Int = getColumnIndexOrThrow(_stmt, "draftNumber")
        val _columnIndexOfCartJson: Int = getColumnIndexOrThrow(_stmt, "cartJson")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfCustomerPhone: Int = getColumnIndexOrThrow(_stmt, "customerPhone")
        val _columnIndexOfTransactionType: Int = getColumnIndexOrThrow(_stmt, "transactionType")
        val _columnIndexOfTotalAmount: Int = getColumnIndexOrThrow(_stmt, "totalAmount")
        val _columnIndexOfDiscount: Int = getColumnIndexOrThrow(_stmt, "discount")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _result: MutableList<DraftTransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DraftTransactionEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDraftNumber: String
          _tmpDraftNumber = _stmt.getText(_columnIndexOfDraftNumber)
          val _tmpCartJson: String
          _tmpCartJson = _stmt.getText(_columnIndexOfCartJson)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpCustomerPhone: String
          _tmpCustomerPhone = _stmt.getText(_columnIndexOfCustomerPhone)
          val _tmpTransactionType: String
          _tmpTransactionType = _stmt.getText(_columnIndexOfTransactionType)
          val _tmpTotalAmount: Double
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
          val _tmpDiscount: Double
          _tmpDiscount = _stmt.getDouble(_columnIndexOfDiscount)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          _item = DraftTransactionEntity(_tmpId,_tmpDraftNumber,_tmpCartJson,_tmpCustomerName,_tmpCustomerPhone,_tmpTransactionType,_tmpTotalAmount,_tmpDiscount,_tmpNote,_tmpCreatedAt,_tmpIsSynced)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllExpenses(): Flow<List<ExpenseEntity>> {
    // Newest expense first by id; any insert or overwrite through insertExpense triggers a new
    // emission.
    val _sql: String = "SELECT * FROM local_expenses ORDER BY id DESC"
    return createFlow(__db, false, arrayOf("local_expenses")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _result: MutableList<ExpenseEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExpenseEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          _item = ExpenseEntity(_tmpId,_tmpCategory,_tmpAmount,_tmpNote,_tmpDate,_tmpIsSynced)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTotalExpensesToday(): Double? {
    // Sums amount over every row in local_expenses with no date filter. An empty table gives null,
    // not 0.0.
    val _sql: String = "SELECT SUM(amount) FROM local_expenses"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Double?
        if (_stmt.step()) {
          val _tmp: Double?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getDouble(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one IMEI by exact text match and returns null when no row matches. It runs the same
   * query as getImeiByNumber.
   */
  public override suspend fun getImeiInfo(imei: String): ImeiEntity? {
    val _sql: String = "SELECT * FROM local_imei WHERE imei = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, imei)
        val _columnIndexOfImei: Int = getColumnIndexOrThrow(_stmt, "imei")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _result: ImeiEntity?
        if (_stmt.step()) {
          val _tmpImei: String
          _tmpImei = _stmt.getText(_columnIndexOfImei)
          val _tmpProductId: Int
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId).toInt()
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          _result = ImeiEntity(_tmpImei,_tmpProductId,_tmpProductName,_tmpStatus,_tmpDateAdded)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same exact-match lookup as getImeiInfo, returning the first matching row or null.
   */
  public override suspend fun getImeiByNumber(imei: String): ImeiEntity? {
    val _sql: String = "SELECT * FROM local_imei WHERE imei = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, imei)
        val _columnIndexOfImei: Int = getColumnIndexOrThrow(_stmt, "imei")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _result: ImeiEntity?
        if (_stmt.step()) {
          val _tmpImei: String
          _tmpImei = _stmt.getText(_columnIndexOfImei)
          val _tmpProductId: Int
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId).toInt()
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          _result = ImeiEntity(_tmpImei,_tmpProductId,_tmpProductName,_tmpStatus,_tmpDateAdded)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAvailableImeisForProduct(productId: Int): List<ImeiEntity> {
    // Filters by productId and by a status equal to the literal 'Tersedia'. Rows with any other
    // status value are left out, and an unknown productId gives an empty list.
    val _sql: String = "SELECT * FROM local_imei WHERE productId = ? AND status = 'Tersedia'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, productId.toLong())
        val _columnIndexOfImei: Int = getColumnIndexOrThrow(_stmt, "imei")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _result: MutableList<ImeiEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ImeiEntity
          val _tmpImei: String
          _tmpImei = _stmt.getText(_columnIndexOfImei)
          val _tmpProductId: Int
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId).toInt()
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          _item = ImeiEntity(_tmpImei,_tmpProductId,_tmpProductName,_tmpStatus,_tmpDateAdded)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllImeisByProductId(productId: Int): List<ImeiEntity> {
    // Returns every IMEI of the product whatever its status, in no set order because the SQL has
    // no ORDER BY.
    val _sql: String = "SELECT * FROM local_imei WHERE productId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, productId.toLong())
        val _columnIndexOfImei: Int = getColumnIndexOrThrow(_stmt, "imei")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _result: MutableList<ImeiEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ImeiEntity
          val _tmpImei: String
          _tmpImei = _stmt.getText(_columnIndexOfImei)
          val _tmpProductId: Int
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId).toInt()
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          _item = ImeiEntity(_tmpImei,_tmpProductId,_tmpProductName,_tmpStatus,_tmpDateAdded)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllImeisByProductName(productName: String): List<ImeiEntity> {
    // The same productName is bound to both placeholders. The first test is exact equality and the
    // second a substring LIKE, so a row matches if its name equals the argument or contains it. An
    // empty argument makes the pattern '%%', which matches every row with a non-null name.
    val _sql: String = "SELECT * FROM local_imei WHERE productName = ? OR productName LIKE '%' || ? || '%'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, productName)
        _argIndex = 2
        _stmt.bindText(_argIndex, productName)
        val _columnIndexOfImei: Int = getColumnIndexOrThrow(_stmt, "imei")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _result: MutableList<ImeiEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ImeiEntity
          val _tmpImei: String
          _tmpImei = _stmt.getText(_columnIndexOfImei)
          val _tmpProductId: Int
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId).toInt()
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          _item = ImeiEntity(_tmpImei,_tmpProductId,_tmpProductName,_tmpStatus,_tmpDateAdded)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllImeis(): List<ImeiEntity> {
    // Reads the whole local_imei table with no filter or ordering, as a single list.
    val _sql: String = "SELECT * FROM local_imei"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfImei: Int = getColumnIndexOrThrow(_stmt, "imei")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDateAdded: Int = getColumnIndexOrThrow(_stmt, "dateAdded")
        val _result: MutableList<ImeiEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ImeiEntity
          val _tmpImei: String
          _tmpImei = _stmt.getText(_columnIndexOfImei)
          val _tmpProductId: Int
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId).toInt()
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDateAdded: String
          _tmpDateAdded = _stmt.getText(_columnIndexOfDateAdded)
          _item = ImeiEntity(_tmpImei,_tmpProductId,_tmpProductName,_tmpStatus,_tmpDateAdded)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row of local_products only; categories, transactions, drafts, expenses and IMEI
   * rows stay in place. Any open getAllProducts flow then emits an empty list.
   */
  public override suspend fun clearAll(): Unit {
    val _sql: String = "DELETE FROM local_products"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id with no matching row changes nothing and raises no error.
   */
  public override suspend fun deleteProductById(id: Int): Unit {
    val _sql: String = "DELETE FROM local_products WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL text depends on the list size, so it is built before performSuspending runs.
   * appendPlaceholders writes one ? per id, separated by commas. For ids [3, 7, 9] the statement
   * is DELETE FROM local_products WHERE id IN (?,?,?), with 3, 7 and 9 bound to indexes 1, 2 and
   * 3.
   */
  public override suspend fun deleteProductsByIds(ids: List<Int>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM local_products WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        // The loop must bind exactly as many values as placeholders were appended. The index
        // starts at 1 because SQLite parameters are 1-based.
        for (_item: Int in ids) {
          _stmt.bindLong(_argIndex, _item.toLong())
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets only the categoryName text for the listed ids and leaves categoryId as it was. For ids
   * [4, 9] the SQL is UPDATE local_products SET categoryName = ? WHERE id IN (?,?), with newCat at
   * index 1, 4 at index 2 and 9 at index 3.
   */
  public override suspend fun updateCategoryForProducts(ids: List<Int>, newCat: String): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE local_products SET categoryName = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, newCat)
        // The id placeholders start at 2 because index 1 holds the new category name.
        _argIndex = 2
        for (_item: Int in ids) {
          _stmt.bindLong(_argIndex, _item.toLong())
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets isImeiTracked for the listed ids. The Boolean is written as 1 or 0 in the first
   * placeholder, and the ids are bound from index 2 onward. IMEI rows in local_imei are not
   * touched.
   */
  public override suspend fun updateTipeForProducts(ids: List<Int>, isImei: Boolean): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE local_products SET isImeiTracked = ")
    _stringBuilder.append("?")
    _stringBuilder.append(" WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      val _tmp: Int = if (isImei) 1 else 0
      try {
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        for (_item: Int in ids) {
          _stmt.bindLong(_argIndex, _item.toLong())
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lowers stock by qty but never below 0: the CASE subtracts only when stock is at least qty, and
   * otherwise sets 0. With stock 5 and qty 3 the result is 2; with stock 2 and qty 3 it is 0
   * rather than -1. An unknown productId updates nothing.
   */
  public override suspend fun decrementStock(productId: Int, qty: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE local_products SET stock = CASE WHEN stock >= ? THEN stock - ? ELSE 0 END WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      // qty is bound twice because the SQL uses it in both the comparison and the subtraction;
      // productId goes last, at index 3.
      _stmt.bindLong(_argIndex, qty.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, qty.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, productId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Flags one pending transaction as synced. The row then drops out of getAllTransactions and
   * getUnsyncedTransactions, but it still counts in getTotalSalesToday and getTotalSalesCountToday
   * until deleteSyncedPendingTransactions removes it.
   */
  public override suspend fun markAsSynced(localId: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE pending_transactions SET isSynced = 1 WHERE localId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindLong(_argIndex, localId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes one pending transaction by localId whether or not it was synced; an unknown id changes
   * nothing.
   */
  public override suspend fun deletePendingTransaction(localId: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pending_transactions WHERE localId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindLong(_argIndex, localId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row with isSynced = 1 in one statement and keeps unsynced rows, so it is meant
   * to follow markAsSynced.
   */
  public override suspend fun deleteSyncedPendingTransactions(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM pending_transactions WHERE isSynced = 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes the draft with this id, the value insertDraftTransaction returned; a missing id is
   * ignored.
   */
  public override suspend fun deleteDraftTransaction(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM draft_transactions WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    try {
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports no type converter classes, since every entity field here is bound directly as a long,
   * double or text value.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
