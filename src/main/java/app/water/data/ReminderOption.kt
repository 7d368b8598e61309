/*
 * Room entity for the ReminderWater table, keyed by reminderId, with an optional label, an hour
 * and a minute.
 */
package app.water.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ReminderWater")
class ReminderOption {

    @PrimaryKey
    var reminderId:Int = 0
    var label:String?= null
    var hour: Int = 0
    var minute: Int = 0

}
