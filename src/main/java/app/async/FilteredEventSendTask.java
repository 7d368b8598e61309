package app.async;

import android.text.TextUtils;

import admeasurement.AdSession;
import admeasurement.AdSessionRegistry;
import admeasurement.JsonUtils;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Task that stores its payload in the json source and reports it. The payload is skipped if it
 * is the same as the payload stored in the json source.
 */
public class FilteredEventSendTask extends EventTask {

//region Constructors
    public FilteredEventSendTask(JsonSource source, HashSet<String> allowedNames, JSONObject payload, long timestamp) {
        super(source, allowedNames, payload, timestamp);
    }
//endregion

//region Helper Methods
    private void reportEvent(String message) {
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            for (AdSession session : registry.getAdSessions()) {
                if (allowedNames.contains(session.getAdSessionId())) {
                    session.getStatePublisher().publishChangedState(message, timestamp);
                }
            }
        }
    }
//endregion

//region AsyncTask Methods
    @Override
    protected void onPostExecute(String event) {
        // A null or empty result means doInBackground skipped the payload. The listener is still
        // notified.
        if (!TextUtils.isEmpty(event)) { reportEvent(event); }
        super.onPostExecute(event);
    }

    @Override
    protected String doInBackground(Object... arg) {
        // When JsonUtils.isSameState holds for the payload and the stored json, nothing is stored, and the null
        // result suppresses the report.
        if (JsonUtils.isSameState(payload, source.getJson())) {
            return null;
        }

        // Stored before reporting, so the next task on the same source compares against this
        // payload.
        source.setJson(payload);
        return payload.toString();
    }
//endregion
}
