/*
 * Stores and reads Feedback rows of the feedback table through Room's statement helpers. The
 * insert adapter and the delete statement are built once in the constructor and reused on every
 * call. Each query acquires its own RoomSQLiteQuery and releases it, with its cursor, in a finally
 * block. The ext map is turned into text by MapConverter on the way in and back into a map on the
 * way out.
 */
package calvizo.sds.internal.data.persistence;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Room's implementation of {@link FeedbackDao} (room-compiler 2.3.0 form). Every call runs synchronously
 * on the calling thread, and every write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FeedbackDao_Impl implements FeedbackDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Feedback> __insertionAdapterOfFeedback;

  // A single converter instance serves both the insert binding and the reads in all(). Room is not
  // asked to supply it, which is why getRequiredConverters returns an empty list.
  private final MapConverter __mapConverter = new MapConverter();

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public FeedbackDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeedback = new EntityInsertionAdapter<Feedback>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new Feedback gets the next AUTOINCREMENT key,
        // while a nonzero id replaces the row that already has it: id 0 inserts a new row, and id
        // 5 overwrites row 5.
        return "INSERT OR REPLACE INTO `feedback` (`opinion`,`rate`,`ext`,`id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Feedback value) {
        if (value.getOpinion() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOpinion());
        }
        if (value.getRate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getRate());
        }
        // When the converter returns null, the column is stored as SQL NULL.
        final String _tmp;
        _tmp = __mapConverter.fromStringMap(value.getExt());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM feedback WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Feedback feedback) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted or replaced row. The transaction is committed only when
      // the insert did not throw.
      long _result = __insertionAdapterOfFeedback.insertAndReturnId(feedback);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The compiled DELETE is shared between calls. Releasing it in the finally block lets the next
    // call reuse it, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no matching row deletes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<Feedback> all() {
    // There is no ORDER BY, so rows come back in whatever order SQLite scans them.
    final String _sql = "SELECT * FROM feedback";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter. A missing
      // column throws.
      final int _cursorIndexOfOpinion = CursorUtil.getColumnIndexOrThrow(_cursor, "opinion");
      final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "rate");
      final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<Feedback> _result = new ArrayList<Feedback>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Feedback _item;
        final String _tmpOpinion;
        if (_cursor.isNull(_cursorIndexOfOpinion)) {
          _tmpOpinion = null;
        } else {
          _tmpOpinion = _cursor.getString(_cursorIndexOfOpinion);
        }
        final Integer _tmpRate;
        if (_cursor.isNull(_cursorIndexOfRate)) {
          _tmpRate = null;
        } else {
          _tmpRate = _cursor.getInt(_cursorIndexOfRate);
        }
        final Map<String, String> _tmpExt;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfExt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfExt);
        }
        _tmpExt = __mapConverter.fromString(_tmp);
        // The constructor takes no id, so the id is set afterwards from the key column, which is
        // NOT NULL and is read as a plain int.
        _item = new Feedback(_tmpOpinion,_tmpRate,_tmpExt);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // An empty table gives an empty list, not null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(id) FROM feedback";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT always yields one row, so the 0 fallback only covers a cursor without rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
