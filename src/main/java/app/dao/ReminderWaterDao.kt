/*
 * Room access to the ReminderWater table, which stores reminder options and reads them all back.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.water.data.ReminderOption

@Dao
interface ReminderWaterDao {

    @Query("SELECT * FROM ReminderWater")
    suspend fun getAll(): List<ReminderOption>

    /**
     * Options with an existing primary key are overwritten rather than duplicated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: ReminderOption)
}
