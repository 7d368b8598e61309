package app.async;

import h8.o_2;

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
        k8.c registry = k8.c.e();
        if (registry != null) {
            for (o_2 sdk : registry.c()) {
                if (allowedNames.contains(sdk.v())) {
                    // Called from onPostExecute on the main thread, with the timestamp given at
                    // construction rather than the time of reporting.
                    sdk.w().j(message, timestamp);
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
