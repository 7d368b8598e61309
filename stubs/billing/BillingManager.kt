// Stand-in for the billing library (store subscriptions): there is no store here, so it answers unpaid.
package billing

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import purchase.PurchaseListener

class BillingManager private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val waiting = mutableListOf<Runnable>()
    private var productIds: List<String> = emptyList()
    private var purchaseListener: PurchaseListener? = null

    var initBillingFinish: Boolean = false
        private set

    /** No store to connect to: init finishes at once and releases every waiting caller. */
    fun initBilling(application: Application?, inAppIds: List<String>, subsIds: List<String>) {
        productIds = inAppIds + subsIds
        initBillingFinish = true
        waiting.toList().forEach { it.run() }
    }

    /** Calls [onFinished] exactly once: now if init finished, else when it finishes or after [timeoutMs]. */
    fun waitForInit(onFinished: () -> Unit, timeoutMs: Long) {
        if (initBillingFinish) {
            onFinished()
            return
        }
        val waiter = object : Runnable {
            override fun run() {
                if (waiting.remove(this)) {
                    handler.removeCallbacks(this)
                    onFinished()
                }
            }
        }
        waiting.add(waiter)
        handler.postDelayed(waiter, timeoutMs)
    }

    fun isPurchased(): Boolean = false

    /** No product details without a store. */
    fun getPrice(productId: String): String = ""

    fun setPurchaseListener(listener: PurchaseListener?) {
        purchaseListener = listener
    }

    /** No purchase flow: reports to the listener that billing is not available. */
    fun subscribe(activity: Activity, productId: String): String {
        val message = "Billing is not available"
        purchaseListener?.displayErrorMessage(message)
        return message
    }

    companion object {
        private val instance = BillingManager()

        @JvmStatic
        fun getInstance(): BillingManager = instance
    }
}
