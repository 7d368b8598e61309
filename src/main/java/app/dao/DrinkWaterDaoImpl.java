/*
 * Stores and reads DrinkWaterEntry rows in the DrinkWater table through Room. insert writes
 * entries in a blocking transaction and replaces rows that clash on a key. getBetween takes a
 * Kotlin Continuation, binds a time range and hands a Callable to CoroutinesRoom.execute, which
 * runs the query and delivers the list. The column names differ from the entry's property names,
 * so the mapping in bind and the mapping in the cursor loop must stay in step.
 */
package app.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.water.data.DrinkWaterEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DrinkWaterDaoImpl implements DrinkWaterDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DrinkWaterEntry> __insertionAdapterOfDrinkWaterEntry;

  public DrinkWaterDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDrinkWaterEntry = new EntityInsertionAdapter<DrinkWaterEntry>(__db) {
      @Override
      public String createQuery() {
        // The columns id, time, unit, sumGlass, drankGlass and volume take getUuid, getTimestamp,
        // getMode, getTarget, getProgress and getVolume, in that order.
        return "INSERT OR REPLACE INTO `DrinkWater` (`id`,`time`,`unit`,`sumGlass`,`drankGlass`,`volume`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DrinkWaterEntry value) {
        // Only the uuid may be bound as NULL; the other five values are bound as longs with no
        // null check.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        stmt.bindLong(2, value.getTimestamp());
        stmt.bindLong(3, value.getMode());
        stmt.bindLong(4, value.getTarget());
        stmt.bindLong(5, value.getProgress());
        stmt.bindLong(6, value.getVolume());
      }
    };
  }

  @Override
  public void insert(final DrinkWaterEntry... records) {
    __db.assertNotSuspendingTransaction();
    // All records of one call commit together; an exception skips setTransactionSuccessful, so
    // endTransaction rolls the whole batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDrinkWaterEntry.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object getBetween(final long start, final long end,
      final Continuation<? super List<DrinkWaterEntry>> continuation) {
    // Both bounds are inclusive: with start 100 and end 200, times 100, 150 and 200 match but 201
    // does not.
    final String _sql = "SELECT * FROM DrinkWater WHERE time >= ? AND time <= ?";
    // 2 is the number of placeholders; arguments are bound by 1-based index, start first and end
    // second.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    // The signal lets CoroutinesRoom.execute cancel the running query if the coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means the query does not run inside a transaction; the Object returned is the suspend
    // call's result as seen from Java.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DrinkWaterEntry>>() {
      @Override
      public List<DrinkWaterEntry> call() throws Exception {
        // Uses the statement bound above; finally closes the cursor and releases the statement, so
        // each call's statement is used only once.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The indexes map column names back to properties, the reverse of bind: id to uuid, time
          // to timestamp, unit to mode, sumGlass to target, drankGlass to progress.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "unit");
          final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "sumGlass");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "drankGlass");
          final int _cursorIndexOfVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "volume");
          final List<DrinkWaterEntry> _result = new ArrayList<DrinkWaterEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DrinkWaterEntry _item;
            _item = new DrinkWaterEntry();
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            _item.setUuid(_tmpUuid);
            _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
            // These four columns are read back with getInt, although insert binds them with
            // bindLong.
            _item.setMode(_cursor.getInt(_cursorIndexOfMode));
            _item.setTarget(_cursor.getInt(_cursorIndexOfTarget));
            _item.setProgress(_cursor.getInt(_cursorIndexOfProgress));
            _item.setVolume(_cursor.getInt(_cursorIndexOfVolume));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns an empty list because this DAO declares no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
