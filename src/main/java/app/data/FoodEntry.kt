/*
 * Room entity for the UserFood table recording one eaten item; several Kotlin property names
 * differ from their column names, so queries must use the column names.
 */
package app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.options.OptionLabels
import java.util.UUID

@Entity(tableName = "UserFood")
class FoodEntry {
    @PrimaryKey
    @ColumnInfo(name = "id")
    var uuid: String = ""

    var dateText: String? = null
    @ColumnInfo(name = "name")
    var title: String = ""

    var label: String? = null
    @ColumnInfo(name = "count")
    var multiplier: Float = 1f
    @ColumnInfo(name = "calo")
    var calories: Int = 0

    @ColumnInfo(name = "servings")
    var mealId: Int = 1

    var synced: Boolean = false

    fun setDateFromMillis(millis: Long) {
        // Stores the date as the key string that OptionLabels.formatDateKey produces.
        this.dateText = OptionLabels.formatDateKey(millis)
    }

    fun generateUuid() {
        this.uuid = UUID.randomUUID().toString()
    }

    /**
     * Truncates toward zero: a multiplier of 1.5 with 75 calories gives 112, not 113.
     */
    val totalCalories: Int
        get() {
            return (this.multiplier * calories.toFloat()).toInt()
        }
}
