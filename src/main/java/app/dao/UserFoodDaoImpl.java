/*
 * Moves FoodEntry objects in and out of the UserFood table over one RoomDatabase. The constructor
 * prepares an insert adapter and three shared update and delete statements. Each write method
 * acquires one, binds its arguments, executes it and hands it back. getByDate instead borrows a
 * pooled query and copies each cursor row into a new FoodEntry. AppDatabase_Impl.userFoodDao
 * builds one instance per database, so callers share these statements.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.FoodEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the UserFood table. Columns map id to uuid, name to title, count to multiplier
 * and calo to calories. Each write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserFoodDaoImpl implements UserFoodDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FoodEntry> __insertionAdapterOfFoodEntry;

  // Each shared statement keeps one compiled SQL for reuse between acquire and release; a caller
  // that finds it in use gets a fresh one.
  private final SharedSQLiteStatement __preparedStmtOfUpdateCount;

  private final SharedSQLiteStatement __preparedStmtOfUpdateNameAndCalo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public UserFoodDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFoodEntry = new EntityInsertionAdapter<FoodEntry>(__db) {
      @Override
      public String createQuery() {
        // ABORT: a duplicate id throws, and the whole batch is rolled back.
        return "INSERT OR ABORT INTO `UserFood` (`id`,`dateText`,`name`,`label`,`count`,`calo`,`servings`,`synced`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FoodEntry value) {
        // Positions 1 to 8 follow the column list in createQuery. uuid and title go in with
        // bindString, so unlike dateText and label they are never written as NULL.
        stmt.bindString(1, value.getUuid());
        if (value.getDateText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDateText());
        }
        stmt.bindString(3, value.getTitle());
        if (value.getLabel() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLabel());
        }
        stmt.bindDouble(5, value.getMultiplier());
        stmt.bindLong(6, value.getCalories());
        // The mealId value is stored in the column named servings, and getByDate reads it back
        // from there.
        stmt.bindLong(7, value.getMealId());
        // SQLite has no boolean, so synced is stored as 1 or 0, and getByDate turns any nonzero
        // value back into true.
        stmt.bindLong(8, value.getSynced() ? 1 : 0);
      }
    };
    this.__preparedStmtOfUpdateCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE UserFood SET count=? WHERE id=?";
      }
    };
    this.__preparedStmtOfUpdateNameAndCalo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE UserFood SET name=?, calo=? WHERE id=?";
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM UserFood WHERE id=?";
      }
    };
  }

  @Override
  public void insert(final FoodEntry... userFood) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole array. setTransactionSuccessful is reached only when every
    // entry went in, and endTransaction in finally then commits or rolls back. An empty array
    // commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFoodEntry.insert(userFood);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCount(final String id, final float count) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared statement. release in the finally block returns it even when
    // the update throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCount.acquire();
    // count binds to the first placeholder and id to the second, in SQL order. An unknown id
    // changes zero rows and raises no error.
    _stmt.bindDouble(1, count);
    _stmt.bindString(2, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCount.release(_stmt);
    }
  }

  @Override
  public void updateNameAndCalo(final String name, final String id, final int calo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNameAndCalo.acquire();
    // The arguments arrive as name, id, calo but bind in SQL order: name to 1, calo to 2 and id to
    // 3.
    _stmt.bindString(1, name);
    _stmt.bindLong(2, calo);
    _stmt.bindString(3, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNameAndCalo.release(_stmt);
    }
  }

  @Override
  public void deleteById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    _stmt.bindString(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<FoodEntry> getByDate(final String dateText) {
    // Rows with a NULL dateText are never returned, because NULL never equals the bound value.
    final String _sql = "SELECT * FROM UserFood WHERE dateText=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, dateText);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first; null means the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name once, so the order SELECT * returns does not matter.
      // A missing column throws before any row is read.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDateText = CursorUtil.getColumnIndexOrThrow(_cursor, "dateText");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "label");
      final int _cursorIndexOfMultiplier = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      final int _cursorIndexOfCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "calo");
      final int _cursorIndexOfMealId = CursorUtil.getColumnIndexOrThrow(_cursor, "servings");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
      // The list is sized from the row count; when no row matches, the result is an empty list,
      // not null.
      final List<FoodEntry> _result = new ArrayList<FoodEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FoodEntry _item = new FoodEntry();
        _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
        _item.setDateText(_cursor.isNull(_cursorIndexOfDateText) ? null : _cursor.getString(_cursorIndexOfDateText));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setLabel(_cursor.isNull(_cursorIndexOfLabel) ? null : _cursor.getString(_cursorIndexOfLabel));
        _item.setMultiplier(_cursor.getFloat(_cursorIndexOfMultiplier));
        _item.setCalories(_cursor.getInt(_cursorIndexOfCalories));
        _item.setMealId(_cursor.getInt(_cursorIndexOfMealId));
        _item.setSynced(_cursor.getInt(_cursorIndexOfSynced) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor closes and the query goes back to the pool even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No column here needs a TypeConverter, so AppDatabase_Impl registers an empty list for this
  // DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
