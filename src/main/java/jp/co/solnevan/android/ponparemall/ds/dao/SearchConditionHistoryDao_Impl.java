/*
 * Stores and reads search-condition history rows in the SQLite table searchConditionHistory
 * through a Room database handle. Inserts and updates hand a SearchConditionHistoryEntity to an
 * adapter that binds its fields, in a fixed order, to the numbered placeholders of one INSERT or
 * UPDATE. The two deletes reuse shared statements, each acquired, bound, run and released. Every
 * write runs inside a begin, mark-successful, end transaction on the shared database, so a thrown
 * exception rolls it back. Reads bind their arguments to a pooled query, walk the cursor and
 * rebuild each row into an entity, with updateTime passing through one DateTimeConverters instance
 * in both directions.
 */
package jp.co.solnevan.android.ponparemall.ds.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.co.solnevan.android.ponparemall.ds.entity.DateTimeConverters;
import jp.co.solnevan.android.ponparemall.ds.entity.SearchConditionHistoryEntity;

/**
 * Every overridden method calls assertNotSuspendingTransaction on the shared database before it
 * touches a statement. Reads and writes share one column-to-field mapping, so adding or renaming a
 * column means changing the INSERT list, the UPDATE list, both bind methods and every
 * cursor-reading block together.
 */
@SuppressWarnings("unchecked")
public final class SearchConditionHistoryDao_Impl implements SearchConditionHistoryDao {
  /**
   * The database this object was built with; all adapters and shared statements are tied to it,
   * and every transaction and query runs on it.
   */
  private final RoomDatabase __db;

  /**
   * Binds one entity to the 28 placeholders of the INSERT; its bind order is what ties each getter
   * to its column.
   */
  private final EntityInsertionAdapter<SearchConditionHistoryEntity> __insertionAdapterOfSearchConditionHistoryEntity;

  /**
   * Binds one entity to the UPDATE, whose 29th placeholder is the id used in the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<SearchConditionHistoryEntity> __updateAdapterOfSearchConditionHistoryEntity;

  /**
   * Single converter instance that turns updateTime into a Long on write and back into a Date on
   * read, so both directions share whatever mapping it applies.
   */
  private final DateTimeConverters __dateTimeConverters = new DateTimeConverters();

  /**
   * Reused DELETE-by-id statement; a caller must acquire it, bind it and release it afterwards, as
   * deleteId does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteId;

  /**
   * Reused DELETE without a WHERE clause; it has no placeholders, so nothing is bound between
   * acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds the two adapters and two shared statements once. Each supplies its SQL and, for the
   * adapters, how to bind an entity, while the database handle passed in is what they all run
   * against.
   */
  public SearchConditionHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchConditionHistoryEntity = new EntityInsertionAdapter<SearchConditionHistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // The id placeholder is wrapped in nullif(?, 0), so an entity whose id is still 0 inserts
        // NULL for id instead of the number 0, and any other id is written as given. Example: id 0
        // binds NULL, id 7 binds 7. Because of OR ABORT, a constraint clash aborts the statement
        // and throws instead of overwriting.
        return "INSERT OR ABORT INTO `searchConditionHistory` (`id`,`sortOrder`,`keywordAnd`,`ngword`,`searchByItemNameFlg`,`genreId`,`genreName`,`genreChain`,`minPrice`,`maxPrice`,`isNextDayDelivery`,`isSpecifyDeliveryDate`,`isGiftWrapping`,`isCreditCard`,`isCOD`,`isDeferredPayment`,`isDocomoPayment`,`isAuPayment`,`isSoftBankPayment`,`isOverNormalPoints`,`pointRate`,`shopName`,`shopURL`,`shopCtgryName`,`shopCtgryId`,`isFreeShipping`,`isInStock`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchConditionHistoryEntity value) {
        // Placeholder numbers follow the column list in createQuery one by one; index 1 is id,
        // which nullif turns into NULL when it is 0.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSortOrder());
        // Nullable strings are tested first and written with bindNull, so a missing value reaches
        // the column as NULL, which the later ifnull(..., '') checks in the find queries treat
        // like an empty string.
        if (value.getKeywordAnd() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKeywordAnd());
        }
        if (value.getNgword() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNgword());
        }
        // Primitive int fields, this flag among them, are bound directly as long with no null
        // check, since they cannot be null.
        stmt.bindLong(5, value.getSearchByItemNameFlg());
        if (value.getGenreId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGenreId());
        }
        if (value.getGenreName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGenreName());
        }
        if (value.getGenreChain() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGenreChain());
        }
        // Prices are Integer objects: null stays NULL in the column, and only a present value is
        // unboxed and widened to long.
        if (value.getMinPrice() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getMinPrice());
        }
        if (value.getMaxPrice() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getMaxPrice());
        }
        // Flags 11 to 20 are stored as whatever int the entity holds; nothing here restricts them
        // to 0 or 1.
        stmt.bindLong(11, value.isNextDayDelivery());
        stmt.bindLong(12, value.isSpecifyDeliveryDate());
        stmt.bindLong(13, value.isGiftWrapping());
        stmt.bindLong(14, value.isCreditCard());
        stmt.bindLong(15, value.isCOD());
        stmt.bindLong(16, value.isDeferredPayment());
        stmt.bindLong(17, value.isDocomoPayment());
        stmt.bindLong(18, value.isAuPayment());
        stmt.bindLong(19, value.isSoftBankPayment());
        stmt.bindLong(20, value.isOverNormalPoints());
        // Point rate is optional like the prices, so an absent value is stored as NULL rather than
        // 0.
        if (value.getPointRate() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getPointRate());
        }
        // Shop fields 22 to 25 feed the search-kind CASE in the find queries: a non-empty
        // shopCtgryId or shopURL decides which code a row gets, so writing NULL versus a value
        // changes which of those queries return the row.
        if (value.getShopName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getShopName());
        }
        if (value.getShopURL() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getShopURL());
        }
        if (value.getShopCtgryName() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getShopCtgryName());
        }
        if (value.getShopCtgryId() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getShopCtgryId());
        }
        // The last two flags use the same plain long binding as the earlier ones.
        stmt.bindLong(26, value.isFreeShipping());
        stmt.bindLong(27, value.isInStock());
        // updateTime is converted before binding; a null result from the converter is written as
        // NULL, and such rows sort after all dated rows in the DESC orderings the reads use.
        final Long _tmp;
        _tmp = __dateTimeConverters.dateToTimeStamp(value.getUpdateTime());
        if (_tmp == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, _tmp);
        }
      }
    };
    // Update adapter: handle(entity) binds the same 28 values as the insert, plus the id again for
    // the WHERE clause.
    this.__updateAdapterOfSearchConditionHistoryEntity = new EntityDeletionOrUpdateAdapter<SearchConditionHistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // id appears both in SET and in WHERE and is bound from the same getter, so an update
        // rewrites every column of the matching row but leaves its key unchanged. An entity whose
        // id matches no row changes nothing and raises no error, while OR ABORT makes a constraint
        // clash throw.
        return "UPDATE OR ABORT `searchConditionHistory` SET `id` = ?,`sortOrder` = ?,`keywordAnd` = ?,`ngword` = ?,`searchByItemNameFlg` = ?,`genreId` = ?,`genreName` = ?,`genreChain` = ?,`minPrice` = ?,`maxPrice` = ?,`isNextDayDelivery` = ?,`isSpecifyDeliveryDate` = ?,`isGiftWrapping` = ?,`isCreditCard` = ?,`isCOD` = ?,`isDeferredPayment` = ?,`isDocomoPayment` = ?,`isAuPayment` = ?,`isSoftBankPayment` = ?,`isOverNormalPoints` = ?,`pointRate` = ?,`shopName` = ?,`shopURL` = ?,`shopCtgryName` = ?,`shopCtgryId` = ?,`isFreeShipping` = ?,`isInStock` = ?,`updateTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchConditionHistoryEntity value) {
        // Indexes 1 to 28 must stay in step with the insert binding, because both adapters read
        // the same getters in the same order.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSortOrder());
        // Same null handling as in the insert: optional strings go to bindNull, never to
        // bindString.
        if (value.getKeywordAnd() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKeywordAnd());
        }
        if (value.getNgword() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNgword());
        }
        stmt.bindLong(5, value.getSearchByItemNameFlg());
        if (value.getGenreId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGenreId());
        }
        if (value.getGenreName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGenreName());
        }
        if (value.getGenreChain() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGenreChain());
        }
        // Price columns keep NULL for an unset value, matching how the readers turn NULL back into
        // a null Integer.
        if (value.getMinPrice() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getMinPrice());
        }
        if (value.getMaxPrice() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getMaxPrice());
        }
        // Flag values pass through unchanged, as on insert.
        stmt.bindLong(11, value.isNextDayDelivery());
        stmt.bindLong(12, value.isSpecifyDeliveryDate());
        stmt.bindLong(13, value.isGiftWrapping());
        stmt.bindLong(14, value.isCreditCard());
        stmt.bindLong(15, value.isCOD());
        stmt.bindLong(16, value.isDeferredPayment());
        stmt.bindLong(17, value.isDocomoPayment());
        stmt.bindLong(18, value.isAuPayment());
        stmt.bindLong(19, value.isSoftBankPayment());
        stmt.bindLong(20, value.isOverNormalPoints());
        // A null pointRate becomes NULL here too, so an update can clear a previously stored rate.
        if (value.getPointRate() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getPointRate());
        }
        if (value.getShopName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getShopName());
        }
        if (value.getShopURL() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getShopURL());
        }
        if (value.getShopCtgryName() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getShopCtgryName());
        }
        if (value.getShopCtgryId() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getShopCtgryId());
        }
        stmt.bindLong(26, value.isFreeShipping());
        stmt.bindLong(27, value.isInStock());
        // updateTime is converted again on each update; for the row to move up in the newest-first
        // reads, the entity must carry a newer updateTime before this call.
        final Long _tmp;
        _tmp = __dateTimeConverters.dateToTimeStamp(value.getUpdateTime());
        if (_tmp == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, _tmp);
        }
        // Placeholder 29 is the WHERE id; it is read from the same getter as index 1, and if the
        // two differed the matched row's key would be rewritten.
        stmt.bindLong(29, value.getId());
      }
    };
    this.__preparedStmtOfDeleteId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes the row with the given id; with no match it affects zero rows.
        final String _query = "DELETE FROM searchConditionHistory WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the whole table in one statement.
        final String _query = "DELETE FROM searchConditionHistory";
        return _query;
      }
    };
  }

  @Override
  public void insertEntity(SearchConditionHistoryEntity searchConditionHistory) {
    // Room's guard, which throws if this blocking call is made while a suspending transaction is
    // open on the database.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction; if insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the change back. If the caller already holds a transaction,
    // this one nests inside it.
    __db.beginTransaction();
    try {
      // Binds the entity through the adapter and executes the INSERT; the new row's id is not
      // returned by this method.
      __insertionAdapterOfSearchConditionHistoryEntity.insert(searchConditionHistory);
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing only when it was marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public void updateEntity(SearchConditionHistoryEntity searchConditionHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is dropped here, so callers cannot tell a
      // matched update from one that hit no row.
      __updateAdapterOfSearchConditionHistoryEntity.handle(searchConditionHistory);
      __db.setTransactionSuccessful();
    } finally {
      // Closes the transaction in every case; an exception in handle leaves it unmarked and so
      // rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteId(long id) {
    // Same guard as in the writes above.
    __db.assertNotSuspendingTransaction();
    // Takes the shared DELETE statement; it is released in the finally block so the next caller
    // can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteId.acquire();
    int _argIndex = 1;
    // Binds the id to the single placeholder; 0 or any id not in the table deletes nothing.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so deleting an absent id is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction is ended before the statement is released, so the statement goes back only
      // after the delete has been committed or rolled back.
      __db.endTransaction();
      __preparedStmtOfDeleteId.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // No arguments to bind; the statement runs as is.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the table itself remains.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the shared statement whatever happened during the delete.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<SearchConditionHistoryEntity> findAll() {
    // Newest 20 rows by updateTime. Rows with NULL updateTime sort last under DESC because SQLite
    // treats NULL as smaller than any value, so they appear only when fewer than 20 dated rows
    // exist. Rows with equal updateTime have no fixed order between them.
    final String _sql = "SELECT * FROM searchConditionHistory ORDER BY updateTime DESC LIMIT 20";
    // Pooled query object with zero arguments; it is released in the finally block after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the shared database and returns a cursor that this method owns and must
    // close.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, because SELECT * returns
      // columns in table order; a missing column throws here instead of a wrong field being read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
      final int _cursorIndexOfKeywordAnd = CursorUtil.getColumnIndexOrThrow(_cursor, "keywordAnd");
      final int _cursorIndexOfNgword = CursorUtil.getColumnIndexOrThrow(_cursor, "ngword");
      final int _cursorIndexOfSearchByItemNameFlg = CursorUtil.getColumnIndexOrThrow(_cursor, "searchByItemNameFlg");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genreId");
      final int _cursorIndexOfGenreName = CursorUtil.getColumnIndexOrThrow(_cursor, "genreName");
      final int _cursorIndexOfGenreChain = CursorUtil.getColumnIndexOrThrow(_cursor, "genreChain");
      final int _cursorIndexOfMinPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "minPrice");
      final int _cursorIndexOfMaxPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPrice");
      final int _cursorIndexOfIsNextDayDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "isNextDayDelivery");
      final int _cursorIndexOfIsSpecifyDeliveryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpecifyDeliveryDate");
      final int _cursorIndexOfIsGiftWrapping = CursorUtil.getColumnIndexOrThrow(_cursor, "isGiftWrapping");
      final int _cursorIndexOfIsCreditCard = CursorUtil.getColumnIndexOrThrow(_cursor, "isCreditCard");
      final int _cursorIndexOfIsCOD = CursorUtil.getColumnIndexOrThrow(_cursor, "isCOD");
      final int _cursorIndexOfIsDeferredPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeferredPayment");
      final int _cursorIndexOfIsDocomoPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocomoPayment");
      final int _cursorIndexOfIsAuPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isAuPayment");
      final int _cursorIndexOfIsSoftBankPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isSoftBankPayment");
      final int _cursorIndexOfIsOverNormalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "isOverNormalPoints");
      final int _cursorIndexOfPointRate = CursorUtil.getColumnIndexOrThrow(_cursor, "pointRate");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopURL = CursorUtil.getColumnIndexOrThrow(_cursor, "shopURL");
      final int _cursorIndexOfShopCtgryName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopCtgryName");
      final int _cursorIndexOfShopCtgryId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopCtgryId");
      final int _cursorIndexOfIsFreeShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "isFreeShipping");
      final int _cursorIndexOfIsInStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isInStock");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      // The list is pre-sized from the cursor's row count, at most 20 here; with no rows the
      // method returns an empty list, not null.
      final List<SearchConditionHistoryEntity> _result = new ArrayList<SearchConditionHistoryEntity>(_cursor.getCount());
      // One entity per row, added in cursor order, so the list keeps the newest-first order.
      while(_cursor.moveToNext()) {
        final SearchConditionHistoryEntity _item;
        final int _tmpSortOrder;
        _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        final String _tmpKeywordAnd;
        // Text columns are read with getString, which yields null for a NULL column, so optional
        // strings come back as null without an extra check.
        _tmpKeywordAnd = _cursor.getString(_cursorIndexOfKeywordAnd);
        final String _tmpNgword;
        _tmpNgword = _cursor.getString(_cursorIndexOfNgword);
        final int _tmpSearchByItemNameFlg;
        _tmpSearchByItemNameFlg = _cursor.getInt(_cursorIndexOfSearchByItemNameFlg);
        final String _tmpGenreId;
        _tmpGenreId = _cursor.getString(_cursorIndexOfGenreId);
        final String _tmpGenreName;
        _tmpGenreName = _cursor.getString(_cursorIndexOfGenreName);
        final String _tmpGenreChain;
        _tmpGenreChain = _cursor.getString(_cursorIndexOfGenreChain);
        final Integer _tmpMinPrice;
        // Integer columns that may be NULL are tested with isNull first; reading them straight
        // with getInt would turn NULL into a number and lose the unset state.
        if (_cursor.isNull(_cursorIndexOfMinPrice)) {
          _tmpMinPrice = null;
        } else {
          _tmpMinPrice = _cursor.getInt(_cursorIndexOfMinPrice);
        }
        final Integer _tmpMaxPrice;
        if (_cursor.isNull(_cursorIndexOfMaxPrice)) {
          _tmpMaxPrice = null;
        } else {
          _tmpMaxPrice = _cursor.getInt(_cursorIndexOfMaxPrice);
        }
        final int _tmpIsNextDayDelivery;
        // Flag columns are read straight into int values, mirroring the plain long binding on
        // write.
        _tmpIsNextDayDelivery = _cursor.getInt(_cursorIndexOfIsNextDayDelivery);
        final int _tmpIsSpecifyDeliveryDate;
        _tmpIsSpecifyDeliveryDate = _cursor.getInt(_cursorIndexOfIsSpecifyDeliveryDate);
        final int _tmpIsGiftWrapping;
        _tmpIsGiftWrapping = _cursor.getInt(_cursorIndexOfIsGiftWrapping);
        final int _tmpIsCreditCard;
        _tmpIsCreditCard = _cursor.getInt(_cursorIndexOfIsCreditCard);
        final int _tmpIsCOD;
        _tmpIsCOD = _cursor.getInt(_cursorIndexOfIsCOD);
        final int _tmpIsDeferredPayment;
        _tmpIsDeferredPayment = _cursor.getInt(_cursorIndexOfIsDeferredPayment);
        final int _tmpIsDocomoPayment;
        _tmpIsDocomoPayment = _cursor.getInt(_cursorIndexOfIsDocomoPayment);
        final int _tmpIsAuPayment;
        _tmpIsAuPayment = _cursor.getInt(_cursorIndexOfIsAuPayment);
        final int _tmpIsSoftBankPayment;
        _tmpIsSoftBankPayment = _cursor.getInt(_cursorIndexOfIsSoftBankPayment);
        final int _tmpIsOverNormalPoints;
        _tmpIsOverNormalPoints = _cursor.getInt(_cursorIndexOfIsOverNormalPoints);
        final Integer _tmpPointRate;
        // pointRate gets the same NULL test as the prices.
        if (_cursor.isNull(_cursorIndexOfPointRate)) {
          _tmpPointRate = null;
        } else {
          _tmpPointRate = _cursor.getInt(_cursorIndexOfPointRate);
        }
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        final String _tmpShopURL;
        _tmpShopURL = _cursor.getString(_cursorIndexOfShopURL);
        final String _tmpShopCtgryName;
        _tmpShopCtgryName = _cursor.getString(_cursorIndexOfShopCtgryName);
        final String _tmpShopCtgryId;
        _tmpShopCtgryId = _cursor.getString(_cursorIndexOfShopCtgryId);
        final int _tmpIsFreeShipping;
        _tmpIsFreeShipping = _cursor.getInt(_cursorIndexOfIsFreeShipping);
        final int _tmpIsInStock;
        _tmpIsInStock = _cursor.getInt(_cursorIndexOfIsInStock);
        final Date _tmpUpdateTime;
        final Long _tmp;
        // updateTime is read as a Long only when present and handed, possibly null, to the
        // converter, which produces the Date given to the entity.
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _tmpUpdateTime = __dateTimeConverters.fromTimeStamp(_tmp);
        // The constructor takes every column except id, in this exact argument order; id is
        // applied afterwards through setId.
        _item = new SearchConditionHistoryEntity(_tmpSortOrder,_tmpKeywordAnd,_tmpNgword,_tmpSearchByItemNameFlg,_tmpGenreId,_tmpGenreName,_tmpGenreChain,_tmpMinPrice,_tmpMaxPrice,_tmpIsNextDayDelivery,_tmpIsSpecifyDeliveryDate,_tmpIsGiftWrapping,_tmpIsCreditCard,_tmpIsCOD,_tmpIsDeferredPayment,_tmpIsDocomoPayment,_tmpIsAuPayment,_tmpIsSoftBankPayment,_tmpIsOverNormalPoints,_tmpPointRate,_tmpShopName,_tmpShopURL,_tmpShopCtgryName,_tmpShopCtgryId,_tmpIsFreeShipping,_tmpIsInStock,_tmpUpdateTime);
        final long _tmpId;
        // id is read as a long and set on the entity so the entity can later be passed back to
        // updateEntity or deleteId.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when a column lookup or row read
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SearchConditionHistoryEntity> findGenreExists() {
    // Returns every row whose genreId is not NULL, newest first, with no row limit; an
    // empty-string genreId still counts as present because only NULL is excluded.
    final String _sql = "SELECT * FROM searchConditionHistory WHERE genreId IS NOT NULL ORDER BY updateTime DESC";
    // Pooled query with no arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same name-based column lookup as in findAll; only the query text differs, not the row
      // mapping.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
      final int _cursorIndexOfKeywordAnd = CursorUtil.getColumnIndexOrThrow(_cursor, "keywordAnd");
      final int _cursorIndexOfNgword = CursorUtil.getColumnIndexOrThrow(_cursor, "ngword");
      final int _cursorIndexOfSearchByItemNameFlg = CursorUtil.getColumnIndexOrThrow(_cursor, "searchByItemNameFlg");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genreId");
      final int _cursorIndexOfGenreName = CursorUtil.getColumnIndexOrThrow(_cursor, "genreName");
      final int _cursorIndexOfGenreChain = CursorUtil.getColumnIndexOrThrow(_cursor, "genreChain");
      final int _cursorIndexOfMinPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "minPrice");
      final int _cursorIndexOfMaxPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPrice");
      final int _cursorIndexOfIsNextDayDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "isNextDayDelivery");
      final int _cursorIndexOfIsSpecifyDeliveryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpecifyDeliveryDate");
      final int _cursorIndexOfIsGiftWrapping = CursorUtil.getColumnIndexOrThrow(_cursor, "isGiftWrapping");
      final int _cursorIndexOfIsCreditCard = CursorUtil.getColumnIndexOrThrow(_cursor, "isCreditCard");
      final int _cursorIndexOfIsCOD = CursorUtil.getColumnIndexOrThrow(_cursor, "isCOD");
      final int _cursorIndexOfIsDeferredPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeferredPayment");
      final int _cursorIndexOfIsDocomoPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocomoPayment");
      final int _cursorIndexOfIsAuPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isAuPayment");
      final int _cursorIndexOfIsSoftBankPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isSoftBankPayment");
      final int _cursorIndexOfIsOverNormalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "isOverNormalPoints");
      final int _cursorIndexOfPointRate = CursorUtil.getColumnIndexOrThrow(_cursor, "pointRate");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopURL = CursorUtil.getColumnIndexOrThrow(_cursor, "shopURL");
      final int _cursorIndexOfShopCtgryName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopCtgryName");
      final int _cursorIndexOfShopCtgryId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopCtgryId");
      final int _cursorIndexOfIsFreeShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "isFreeShipping");
      final int _cursorIndexOfIsInStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isInStock");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      // Capacity follows the number of matching rows, which has no upper bound in this query.
      final List<SearchConditionHistoryEntity> _result = new ArrayList<SearchConditionHistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchConditionHistoryEntity _item;
        final int _tmpSortOrder;
        _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        final String _tmpKeywordAnd;
        _tmpKeywordAnd = _cursor.getString(_cursorIndexOfKeywordAnd);
        final String _tmpNgword;
        _tmpNgword = _cursor.getString(_cursorIndexOfNgword);
        final int _tmpSearchByItemNameFlg;
        _tmpSearchByItemNameFlg = _cursor.getInt(_cursorIndexOfSearchByItemNameFlg);
        final String _tmpGenreId;
        // genreId is never NULL in these rows because of the WHERE clause, though it may be an
        // empty string.
        _tmpGenreId = _cursor.getString(_cursorIndexOfGenreId);
        final String _tmpGenreName;
        _tmpGenreName = _cursor.getString(_cursorIndexOfGenreName);
        final String _tmpGenreChain;
        _tmpGenreChain = _cursor.getString(_cursorIndexOfGenreChain);
        final Integer _tmpMinPrice;
        if (_cursor.isNull(_cursorIndexOfMinPrice)) {
          _tmpMinPrice = null;
        } else {
          _tmpMinPrice = _cursor.getInt(_cursorIndexOfMinPrice);
        }
        final Integer _tmpMaxPrice;
        if (_cursor.isNull(_cursorIndexOfMaxPrice)) {
          _tmpMaxPrice = null;
        } else {
          _tmpMaxPrice = _cursor.getInt(_cursorIndexOfMaxPrice);
        }
        final int _tmpIsNextDayDelivery;
        _tmpIsNextDayDelivery = _cursor.getInt(_cursorIndexOfIsNextDayDelivery);
        final int _tmpIsSpecifyDeliveryDate;
        _tmpIsSpecifyDeliveryDate = _cursor.getInt(_cursorIndexOfIsSpecifyDeliveryDate);
        final int _tmpIsGiftWrapping;
        _tmpIsGiftWrapping = _cursor.getInt(_cursorIndexOfIsGiftWrapping);
        final int _tmpIsCreditCard;
        _tmpIsCreditCard = _cursor.getInt(_cursorIndexOfIsCreditCard);
        final int _tmpIsCOD;
        _tmpIsCOD = _cursor.getInt(_cursorIndexOfIsCOD);
        final int _tmpIsDeferredPayment;
        _tmpIsDeferredPayment = _cursor.getInt(_cursorIndexOfIsDeferredPayment);
        final int _tmpIsDocomoPayment;
        _tmpIsDocomoPayment = _cursor.getInt(_cursorIndexOfIsDocomoPayment);
        final int _tmpIsAuPayment;
        _tmpIsAuPayment = _cursor.getInt(_cursorIndexOfIsAuPayment);
        final int _tmpIsSoftBankPayment;
        _tmpIsSoftBankPayment = _cursor.getInt(_cursorIndexOfIsSoftBankPayment);
        final int _tmpIsOverNormalPoints;
        _tmpIsOverNormalPoints = _cursor.getInt(_cursorIndexOfIsOverNormalPoints);
        final Integer _tmpPointRate;
        if (_cursor.isNull(_cursorIndexOfPointRate)) {
          _tmpPointRate = null;
        } else {
          _tmpPointRate = _cursor.getInt(_cursorIndexOfPointRate);
        }
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        final String _tmpShopURL;
        _tmpShopURL = _cursor.getString(_cursorIndexOfShopURL);
        final String _tmpShopCtgryName;
        _tmpShopCtgryName = _cursor.getString(_cursorIndexOfShopCtgryName);
        final String _tmpShopCtgryId;
        _tmpShopCtgryId = _cursor.getString(_cursorIndexOfShopCtgryId);
        final int _tmpIsFreeShipping;
        _tmpIsFreeShipping = _cursor.getInt(_cursorIndexOfIsFreeShipping);
        final int _tmpIsInStock;
        _tmpIsInStock = _cursor.getInt(_cursorIndexOfIsInStock);
        final Date _tmpUpdateTime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        // Same updateTime conversion as in findAll; a NULL timestamp gives whatever the converter
        // returns for null.
        _tmpUpdateTime = __dateTimeConverters.fromTimeStamp(_tmp);
        // Entity built from the row values, with id set right after.
        _item = new SearchConditionHistoryEntity(_tmpSortOrder,_tmpKeywordAnd,_tmpNgword,_tmpSearchByItemNameFlg,_tmpGenreId,_tmpGenreName,_tmpGenreChain,_tmpMinPrice,_tmpMaxPrice,_tmpIsNextDayDelivery,_tmpIsSpecifyDeliveryDate,_tmpIsGiftWrapping,_tmpIsCreditCard,_tmpIsCOD,_tmpIsDeferredPayment,_tmpIsDocomoPayment,_tmpIsAuPayment,_tmpIsSoftBankPayment,_tmpIsOverNormalPoints,_tmpPointRate,_tmpShopName,_tmpShopURL,_tmpShopCtgryName,_tmpShopCtgryId,_tmpIsFreeShipping,_tmpIsInStock,_tmpUpdateTime);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup as in findAll.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most limit rows of the search kind contentId whose genreId is one of the quoted IDs,
   * newest updateTime first. quotedGenreIds is bound as one value, for example "'01','02'".
   */
  @Override
  public List<SearchConditionHistoryEntity> findLatestGenresByContent(final String contentId,
      final String quotedGenreIds, final int limit) {
    // The CASE gives each row one code by checking columns in a fixed order: non-empty shopCtgryId
    // gives 103, else non-empty shopURL gives 102, else non-empty keywordAnd gives 100, else 101;
    // ifnull makes NULL and '' count alike. Example: keywordAnd 'bag' with shopURL set yields 102,
    // not 100. contentId is cast from text, so '100' compares as 100. instr looks for genreId
    // wrapped in single quotes inside the bound list: with "'01','02'", genreId 01 matches, 1 does
    // not, NULL never does.
    final String _sql = "SELECT * FROM searchConditionHistory WHERE (CASE WHEN ifnull(shopCtgryId, '') <> '' THEN 103 WHEN ifnull(shopURL, '') <> '' THEN 102 WHEN ifnull(keywordAnd, '') <> '' THEN 100 ELSE 101 END) = CAST(? AS INTEGER) AND instr(?, '''' || genreId || '''') > 0 ORDER BY updateTime DESC LIMIT ?";
    // Three placeholders: the code as text, the quoted ID list, and the limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null contentId binds NULL, and comparing the CASE code with NULL is never true, so the
    // method then returns an empty list.
    if (contentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentId);
    }
    _argIndex = 2;
    // A null list makes instr return NULL, which also excludes every row.
    if (quotedGenreIds == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, quotedGenreIds);
    }
    _argIndex = 3;
    // The limit is bound as a number; 0 returns no rows, and a negative value removes the cap,
    // since SQLite treats a negative LIMIT as no limit.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    // The query runs on the shared database with the three bound arguments.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Name-based column lookup again; returned rows are mapped exactly as in findAll.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
      final int _cursorIndexOfKeywordAnd = CursorUtil.getColumnIndexOrThrow(_cursor, "keywordAnd");
      final int _cursorIndexOfNgword = CursorUtil.getColumnIndexOrThrow(_cursor, "ngword");
      final int _cursorIndexOfSearchByItemNameFlg = CursorUtil.getColumnIndexOrThrow(_cursor, "searchByItemNameFlg");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genreId");
      final int _cursorIndexOfGenreName = CursorUtil.getColumnIndexOrThrow(_cursor, "genreName");
      final int _cursorIndexOfGenreChain = CursorUtil.getColumnIndexOrThrow(_cursor, "genreChain");
      final int _cursorIndexOfMinPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "minPrice");
      final int _cursorIndexOfMaxPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPrice");
      final int _cursorIndexOfIsNextDayDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "isNextDayDelivery");
      final int _cursorIndexOfIsSpecifyDeliveryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpecifyDeliveryDate");
      final int _cursorIndexOfIsGiftWrapping = CursorUtil.getColumnIndexOrThrow(_cursor, "isGiftWrapping");
      final int _cursorIndexOfIsCreditCard = CursorUtil.getColumnIndexOrThrow(_cursor, "isCreditCard");
      final int _cursorIndexOfIsCOD = CursorUtil.getColumnIndexOrThrow(_cursor, "isCOD");
      final int _cursorIndexOfIsDeferredPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeferredPayment");
      final int _cursorIndexOfIsDocomoPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocomoPayment");
      final int _cursorIndexOfIsAuPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isAuPayment");
      final int _cursorIndexOfIsSoftBankPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isSoftBankPayment");
      final int _cursorIndexOfIsOverNormalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "isOverNormalPoints");
      final int _cursorIndexOfPointRate = CursorUtil.getColumnIndexOrThrow(_cursor, "pointRate");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopURL = CursorUtil.getColumnIndexOrThrow(_cursor, "shopURL");
      final int _cursorIndexOfShopCtgryName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopCtgryName");
      final int _cursorIndexOfShopCtgryId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopCtgryId");
      final int _cursorIndexOfIsFreeShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "isFreeShipping");
      final int _cursorIndexOfIsInStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isInStock");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      // List sized from the matching rows, at most limit when limit is positive.
      final List<SearchConditionHistoryEntity> _result = new ArrayList<SearchConditionHistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchConditionHistoryEntity _item;
        final int _tmpSortOrder;
        _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        final String _tmpKeywordAnd;
        _tmpKeywordAnd = _cursor.getString(_cursorIndexOfKeywordAnd);
        final String _tmpNgword;
        _tmpNgword = _cursor.getString(_cursorIndexOfNgword);
        final int _tmpSearchByItemNameFlg;
        _tmpSearchByItemNameFlg = _cursor.getInt(_cursorIndexOfSearchByItemNameFlg);
        final String _tmpGenreId;
        // genreId is non-NULL in each returned row, because the instr test fails on NULL.
        _tmpGenreId = _cursor.getString(_cursorIndexOfGenreId);
        final String _tmpGenreName;
        _tmpGenreName = _cursor.getString(_cursorIndexOfGenreName);
        final String _tmpGenreChain;
        _tmpGenreChain = _cursor.getString(_cursorIndexOfGenreChain);
        final Integer _tmpMinPrice;
        if (_cursor.isNull(_cursorIndexOfMinPrice)) {
          _tmpMinPrice = null;
        } else {
          _tmpMinPrice = _cursor.getInt(_cursorIndexOfMinPrice);
        }
        final Integer _tmpMaxPrice;
        if (_cursor.isNull(_cursorIndexOfMaxPrice)) {
          _tmpMaxPrice = null;
        } else {
          _tmpMaxPrice = _cursor.getInt(_cursorIndexOfMaxPrice);
        }
        final int _tmpIsNextDayDelivery;
        _tmpIsNextDayDelivery = _cursor.getInt(_cursorIndexOfIsNextDayDelivery);
        final int _tmpIsSpecifyDeliveryDate;
        _tmpIsSpecifyDeliveryDate = _cursor.getInt(_cursorIndexOfIsSpecifyDeliveryDate);
        final int _tmpIsGiftWrapping;
        _tmpIsGiftWrapping = _cursor.getInt(_cursorIndexOfIsGiftWrapping);
        final int _tmpIsCreditCard;
        _tmpIsCreditCard = _cursor.getInt(_cursorIndexOfIsCreditCard);
        final int _tmpIsCOD;
        _tmpIsCOD = _cursor.getInt(_cursorIndexOfIsCOD);
        final int _tmpIsDeferredPayment;
        _tmpIsDeferredPayment = _cursor.getInt(_cursorIndexOfIsDeferredPayment);
        final int _tmpIsDocomoPayment;
        _tmpIsDocomoPayment = _cursor.getInt(_cursorIndexOfIsDocomoPayment);
        final int _tmpIsAuPayment;
        _tmpIsAuPayment = _cursor.getInt(_cursorIndexOfIsAuPayment);
        final int _tmpIsSoftBankPayment;
        _tmpIsSoftBankPayment = _cursor.getInt(_cursorIndexOfIsSoftBankPayment);
        final int _tmpIsOverNormalPoints;
        _tmpIsOverNormalPoints = _cursor.getInt(_cursorIndexOfIsOverNormalPoints);
        final Integer _tmpPointRate;
        if (_cursor.isNull(_cursorIndexOfPointRate)) {
          _tmpPointRate = null;
        } else {
          _tmpPointRate = _cursor.getInt(_cursorIndexOfPointRate);
        }
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        final String _tmpShopURL;
        _tmpShopURL = _cursor.getString(_cursorIndexOfShopURL);
        final String _tmpShopCtgryName;
        _tmpShopCtgryName = _cursor.getString(_cursorIndexOfShopCtgryName);
        final String _tmpShopCtgryId;
        _tmpShopCtgryId = _cursor.getString(_cursorIndexOfShopCtgryId);
        final int _tmpIsFreeShipping;
        _tmpIsFreeShipping = _cursor.getInt(_cursorIndexOfIsFreeShipping);
        final int _tmpIsInStock;
        _tmpIsInStock = _cursor.getInt(_cursorIndexOfIsInStock);
        final Date _tmpUpdateTime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _tmpUpdateTime = __dateTimeConverters.fromTimeStamp(_tmp);
        // Same construction order as in the other readers; changing the entity constructor means
        // changing all five of them.
        _item = new SearchConditionHistoryEntity(_tmpSortOrder,_tmpKeywordAnd,_tmpNgword,_tmpSearchByItemNameFlg,_tmpGenreId,_tmpGenreName,_tmpGenreChain,_tmpMinPrice,_tmpMaxPrice,_tmpIsNextDayDelivery,_tmpIsSpecifyDeliveryDate,_tmpIsGiftWrapping,_tmpIsCreditCard,_tmpIsCOD,_tmpIsDeferredPayment,_tmpIsDocomoPayment,_tmpIsAuPayment,_tmpIsSoftBankPayment,_tmpIsOverNormalPoints,_tmpPointRate,_tmpShopName,_tmpShopURL,_tmpShopCtgryName,_tmpShopCtgryId,_tmpIsFreeShipping,_tmpIsInStock,_tmpUpdateTime);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases the cursor and the pooled statement in all cases.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Like findLatestGenresByContent, but for the rows of every other search kind.
   */
  @Override
  public List<SearchConditionHistoryEntity> findLatestGenresByGenreId(final String contentId,
      final String quotedGenreIds, final int limit) {
    // Only the comparison differs from findLatestGenresByContent: rows whose CASE code is not
    // equal to the cast contentId are kept. Example: with contentId '100', rows coded 101, 102 and
    // 103 pass while rows coded 100 drop out. A NULL contentId still yields no rows, because <>
    // NULL is NULL, not true.
    final String _sql = "SELECT * FROM searchConditionHistory WHERE (CASE WHEN ifnull(shopCtgryId, '') <> '' THEN 103 WHEN ifnull(shopURL, '') <> '' THEN 102 WHEN ifnull(keywordAnd, '') <> '' THEN 100 ELSE 101 END) <> CAST(? AS INTEGER) AND instr(?, '''' || genreId || '''') > 0 ORDER BY updateTime DESC LIMIT ?";
    // Same three arguments, bound in the same order as in findLatestGenresByContent.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (contentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contentId);
    }
    _argIndex = 2;
    if (quotedGenreIds == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, quotedGenreIds);
    }
    _argIndex = 3;
    // Limit handling matches the other genre query: 0 gives nothing, a negative value gives all
    // matches.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
      final int _cursorIndexOfKeywordAnd = CursorUtil.getColumnIndexOrThrow(_cursor, "keywordAnd");
      final int _cursorIndexOfNgword = CursorUtil.getColumnIndexOrThrow(_cursor, "ngword");
      final int _cursorIndexOfSearchByItemNameFlg = CursorUtil.getColumnIndexOrThrow(_cursor, "searchByItemNameFlg");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genreId");
      final int _cursorIndexOfGenreName = CursorUtil.getColumnIndexOrThrow(_cursor, "genreName");
      final int _cursorIndexOfGenreChain = CursorUtil.getColumnIndexOrThrow(_cursor, "genreChain");
      final int _cursorIndexOfMinPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "minPrice");
      final int _cursorIndexOfMaxPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPrice");
      final int _cursorIndexOfIsNextDayDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "isNextDayDelivery");
      final int _cursorIndexOfIsSpecifyDeliveryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpecifyDeliveryDate");
      final int _cursorIndexOfIsGiftWrapping = CursorUtil.getColumnIndexOrThrow(_cursor, "isGiftWrapping");
      final int _cursorIndexOfIsCreditCard = CursorUtil.getColumnIndexOrThrow(_cursor, "isCreditCard");
      final int _cursorIndexOfIsCOD = CursorUtil.getColumnIndexOrThrow(_cursor, "isCOD");
      final int _cursorIndexOfIsDeferredPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeferredPayment");
      final int _cursorIndexOfIsDocomoPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocomoPayment");
      final int _cursorIndexOfIsAuPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isAuPayment");
      final int _cursorIndexOfIsSoftBankPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isSoftBankPayment");
      final int _cursorIndexOfIsOverNormalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "isOverNormalPoints");
      final int _cursorIndexOfPointRate = CursorUtil.getColumnIndexOrThrow(_cursor, "pointRate");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopURL = CursorUtil.getColumnIndexOrThrow(_cursor, "shopURL");
      final int _cursorIndexOfShopCtgryName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopCtgryName");
      final int _cursorIndexOfShopCtgryId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopCtgryId");
      final int _cursorIndexOfIsFreeShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "isFreeShipping");
      final int _cursorIndexOfIsInStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isInStock");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      // Pre-sized list; empty when nothing matches.
      final List<SearchConditionHistoryEntity> _result = new ArrayList<SearchConditionHistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchConditionHistoryEntity _item;
        final int _tmpSortOrder;
        _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        final String _tmpKeywordAnd;
        _tmpKeywordAnd = _cursor.getString(_cursorIndexOfKeywordAnd);
        final String _tmpNgword;
        _tmpNgword = _cursor.getString(_cursorIndexOfNgword);
        final int _tmpSearchByItemNameFlg;
        _tmpSearchByItemNameFlg = _cursor.getInt(_cursorIndexOfSearchByItemNameFlg);
        final String _tmpGenreId;
        // The row mapping from here on is the same as in the other readers.
        _tmpGenreId = _cursor.getString(_cursorIndexOfGenreId);
        final String _tmpGenreName;
        _tmpGenreName = _cursor.getString(_cursorIndexOfGenreName);
        final String _tmpGenreChain;
        _tmpGenreChain = _cursor.getString(_cursorIndexOfGenreChain);
        final Integer _tmpMinPrice;
        if (_cursor.isNull(_cursorIndexOfMinPrice)) {
          _tmpMinPrice = null;
        } else {
          _tmpMinPrice = _cursor.getInt(_cursorIndexOfMinPrice);
        }
        final Integer _tmpMaxPrice;
        if (_cursor.isNull(_cursorIndexOfMaxPrice)) {
          _tmpMaxPrice = null;
        } else {
          _tmpMaxPrice = _cursor.getInt(_cursorIndexOfMaxPrice);
        }
        final int _tmpIsNextDayDelivery;
        _tmpIsNextDayDelivery = _cursor.getInt(_cursorIndexOfIsNextDayDelivery);
        final int _tmpIsSpecifyDeliveryDate;
        _tmpIsSpecifyDeliveryDate = _cursor.getInt(_cursorIndexOfIsSpecifyDeliveryDate);
        final int _tmpIsGiftWrapping;
        _tmpIsGiftWrapping = _cursor.getInt(_cursorIndexOfIsGiftWrapping);
        final int _tmpIsCreditCard;
        _tmpIsCreditCard = _cursor.getInt(_cursorIndexOfIsCreditCard);
        final int _tmpIsCOD;
        _tmpIsCOD = _cursor.getInt(_cursorIndexOfIsCOD);
        final int _tmpIsDeferredPayment;
        _tmpIsDeferredPayment = _cursor.getInt(_cursorIndexOfIsDeferredPayment);
        final int _tmpIsDocomoPayment;
        _tmpIsDocomoPayment = _cursor.getInt(_cursorIndexOfIsDocomoPayment);
        final int _tmpIsAuPayment;
        _tmpIsAuPayment = _cursor.getInt(_cursorIndexOfIsAuPayment);
        final int _tmpIsSoftBankPayment;
        _tmpIsSoftBankPayment = _cursor.getInt(_cursorIndexOfIsSoftBankPayment);
        final int _tmpIsOverNormalPoints;
        _tmpIsOverNormalPoints = _cursor.getInt(_cursorIndexOfIsOverNormalPoints);
        final Integer _tmpPointRate;
        if (_cursor.isNull(_cursorIndexOfPointRate)) {
          _tmpPointRate = null;
        } else {
          _tmpPointRate = _cursor.getInt(_cursorIndexOfPointRate);
        }
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        final String _tmpShopURL;
        _tmpShopURL = _cursor.getString(_cursorIndexOfShopURL);
        final String _tmpShopCtgryName;
        _tmpShopCtgryName = _cursor.getString(_cursorIndexOfShopCtgryName);
        final String _tmpShopCtgryId;
        _tmpShopCtgryId = _cursor.getString(_cursorIndexOfShopCtgryId);
        final int _tmpIsFreeShipping;
        _tmpIsFreeShipping = _cursor.getInt(_cursorIndexOfIsFreeShipping);
        final int _tmpIsInStock;
        _tmpIsInStock = _cursor.getInt(_cursorIndexOfIsInStock);
        final Date _tmpUpdateTime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        // Timestamp turned back into a Date through the shared converter.
        _tmpUpdateTime = __dateTimeConverters.fromTimeStamp(_tmp);
        _item = new SearchConditionHistoryEntity(_tmpSortOrder,_tmpKeywordAnd,_tmpNgword,_tmpSearchByItemNameFlg,_tmpGenreId,_tmpGenreName,_tmpGenreChain,_tmpMinPrice,_tmpMaxPrice,_tmpIsNextDayDelivery,_tmpIsSpecifyDeliveryDate,_tmpIsGiftWrapping,_tmpIsCreditCard,_tmpIsCOD,_tmpIsDeferredPayment,_tmpIsDocomoPayment,_tmpIsAuPayment,_tmpIsSoftBankPayment,_tmpIsOverNormalPoints,_tmpPointRate,_tmpShopName,_tmpShopURL,_tmpShopCtgryName,_tmpShopCtgryId,_tmpIsFreeShipping,_tmpIsInStock,_tmpUpdateTime);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // Rows stay newest first, as ordered by the query.
      return _result;
    } finally {
      // Cleanup in finally, as in the other readers.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most limit rows of the search kind contentId, newest updateTime first.
   */
  @Override
  public List<SearchConditionHistoryEntity> getAllSearchHistories(final int contentId,
      final int limit) {
    // Same CASE code as the two genre queries, but contentId is an int bound directly, so no CAST
    // is needed, and there is no genre filter. Example: contentId 101 returns rows whose
    // shopCtgryId, shopURL and keywordAnd are all NULL or empty, newest first, up to limit.
    final String _sql = "SELECT * FROM searchConditionHistory WHERE (CASE WHEN ifnull(shopCtgryId, '') <> '' THEN 103 WHEN ifnull(shopURL, '') <> '' THEN 102 WHEN ifnull(keywordAnd, '') <> '' THEN 100 ELSE 101 END) = ? ORDER BY updateTime DESC LIMIT ?";
    // Two placeholders: the code and the limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Any int is accepted; a value other than 100 to 103 matches no row, since the CASE yields
    // only those four.
    _statement.bindLong(_argIndex, contentId);
    _argIndex = 2;
    // Limit rules as above; a negative limit returns every row of that code.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes by name, resolved once per call.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
      final int _cursorIndexOfKeywordAnd = CursorUtil.getColumnIndexOrThrow(_cursor, "keywordAnd");
      final int _cursorIndexOfNgword = CursorUtil.getColumnIndexOrThrow(_cursor, "ngword");
      final int _cursorIndexOfSearchByItemNameFlg = CursorUtil.getColumnIndexOrThrow(_cursor, "searchByItemNameFlg");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genreId");
      final int _cursorIndexOfGenreName = CursorUtil.getColumnIndexOrThrow(_cursor, "genreName");
      final int _cursorIndexOfGenreChain = CursorUtil.getColumnIndexOrThrow(_cursor, "genreChain");
      final int _cursorIndexOfMinPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "minPrice");
      final int _cursorIndexOfMaxPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "maxPrice");
      final int _cursorIndexOfIsNextDayDelivery = CursorUtil.getColumnIndexOrThrow(_cursor, "isNextDayDelivery");
      final int _cursorIndexOfIsSpecifyDeliveryDate = CursorUtil.getColumnIndexOrThrow(_cursor, "isSpecifyDeliveryDate");
      final int _cursorIndexOfIsGiftWrapping = CursorUtil.getColumnIndexOrThrow(_cursor, "isGiftWrapping");
      final int _cursorIndexOfIsCreditCard = CursorUtil.getColumnIndexOrThrow(_cursor, "isCreditCard");
      final int _cursorIndexOfIsCOD = CursorUtil.getColumnIndexOrThrow(_cursor, "isCOD");
      final int _cursorIndexOfIsDeferredPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeferredPayment");
      final int _cursorIndexOfIsDocomoPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocomoPayment");
      final int _cursorIndexOfIsAuPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isAuPayment");
      final int _cursorIndexOfIsSoftBankPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "isSoftBankPayment");
      final int _cursorIndexOfIsOverNormalPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "isOverNormalPoints");
      final int _cursorIndexOfPointRate = CursorUtil.getColumnIndexOrThrow(_cursor, "pointRate");
      final int _cursorIndexOfShopName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopName");
      final int _cursorIndexOfShopURL = CursorUtil.getColumnIndexOrThrow(_cursor, "shopURL");
      final int _cursorIndexOfShopCtgryName = CursorUtil.getColumnIndexOrThrow(_cursor, "shopCtgryName");
      final int _cursorIndexOfShopCtgryId = CursorUtil.getColumnIndexOrThrow(_cursor, "shopCtgryId");
      final int _cursorIndexOfIsFreeShipping = CursorUtil.getColumnIndexOrThrow(_cursor, "isFreeShipping");
      final int _cursorIndexOfIsInStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isInStock");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      // List sized to the matching rows.
      final List<SearchConditionHistoryEntity> _result = new ArrayList<SearchConditionHistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchConditionHistoryEntity _item;
        final int _tmpSortOrder;
        _tmpSortOrder = _cursor.getInt(_cursorIndexOfSortOrder);
        final String _tmpKeywordAnd;
        _tmpKeywordAnd = _cursor.getString(_cursorIndexOfKeywordAnd);
        final String _tmpNgword;
        _tmpNgword = _cursor.getString(_cursorIndexOfNgword);
        final int _tmpSearchByItemNameFlg;
        _tmpSearchByItemNameFlg = _cursor.getInt(_cursorIndexOfSearchByItemNameFlg);
        final String _tmpGenreId;
        _tmpGenreId = _cursor.getString(_cursorIndexOfGenreId);
        final String _tmpGenreName;
        _tmpGenreName = _cursor.getString(_cursorIndexOfGenreName);
        final String _tmpGenreChain;
        _tmpGenreChain = _cursor.getString(_cursorIndexOfGenreChain);
        final Integer _tmpMinPrice;
        // NULL prices come back as null Integer values.
        if (_cursor.isNull(_cursorIndexOfMinPrice)) {
          _tmpMinPrice = null;
        } else {
          _tmpMinPrice = _cursor.getInt(_cursorIndexOfMinPrice);
        }
        final Integer _tmpMaxPrice;
        if (_cursor.isNull(_cursorIndexOfMaxPrice)) {
          _tmpMaxPrice = null;
        } else {
          _tmpMaxPrice = _cursor.getInt(_cursorIndexOfMaxPrice);
        }
        final int _tmpIsNextDayDelivery;
        _tmpIsNextDayDelivery = _cursor.getInt(_cursorIndexOfIsNextDayDelivery);
        final int _tmpIsSpecifyDeliveryDate;
        _tmpIsSpecifyDeliveryDate = _cursor.getInt(_cursorIndexOfIsSpecifyDeliveryDate);
        final int _tmpIsGiftWrapping;
        _tmpIsGiftWrapping = _cursor.getInt(_cursorIndexOfIsGiftWrapping);
        final int _tmpIsCreditCard;
        _tmpIsCreditCard = _cursor.getInt(_cursorIndexOfIsCreditCard);
        final int _tmpIsCOD;
        _tmpIsCOD = _cursor.getInt(_cursorIndexOfIsCOD);
        final int _tmpIsDeferredPayment;
        _tmpIsDeferredPayment = _cursor.getInt(_cursorIndexOfIsDeferredPayment);
        final int _tmpIsDocomoPayment;
        _tmpIsDocomoPayment = _cursor.getInt(_cursorIndexOfIsDocomoPayment);
        final int _tmpIsAuPayment;
        _tmpIsAuPayment = _cursor.getInt(_cursorIndexOfIsAuPayment);
        final int _tmpIsSoftBankPayment;
        _tmpIsSoftBankPayment = _cursor.getInt(_cursorIndexOfIsSoftBankPayment);
        final int _tmpIsOverNormalPoints;
        _tmpIsOverNormalPoints = _cursor.getInt(_cursorIndexOfIsOverNormalPoints);
        final Integer _tmpPointRate;
        if (_cursor.isNull(_cursorIndexOfPointRate)) {
          _tmpPointRate = null;
        } else {
          _tmpPointRate = _cursor.getInt(_cursorIndexOfPointRate);
        }
        final String _tmpShopName;
        _tmpShopName = _cursor.getString(_cursorIndexOfShopName);
        final String _tmpShopURL;
        _tmpShopURL = _cursor.getString(_cursorIndexOfShopURL);
        final String _tmpShopCtgryName;
        _tmpShopCtgryName = _cursor.getString(_cursorIndexOfShopCtgryName);
        final String _tmpShopCtgryId;
        _tmpShopCtgryId = _cursor.getString(_cursorIndexOfShopCtgryId);
        final int _tmpIsFreeShipping;
        _tmpIsFreeShipping = _cursor.getInt(_cursorIndexOfIsFreeShipping);
        final int _tmpIsInStock;
        _tmpIsInStock = _cursor.getInt(_cursorIndexOfIsInStock);
        final Date _tmpUpdateTime;
        final Long _tmp;
        // A missing timestamp is passed to the converter as null.
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        _tmpUpdateTime = __dateTimeConverters.fromTimeStamp(_tmp);
        // Entity rebuilt with every column but id.
        _item = new SearchConditionHistoryEntity(_tmpSortOrder,_tmpKeywordAnd,_tmpNgword,_tmpSearchByItemNameFlg,_tmpGenreId,_tmpGenreName,_tmpGenreChain,_tmpMinPrice,_tmpMaxPrice,_tmpIsNextDayDelivery,_tmpIsSpecifyDeliveryDate,_tmpIsGiftWrapping,_tmpIsCreditCard,_tmpIsCOD,_tmpIsDeferredPayment,_tmpIsDocomoPayment,_tmpIsAuPayment,_tmpIsSoftBankPayment,_tmpIsOverNormalPoints,_tmpPointRate,_tmpShopName,_tmpShopURL,_tmpShopCtgryName,_tmpShopCtgryId,_tmpIsFreeShipping,_tmpIsInStock,_tmpUpdateTime);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // id applied after construction, as in the other readers.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      // Empty list when no row has the requested code.
      return _result;
    } finally {
      // Cursor closed and statement released in every case.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list, so this class declares no converter classes that must be supplied from
   * outside; the DateTimeConverters it uses is created in its own field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
