package h8;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for one ad session of the ad-measurement SDK (the code also calls it m7.n_2): its id,
 * the ad view it measures and the publisher that its view state is sent to.
 */
public class o_2 {
    private final String id;
    private final View view;
    private final StatePublisher publisher = new StatePublisher();

    public o_2(String id, View view) {
        this.id = id;
        this.view = view;
    }

    public String v() { return id; }

    public View t() { return view; }

    public StatePublisher w() { return publisher; }

    /**
     * The real publisher hands each state to the ad's web view; this one keeps them, in order, as
     * "j|p timestamp state" (j: every state, p: a changed state).
     */
    public static class StatePublisher {
        public final List<String> published = new ArrayList<>();

        public void j(String state, long timestamp) { published.add("j " + timestamp + " " + state); }

        public void p(String state, long timestamp) { published.add("p " + timestamp + " " + state); }
    }
}
