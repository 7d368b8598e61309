/*
 * Lets the user type a calorie count and a food name, and on a valid save posts them as a TypedTag
 * to the default EventBus; invalid fields are flagged instead. initViews loads or hides a native
 * ad, hides the save button and wires its click, and shows the current energy unit name. Every
 * view lookup goes through findCachedViewById, whose cache is emptied in onDestroyView so that
 * later lookups find views in the new view tree.
 */
package app.quickadd

import ads.AdManager
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import config.FeatureGate
import formatting.CalorieFormatter
import app.options.parseIntOrDefault
import app.model.TypedTag
import app.options.AdPlacement
import app.options.OptionLabels
import app.options.activateForDelay
import app.options.setGone
import app.options.setTouchFeedback
import app.ui2.BaseViewModel
import app.ui2.PageFragment
import billing.BillingManager
import adlisteners.NativeAdCallback
import com.ads.control.admob.AdmobAds
import com.caloriescounter.tracker.healthy.R
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.velritra.calories.R.id
import com.velritra.calories.core.views.FontEditText
import com.velritra.calories.core.views.FontTextView
import admodels.NativeAdItem
import org.greenrobot.eventbus.EventBus

class QuickAddFragment : PageFragment<BaseViewModel>() {
    override fun getLayoutId(): Int = R.layout.fragment_quick_add
    override fun getViewModelClass() = BaseViewModel::class.java
    /**
     * Maps view ids to views found in the current fragment view; entries stay valid only until
     * clearViews runs.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun initViews() {
        loadNativeAd()
        hideSaveButton()
        setupSaveButton()
        updateHeaderText()
    }

    private fun setupSaveButton() {
        (findCachedViewById(com.velritra.calories.R.id.tvSave) as FontTextView).setTouchFeedback()
        (findCachedViewById(R.id.tvSave) as FontTextView).setOnClickListener(::onSaveClicked)
    }

    private fun onSaveClicked(view: View) {
        saveEntry()
    }

    private fun loadNativeAd() {
        // Users for whom isPurchased is true, or for whom the quick-add native placement is
        // disabled, get the ad frame hidden; everyone else starts an ad load.
        if ((BillingManager.getInstance().isPurchased() || !FeatureGate.isEnabled(
                AdPlacement.NATIVE_QUICK_ADD.key
            ))
        ) {
            (findCachedViewById(R.id.flAdsNative) as FrameLayout).setGone()
        } else {
            AdmobAds.getInstance().loadNativeAd(requireActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", object : NativeAdCallback() {
                override fun onAdFailedToLoad(error: LoadAdError?) {
                    super.onAdFailedToLoad(error)
                    Log.e("AperoAd", "onAdFailedToLoad : " + "NativeAd")
                    (findCachedViewById(R.id.flAdsNative) as FrameLayout?)?.setGone()
                }

                override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                    // Skips populating when the fragment is no longer attached, since
                    // requireActivity would then throw.
                    if (context == null) return
                    super.onNativeAdLoaded(unifiedNativeAd)
                    AdManager.getInstance().populateNativeAdView(
                        requireActivity(), NativeAdItem(R.layout.ads_native, unifiedNativeAd),
                        findCachedViewById(R.id.flNativeAdContainer) as FrameLayout?,
                        findCachedViewById(R.id.shimmerNativeAd) as ShimmerFrameLayout?
                    )
                }
            })
        }
    }

    private fun hideSaveButton() {
        (findCachedViewById(R.id.tvSave) as FontTextView).setGone()
    }
    private fun updateHeaderText() {
        (findCachedViewById(R.id.tvEnergyUnit) as FontTextView).text =
            OptionLabels.getCurrentEnergyUnitName(requireContext())
    }
    private fun invokeAction(action: () -> Unit) {
        action.invoke()
    }

    fun saveEntry() {
        val calorieText = (findCachedViewById(R.id.edtCalories) as FontEditText).text.toString()
        val calories = parseIntOrDefault(calorieText)

        val foodName = (findCachedViewById(R.id.edtFoodName) as FontEditText).text.toString().trim()

        // Both checks must pass. For example, 250 with "Apple" posts, while 0 with an empty name
        // flags both fields.
        if (calories > 0 && foodName.isNotEmpty()) {
            invokeAction {
                EventBus.getDefault().post(TypedTag(CalorieFormatter.toCalories(calories), foodName))
            }
        } else {
            // Each failing field is flagged on its own with activateForDelay for 2000 ms, so both
            // fields can be flagged in one call.
            if (calories <= 0) {
                (findCachedViewById(R.id.edtCalories) as FontEditText).activateForDelay(2000L)
            }
            if (foodName.isEmpty()) {
                (findCachedViewById(R.id.edtFoodName) as FontEditText).activateForDelay(2000L)
            }
        }
    }

    // Looks a view up once and keeps it until the fragment's view is destroyed.
    fun findCachedViewById(viewId: Int): View? {
        var cached = viewCache[viewId]
        if (cached == null) {
            // When there is no view or the id is missing, null is returned without caching, so a
            // later call tries the lookup again.
            cached = view?.findViewById<View>(viewId) ?: return null
            viewCache[viewId] = cached
        }
        return cached
    }

    override fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after super stops views from an old layout being returned after the fragment
        // view is recreated.
        clearViews()
    }
}
