package app.async;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs queued tasks one at a time on a single-thread executor.
 */
public class TaskQueue implements JsonAsyncTask.TaskCompletionListener {
    private final ArrayDeque<JsonAsyncTask> waitingTasks = new ArrayDeque();
    private JsonAsyncTask activeTask = null;

    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * One thread with a one-second keep-alive and an unbounded queue. Only activeTask is ever
     * submitted to it.
     */
    private final ThreadPoolExecutor threadExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, taskQueue);

//region Constructors
    public TaskQueue() {

    }
//endregion

//region TaskCompletionListener Methods
    @Override
    public void onTaskComplete(JsonAsyncTask completedTask) {
        // Any completed task event allows the next task to execute
        activeTask = null;
        runNextTask();
    }
//endregion

//region Public Apis
    public void enqueue(JsonAsyncTask task) {
        // Replaces any listener the task already had, so its completion always advances this
        // queue.
        task.setCompletionListener(this);
        waitingTasks.add(task);

        // If no other tasks are running, just run this one
        if (activeTask == null) { runNextTask(); }
    }
//endregion

//region Helper Methods
    private void runNextTask() {
        // poll returns null on an empty deque, which leaves activeTask null so the next enqueue
        // starts at once.
        activeTask = waitingTasks.poll();
        if (activeTask != null) { activeTask.execute(threadExecutor); }
    }
//endregion
}
