/*
 * Room access to the DrinkWater table, which stores water entries and reads them back by a time
 * window.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.water.data.DrinkWaterEntry

@Dao
interface DrinkWaterDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: DrinkWaterEntry)

    /**
     * Both bounds are inclusive, so an entry stamped exactly at from or to is returned.
     */
    @Query("SELECT * FROM DrinkWater WHERE time >= :from AND time <= :to")
    suspend fun getBetween(from: Long, to: Long): List<DrinkWaterEntry>
}
