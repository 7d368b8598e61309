/*
 * Room access to the DailyWeight table, where weight entries are saved, listed newest date first
 * and removed by id.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.weight.data.WeightEntry

@Dao
interface DailyWeightDao {
    /**
     * A row whose primary key is already stored is replaced, so saving an edited entry overwrites
     * it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg weightEntry: WeightEntry)

    @Query("SELECT * FROM DailyWeight ORDER BY date DESC")
    fun getAll(): List<WeightEntry>

    @Query("DELETE FROM DailyWeight WHERE id = :id")
    fun deleteById(id: String)
}
