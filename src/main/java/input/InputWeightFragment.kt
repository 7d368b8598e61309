/*
 * Asks for a target weight, with the headline worded by the data model's goal type, and saves it
 * with a unit code taken from a two-way toggle before pushing InputInformationFragment. initViews
 * wires the toggle and continue listeners, selects r1 by default and then loads a native ad or
 * hides its container. The selectedView field carries the toggle choice from the listener to
 * onContinue.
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
import app.options.AdPlacement
import app.options.activateForDelay
import app.options.setGone
import app.options.setHtmlText
import app.options.setOnClickListeners
import viewmodel.InputViewModel
import com.caloriescounter.tracker.healthy.R as AppR

class InputWeightFragment : BaseInputFragment<InputViewModel>() {
    /**
     * Starts null, is set to r1 by setupViews, and afterwards tracks the last tapped toggle.
     */
    private var selectedView: TextView? = null

    override fun getLayoutId() = AppR.layout.fragment_input_weight

    override fun getViewModelClass() = InputViewModel::class.java

    private fun setupToggles() {
        listOf(requireView().findViewById<FontTextView>(R.id.r1), requireView().findViewById<FontTextView>(R.id.u1)).setOnClickListeners { view ->
            if (selectedView != view) {
                requireView().findViewById<FontTextView>(R.id.r1).isSelected = requireView().findViewById<FontTextView>(R.id.r1).id == view.id
                requireView().findViewById<FontTextView>(R.id.u1).isSelected = requireView().findViewById<FontTextView>(R.id.u1).id == view.id
                selectedView = view
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.b0).setOnClickListener {
            onContinue()
        }
    }

    private fun setupViews() {
        // Goal types 1 and 2 get the lose-weight question, 4 and 5 the gain-weight one; any other
        // value, including a missing data model, leaves the headline empty.
        val text = when (getDataModel()?.goalType) {
            1, 2 -> getString(AppR.string.ask_lose_weight)
            4, 5 -> getString(AppR.string.ask_gain_weight)
            else -> ""
        }

        requireView().findViewById<FontTextView>(R.id.U1).setHtmlText(text)
        requireView().findViewById<FontTextView>(R.id.r1).isSelected = true
        selectedView = requireView().findViewById<FontTextView>(R.id.r1)
    }

    private fun loadNativeAd() {
        // The ad is requested only when nothing has been purchased and this placement's gate is
        // enabled; otherwise its container is hidden.
        if (!BillingManager.getInstance().isPurchased() && FeatureGate.isEnabled(AdPlacement.NATIVE_GOAL_WEIGHT.key)) {
            AdmobAds.getInstance().loadNativeAd(
                requireContext(),
                "YOUR_NATIVE_GOAL_WEIGHT_AD_UNIT_ID",
                object : NativeAdCallback() {
                    override fun onAdFailedToLoad(error: LoadAdError?) {
                        super.onAdFailedToLoad(error)
                        Log.e("AperoAd", "onAdFailedToLoad : " + "NativeAd")
                        view?.findViewById<FrameLayout>(R.id.H)?.setGone()
                    }

                    override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                        super.onNativeAdLoaded(unifiedNativeAd)
                        // The load can finish after the fragment is detached, so the view is
                        // filled only while it is still added.
                        if (isAdded) {
                            AdManager.getInstance().populateNativeAdView(
                                requireActivity(),
                                NativeAdItem(AppR.layout.ads_native_head_media, unifiedNativeAd),
                                view?.findViewById<FrameLayout>(R.id.K),
                                view?.findViewById<ShimmerFrameLayout>(R.id.N0)
                            )
                        }
                    }
                }
            )
        } else requireView().findViewById<FrameLayout>(R.id.H).setGone()
    }

    fun onContinue() {
        val weightStr = requireView().findViewById<FontEditText>(R.id.F).text.toString()
        // An empty field is only highlighted for two seconds and nothing is saved.
        if (weightStr.isEmpty()) {
            requireView().findViewById<FontEditText>(R.id.F).activateForDelay(2000)
        } else {
            // unit code: 1 = kg, 2 = lb
            setTargetWeight(
                weightStr.toInt(),
                if (selectedView?.id == R.id.r1) 1 else 2
            )

            // Moves on to the information screen, which collects age, height and current weight.
            push(InputInformationFragment())
        }
    }

    override fun initViews() {
        super.initViews()
        setupToggles()
        setupViews()
        loadNativeAd()
    }
}
