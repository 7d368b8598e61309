/*
 * Static wrappers around the begin and end section calls of android.os.Trace.
 */
package app.tracing;

import android.os.Trace;

final public class TraceSections {
  public static void endSection() {
    Trace.endSection();
  }

  public static void beginSection(String name) {
    Trace.beginSection(name);
  }
}
