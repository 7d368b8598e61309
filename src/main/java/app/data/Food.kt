/*
 * Room entity for the Food table whose name, quantity and calories also map to JSON keys; servings
 * lives only in memory.
 */
package app.data

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "Food")
class Food {
    @PrimaryKey(autoGenerate = true)
    var id = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("quantity")
    var quantity: String = ""

    @SerializedName("calories")
    var calories: Int = 0

    /**
     * Not stored as a column; defaults to one serving.
     */
    @Ignore
    var servings: Float = 1f

    override fun toString(): String {
        return "food: " + this.name + ", " + this.quantity + ", " + this.calories
    }
}
