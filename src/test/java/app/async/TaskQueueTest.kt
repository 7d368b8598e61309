/*
 * Checks that TaskQueue runs its enqueued AsyncTasks in turn against one shared JSON source. It
 * also checks that event tasks publish only to the ad sessions whose ids they are given. The
 * registry is reset to two sessions, and only "s1" is allowed.
 */
package app.async

import android.os.AsyncTask
import android.os.Looper
import admeasurement.AdSession
import admeasurement.AdSessionRegistry
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskQueueTest {
    @Test
    fun runsTasksInTurnAndReportsToAllowedSessions() {
        // An in-memory JsonSource; every task reads and writes its single JSONObject.
        val src = object : JsonAsyncTask.JsonSource {
            var stored: JSONObject? = null
            override fun getJson() = stored
            override fun setJson(value: JSONObject?) { stored = value }
        }
        val s1 = AdSession("s1", null)
        val s2 = AdSession("s2", null)
        AdSessionRegistry.getInstance().getAdSessions().apply { clear(); add(s1); add(s2) }
        val only1 = hashSetOf("s1")
        val tasks = listOf(
            FilteredEventSendTask(src, only1, JSONObject("""{"x":1}"""), 10),
            FilteredEventSendTask(src, only1, JSONObject("""{"x":1}"""), 20), // same state: not reported
            EventLogTask(src, only1, JSONObject("""{"y":2}"""), 30),
            ClearJsonTask(src))
        val queue = TaskQueue()
        tasks.forEach { queue.enqueue(it) }
        // Drains the main looper for up to about two seconds, until every task reports FINISHED.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (tasks.all { it.status == AsyncTask.Status.FINISHED }) break
            Thread.sleep(10)
        }
        // s1 gets the first change and the EventLogTask's state, each with its number and JSON, in
        // enqueue order; s2 gets nothing.
        assertEquals(listOf("changed 10 {\"x\":1}", "state 30 {\"y\":2}"), s1.getStatePublisher().published)
        assertEquals(emptyList<String>(), s2.getStatePublisher().published)
        // ClearJsonTask ran last, so the source ends up empty.
        assertNull(src.stored)
    }
}
