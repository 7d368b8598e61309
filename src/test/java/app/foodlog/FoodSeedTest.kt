/*
 * Runs the food seeding twice through FoodViewModel on a single-thread IO scheduler. It then
 * checks that the database holds exactly as many foods as the bundled food-data.json lists. After
 * the test, the Rx hooks are reset and the executor is stopped.
 */
package app.foodlog

import com.velritra.calories.CaloApplication
import com.velritra.calories.room.AppDatabase
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.json.JSONArray
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = CaloApplication::class)
class FoodSeedTest {
    private val io = Executors.newSingleThreadExecutor()

    @After
    fun reset() {
        RxJavaPlugins.reset()
        io.shutdown()
    }

    @Test
    fun theFoodListIsSeededOnce() {
        // Every use of the Rx io scheduler goes to the one test thread.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(io) }
        val app = RuntimeEnvironment.getApplication()
        val listed = JSONArray(app.assets.open("food-data.json").reader().readText()).length()

        repeat(2) {
            FoodViewModel().initFoodData()
            // Waiting on an empty task on that thread means all work queued before it has
            // finished.
            io.submit {}.get()
        }

        // The count runs on that same thread after both seed runs; a second seed that added rows
        // would push it above listed.
        val stored = io.submit<Int> { AppDatabase.getInstance().foodDao().searchByName("").size }.get()
        assertTrue(listed > 0)
        assertEquals(listed, stored)
    }
}
