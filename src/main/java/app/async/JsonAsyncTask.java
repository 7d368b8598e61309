package app.async;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Abstract class for a task that has a Json data source.
 */
public abstract class JsonAsyncTask extends AsyncTask<Object, Void, String> {
    public interface JsonSource {
        JSONObject getJson();
        void setJson(JSONObject value);
    }

    public interface TaskCompletionListener {
        void onTaskComplete(JsonAsyncTask task);
    }

    private TaskCompletionListener listener;
    protected final JsonSource source;

//region Constructors
    public JsonAsyncTask(JsonSource source) { this.source = source; }
//endregion

//region Interface Methods
    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after doInBackground. A subclass that overrides this must call
        // super, or the listener is never told.
        if (listener != null) { listener.onTaskComplete(this); }
    }

    public void execute(ThreadPoolExecutor poolExecutor) {
        // No params are passed, so doInBackground gets an empty array. An AsyncTask runs only
        // once; a second execute throws IllegalStateException.
        this.executeOnExecutor(poolExecutor);
    }
//endregion

//region Setter/Getter Methods
    public void setCompletionListener(TaskCompletionListener listener) {
        this.listener = listener;
    }
//endregion
}
