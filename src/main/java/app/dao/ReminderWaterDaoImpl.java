/*
 * Stores and reads ReminderOption rows in the ReminderWater table through Room. insert writes
 * options in a blocking transaction and replaces any row that clashes on a key. getAll hands a
 * query for every row to CoroutinesRoom.execute and returns the result through the Continuation.
 * The generic column names map to the option's fields: type to reminder id, typeName to label,
 * value to hour and value1 to minute.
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

import app.water.data.ReminderOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReminderWaterDaoImpl implements ReminderWaterDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReminderOption> __insertionAdapterOfReminderOption;

  public ReminderWaterDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReminderOption = new EntityInsertionAdapter<ReminderOption>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: an option that clashes with a stored row on a unique key overwrites that row
        // instead of failing.
        return "INSERT OR REPLACE INTO `ReminderWater` (`type`,`typeName`,`value`,`value1`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReminderOption value) {
        // The reminder id, hour and minute are bound as longs with no null check; only the label
        // may be NULL.
        stmt.bindLong(1, value.getReminderId());
        if (value.getLabel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLabel());
        }
        stmt.bindLong(3, value.getHour());
        stmt.bindLong(4, value.getMinute());
      }
    };
  }

  @Override
  public void insert(final ReminderOption... records) {
    __db.assertNotSuspendingTransaction();
    // The batch commits as a whole; an exception from any option skips setTransactionSuccessful
    // and rolls back the rest.
    __db.beginTransaction();
    try {
      __insertionAdapterOfReminderOption.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object getAll(final Continuation<? super List<ReminderOption>> continuation) {
    // With no WHERE or ORDER BY, this returns every row in whatever order SQLite reads them.
    final String _sql = "SELECT * FROM ReminderWater";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets CoroutinesRoom.execute cancel the running query if the coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened around the read; the Object returned is the suspend
    // call's result as seen from Java.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ReminderOption>>() {
      @Override
      public List<ReminderOption> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved by column name once, before the loop; a missing column makes
          // getColumnIndexOrThrow throw.
          final int _cursorIndexOfReminderId = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
          final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "value1");
          final List<ReminderOption> _result = new ArrayList<ReminderOption>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ReminderOption _item;
            _item = new ReminderOption();
            // The reminder id, hour and minute are read back with getInt; only the label is
            // checked for NULL.
            _item.setReminderId(_cursor.getInt(_cursorIndexOfReminderId));
            final String _tmpLabel;
            if (_cursor.isNull(_cursorIndexOfLabel)) {
              _tmpLabel = null;
            } else {
              _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
            }
            _item.setLabel(_tmpLabel);
            _item.setHour(_cursor.getInt(_cursorIndexOfHour));
            _item.setMinute(_cursor.getInt(_cursorIndexOfMinute));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement in finally frees them even when a row
          // fails to map.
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
