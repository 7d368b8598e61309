/*
 * Room access to the UserFood table, holding food entries keyed by id and grouped by their
 * dateText day string.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.data.FoodEntry

@Dao
interface UserFoodDao {
    @Insert
    fun insert(vararg userFood: FoodEntry)

    @Query("UPDATE UserFood SET count=:count WHERE id=:id")
    fun updateCount(id: String, count: Float)

    /**
     * Parameters are bound by name, so their order here need not match the SQL.
     */
    @Query("UPDATE UserFood SET name=:name, calo=:calo WHERE id=:id")
    fun updateNameAndCalo(name: String, id: String, calo: Int)

    @Query("DELETE FROM UserFood WHERE id=:id")
    fun deleteById(id: String)

    /**
     * Matches dateText exactly, so the string must be in the same format as the stored entries.
     */
    @Query("SELECT * FROM UserFood WHERE dateText=:dateText")
    fun getByDate(dateText: String): MutableList<FoodEntry>
}
