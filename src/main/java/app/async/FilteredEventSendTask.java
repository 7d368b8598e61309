package app.async;

import android.text.TextUtils;

import h8.o_2;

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
        k8.c registry = k8.c.e();
        if (registry != null) {
            for (o_2 sdk : registry.c()) {
                if (allowedNames.contains(sdk.v())) {
                    sdk.w().p(message, timestamp);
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
        // When n8.c.u holds for the payload and the stored json, nothing is stored, and the null
        // result suppresses the report.
        if (n8.c.u(payload, source.getJson())) {
            return null;
        }

        // Stored before reporting, so the next task on the same source compares against this
        // payload.
        source.setJson(payload);
        return payload.toString();
    }
//endregion
}
