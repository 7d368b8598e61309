package com.velritra.calories.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.dao.DailyWeightDao
import app.dao.DrinkWaterDao
import app.dao.FoodDao
import app.dao.ReminderWaterDao
import app.dao.UserFoodDao
import app.data.Food
import app.data.FoodEntry
import app.water.data.DrinkWaterEntry
import app.water.data.ReminderOption
import app.weight.data.WeightEntry
import com.velritra.calories.CaloApplication

/**
 * The app's Room database. No annotation processor runs: the schema and the open helper are in the
 * hand-written [AppDatabase_Impl], which Room finds by name.
 */
@Database(
    entities = [Food::class, FoodEntry::class, WeightEntry::class, DrinkWaterEntry::class, ReminderOption::class],
    version = 1, exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun foodDao(): FoodDao
    abstract fun userFoodDao(): UserFoodDao
    abstract fun dailyWeightDao(): DailyWeightDao
    abstract fun drinkWaterDao(): DrinkWaterDao
    abstract fun reminderWaterDao(): ReminderWaterDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        // The application object itself: its getApplicationContext() returns a locale wrapper.
        @JvmStatic
        fun getInstance(): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(CaloApplication.getInstance(), AppDatabase::class.java, "calories-db")
                .build().also { instance = it }
        }
    }
}
