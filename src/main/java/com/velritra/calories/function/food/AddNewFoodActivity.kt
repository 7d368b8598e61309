/*
 * Builds a custom food entry from a name, an optional description and a serving-size text, plus a
 * serving picked on a separate screen, then saves it and closes. The serving picker opens a dialog
 * whose chosen type launches the add-serving screen. A successful result from that screen rewrites
 * the serving label and caloriesPerServing, and saveFood later reads both. Saving passes a Food to
 * the view model and posts the composed name on the default EventBus before finishing. A small
 * native ad loads into the layout unless a purchase or a disabled feature gate hides its container
 * first.
 */
package com.velritra.calories.function.food

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.ads.control.admob.AdmobAds
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.velritra.calories.R
import com.velritra.calories.core.views.FontEditText
import com.velritra.calories.core.views.FontTextView
import app.options.AdPlacement
import app.options.Navigator
import app.options.activateForDelay
import app.options.intOrDefault
import app.options.setGone
import app.options.setTouchFeedback
import app.options.stringOrDefault
import app.ui2.BaseViewModelActivity
import ads.AdManager
import admodels.NativeAdItem
import app.model.NamedItem
import app.viewmodel.FoodViewModel
import app.data.Food
import billing.BillingManager
import app.ui.AddServingDialog
import config.FeatureGate
import adlisteners.NativeAdCallback
import org.greenrobot.eventbus.EventBus

class AddNewFoodActivity : BaseViewModelActivity<FoodViewModel>() {

    override fun getLayoutId(): Int =
        com.caloriescounter.tracker.healthy.R.layout.activity_add_new_food
    override fun getViewModelClass(): Class<FoodViewModel> =
        FoodViewModel::class.java

    /**
     * Calories stored with the food, starting at 100 to match the fallback label text; it only
     * changes when the serving screen returns RESULT_OK.
     */
    private var caloriesPerServing: Int = 100

    override fun init() {
        loadNativeAd()
        setupClickListeners()
    }

    override fun onPause() {
        println("devlog: onPause()")
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        println("devlog: onResume()")
    }

    override fun onStart() {
        super.onStart()
        println("devlog: onStart()")
    }

    override fun onStop() {
        println("devlog: onStop()")
        super.onStop()
    }

    private fun setupClickListeners() {
        val tvSave = findViewById<FontTextView>(R.id.tvSave)
        tvSave.setTouchFeedback()

        findViewById<AppCompatImageView>(R.id.ivBack).apply { setOnClickListener { onBackClick(it) } }
        findViewById<FontTextView>(R.id.tvCancel).apply { setOnClickListener { onCancelClick(it) } }
        tvSave.apply { setOnClickListener { onSaveClick(it) } }
        findViewById<FontTextView>(R.id.tvServing).apply { setOnClickListener { openServingPicker(it) } }
    }

    private fun onBackClick(view: View) = finish()
    private fun onCancelClick(view: View) = finish()
    private fun onSaveClick(view: View) = saveFood()

    /**
     * The dialog yields a serving type that is forwarded to the serving screen. The "serving" and
     * "calo" extras read here are the ones AddServingActivity.saveServing puts in its result
     * intent.
     */
    private fun openServingPicker(view: View) {
        AddServingDialog
            .create { servingType ->
                Navigator.openAddServing(this, servingType) { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        findViewById<FontTextView>(R.id.tvServing).text =
                            stringOrDefault(result.data?.getStringExtra("serving"), "1 Cup, 100 cal")
                        // result.data may be null, which makes the safe call yield null, so
                        // intOrDefault falls back to 100 in that case.
                        caloriesPerServing = intOrDefault(result.data?.getIntExtra("calo", 100), 100)
                    }
                }
            }
            .show(supportFragmentManager)
    }

    private fun loadNativeAd() {
        // A purchase or a disabled placement collapses the whole ad container and returns before
        // any ad request is made.
        if (BillingManager.getInstance().isPurchased() || !FeatureGate.isEnabled(AdPlacement.NATIVE_ADD_NEW_FOOD.key)) {
            findViewById<FrameLayout>(R.id.flAdsNative).setGone()
            return
        }

        AdmobAds.getInstance().loadNativeAd(
            this,
            "YOUR_NATIVE_ADD_NEW_FOOD_AD_UNIT_ID",
            object : NativeAdCallback() {
                override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                    super.onNativeAdLoaded(unifiedNativeAd)
                    AdManager.getInstance().populateNativeAdView(
                        this@AddNewFoodActivity,
                        NativeAdItem(com.caloriescounter.tracker.healthy.R.layout.layout_native_small, unifiedNativeAd),
                        findViewById<FrameLayout>(R.id.flNativeAdContent),
                        findViewById<ShimmerFrameLayout>(R.id.shimmerNativeSmall)
                    )
                }

                // On failure, the container is hidden so the ad area takes no space.
                override fun onAdFailedToLoad(error: LoadAdError?) {
                    super.onAdFailedToLoad(error)
                    Log.e("AperoAd", "onAdFailedToLoad : NativeAd")
                    findViewById<FrameLayout>(R.id.flAdsNative).setGone()
                }
            })
    }

    private fun saveFood() {
        val foodName = findViewById<FontEditText>(R.id.edtFoodName).text.toString().trim()
        val descRaw = findViewById<FontEditText>(R.id.edtDescription).text.toString().trim()
        // The description is wrapped in parentheses only when non-empty, for example "green"
        // becomes "(green)".
        val description = if (descRaw.isNotEmpty()) "($descRaw)" else ""
        val servingSize = findViewById<FontEditText>(R.id.edtServingSize).text.toString().trim()

        // An empty name flags the name field for 2000 ms, and nothing is saved or posted.
        if (foodName.isEmpty()) {
            findViewById<FontEditText>(R.id.edtFoodName).activateForDelay(2000)
            return
        }
        // Example: name "Apple", description "green" and size "1 pc" give "Apple (green) 1 pc".
        val fullName = "$foodName $description $servingSize"
        // The label holds either the layout's initial text or the last serving string returned by
        // the serving screen.
        val serving = findViewById<FontTextView>(R.id.tvServing).text.toString()

        val food = Food().apply {
            name = fullName
            quantity = serving
            calories = caloriesPerServing
        }
        viewModel.addFood(food)
        // The event carries the same composed name that was stored, and it is posted before the
        // screen finishes.
        invokeAction {
            EventBus.getDefault().post(NamedItem(fullName))
            finish()
        }
    }

    /**
     * Runs the action at once, on the calling thread.
     */
    private fun invokeAction(action: () -> Unit) {
        action()
    }
}
