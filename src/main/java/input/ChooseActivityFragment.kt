/*
 * Final input screen: it lists activity levels for a single choice and records the chosen level in
 * the shared profile. It then saves the profile on an IO thread, opens the main screen and
 * finishes the host activity. When the INTER_FINISH_FILL_INFO gate is on, it may first show an
 * interstitial ad. An interstitial is requested on setup and requested again when the network
 * returns while none is loaded. A native ad is skipped when a purchase exists or its gate is off.
 */
package input

import android.annotation.SuppressLint
import android.util.Log
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adlisteners.NativeAdCallback
import admodels.InterstitialAdHolder
import admodels.AdError
import admodels.NativeAdItem
import ads.AdManager
import app.ui2.BaseViewModel
import billing.BillingManager
import com.ads.control.admob.AdmobAds
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView
import app.options.AdPlacement
import app.options.Navigator
import app.options.OptionLabels
import app.options.booleanOrDefault
import app.options.intOrDefault
import app.options.setGone
import app.options.setHtmlText
import config.FeatureGate
import inputitems.ActivityHeader
import model.ActivityLevel
import model.UserProfile
import prefs.PreferenceHelper
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import sections.ListSection
import sections.SectionedAdapter
import sections.SelectionMode
import java.util.Date

class ChooseActivityFragment : BaseInputFragment<BaseViewModel>() {

    /**
     * Created in setupRecyclerView and null until then. Its single selection supplies the level.
     */
    private var levelSection: ListSection<ActivityLevel>? = null
    /**
     * Replaced by every loadInterstitialAd call. isLoaded is checked before it is shown.
     */
    private var interstitialAd: InterstitialAdHolder? = null

    override fun getLayoutId(): Int {
        return com.caloriescounter.tracker.healthy.R.layout.fragment_choose_activity
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    private fun setupTitle(){
        setHtmlText(requireView().findViewById<FontTextView>(R.id.U1), getString(com.caloriescounter.tracker.healthy.R.string.ask_your_activity))
        levelSection?.let {
            it.setItems(OptionLabels.getActivityLevelDetails(requireContext()))
            // Preselecting the first entry means Continue normally finds a selection.
            it.select(0)
        }
    }

    private fun loadInterstitialAd() {
        Log.i("devtag: ", "loadInterestAds ChooseActivityFragment")
        interstitialAd = AdManager.getInstance().loadInterstitial(requireContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID")
    }

    private fun loadNativeAd(){
        // With a purchase or a disabled NATIVE_ACTIVITY gate, the container is hidden and no
        // request is made.
        if (BillingManager.getInstance().isPurchased() || !FeatureGate.isEnabled(AdPlacement.NATIVE_ACTIVITY.key)) {
            setGone(requireView().findViewById(R.id.H))
            return
        }
        AdmobAds.getInstance().loadNativeAd(
            requireContext(),
            "YOUR_NATIVE_AD_UNIT_ID",
            object : NativeAdCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                    super.onAdFailedToLoad(loadAdError)
                    Log.e("AperoAd", "onAdFailedToLoad : NativeAd")
                    // view? is used because the callback can arrive after the view is gone, and
                    // then nothing is hidden.
                    view?.findViewById<FrameLayout>(R.id.H)?.let {
                        setGone(it)
                    }
                }

                override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                    super.onNativeAdLoaded(unifiedNativeAd)
                    // requireActivity would throw once the fragment is detached, so the loaded ad
                    // is dropped in that case.
                    if (isAdded) {
                        AdManager.getInstance().populateNativeAdView(
                            requireActivity(),
                            NativeAdItem(
                                com.caloriescounter.tracker.healthy.R.layout.ads_native_small,
                                unifiedNativeAd),
                            view?.findViewById<FrameLayout>(R.id.K),
                            view?.findViewById<ShimmerFrameLayout>(R.id.O0)
                        )
                    }
                }
            }
        )
    }

    private fun setupRecyclerView() {
        val sectionedAdapter = SectionedAdapter()

        val header = ActivityHeader()
        sectionedAdapter.addAdapter(header)

        levelSection = ListSection<ActivityLevel>()
        sectionedAdapter.addSection(levelSection!!)

        levelSection!!.setSelectionMode(SelectionMode.SINGLE)

        requireView().findViewById<RecyclerView>(R.id.x0).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = sectionedAdapter
        }
    }

    override fun initViews() {
        super.initViews()
        // The request starts early so the ad has the whole screen visit to load before Continue.
        loadInterstitialAd()
        // setupRecyclerView must run before setupTitle. setupTitle fills levelSection and would
        // otherwise find it null and set no items.
        setupRecyclerView()
        setupClickListeners()
        setupTitle()
        loadNativeAd()
    }

    override fun onResume() {
        super.onResume()
        Log.i("devtag: ", "onResume ${ChooseActivityFragment::class.java.simpleName}")
        // Network callbacks are registered only while resumed. onPause undoes this with
        // unregisterNetwork.
        registerNetwork()
    }

    override fun onPause() {
        Log.i("devtag: ", "onPause ${ChooseActivityFragment::class.java.simpleName}")
        unregisterNetwork()
        super.onPause()
    }

    override fun onNetworkRestored() {
        Log.i("devtag: ", "onNetworkAvailable ${!(interstitialAd?.isLoaded).booleanOrDefault()}")
        // interstitialAd?.isLoaded is null while no ad object exists, so booleanOrDefault turns it
        // into a plain Boolean.
        if (!(interstitialAd?.isLoaded).booleanOrDefault()) {
            // activity? means no reload happens once the fragment has lost its activity.
            activity?.runOnUiThread {
                loadInterstitialAd()
            }
        }
    }

    private fun setupClickListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.b0).setOnClickListener {
            onContinueClicked()
        }
    }

    @SuppressLint("CheckResult")
    fun onContinueClicked() {
        // The level is read from the selected entry. If there is none, 1 is passed as the
        // default.
        val level = levelSection?.selectedItems?.firstOrNull()?.id
        setLevel(level.intOrDefault(1))

        // The !! throws if the host is not an InputDataActivity. The save runs on an IO thread,
        // and its Disposable is not kept, so leaving the screen does not stop it. Navigation below
        // does not wait for the save, and any save error is dropped.
        Single.just(getDataModel()!!)
            .subscribeOn(Schedulers.io())
            .map(SaveUserDataAction)
            .subscribe(NoOpAction, IgnoreErrorAction)

        if (FeatureGate.isEnabled(AdPlacement.INTER_FINISH_FILL_INFO.key)) {
            // Navigation and finish are deferred into a lambda so they run only after the ad step
            // resolves.
            showAdThenRun {
                Navigator.openMain(
                    requireContext()
                )
                activity?.finish()
            }
        } else {
            Navigator.openMain(requireContext())
            this.activity?.finish()
        }
    }

    private fun showAdThenRun(action: () -> Unit) {
        // With a loaded ad, the callback runs the action on close or on a show failure. Otherwise
        // the action runs at once and a fresh ad is requested for later use.
        if ((interstitialAd?.isLoaded).booleanOrDefault()) {
            AdManager.getInstance().showInterstitial(
                requireContext(),
                interstitialAd,
                InterstitialAdCallback(action),
                true
            )
        } else {
            action()
            loadInterstitialAd()
        }
    }

    /**
     * A nested, non-inner class, so it holds only the action lambda and not the fragment.
     */
    class InterstitialAdCallback(private val action: () -> Unit) : ads.AdCallback() {
        override fun onAdFailedToShow(error: AdError?) {
            super.onAdFailedToShow(error)
            Log.i("devtag: ", "onAdFailedToShow:"+error?.message)
            action()
        }

        /**
         * The deferred navigation runs here once the ad has been dismissed, or above when it could
         * not be shown.
         */
        override fun onAdClosed() {
            Log.i("devtag: ", "onAdClosed: start content and finish main")
            action()
        }
    }

    /**
     * Used as the map step, so it runs on the IO thread and yields Unit for NoOpAction.
     */
    private object SaveUserDataAction : (UserProfile) -> Unit {
        override fun invoke(dataModel: UserProfile) {
            dataModel.apply {
                // The profile is normalized, stamped with the current time in epoch milliseconds, and
                // stored under the "personal-data" key.
                normalize()
                timestamp = Date().time
                PreferenceHelper.getInstance().put("personal-data", this)
            }
        }
    }

    private object NoOpAction : (Unit) -> Unit {
        override fun invoke(t: Unit) {
        }
    }

    private object IgnoreErrorAction : (Throwable) -> Unit {
        /**
         * Any failure from normalize or put ends here and is ignored.
         */
        override fun invoke(t: Throwable) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
