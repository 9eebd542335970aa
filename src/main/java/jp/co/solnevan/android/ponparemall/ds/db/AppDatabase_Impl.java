/*
 * Opens the app's SQLite database through Room; it holds one table, searchConditionHistory, and
 * serves its history DAO. createOpenHelper wraps a RoomOpenHelper delegate, which creates, drops,
 * opens and checks that table, in the helper that the configured factory builds. Room calls it
 * once while building the database. The delegate's onOpen stores the open connection and binds the
 * invalidation tracker made by createInvalidationTracker. clearAllTables and
 * searchConditionHistoryDao then work on that same database.
 */
package jp.co.solnevan.android.ponparemall.ds.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.solnevan.android.ponparemall.ds.dao.SearchConditionHistoryDao;
import jp.co.solnevan.android.ponparemall.ds.dao.SearchConditionHistoryDao_Impl;

/**
 * Room's implementation of {@link AppDatabase} (room-compiler 2.3.0 form; this build runs no
 * annotation processor). Room.databaseBuilder finds it by the name AppDatabase_Impl. A new database
 * gets the version 4 table at once; an older one reaches it through the migrations in
 * AppDatabaseKt, which add the same columns (validation compares columns by name, not by order).
 * The identity hash is the one Room computes for this schema.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile, so a DAO written inside the synchronized block is seen fully by threads that read
  // this field without the lock in searchConditionHistoryDao.
  private volatile SearchConditionHistoryDao _searchConditionHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 4 is compared with the version stored in the database file. A new file gets
    // createAllTables and onCreate, and an older one is brought up through the configured
    // migrations. The two hash strings passed after the delegate are checked against
    // room_master_table when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Boolean flags are INTEGER NOT NULL, while values such as minPrice or pointRate allow
        // NULL. IF NOT EXISTS lets the statement run on a file that already has the table. The
        // columns here must match those built in onValidateSchema exactly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `searchConditionHistory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sortOrder` INTEGER NOT NULL, `keywordAnd` TEXT, `ngword` TEXT, `searchByItemNameFlg` INTEGER NOT NULL, `genreId` TEXT, `genreName` TEXT, `genreChain` TEXT, `minPrice` INTEGER, `maxPrice` INTEGER, `isNextDayDelivery` INTEGER NOT NULL, `isSpecifyDeliveryDate` INTEGER NOT NULL, `isGiftWrapping` INTEGER NOT NULL, `isCreditCard` INTEGER NOT NULL, `isCOD` INTEGER NOT NULL, `isDeferredPayment` INTEGER NOT NULL, `isDocomoPayment` INTEGER NOT NULL, `isAuPayment` INTEGER NOT NULL, `isSoftBankPayment` INTEGER NOT NULL, `isOverNormalPoints` INTEGER NOT NULL, `pointRate` INTEGER, `shopName` TEXT, `shopURL` TEXT, `shopCtgryName` TEXT, `shopCtgryId` TEXT, `isFreeShipping` INTEGER NOT NULL, `isInStock` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 keeps room_master_table to a single row, which INSERT OR REPLACE
        // overwrites rather than duplicates. If the hash stored here matches neither string given
        // to RoomOpenHelper, opening fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8076ad7bb6b32861a04523792f4684e3')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when a missing migration is handled destructively. Registered callbacks hear of it
        // after the table is gone and before createAllTables rebuilds it.
        _db.execSQL("DROP TABLE IF EXISTS `searchConditionHistory`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before the callbacks run, so they and anything they call see an open connection. The
        // invalidation tracker is bound to the same connection here, before any write can be
        // observed.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers ahead of the migration statements. The shadow-table map
        // in createInvalidationTracker is empty, so this schema has no FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 28 is the column count. Each Column gives the name, the SQLite type, whether it
        // is NOT NULL, its position in the primary key (1 for id, 0 for the rest) and a null
        // default.
        final HashMap<String, TableInfo.Column> _columnsSearchConditionHistory = new HashMap<String, TableInfo.Column>(28);
        _columnsSearchConditionHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("sortOrder", new TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("keywordAnd", new TableInfo.Column("keywordAnd", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("ngword", new TableInfo.Column("ngword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("searchByItemNameFlg", new TableInfo.Column("searchByItemNameFlg", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("genreId", new TableInfo.Column("genreId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("genreName", new TableInfo.Column("genreName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("genreChain", new TableInfo.Column("genreChain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("minPrice", new TableInfo.Column("minPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("maxPrice", new TableInfo.Column("maxPrice", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("isNextDayDelivery", new TableInfo.Column("isNextDayDelivery", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("isSpecifyDeliveryDate", new TableInfo.Column("isSpecifyDeliveryDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("isGiftWrapping", new TableInfo.Column("isGiftWrapping", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("isCreditCard", new TableInfo.Column("isCreditCard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("isCOD", new TableInfo.Column("isCOD", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("isDeferredPayment", new TableInfo.Column("isDeferredPayment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("isDocomoPayment", new TableInfo.Column("isDocomoPayment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("isAuPayment", new TableInfo.Column("isAuPayment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("isSoftBankPayment", new TableInfo.Column("isSoftBankPayment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("isOverNormalPoints", new TableInfo.Column("isOverNormalPoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("pointRate", new TableInfo.Column("pointRate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("shopName", new TableInfo.Column("shopName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("shopURL", new TableInfo.Column("shopURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("shopCtgryName", new TableInfo.Column("shopCtgryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("shopCtgryId", new TableInfo.Column("shopCtgryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("isFreeShipping", new TableInfo.Column("isFreeShipping", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("isInStock", new TableInfo.Column("isInStock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSearchConditionHistory.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchConditionHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchConditionHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchConditionHistory = new TableInfo("searchConditionHistory", _columnsSearchConditionHistory, _foreignKeysSearchConditionHistory, _indicesSearchConditionHistory);
        // Reads the table's actual shape from the open database. equals compares name, columns,
        // foreign keys and indices, so an extra, missing or retyped column fails the check.
        final TableInfo _existingSearchConditionHistory = TableInfo.read(_db, "searchConditionHistory");
        if (! _infoSearchConditionHistory.equals(_existingSearchConditionHistory)) {
          // A false result stops the open: Room throws with this text, which names the entity
          // class and shows the expected and the found table info side by side.
          return new RoomOpenHelper.ValidationResult(false, "searchConditionHistory(jp.co.solnevan.android.ponparemall.ds.entity.SearchConditionHistoryEntity).\n"
                  + " Expected:\n" + _infoSearchConditionHistory + "\n"
                  + " Found:\n" + _existingSearchConditionHistory);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8076ad7bb6b32861a04523792f4684e3", "ac007b5e178ff59f1d7ef1b6f18843a3");
    // A null configuration.name gives an in-memory database. Otherwise the file of that name is
    // opened in the context's database directory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only searchConditionHistory is watched. The empty maps mean there are no FTS shadow tables
    // and no views to map back to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "searchConditionHistory");
  }

  @Override
  public void clearAllTables() {
    // The delete and VACUUM block on disk I/O, so a call on the main thread fails here at once.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `searchConditionHistory`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM run after the transaction ends, even when the delete throws.
      super.endTransaction();
      // A FULL checkpoint copies WAL content back into the main file so VACUUM can shrink it. The
      // cursor is closed at once because its rows are not needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room checks these converter classes against those passed to the builder with
    // addTypeConverter. The list comes from the DAO implementation itself.
    _typeConvertersMap.put(SearchConditionHistoryDao.class, SearchConditionHistoryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public SearchConditionHistoryDao searchConditionHistoryDao() {
    // Double-checked locking. The unlocked read serves the common case, and the second check
    // inside the lock keeps two threads from each creating a DAO, so one instance is shared per
    // database.
    if (_searchConditionHistoryDao != null) {
      return _searchConditionHistoryDao;
    } else {
      synchronized(this) {
        if(_searchConditionHistoryDao == null) {
          _searchConditionHistoryDao = new SearchConditionHistoryDao_Impl(this);
        }
        return _searchConditionHistoryDao;
      }
    }
  }
}
