/*
 * Stores and reads WeightEntry rows in the DailyWeight table through Room. insert writes one or
 * more entries in a single transaction and replaces any row that clashes on a key. deleteById
 * removes rows by id with one shared prepared statement. getAll returns every row, newest date
 * first. Each method calls assertNotSuspendingTransaction before it touches the database, and each
 * runs on the calling thread.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.weight.data.WeightEntry;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DailyWeightDaoImpl implements DailyWeightDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WeightEntry> __insertionAdapterOfWeightEntry;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public DailyWeightDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWeightEntry = new EntityInsertionAdapter<WeightEntry>(__db) {
      @Override
      public String createQuery() {
        // The four placeholders are filled by bind in the order id, date, weight, journal.
        return "INSERT OR REPLACE INTO `DailyWeight` (`id`,`date`,`weight`,`journal`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WeightEntry value) {
        // A null id or journal is bound as SQL NULL; date and weight are bound directly with no
        // null check.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getDate());
        stmt.bindDouble(3, value.getWeight());
        if (value.getJournal() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getJournal());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM DailyWeight WHERE id = ?";
      }
    };
  }

  @Override
  public void insert(final WeightEntry... records) {
    __db.assertNotSuspendingTransaction();
    // Running the batch in one transaction makes it all-or-nothing: if any record throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row of this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWeightEntry.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired here and released in finally, so it goes back for reuse
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    // A null id binds NULL, and `id = NULL` is never true in SQL, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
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
  public List<WeightEntry> getAll() {
    // Newest first: entries dated 200 and 100 come back as [200, 100].
    final String _sql = "SELECT * FROM DailyWeight ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if a column is missing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfJournal = CursorUtil.getColumnIndexOrThrow(_cursor, "journal");
      // The list is sized from the row count, and an empty table gives an empty list, not null.
      final List<WeightEntry> _result = new ArrayList<WeightEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WeightEntry _item;
        _item = new WeightEntry();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        _item.setDate(_cursor.getLong(_cursorIndexOfDate));
        _item.setWeight(_cursor.getFloat(_cursorIndexOfWeight));
        final String _tmpJournal;
        if (_cursor.isNull(_cursorIndexOfJournal)) {
          _tmpJournal = null;
        } else {
          _tmpJournal = _cursor.getString(_cursorIndexOfJournal);
        }
        _item.setJournal(_tmpJournal);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because this DAO declares no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
