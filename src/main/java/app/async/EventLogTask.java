package app.async;

import admeasurement.AdSession;
import admeasurement.AdSessionRegistry;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Task that reports its payload to every registered entry whose name is allowed.
 */
public class EventLogTask extends EventTask {

//region Constructors
    public EventLogTask(JsonSource source, HashSet<String> allowedNames, JSONObject payload, long timestamp) {
        super(source, allowedNames, payload, timestamp);
    }
//endregion

//region Helper Methods
    private void reportEvent(String message) {
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            for (AdSession session : registry.getAdSessions()) {
                if (allowedNames.contains(session.getAdSessionId())) {
                    // Called from onPostExecute on the main thread, with the timestamp given at
                    // construction rather than the time of reporting.
                    session.getStatePublisher().publishState(message, timestamp);
                }
            }
        }
    }
//endregion

//region AsyncTask Methods
    @Override
    protected void onPostExecute(String event) {
        reportEvent(event);
        super.onPostExecute(event);
    }

    @Override
    protected String doInBackground(Object... arg) {
        // Serialized in the background. Every run reports, with no comparison against the source
        // and no write to it.
        return payload.toString();
    }
//endregion
}
