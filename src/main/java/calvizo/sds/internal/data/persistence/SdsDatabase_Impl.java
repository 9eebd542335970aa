/*
 * Opens, creates, validates and clears the SQLite database that holds the feedback table, and
 * hands out its single FeedbackDao. createOpenHelper wires a RoomOpenHelper delegate that creates
 * the table and its two indexes, checks the stored identity hash and the schema on open, and
 * notifies registered callbacks. The invalidation tracker watches the same table. The table name,
 * column types and index names appear in both createAllTables and onValidateSchema and must stay
 * identical there, or opening an existing database fails validation.
 */
package calvizo.sds.internal.data.persistence;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of {@link SdsDatabase} (room-compiler 2.3.0 form; this build runs no annotation
 * processor). Room.databaseBuilder finds it by the name SdsDatabase_Impl. The identity hash written
 * to room_master_table is the one Room computes for the feedback schema, so a database created by
 * a processor-built SdsDatabase opens without a migration.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SdsDatabase_Impl extends SdsDatabase {
  // Volatile, so the unsynchronized first check in feedback() sees a fully built DAO that another
  // thread published.
  private volatile FeedbackDao _feedbackDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The schema version is 1. The first hash must match the one that createAllTables writes, and
    // the second is the legacy hash that RoomOpenHelper also accepts from an existing database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feedback` (`opinion` TEXT, `rate` INTEGER, `ext` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_feedback_opinion` ON `feedback` (`opinion`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_feedback_rate` ON `feedback` (`rate`)");
        // The master table keeps one row under a fixed id, so INSERT OR REPLACE overwrites the
        // hash instead of adding rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '158d6dad50ba3f0a4c45957f079b17b7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: the table is dropped and the callbacks are told, after
        // which Room recreates it through createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `feedback`");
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
        // The database and the invalidation tracker are set before the callbacks run, so a
        // callback can already use Room's APIs on this database.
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
        // The schema defines no FTS tables, so onPostMigrate has no sync triggers to recreate.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFeedback = new HashMap<String, TableInfo.Column>(4);
        _columnsFeedback.put("opinion", new TableInfo.Column("opinion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedback.put("rate", new TableInfo.Column("rate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedback.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The Column arguments are name, type, not-null, primary-key position, default and origin.
        // Only id is NOT NULL, and it is the first key column.
        _columnsFeedback.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedback = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedback = new HashSet<TableInfo.Index>(2);
        _indicesFeedback.add(new TableInfo.Index("index_feedback_opinion", false, Arrays.asList("opinion")));
        _indicesFeedback.add(new TableInfo.Index("index_feedback_rate", false, Arrays.asList("rate")));
        final TableInfo _infoFeedback = new TableInfo("feedback", _columnsFeedback, _foreignKeysFeedback, _indicesFeedback);
        final TableInfo _existingFeedback = TableInfo.read(_db, "feedback");
        // Any difference in columns, indexes or foreign keys makes RoomOpenHelper refuse to open
        // the database, with this expected-versus-found text in the error.
        if (! _infoFeedback.equals(_existingFeedback)) {
          return new RoomOpenHelper.ValidationResult(false, "feedback(calvizo.sds.internal.data.persistence.Feedback).\n"
                  + " Expected:\n" + _infoFeedback + "\n"
                  + " Found:\n" + _existingFeedback);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "158d6dad50ba3f0a4c45957f079b17b7", "6c7dabf735ac35242d675e2c049de34e");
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
    // Only feedback is observed. There are no FTS shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "feedback");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `feedback`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint first writes pending pages back to the main file, so that VACUUM
      // can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction. When the caller still holds an outer one, the
      // file is left at its current size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // FeedbackDao's list is empty, since the DAO builds its MapConverter itself.
    _typeConvertersMap.put(FeedbackDao.class, FeedbackDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public FeedbackDao feedback() {
    // Double-checked locking gives one DAO per database, created on first use.
    if (_feedbackDao != null) {
      return _feedbackDao;
    } else {
      synchronized(this) {
        if(_feedbackDao == null) {
          _feedbackDao = new FeedbackDao_Impl(this);
        }
        return _feedbackDao;
      }
    }
  }
}
