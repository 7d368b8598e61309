package k8;

import java.util.ArrayList;
import java.util.Collection;

import h8.o_2;

/**
 * Stand-in for the ad-measurement SDK's session registry (the code also calls it o7.a_2): one
 * process-wide list of the ad sessions that app.async tasks report to and app.viewscan scans.
 * Whoever opens an ad session adds it to c().
 */
public class c {
    private static final c instance = new c();
    private final ArrayList<o_2> sessions = new ArrayList<>();

    public static c e() { return instance; }

    /** The live list of registered sessions. */
    public Collection<o_2> c() { return sessions; }
}
