/*
 * Uploads ANR reports saved on the device and then starts live ANR detection, at most once per
 * process. start flips the started flag, sends stored reports only if the SDK is initialized, and
 * then calls AnrDetector.startMonitoring. sendReports loads every report file, keeps the valid
 * ones, sorts them and uploads the first five. onReportsSent clears those same reports locally
 * only when the server answers with success true. Reports beyond the first five stay on the device
 * for a later upload.
 */
package app.anr

import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import com.facebook.internal.Utility
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import org.json.JSONArray
import org.json.JSONException
import com.facebook.FacebookSdk
import com.facebook.GraphResponse
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

/** Reports ANRs to the server by sending off the valid ANR reports saved on the device. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object AnrReporter {

    /**
     * Set once on the first start call and never reset, so later calls do nothing.
     */
    private val started = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun start() {
        if (CrashShieldHandler.isObjectCrashing(AnrReporter::class.java)) return
        try {
            // getAndSet returns the previous value, so only the first caller sees false and
            // continues.
            val wasStarted = started.getAndSet(true)
            if (wasStarted) return
            // When the SDK is not yet initialized, stored reports are not sent in this call but
            // monitoring still starts.
            if (FacebookSdk.isInitialized()) {
                sendReports()
            }
            AnrDetector.startMonitoring()
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrReporter::class.java)
        }
    }

    @JvmStatic
    @VisibleForTesting
    fun sendReports() {
        if (CrashShieldHandler.isObjectCrashing(AnrReporter::class.java)) return
        try {
            // With data processing restricted, no file is read and nothing is uploaded.
            if (Utility.isDataProcessingRestricted) return
            val reportFiles = InstrumentUtility.listAnrReportFiles()
            val reports = reportFiles.map { InstrumentData.Builder.load(it) }
            val validReports = reports.filter(InstrumentData::isValid)
            // The order comes from InstrumentData.compareTo, and at most the first five are uploaded.
            // With 8 valid reports, 5 are sent.
            val sortedReports = validReports.sortedWith { o1, o2 -> compareReports(o1, o2) }
            val reportsToSend = JSONArray()
            for (i in 0 until min(sortedReports.size, 5)) {
                reportsToSend.put(sortedReports[i])
            }
            // The callback gets the same first five sorted reports that were put in the array, so
            // only uploaded reports are cleared; with 3 valid reports, take(5) yields all 3.
            InstrumentUtility.sendReports("anr_reports", reportsToSend) { response -> onReportsSent(sortedReports.take(5), response) }
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrReporter::class.java)
        }
    }

    private fun onReportsSent(validReports: List<InstrumentData>, response: GraphResponse) {
        if (CrashShieldHandler.isObjectCrashing(AnrReporter::class.java)) return
        try {
            // On any error response the reports are kept so a later start can retry them.
            if (response.error != null) return
            val jsonObject = response.jsonObject
            // A null body or a false success leaves the reports in place; a missing success key
            // throws JSONException, which is dropped below.
            if (jsonObject?.getBoolean("success") != true) return
            for (report in validReports) {
                report.clear()
            }
        } catch (e: JSONException) {
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrReporter::class.java)
        }
    }

    /**
     * If the comparison fails, 0 is returned and the pair is treated as equal by the sort.
     */
    private fun compareReports(c1: InstrumentData, c2: InstrumentData): Int {
        if (CrashShieldHandler.isObjectCrashing(AnrReporter::class.java)) return 0
        try {
            return c1.compareTo(c2)
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrReporter::class.java)
        }
        return 0
    }
}
