/*
 * Collects the user's age, height and weight plus a choice between two toggle views, hands them to
 * the inherited setters and then pushes ChooseActivityFragment. initViews wires the toggle and
 * continue listeners, selects the v1 toggle and fills both unit spinners, then loads a native ad
 * or hides its container. The selectedView field is shared between the toggle listener and
 * onContinue, so the choice made on screen is the one saved.
 */
package input

import adlisteners.NativeAdCallback
import config.FeatureGate
import admodels.NativeAdItem
import ads.AdManager
import android.util.Log
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import billing.BillingManager
import com.ads.control.admob.AdmobAds
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.velritra.calories.R
import com.velritra.calories.core.views.FontEditText
import com.velritra.calories.core.views.FontTextView
import com.velritra.calories.custom_view.SpinnerCustom
import app.options.AdPlacement
import app.options.activateForDelay
import app.options.setGone
import app.options.setHtmlText
import app.options.setOnClickListeners
import app.options.showForDelay
import viewmodel.InputViewModel
import com.caloriescounter.tracker.healthy.R as AppR

class InputInformationFragment : BaseInputFragment<InputViewModel>() {
    /**
     * Holds the currently selected toggle; setupViews sets it to v1, the toggle listener replaces
     * it, and onContinue reads it.
     */
    private var selectedView: TextView? = null

    override fun getLayoutId() = AppR.layout.fragment_input_information

    override fun getViewModelClass() = InputViewModel::class.java

    private fun setupToggles() {
        listOf(requireView().findViewById<FontTextView>(R.id.v1), requireView().findViewById<FontTextView>(R.id.l1))
            .setOnClickListeners { view ->
                if (selectedView != view) {
                    requireView().findViewById<FontTextView>(R.id.v1).isSelected = view.id == requireView().findViewById<FontTextView>(R.id.v1).id
                    requireView().findViewById<FontTextView>(R.id.l1).isSelected = view.id == requireView().findViewById<FontTextView>(R.id.l1).id
                    selectedView = view
                }
            }

        requireView().findViewById<AppCompatImageView>(R.id.b0).setOnClickListener {
            onContinue()
        }
    }

    private fun setupViews() {
        requireView().findViewById<FontTextView>(R.id.U1).setHtmlText(getString(AppR.string.your_information))
        requireView().findViewById<FontTextView>(R.id.v1).isSelected = true
        selectedView = requireView().findViewById<FontTextView>(R.id.v1)

        requireView().findViewById<SpinnerCustom>(R.id.P0).setItems(listOf("cm", "ft/in"), AppR.layout.layout_item_spinner)
        requireView().findViewById<SpinnerCustom>(R.id.Q0).setItems(listOf("kg", "lb"), AppR.layout.layout_item_spinner)
    }

    private fun loadNativeAd() {
        // Ads load only when nothing has been purchased and the placement's feature gate is on; in
        // every other case the ad container is hidden at once.
        if (!BillingManager.getInstance().isPurchased() && FeatureGate.isEnabled(AdPlacement.NATIVE_INFORMATION.key)) {
            AdmobAds.getInstance().loadNativeAd(
                requireContext(),
                "YOUR_NATIVE_INFORMATION_AD_UNIT_ID",
                object : NativeAdCallback() {
                    override fun onAdFailedToLoad(error: LoadAdError?) {
                        super.onAdFailedToLoad(error)
                        Log.e("AperoAd", "onAdFailedToLoad : " + "NativeAd")
                        // The safe calls make this a no-op if the fragment's view no longer exists
                        // when the failure arrives.
                        view?.findViewById<FrameLayout>(R.id.H)?.setGone()
                    }

                    override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                        super.onNativeAdLoaded(unifiedNativeAd)
                        // The ad can arrive after the fragment has been detached, and
                        // requireActivity would throw then, so filling the view is skipped.
                        if (isAdded) {
                            AdManager.getInstance().populateNativeAdView(
                                requireActivity(),
                                NativeAdItem(AppR.layout.ads_native_head_media, unifiedNativeAd),
                                view?.findViewById<FrameLayout>(R.id.K),
                                view?.findViewById<ShimmerFrameLayout>(R.id.N0)
                            )
                        }
                    }
                })
        } else requireView().findViewById<FrameLayout>(R.id.H).setGone()
    }

    fun onContinue() {
        val ageStr = requireView().findViewById<FontEditText>(R.id.p).text.toString()
        val heightStr = requireView().findViewById<FontEditText>(R.id.w).text.toString()
        val weightStr = requireView().findViewById<FontEditText>(R.id.F).text.toString()

        // All three fields must be non-empty before anything is saved; a partly filled form saves
        // nothing and stays on this screen.
        if (ageStr.isNotEmpty() && heightStr.isNotEmpty() && weightStr.isNotEmpty()) {
            setAge(ageStr.toInt())
            // Passes false only while v1 is selected; l1, or no selection at all, passes true.
            setGender(selectedView?.id != R.id.v1)
            // unit codes are the 1-based spinner positions
            setHeight(heightStr.toInt(), requireView().findViewById<SpinnerCustom>(R.id.P0).selectedItemPosition + 1)
            // With "lb" chosen the spinner sits at position 1, so the weight is saved with unit
            // code 2.
            setWeight(weightStr.toFloat(), requireView().findViewById<SpinnerCustom>(R.id.Q0).selectedItemPosition + 1)
            push(ChooseActivityFragment())
        } else {
            // Each empty field is highlighted on its own, and the shared message is shown for two
            // seconds.
            if (ageStr.isEmpty()) requireView().findViewById<FontEditText>(R.id.p).activateForDelay(2000)
            if (heightStr.isEmpty()) requireView().findViewById<FontEditText>(R.id.w).activateForDelay(2000)
            if (weightStr.isEmpty()) requireView().findViewById<FontEditText>(R.id.F).activateForDelay(2000)
            requireView().findViewById<FontTextView>(R.id.h2).showForDelay(2000)
        }
    }

    override fun initViews() {
        super.initViews()
        setupToggles()
        setupViews()
        loadNativeAd()
    }
}
