/*
 * Gathers extension and top-level helpers shared by the screens: touch feedback and clicks,
 * delayed text watching, visibility changes, date, time and quantity formatting, null defaults,
 * store and subscription intents, and the app-open ad switch. The delayed helpers run on the main
 * thread, through a Handler for text and an Rx Completable for views. The last group repeats
 * several helpers as plain functions taking the receiver as first argument, and JvmName gives each
 * a distinct JVM name so it does not clash with the extension of the same name.
 */
package app.options

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.options.AdPlacement
import app.options.SafeClickListener
import androidx.core.text.HtmlCompat
import com.ads.control.admob.AppOpenManager
import com.velritra.calories.CaloApplication
import com.velritra.calories.core.ApplicationSelectorReceiver
import formatting.CalorieFormatter
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Dims the view to half opacity while pressed and restores it on release or cancel; returning
 * false leaves the event to the view's own click handling.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setTouchFeedback() {
    setOnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> alpha = 0.5f
            MotionEvent.ACTION_UP -> alpha = 1f
            MotionEvent.ACTION_CANCEL -> alpha = 1f
        }
        false
    }
}

/**
 * Returns true for every event, so the view's own click listeners never run and onClick fires on
 * each ACTION_UP, with no check that the finger is still over the view.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setOnTouchClick(onClick: (View) -> Unit) {
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> alpha = 0.5f
            MotionEvent.ACTION_UP -> {
                alpha = 1f
                onClick(v)
            }

            MotionEvent.ACTION_CANCEL -> alpha = 1f
        }
        true
    }
}

fun View.setOnSafeClickListener(onSafeClick: (View) -> Unit) = setOnClickListener(SafeClickListener { v ->
    onSafeClick(v)
})

/**
 * Fires on every change, including text set from code, and passes the whole current text.
 */
fun EditText.afterTextChanged(onChange: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            onChange(s.toString())
        }
    })
}

// Reports the text only after it has stayed unchanged for the given delay.
fun EditText.onTextDelayed(delay: Long, onDelay: (String) -> Unit) {
    // The Handler is bound to the calling thread's Looper; onTextChanged removes the pending
    // runnable and afterTextChanged posts a new one, so with a 500 ms delay and edits at 0 and 300
    // ms, onDelay runs once, at 800 ms.
    Handler().run {
        this@onTextDelayed.addTextChangedListener(object : TextWatcher {
            var runnable: Runnable? = null
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                runnable?.run {
                    removeCallbacks(this)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                runnable = Runnable { onDelay(s.toString()) }
                runnable?.run { postDelayed(this, delay) }
            }
        })
    }
}

fun Context.showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

fun View.setVisible() {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}

fun View.setInvisible() {
    if (visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
}

fun View.setGone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}

/**
 * When not visible, hidden is assigned as given, so callers choose INVISIBLE or GONE.
 */
fun View.setVisibleOrHidden(visible: Boolean, hidden: Int = View.GONE) {
    if (visible) {
        setVisible()
    } else {
        visibility = hidden
    }
}

/**
 * A null time gives null; a null format falls back to day-month-year with dashes, formatted in the
 * device time zone.
 */
fun Long?.formatDate(format: String?): String? {
    return this?.let { DateFormat.format(format ?: "dd-MM-yyyy", Date(it)).toString() }
}

fun TextView.setHtmlText(html: String) {
    text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
}

/**
 * Returns Any: values below 10 become a padded String such as "05" and others stay Int, so the
 * result only suits string templates.
 */
fun Int.toTwoDigits(): Any {
    return if (this < 10) "0$this" else this
}

@SuppressLint("SetTextI18n")
fun TextView.setTimeText(pair: Pair<Int, Int>) {
    // E.g. (9, 5) shows "09:05".
    text = "${pair.first.toTwoDigits()}:${pair.second.toTwoDigits()}"
}

@SuppressLint("CheckResult")
fun View?.showForDelay(delay: Long) {
    this?.setVisible()
    delayedCompletable(delay).subscribe { this?.setGone() }
}

@SuppressLint("CheckResult")
fun View?.activateForDelay(delay: Long) {
    this?.isActivated = true
    delayedCompletable(delay).subscribe { this?.isActivated = false }
}

/**
 * Completes after the delay on the Rx computation scheduler, then switches to the main thread so
 * subscribers may touch views.
 */
fun delayedCompletable(delay: Long): Completable = Completable.complete()
    .delay(delay, TimeUnit.MILLISECONDS)
    .observeOn(AndroidSchedulers.mainThread())

/**
 * Converts dp to whole pixels with the system display density, truncating, e.g. 16 at density
 * 2.625 gives 42.
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Int.clampToZero(): Int {
    return if (this < 0) 0 else this
}

fun Int?.intOrDefault(default: Int = 0): Int {
    return this ?: default
}

fun String?.isNonEmpty(): Boolean {
    return isNullOrEmpty().not()
}

fun String?.stringOrDefault(def: String = ""): String {
    return this ?: def
}

fun Float?.floatOrDefault(default: Float = 0f): Float {
    return this ?: default
}

fun Boolean?.booleanOrDefault(default: Boolean = false): Boolean {
    return this ?: default
}

/**
 * The chooser calls this broadcast when the user picks a target; from Android 12 the PendingIntent
 * must state its mutability and is made mutable so the system can add the chosen component.
 * Request code 0 with FLAG_UPDATE_CURRENT means every call reuses the same PendingIntent.
 */
fun Context.createSelectorIntentSender(): IntentSender {
    val sharedIntent = Intent(this, ApplicationSelectorReceiver::class.java)
    return PendingIntent.getBroadcast(
        this,
        0,
        sharedIntent,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
    ).intentSender
}

fun Context.openSubscriptionSettings(){
    val outSubIntent = Intent()
    outSubIntent.action = Intent.ACTION_VIEW
    outSubIntent.data =
        Uri.parse("https://play.google.com/store/account/subscriptions")
    // The chooser title is empty; the selector sender reports the chosen app.
    startActivity(Intent.createChooser(outSubIntent, "", createSelectorIntentSender()))
}

/**
 * Opens the app's store page, limited by setPackage to the store app, through a chooser; if no
 * activity can handle it, the failure is only logged.
 */
fun Context.shareStoreLink(pkgName: String) {
    val goToMarket = Intent(Intent.ACTION_VIEW)
    goToMarket.data = Uri.parse("https://play.google.com/store/apps/details?id=$pkgName")
    goToMarket.setPackage("com.android.vending")
    try {
        this.startActivity(
            Intent.createChooser(
                goToMarket,
                "Share",
                this.createSelectorIntentSender()
            )
        )
    } catch (e: ActivityNotFoundException) {
        Log.e("appdev: ", e.localizedMessage.orEmpty())
    }
}

/**
 * Each view gets its own listener that passes the view as T, so callers need no cast.
 */
fun <T : View> List<T>.setOnClickListeners(onClick: (T) -> Unit) {
    forEach { view ->
        view.setOnClickListener {
            onClick(view)
        }
    }
}

/**
 * Turns resume ads on or off from a remote config flag; when remoteConfig is null the default true
 * applies, so resume ads are enabled.
 */
fun showAppOpenAd() {
    if (CaloApplication.getInstance().remoteConfig?.getBoolean(AdPlacement.APP_OPEN_RESUME.key).booleanOrDefault(true)) {
        AppOpenManager.getInstance().enableAppResume()
    } else {
        AppOpenManager.getInstance().disableAppResume()
    }
}

fun <T> List<T>?.orEmptyList(): List<T> {
    return this ?: emptyList()
}

fun Collection<*>?.isNonEmptyCollection(): Boolean {
    return this != null && this.isNotEmpty()
}

// Whole numbers parse as such; a decimal such as "48.5" gives 48. Anything else gives default.
fun parseIntOrDefault(text: String?, default: Int = 0): Int {
    // Null returns the default before any parsing; surrounding spaces are trimmed, e.g. " 12 "
    // gives 12, and the float path truncates toward zero, so "-2.7" gives -2.
    val trimmed = text?.trim() ?: return default
    return trimmed.toIntOrNull() ?: trimmed.toFloatOrNull()?.toInt() ?: default
}

/**
 * E.g. " 3.5 " gives 3.5, while null or "abc" gives the default.
 */
fun parseFloatOrDefault(text: String?, default: Float = 0f): Float {
    return text?.trim()?.toFloatOrNull() ?: default
}

// The cursor goes to the end, so the +/- buttons that rewrite the field keep it there.
fun EditText.setTextValue(value: String) {
    setText(value)
    setSelection(text.length)
}

// Numbers are shown the CalorieFormatter way ("2.0" gives "2"); other text is shown trimmed.
fun String?.formatQuantity(): String = CalorieFormatter.format(this?.trim() ?: "")

// The same helpers in the argument form some screens call them in.
@JvmName("setGoneOf") fun setGone(view: View?) = view?.setGone()

@JvmName("setVisibleOf") fun setVisible(view: View?) = view?.setVisible()

/**
 * A null view still starts the timer, which then does nothing.
 */
@JvmName("activateForDelayOf") fun activateForDelay(view: View?, delay: Long) = view.activateForDelay(delay)

@JvmName("onTextDelayedOf") fun onTextDelayed(editText: EditText, delay: Long, onDelay: (String) -> Unit) = editText.onTextDelayed(delay, onDelay)

@JvmName("setHtmlTextOf") fun setHtmlText(view: TextView, html: String) = view.setHtmlText(html)

@JvmName("intOrDefaultOf") fun intOrDefault(value: Int?, default: Int = 0) = value.intOrDefault(default)

@JvmName("setOnClickListenersOf") fun <T : View> setOnClickListeners(views: List<T>, onClick: (T) -> Unit) = views.setOnClickListeners(onClick)

@JvmName("isNonEmptyOf") fun isNonEmpty(text: String?) = text.isNonEmpty()

@JvmName("isNonEmptyCollectionOf") fun isNonEmptyCollection(collection: Collection<*>?) = collection.isNonEmptyCollection()

@JvmName("createSelectorIntentSenderOf") fun createSelectorIntentSender(context: Context) = context.createSelectorIntentSender()

@JvmName("openSubscriptionSettingsOf") fun openSubscriptionSettings(context: Context) = context.openSubscriptionSettings()

@JvmName("shareStoreLinkOf") fun shareStoreLink(context: Context, pkgName: String) = context.shareStoreLink(pkgName)

@JvmName("setTouchFeedbackOf") fun setTouchFeedback(view: View) = view.setTouchFeedback()

@JvmName("stringOrDefaultOf") fun stringOrDefault(text: String?, def: String = "") = text.stringOrDefault(def)
