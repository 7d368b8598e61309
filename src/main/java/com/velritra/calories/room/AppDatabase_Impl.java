/*
 * Supplies AppDatabase's schema and DAOs to Room. createOpenHelper wraps a RoomOpenHelper delegate
 * that creates, drops and opens the five tables, and hands it to the configured SQLite helper
 * factory. createInvalidationTracker names the same tables so Room can tell observers which ones
 * changed. Each DAO getter builds its implementation once, on first call, and returns that object
 * afterwards. Adding a table means updating createAllTables, dropAllTables,
 * createInvalidationTracker and clearAllTables together.
 */
package com.velritra.calories.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.DailyWeightDao;
import app.dao.DailyWeightDaoImpl;
import app.dao.DrinkWaterDao;
import app.dao.DrinkWaterDaoImpl;
import app.dao.FoodDao;
import app.dao.FoodDaoImpl;
import app.dao.ReminderWaterDao;
import app.dao.ReminderWaterDaoImpl;
import app.dao.UserFoodDao;
import app.dao.UserFoodDaoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hand-written in the shape of Room 2.6.1's generated code: the schema (version 1) and the DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Stored in room_master_table and checked on every open: change it only with a version bump.
  private static final String IDENTITY_HASH = "calories-db-v1";

  // Each DAO field is filled by its getter on first use. volatile makes a filled field visible to
  // other threads without taking the lock.
  private volatile FoodDao _foodDao;

  private volatile UserFoodDao _userFoodDao;

  private volatile DailyWeightDao _dailyWeightDao;

  private volatile DrinkWaterDao _drinkWaterDao;

  private volatile ReminderWaterDao _reminderWaterDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // RoomOpenHelper carries version 1 and calls back into this delegate when the file is created
    // or opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Column names and types must match what the DAOs bind and read; for example,
        // UserFood.count is REAL for a float and synced is INTEGER for a 0/1 flag. IF NOT EXISTS
        // leaves an existing table untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Food` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `quantity` TEXT NOT NULL, `calories` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `UserFood` (`id` TEXT NOT NULL, `dateText` TEXT, `name` TEXT NOT NULL, `label` TEXT, `count` REAL NOT NULL, `calo` INTEGER NOT NULL, `servings` INTEGER NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DailyWeight` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `weight` REAL NOT NULL, `journal` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DrinkWater` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `unit` INTEGER NOT NULL, `sumGlass` INTEGER NOT NULL, `drankGlass` INTEGER NOT NULL, `volume` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // ReminderWater is keyed by type, so it holds at most one row per type value.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ReminderWater` (`type` INTEGER NOT NULL, `typeName` TEXT, `value` INTEGER NOT NULL, `value1` INTEGER NOT NULL, PRIMARY KEY(`type`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops exactly the five tables that createAllTables makes; a table missing from this list
        // would be left behind whenever Room calls this.
        db.execSQL("DROP TABLE IF EXISTS `Food`");
        db.execSQL("DROP TABLE IF EXISTS `UserFood`");
        db.execSQL("DROP TABLE IF EXISTS `DailyWeight`");
        db.execSQL("DROP TABLE IF EXISTS `DrinkWater`");
        db.execSQL("DROP TABLE IF EXISTS `ReminderWater`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Runs for a newly created file, after createAllTables, and tells the builder's callbacks
        // in the order they were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase and the invalidation tracker are set up before the callbacks run, so a
        // callback's queries already see a ready database and change tracking.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and the tracker watches
    // the five tables by name.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Food", "UserFood", "DailyWeight", "DrinkWater", "ReminderWater");
  }

  @Override
  public void clearAllTables() {
    // Refused on the main thread. All five DELETEs run in one transaction, so either every table
    // is emptied or none is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // DELETE removes rows but keeps Food's AUTOINCREMENT counter, so after clearing, a new Food
      // row gets the next id rather than 1.
      _db.execSQL("DELETE FROM `Food`");
      _db.execSQL("DELETE FROM `UserFood`");
      _db.execSQL("DELETE FROM `DailyWeight`");
      _db.execSQL("DELETE FROM `DrinkWater`");
      _db.execSQL("DELETE FROM `ReminderWater`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports; UserFoodDaoImpl
    // reports none.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FoodDao.class, FoodDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(UserFoodDao.class, UserFoodDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DailyWeightDao.class, DailyWeightDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DrinkWaterDao.class, DrinkWaterDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReminderWaterDao.class, ReminderWaterDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public FoodDao foodDao() {
    // The fast path skips the lock once the DAO exists. The second null check inside synchronized
    // stops two threads that both saw null from building two instances. Each getter below follows
    // the same pattern.
    if (_foodDao != null) {
      return _foodDao;
    }
    synchronized (this) {
      if (_foodDao == null) {
        _foodDao = new FoodDaoImpl(this);
      }
      return _foodDao;
    }
  }

  @Override
  public UserFoodDao userFoodDao() {
    if (_userFoodDao != null) {
      return _userFoodDao;
    }
    synchronized (this) {
      if (_userFoodDao == null) {
        _userFoodDao = new UserFoodDaoImpl(this);
      }
      return _userFoodDao;
    }
  }

  @Override
  public DailyWeightDao dailyWeightDao() {
    if (_dailyWeightDao != null) {
      return _dailyWeightDao;
    }
    synchronized (this) {
      if (_dailyWeightDao == null) {
        _dailyWeightDao = new DailyWeightDaoImpl(this);
      }
      return _dailyWeightDao;
    }
  }

  @Override
  public DrinkWaterDao drinkWaterDao() {
    if (_drinkWaterDao != null) {
      return _drinkWaterDao;
    }
    synchronized (this) {
      if (_drinkWaterDao == null) {
        _drinkWaterDao = new DrinkWaterDaoImpl(this);
      }
      return _drinkWaterDao;
    }
  }

  @Override
  public ReminderWaterDao reminderWaterDao() {
    if (_reminderWaterDao != null) {
      return _reminderWaterDao;
    }
    synchronized (this) {
      if (_reminderWaterDao == null) {
        _reminderWaterDao = new ReminderWaterDaoImpl(this);
      }
      return _reminderWaterDao;
    }
  }
}
