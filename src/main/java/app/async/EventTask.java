/*
 * Base state for event tasks: the source, a set of allowed names, a JSON payload and a timestamp.
 */
package app.async;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class EventTask extends JsonAsyncTask {
    protected final HashSet<String> allowedNames;
    protected final JSONObject payload;
    protected final long timestamp;

//region Constructors
    public EventTask(JsonSource source, HashSet<String> allowedNames, JSONObject payload, long timestamp) {
        super(source);
        // Copied into a new set, so later changes to the caller's set do not reach this task.
        this.allowedNames = new HashSet<>(allowedNames);
        this.payload = payload;
        this.timestamp = timestamp;
    }
//endregion
}
