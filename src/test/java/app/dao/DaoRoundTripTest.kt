/*
 * Each test builds a fresh in-memory Room database and closes it afterwards. It then round-trips
 * rows through one DAO: food entries by day, weight entries, water logs with reminders, and the
 * food catalogue search. Main-thread queries are allowed, so the DAO calls run directly in the
 * test body.
 */
package app.dao

import android.database.sqlite.SQLiteConstraintException
import androidx.room.Room
import app.data.Food
import app.data.FoodEntry
import app.water.data.DrinkWaterEntry
import app.water.data.ReminderOption
import app.weight.data.WeightEntry
import com.velritra.calories.room.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The DAO calls the view models make, on the hand-written Room schema and real SQLite. */
@RunWith(RobolectricTestRunner::class)
class DaoRoundTripTest {
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
            .allowMainThreadQueries().build()
    }

    @After
    fun close() = db.close()

    /**
     * Builds a food entry with a new uuid; the custom flag is stored in the synced field.
     */
    private fun entry(day: String, title: String, kcal: Int, meal: Int, custom: Boolean = false) = FoodEntry().apply {
        generateUuid(); dateText = day; this.title = title; calories = kcal; mealId = meal; synced = custom
    }

    @Test
    fun userFoodsAreStoredByDayEditedAndDeleted() {
        val dao = db.userFoodDao()
        // A multiplier of 2 on 95 kcal is what gives the totalCalories of 190 checked below.
        val apple = entry("01122024", "Apple", 95, 1).apply { label = "1 medium"; multiplier = 2f }
        val snack = entry("01122024", "Quick add", 300, 4, custom = true)
        // The Egg entry is on a different day, so the lookup for "01122024" returns two rows.
        dao.insert(apple, snack, entry("11022024", "Egg", 78, 2))

        // Rows are keyed by uuid because their order is not asserted.
        val day = dao.getByDate("01122024").associateBy { it.uuid }
        assertEquals(2, day.size)
        with(day.getValue(apple.uuid)) {
            assertEquals("Apple", title); assertEquals("1 medium", label); assertEquals(190, totalCalories)
            assertEquals(1, mealId); assertFalse(synced)
        }
        // The quick-add entry has no label and comes back with synced set.
        with(day.getValue(snack.uuid)) { assertNull(label); assertTrue(synced); assertEquals(4, mealId) }

        // saveUserFood: servings count of a catalogue entry, name and kcal of a custom one
        dao.updateCount(apple.uuid, 1.5f)
        // The argument order is name, uuid, then calories.
        dao.updateNameAndCalo("Cake", snack.uuid, 350)
        val edited = dao.getByDate("01122024").associateBy { it.uuid }
        // 1.5 servings of 95 kcal is 142.5, which reads back as 142.
        assertEquals(142, edited.getValue(apple.uuid).totalCalories)
        assertEquals("Cake", edited.getValue(snack.uuid).title)
        assertEquals(350, edited.getValue(snack.uuid).calories)

        dao.deleteById(apple.uuid)
        // After the delete, only the quick-add entry remains on that day.
        assertEquals(listOf(snack.uuid), dao.getByDate("01122024").map { it.uuid })

        // A duplicate key aborts the whole batch
        val fresh = entry("01122024", "Pear", 57, 3)
        // snack's uuid is already stored, so inserting it again raises a constraint error.
        assertTrue(runCatching { dao.insert(fresh, snack) }.exceptionOrNull() is SQLiteConstraintException)
        // The count stays at 1, so fresh, the first row in that call, was not kept either.
        assertEquals(1, dao.getByDate("01122024").size)
    }

    @Test
    fun weightsComeNewestFirstAndAnEditReplacesItsRow() {
        val dao = db.dailyWeightDao()
        val older = WeightEntry().apply { date = 1_000L; weight = 80f; finish() }
        val newer = WeightEntry().apply { date = 2_000L; weight = 79.5f; journal = "after run"; finish() }
        dao.insert(older, newer)
        // Rows come back with the newest date first.
        assertEquals(listOf(newer.id, older.id), dao.getAll().map { it.id })

        older.weight = 81f
        older.finish()
        // Inserting older again with the same id replaces its row instead of adding one, as the
        // count of 3 below shows.
        dao.insert(older)
        // source is a new, unsaved entry: adding it keeps the row it came from
        dao.insert(newer.source.apply { date = 3_000L; finish() })
        val all = dao.getAll()
        // The three rows are older (edited in place), newer, and the copy made from source.
        assertEquals(3, all.size)
        // The last row has the oldest date, 1000, and holds the edited 81 kg.
        assertEquals(81f, all.last().weight, 0.01f)
        // all[1] is newer (date 2000), whose journal is intact; the copy dated 3000 comes first.
        assertEquals("after run", all[1].journal)

        dao.deleteById(older.id)
        // Deleting by id leaves newer and its copy.
        assertEquals(2, dao.getAll().size)
    }

    @Test
    fun waterIsReadBetweenTwoTimesAndRemindersReplaceByType() = runBlocking {
        val water = db.drinkWaterDao()
        // Three entries with timestamps 100, 200 and 300 and the same counters.
        val rows = listOf(100L, 200L, 300L).map { t ->
            DrinkWaterEntry().apply { generateUuid(); timestamp = t; target = 8; progress = 3; volume = 250; mode = 1 }
        }
        water.insert(*rows.toTypedArray())
        // Both bounds are inclusive: 100 and 200 are returned and 300 is not.
        val found = water.getBetween(100L, 200L)
        assertEquals(listOf(100L, 200L), found.map { it.timestamp }.sorted())
        // The stored progress and target come back unchanged.
        assertEquals(3, found.first().progress)
        assertEquals(8, found.first().target)

        val reminders = db.reminderWaterDao()
        reminders.insert(ReminderOption().apply { reminderId = 1; label = "every"; hour = 2; minute = 10 })
        // This has the same reminderId of 1, so it replaces the first reminder and leaves one row
        // with hour 30.
        reminders.insert(ReminderOption().apply { reminderId = 1; label = "every"; hour = 30; minute = 12 })
        val stored = reminders.getAll().single()
        assertEquals(30, stored.hour)
        assertEquals(12, stored.minute)
    }

    @Test
    fun foodsAreFoundByPartOfTheirName() {
        val dao = db.foodDao()
        dao.insert(*listOf("Apple" to 95, "Pineapple" to 82, "Banana" to 105).map { (n, kcal) ->
            Food().apply { name = n; quantity = "1 serving"; calories = kcal }
        }.toTypedArray())
        // Matching is by substring and ignores case, so "app" finds both Apple and Pineapple.
        assertEquals(listOf("Apple", "Pineapple"), dao.searchByName("app").map { it.name }.sorted())
        // An empty search term matches every row.
        assertEquals(3, dao.searchByName("").size)
        // A lower-case "banana" finds Banana with its 105 kcal.
        assertEquals(105, dao.searchByName("banana").single().calories)
    }
}
