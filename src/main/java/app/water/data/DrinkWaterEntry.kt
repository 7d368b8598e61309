/*
 * Room entity for the DrinkWater table holding one drink record. generateUuid fills the primary
 * key with a random UUID string, and changeMode rescales volume whenever the mode changes.
 */
package app.water.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "DrinkWater")
class DrinkWaterEntry {

    @field:PrimaryKey
    @ColumnInfo(name = "id")
    var uuid: String = ""

    @ColumnInfo(name = "time")
    var timestamp: Long = 0L

    @ColumnInfo(name = "unit")
    var mode:Int = 0

    @ColumnInfo(name = "drankGlass")
    var progress: Int = 0
    var volume: Int = 0
    @ColumnInfo(name = "sumGlass")
    var target: Int = 0

    fun generateUuid() {
        uuid = UUID.randomUUID().toString()
    }
    fun changeMode(newMode: Int){
        // Rescales the stored volume by a factor of 30 for the new mode
        if (newMode == 2) {
            // Integer division drops the remainder: 250 becomes 8, and switching back gives 240.
            volume /= 30
        } else {
            volume *= 30
        }
        mode = newMode
    }

    companion object

}
