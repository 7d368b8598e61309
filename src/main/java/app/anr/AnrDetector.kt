/*
 * Polls the system every 500 ms for processes in an error state and, when this app's own process
 * is marked as not responding, saves the main thread's stack trace as a report. startMonitoring
 * schedules checkRunnable on a single-thread scheduler. Each run gets the ActivityManager from the
 * SDK application context and passes it to checkProcessErrors. lastReportedStack persists between
 * runs so the same stack is not saved twice in a row. Each entry point first asks
 * CrashShieldHandler whether this object is flagged as crashing.
 */
package app.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Detects ANRs by polling [ActivityManager.getProcessesInErrorState]. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object AnrDetector {

    /**
     * Only error entries whose uid equals this process's uid are treated as this app's ANR.
     */
    private val myUid = android.os.Process.myUid()
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    /** The ANR report will not be sent if it has the same stack trace as the most recent one. */
    private var lastReportedStack: String? = ""

    /**
     * Ordinary Exceptions, such as a failed cast of the system service, are dropped without a
     * report; only other Throwables reach the crash handler.
     */
    private val checkRunnable = Runnable {
        if (CrashShieldHandler.isObjectCrashing(AnrDetector::class.java)) return@Runnable
        try {
            val applicationContext = FacebookSdk.getApplicationContext()
            val am = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            checkProcessErrors(am)
        } catch (e: Exception) {
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrDetector::class.java)
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun checkProcessErrors(am: ActivityManager?) {
        if (CrashShieldHandler.isObjectCrashing(AnrDetector::class.java)) return
        try {
            if (am == null) return
            // A null list means no process is currently in an error state, so nothing is checked.
            val processesInErrorState = am.processesInErrorState ?: return
            for (info in processesInErrorState) {
                if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING &&
                        info.uid == myUid) {
                    val thread = Looper.getMainLooper().thread
                    val stackTrace = InstrumentUtility.getStackTrace(thread)
                    // A report needs both a stack differing from the last saved one and the main
                    // thread judged SDK-related by InstrumentUtility.
                    if (stackTrace != lastReportedStack &&
                            InstrumentUtility.isSDKRelatedThread(thread)) {
                        // Recorded before saving, so later polls during the same hang see an equal
                        // stack and skip it.
                        lastReportedStack = stackTrace
                        val report = InstrumentData.Builder.build(info.shortMsg, stackTrace)
                        report.save()
                    }
                }
            }
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrDetector::class.java)
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun startMonitoring() {
        if (CrashShieldHandler.isObjectCrashing(AnrDetector::class.java)) return
        try {
            // Starts at once with no initial delay, then repeats every 500 ms; each call adds
            // another schedule, so repeated starts are guarded by AnrReporter.start.
            scheduler.scheduleAtFixedRate(checkRunnable, 0, 500, TimeUnit.MILLISECONDS)
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrDetector::class.java)
        }
    }
}
