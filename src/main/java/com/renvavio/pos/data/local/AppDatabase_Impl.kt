package com.renvavio.pos.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
internal class AppDatabase_Impl : AppDatabase() {
  /**
   * The DAO is built on the first productDao() call and then reused for the life of this database
   * object; Kotlin's default lazy initialisation is synchronized, so threads that call
   * productDao() at the same time get the same ProductDao_Impl.
   */
  private val productDaoLazy: Lazy<ProductDao> = lazy {
    ProductDao_Impl(this)
  }

  /**
   * The delegate is created with schema version 3 and two hash strings. The first hash is the same
   * string createAllTables writes into room_master_table, so a freshly created file carries the
   * identity the delegate expects.
   */
  @Suppress(names = ["DEPRECATION_ERROR"])
  protected override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(3,
      "5198455a98c300185f7b7a9fc6491301", "e267202d6323bd5dd1d5080c6312f9a0") {
    // Called only when the database file has no schema yet. Each statement uses IF NOT EXISTS, so
    // tables that already exist are skipped rather than failing.
    public override fun createAllTables(connection: SQLiteConnection) {
      // The products table has a plain INTEGER primary key with no AUTOINCREMENT, so rows must
      // arrive with their own id. Three columns allow NULL: categoryId, categoryName and imageUrl.
      // The IMEI list is kept as one TEXT column next to the separate local_imei table.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `local_products` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `barcode` TEXT NOT NULL, `sellingPrice` REAL NOT NULL, `purchaseCost` REAL NOT NULL, `stock` INTEGER NOT NULL, `categoryId` INTEGER, `categoryName` TEXT, `imageUrl` TEXT, `isImeiTracked` INTEGER NOT NULL, `imeiListJson` TEXT NOT NULL, PRIMARY KEY(`id`))")
      // The pending_transactions key is localId with AUTOINCREMENT, so SQLite assigns it. Because
      // of AUTOINCREMENT, an id is not handed out again after its row is deleted. offlineUuid is a
      // separate required TEXT column with no unique index.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `pending_transactions` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `offlineUuid` TEXT NOT NULL, `cartJson` TEXT NOT NULL, `customerName` TEXT NOT NULL, `paymentMethod` TEXT NOT NULL, `totalAmount` REAL NOT NULL, `paidAmount` REAL NOT NULL, `discount` REAL NOT NULL, `createdAt` TEXT NOT NULL, `isSynced` INTEGER NOT NULL)")
      // Drafts get their id from SQLite as well. Every other column is NOT NULL, so optional
      // fields such as note or customerPhone need a non-null value, for example an empty string.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `draft_transactions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `draftNumber` TEXT NOT NULL, `cartJson` TEXT NOT NULL, `customerName` TEXT NOT NULL, `customerPhone` TEXT NOT NULL, `transactionType` TEXT NOT NULL, `totalAmount` REAL NOT NULL, `discount` REAL NOT NULL, `note` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `isSynced` INTEGER NOT NULL)")
      // Expenses follow the same pattern as drafts: an AUTOINCREMENT id and an isSynced flag
      // stored as an INTEGER.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `local_expenses` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category` TEXT NOT NULL, `amount` REAL NOT NULL, `note` TEXT NOT NULL, `date` TEXT NOT NULL, `isSynced` INTEGER NOT NULL)")
      // Categories keep the id supplied by the caller as their primary key. Inserting an id that
      // already exists fails unless the DAO picks a conflict strategy.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `local_categories` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))")
      // IMEI rows are keyed by the IMEI text itself, so each IMEI string can appear only once.
      // productId is a plain column with no foreign key to local_products.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS `local_imei` (`imei` TEXT NOT NULL, `productId` INTEGER NOT NULL, `productName` TEXT NOT NULL, `status` TEXT NOT NULL, `dateAdded` TEXT NOT NULL, PRIMARY KEY(`imei`))")
      // Room's bookkeeping table holds a single identity row. Room reads that row on later opens
      // and compares it with the delegate's hash.
      connection.execSQL(
          "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
      // INSERT OR REPLACE overwrites any earlier identity row at the same id, so running this
      // again leaves exactly one row.
      connection.execSQL(
          "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5198455a98c300185f7b7a9fc6491301')")
    }

    // This drops only the six entity tables and leaves room_master_table alone. Room calls it when
    // it rebuilds the schema destructively instead of migrating. Any new entity table must be
    // added here, or it will survive a reset.
    public override fun dropAllTables(connection: SQLiteConnection) {
      connection.execSQL("DROP TABLE IF EXISTS `local_products`")
      connection.execSQL("DROP TABLE IF EXISTS `pending_transactions`")
      connection.execSQL("DROP TABLE IF EXISTS `draft_transactions`")
      connection.execSQL("DROP TABLE IF EXISTS `local_expenses`")
      connection.execSQL("DROP TABLE IF EXISTS `local_categories`")
      connection.execSQL("DROP TABLE IF EXISTS `local_imei`")
    }

    // Left empty because no extra setup is needed after the tables are created.
    public override fun onCreate(connection: SQLiteConnection) {
    }

    // Sets up invalidation tracking on every open. Without it, observers of the tables listed in
    // createInvalidationTracker would not be told when those tables change.
    public override fun onOpen(connection: SQLiteConnection) {
      internalInitInvalidationTracker(connection)
    }

    // Runs before migrations are applied and removes FTS sync triggers. The shadow-table map
    // passed to the tracker is empty, so the schema declares no FTS tables.
    public override fun onPreMigrate(connection: SQLiteConnection) {
      dropFtsSyncTriggers(connection)
    }

    // Nothing is needed after migration; onValidateSchema still checks the result.
    public override fun onPostMigrate(connection: SQLiteConnection) {
    }

    // Each table is checked in a fixed order against a TableInfo built here. Validation stops at
    // the first table that does not match and returns false, with a message showing the expected
    // and found shapes. It returns true only when all six tables match.
    public override fun onValidateSchema(connection: SQLiteConnection):
        RoomOpenDelegate.ValidationResult {
      // Each TableInfo.Column takes the name, the SQL type, whether it is NOT NULL, its position
      // in the primary key, a default value, and where the definition came from.
      val _columnsLocalProducts: MutableMap<String, TableInfo.Column> = mutableMapOf()
      // A primary-key position of 1 marks id as the first and only key column. Every other column
      // in this table uses 0, meaning it is not part of the key.
      _columnsLocalProducts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalProducts.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalProducts.put("barcode", TableInfo.Column("barcode", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalProducts.put("sellingPrice", TableInfo.Column("sellingPrice", "REAL", true, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalProducts.put("purchaseCost", TableInfo.Column("purchaseCost", "REAL", true, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalProducts.put("stock", TableInfo.Column("stock", "INTEGER", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      // The NOT NULL flag is false here and for categoryName and imageUrl, matching the three
      // nullable columns in the CREATE statement. If either side changes alone, validation fails.
      _columnsLocalProducts.put("categoryId", TableInfo.Column("categoryId", "INTEGER", false, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalProducts.put("categoryName", TableInfo.Column("categoryName", "TEXT", false, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalProducts.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalProducts.put("isImeiTracked", TableInfo.Column("isImeiTracked", "INTEGER", true,
          0, null, TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalProducts.put("imeiListJson", TableInfo.Column("imeiListJson", "TEXT", true, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      // These sets are left empty because the CREATE statement declares no foreign keys or
      // indices. The table found on disk must also have none, or the comparison fails.
      val _foreignKeysLocalProducts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
      val _indicesLocalProducts: MutableSet<TableInfo.Index> = mutableSetOf()
      val _infoLocalProducts: TableInfo = TableInfo("local_products", _columnsLocalProducts,
          _foreignKeysLocalProducts, _indicesLocalProducts)
      // Reads the live column, foreign-key and index definitions of local_products from the
      // connection.
      val _existingLocalProducts: TableInfo = read(connection, "local_products")
      // Equality compares the table name, columns, foreign keys and indices. For example, if a NOT
      // NULL constraint is missing on disk, the check fails even though the column exists.
      if (!_infoLocalProducts.equals(_existingLocalProducts)) {
        // The message names the table and the class mapped to it, then prints the expected layout
        // followed by the found one. trimMargin removes the leading margin up to the bar on each
        // line.
        return RoomOpenDelegate.ValidationResult(false,
            """
            |local_products(com.renvavio.pos.data.local.ProductEntity).
            | Expected:
            |""".trimMargin() + _infoLocalProducts + """
            |
            | Found:
            |""".trimMargin() + _existingLocalProducts)
      }
      // pending_transactions gets the same check. Its key column is localId, not id.
      val _columnsPendingTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
      // localId is the single primary-key column at position 1. The AUTOINCREMENT keyword itself
      // is not part of this column description.
      _columnsPendingTransactions.put("localId", TableInfo.Column("localId", "INTEGER", true, 1,
          null, TableInfo.CREATED_FROM_ENTITY))
      _columnsPendingTransactions.put("offlineUuid", TableInfo.Column("offlineUuid", "TEXT", true,
          0, null, TableInfo.CREATED_FROM_ENTITY))
      _columnsPendingTransactions.put("cartJson", TableInfo.Column("cartJson", "TEXT", true, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      _columnsPendingTransactions.put("customerName", TableInfo.Column("customerName", "TEXT", true,
          0, null, TableInfo.CREATED_FROM_ENTITY))
      _columnsPendingTransactions.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT",
          true, 0, null, TableInfo.CREATED_FROM_ENTITY))
      _columnsPendingTransactions.put("totalAmount", TableInfo.Column("totalAmount", "REAL", true,
          0, null, TableInfo.CREATED_FROM_ENTITY))
      _columnsPendingTransactions.put("paidAmount", TableInfo.Column("paidAmount", "REAL", true, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      _columnsPendingTransactions.put("discount", TableInfo.Column("discount", "REAL", true, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      _columnsPendingTransactions.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      _columnsPendingTransactions.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      val _foreignKeysPendingTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
      val _indicesPendingTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
      val _infoPendingTransactions: TableInfo = TableInfo("pending_transactions",
          _columnsPendingTransactions, _foreignKeysPendingTransactions,
          _indicesPendingTransactions)
      val _existingPendingTransactions: TableInfo = read(connection, "pending_transactions")
      if (!_infoPendingTransactions.equals(_existingPendingTransactions)) {
        return RoomOpenDelegate.ValidationResult(false,
            """
            |pending_transactions(com.renvavio.pos.data.local.PendingTransactionEntity).
            | Expected:
            |""".trimMargin() + _infoPendingTransactions + """
            |
            | Found:
            |""".trimMargin() + _existingPendingTransactions)
      }
      // draft_transactions is checked the same way with its eleven columns; each one is NOT NULL.
      val _columnsDraftTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
      _columnsDraftTransactions.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsDraftTransactions.put("draftNumber", TableInfo.Column("draftNumber", "TEXT", true, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      _columnsDraftTransactions.put("cartJson", TableInfo.Column("cartJson", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsDraftTransactions.put("customerName", TableInfo.Column("customerName", "TEXT", true, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      _columnsDraftTransactions.put("customerPhone", TableInfo.Column("customerPhone", "TEXT", true,
          0, null, TableInfo.CREATED_FROM_ENTITY))
      _columnsDraftTransactions.put("transactionType", TableInfo.Column("transactionType", "TEXT",
          true, 0, null, TableInfo.CREATED_FROM_ENTITY))
      _columnsDraftTransactions.put("totalAmount", TableInfo.Column("totalAmount", "REAL", true, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      _columnsDraftTransactions.put("discount", TableInfo.Column("discount", "REAL", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsDraftTransactions.put("note", TableInfo.Column("note", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsDraftTransactions.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      _columnsDraftTransactions.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0,
          null, TableInfo.CREATED_FROM_ENTITY))
      val _foreignKeysDraftTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
      val _indicesDraftTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
      val _infoDraftTransactions: TableInfo = TableInfo("draft_transactions",
          _columnsDraftTransactions, _foreignKeysDraftTransactions, _indicesDraftTransactions)
      val _existingDraftTransactions: TableInfo = read(connection, "draft_transactions")
      if (!_infoDraftTransactions.equals(_existingDraftTransactions)) {
        return RoomOpenDelegate.ValidationResult(false,
            """
            |draft_transactions(com.renvavio.pos.data.local.DraftTransactionEntity).
            | Expected:
            |""".trimMargin() + _infoDraftTransactions + """
            |
            | Found:
            |""".trimMargin() + _existingDraftTransactions)
      }
      // local_expenses has six columns, with id as the only key column.
      val _columnsLocalExpenses: MutableMap<String, TableInfo.Column> = mutableMapOf()
      _columnsLocalExpenses.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalExpenses.put("category", TableInfo.Column("category", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalExpenses.put("amount", TableInfo.Column("amount", "REAL", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalExpenses.put("note", TableInfo.Column("note", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalExpenses.put("date", TableInfo.Column("date", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalExpenses.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      val _foreignKeysLocalExpenses: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
      val _indicesLocalExpenses: MutableSet<TableInfo.Index> = mutableSetOf()
      val _infoLocalExpenses: TableInfo = TableInfo("local_expenses", _columnsLocalExpenses,
          _foreignKeysLocalExpenses, _indicesLocalExpenses)
      val _existingLocalExpenses: TableInfo = read(connection, "local_expenses")
      if (!_infoLocalExpenses.equals(_existingLocalExpenses)) {
        return RoomOpenDelegate.ValidationResult(false,
            """
            |local_expenses(com.renvavio.pos.data.local.ExpenseEntity).
            | Expected:
            |""".trimMargin() + _infoLocalExpenses + """
            |
            | Found:
            |""".trimMargin() + _existingLocalExpenses)
      }
      // local_categories is the smallest table, with two columns.
      val _columnsLocalCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
      _columnsLocalCategories.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      val _foreignKeysLocalCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
      val _indicesLocalCategories: MutableSet<TableInfo.Index> = mutableSetOf()
      val _infoLocalCategories: TableInfo = TableInfo("local_categories", _columnsLocalCategories,
          _foreignKeysLocalCategories, _indicesLocalCategories)
      val _existingLocalCategories: TableInfo = read(connection, "local_categories")
      if (!_infoLocalCategories.equals(_existingLocalCategories)) {
        return RoomOpenDelegate.ValidationResult(false,
            """
            |local_categories(com.renvavio.pos.data.local.CategoryEntity).
            | Expected:
            |""".trimMargin() + _infoLocalCategories + """
            |
            | Found:
            |""".trimMargin() + _existingLocalCategories)
      }
      // local_imei is checked last, so it is reached only when every earlier table has matched.
      val _columnsLocalImei: MutableMap<String, TableInfo.Column> = mutableMapOf()
      // The key is the TEXT column imei, at primary-key position 1. This shows that a primary key
      // here need not be an integer.
      _columnsLocalImei.put("imei", TableInfo.Column("imei", "TEXT", true, 1, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalImei.put("productId", TableInfo.Column("productId", "INTEGER", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalImei.put("productName", TableInfo.Column("productName", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalImei.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      _columnsLocalImei.put("dateAdded", TableInfo.Column("dateAdded", "TEXT", true, 0, null,
          TableInfo.CREATED_FROM_ENTITY))
      val _foreignKeysLocalImei: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
      val _indicesLocalImei: MutableSet<TableInfo.Index> = mutableSetOf()
      val _infoLocalImei: TableInfo = TableInfo("local_imei", _columnsLocalImei,
          _foreignKeysLocalImei, _indicesLocalImei)
      val _existingLocalImei: TableInfo = read(connection, "local_imei")
      if (!_infoLocalImei.equals(_existingLocalImei)) {
        return RoomOpenDelegate.ValidationResult(false,
            """
            |local_imei(com.renvavio.pos.data.local.ImeiEntity).
            | Expected:
            |""".trimMargin() + _infoLocalImei + """
            |
            | Found:
            |""".trimMargin() + _existingLocalImei)
      }
      // Reached only after all six checks pass, so no mismatch message is needed.
      return RoomOpenDelegate.ValidationResult(true, null)
    }
  }

  /**
   * The tracker watches exactly the six entity tables. There are no shadow tables and no views to
   * map, so both maps are empty.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // This map stays empty because no FTS tables exist whose shadow tables would need to be mapped
    // back to them.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // These table names must match the CREATE statements exactly. A table left off this list would
    // change without notifying observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "local_products",
        "pending_transactions", "draft_transactions", "local_expenses", "local_categories",
        "local_imei")
  }

  /**
   * Clears the rows from all six tables while keeping the schema. The false argument tells
   * performClear that no foreign keys need handling, which matches the empty foreign-key sets
   * declared in validation.
   */
  public override fun clearAllTables() {
    super.performClear(false, "local_products", "pending_transactions", "draft_transactions",
        "local_expenses", "local_categories", "local_imei")
  }

  /**
   * Maps each DAO class to the converter classes it needs. ProductDao is the only DAO listed, so
   * only its converters are registered.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out
      Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    // The converter list comes from ProductDao_Impl itself, so the DAO and this map cannot drift
    // apart.
    _typeConvertersMap.put(ProductDao::class, ProductDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set because no auto-migration specs are declared.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so any upgrade from an older schema version relies on migrations
   * supplied elsewhere or on the destructive rebuild through dropAllTables.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the same instance built by productDaoLazy.
   */
  public override fun productDao(): ProductDao = productDaoLazy.value
}
