package admeasurement;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the ad-measurement SDK's session registry: one process-wide list of the ad sessions
 * that app.async tasks report to and app.viewscan scans. Whoever opens an ad session adds it to
 * getAdSessions().
 */
public class AdSessionRegistry {
    private static final AdSessionRegistry instance = new AdSessionRegistry();
    private final ArrayList<AdSession> sessions = new ArrayList<>();

    public static AdSessionRegistry getInstance() { return instance; }

    /** The live list of registered sessions. */
    public Collection<AdSession> getAdSessions() { return sessions; }
}
