/*
 * Subscription purchase screen that lists three plans in a single-selection list, preselects the
 * first, and starts a billing flow for the chosen plan when the buy control is tapped. init wires
 * the recycler, then the listeners, then the plans, so sectionSubs is attached to the adapter
 * before it is filled. launchBilling sets a purchase listener on the shared BillingManager, turns
 * off app-open ads and calls subscribe. Every listener callback turns those ads back on; a
 * purchase also returns RESULT_OK and closes the screen. The other controls go back or open the
 * privacy and terms pages.
 */
package com.velritra.calories.function.buy_subs

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.options.setGone
import app.options.setOnTouchClick
import app.options.showToast
import app.options.stringOrDefault
import app.ui.sub.SubItem
import app.ui.sub.SubItemAdapter
import app.ui2.BaseActivity
import com.ads.control.admob.AppOpenManager
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView
import com.velritra.calories.function.privacy.PrivacyActivity
import sections.ListSection
import sections.SectionedAdapter
import sections.SelectionMode
import billing.BillingManager
import purchase.PurchaseListener

class BuySubsActivity : BaseActivity() {

    companion object {
    }


    private val sectionSubsLazy = lazy { ListSection<SubItem>() }
    /**
     * The section is created on first access and shared by the adapter setup, the buy handler and
     * setupSubscriptions.
     */
    private val sectionSubs by sectionSubsLazy


    private fun setupRecycler() {
        val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.I0)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val sectionedAdapter = SectionedAdapter()
        sectionedAdapter.setSelectionMode(SelectionMode.SINGLE)
        sectionedAdapter.addAdapter(SubItemAdapter())
        sectionedAdapter.addSection(sectionSubs)
        recyclerView.adapter = sectionedAdapter
    }

    private fun setupListeners() {
        findViewById<View>(R.id.S).setOnClickListener(::onBackClick)
        findViewById<View>(R.id.M1).setOnTouchClick {
            // Only the first selected plan's id is used; with no selection the null id goes
            // through stringOrDefault.
            launchBilling(sectionSubs.selectedItems.firstOrNull()?.subId.stringOrDefault())
        }
        findViewById<View>(R.id.D1).setOnClickListener(::onPrivacyClick)
        findViewById<View>(R.id.P1).setOnClickListener(::onTermsClick)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onPrivacyClick(view: View) {
        PrivacyActivity.launchPrivacyPolicy(this)
    }

    private fun onTermsClick(view: View) {
        PrivacyActivity.launchTermsOfService(this)
    }


    private fun setupSubscriptions() {
        sectionSubs.setItems(
            listOf(
                SubItem("calories.vip.weekly.trial3", com.caloriescounter.tracker.healthy.R.string.weekly),
                SubItem("calories.vip.monthly.trial3", com.caloriescounter.tracker.healthy.R.string.monthly),
                SubItem("calories.vip.yearly.trial3", com.caloriescounter.tracker.healthy.R.string.yearly)
            )
        )
        // Index 0 preselects the first plan in the list, so an immediate buy tap already has an
        // id.
        sectionSubs.select(0)
    }

    private fun launchBilling(id: String) {
        // The listener is set before subscribe is called, so callbacks from the flow started below
        // reach this screen.
        BillingManager.getInstance().setPurchaseListener(object : PurchaseListener {
            override fun onProductPurchased(productId: String, purchaseToken: String) {
                // Success, error and cancel all call the same enableAppResume(), so every way out of the flow
                // ends alike.
                AppOpenManager.getInstance().enableAppResume()
                // The launching screen gets RESULT_OK before this one closes; errors and cancels
                // leave the screen open.
                setResult(Activity.RESULT_OK)
                onBackPressed()
            }

            override fun displayErrorMessage(message: String) {
                AppOpenManager.getInstance().enableAppResume()
                showToast(message)
            }

            override fun onUserCancelBilling() {
                AppOpenManager.getInstance().enableAppResume()
                println("devlog: onUserCancelBilling")
            }
        })
        // App-open ads stay off while the billing flow is shown
        AppOpenManager.getInstance().disableAppResume()
        // The response from subscribe is only logged.
        val response = BillingManager.getInstance().subscribe(this, id)
        println("devlog: $response")
    }

    override fun init() {
        setupRecycler()
        setupListeners()
        setupSubscriptions()
        setGone(findViewById<FontTextView>(R.id.A1))
    }

    override fun getLayoutId(): Int = com.caloriescounter.tracker.healthy.R.layout.activity_buy_subs
}
