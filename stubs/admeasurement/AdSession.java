package admeasurement;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for one ad session of the ad-measurement SDK: its id, the ad view it measures and the
 * publisher that its view state is sent to.
 */
public class AdSession {
    private final String id;
    private final View view;
    private final StatePublisher publisher = new StatePublisher();

    public AdSession(String id, View view) {
        this.id = id;
        this.view = view;
    }

    public String getAdSessionId() { return id; }

    public View getAdView() { return view; }

    public StatePublisher getStatePublisher() { return publisher; }

    /**
     * The real publisher hands each state to the ad's web view; this one keeps them, in order, as
     * "state|changed timestamp state" (state: every state, changed: a changed state).
     */
    public static class StatePublisher {
        public final List<String> published = new ArrayList<>();

        public void publishState(String state, long timestamp) { published.add("state " + timestamp + " " + state); }

        public void publishChangedState(String state, long timestamp) { published.add("changed " + timestamp + " " + state); }
    }
}
