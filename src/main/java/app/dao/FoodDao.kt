/*
 * Room access to the Food catalogue for bulk insertion and name search.
 */
package app.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.data.Food

@Dao
interface FoodDao {

    @Insert
    fun insert(vararg food: Food)

    /**
     * Matches the keyword anywhere in the name; an empty keyword matches every row.
     */
    @Query("SELECT * FROM Food WHERE name LIKE '%' || :keyword || '%'")
    fun searchByName(keyword: String): List<Food>

}
