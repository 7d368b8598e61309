package app.weight.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * One weigh-in (table DailyWeight): date in epoch ms, weight in kg, an optional note.
 */
@Entity(tableName = "DailyWeight")
class WeightEntry {
    @PrimaryKey
    var id: String = ""
    var date: Long = 0L
    var weight: Float = 0f
    var journal: String? = null

    /**
     * An unsaved entry with this weight and no id, so saving it adds a row instead of editing
     * this one.
     */
    val source: WeightEntry
        get() = WeightEntry().also { it.weight = weight }

    /**
     * Gives a new entry its key; an edited entry keeps its own, so the REPLACE insert updates it.
     */
    fun finish() {
        if (id.isEmpty()) id = UUID.randomUUID().toString()
    }
}
