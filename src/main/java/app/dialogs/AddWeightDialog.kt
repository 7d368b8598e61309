/*
 * A dialog for adding a body-weight record, or for editing or deleting an existing one, with a
 * date and a journal note. newInstance stores the entry, the editing flag and both callbacks, and
 * initViews then runs three steps in order: it loads an optional native ad, attaches the
 * listeners, and fills the fields. The fields weight and timestamp hold the values being edited:
 * the text watcher and the +/- buttons keep weight current, and the date picker or the existing
 * entry sets timestamp. Saving reads the weight text again, writes the values into the entry, and
 * passes it to the save callback.
 */
package app.dialogs

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.ads.control.admob.AdmobAds
import com.caloriescounter.tracker.healthy.R
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.datepicker.MaterialDatePicker
import com.velritra.calories.R as CaloriesR
import com.velritra.calories.core.views.FontEditText
import com.velritra.calories.core.views.FontTextView
import app.options.AdPlacement
import app.options.DateTimeUtils
import app.options.activateForDelay
import app.options.stringOrDefault
import app.options.afterTextChanged
import app.options.setGone
import app.dialog.BaseDialogFragment
import ads.AdManager
import admodels.NativeAdItem
import billing.BillingManager
import app.weight.data.WeightEntry
import config.FeatureGate
import formatting.CalorieFormatter
import app.options.parseFloatOrDefault
import app.options.setTextValue
import adlisteners.NativeAdCallback
import java.util.Date

class AddWeightDialog : BaseDialogFragment() {

    private var onSaveListener: ((WeightEntry) -> Unit)? = null
    private var onDeleteListener: ((WeightEntry) -> Unit)? = null

    private var entry: WeightEntry? = null
    private var isEditing = false
    /**
     * Defaults to the moment the dialog object is created. The date picker replaces it, and
     * populateFields replaces it only while editing.
     */
    private var timestamp: Long = Date().time
    /**
     * The starting weight shown when no entry is passed in.
     */
    private var weight: Float = 48f

    override fun initViews() {
        loadNativeAd()
        setupListeners()
        populateFields()
    }

    /**
     * Built on first access, which happens when setupListeners attaches the positive-button
     * listener. The calendar constraints limit which days can be picked.
     */
    private val datePicker: MaterialDatePicker<Long> by lazy {
        MaterialDatePicker.Builder.datePicker()
            .setTitleText("")
            .setCalendarConstraints(DateTimeUtils.createDateConstraints())
            .setTheme(R.style.ThemeDatePicker)
            .build()
    }

    private fun setupListeners() {
        requireView().findViewById<FontEditText>(CaloriesR.id.edtWeight).afterTextChanged { text ->
            weight = parseFloatOrDefault(text)
        }

        requireView().findViewById<View>(CaloriesR.id.iv_close).setOnClickListener(::onCancelClick)
        requireView().findViewById<View>(CaloriesR.id.tvSave).setOnClickListener(::onSaveButtonClick)

        requireView().findViewById<View>(CaloriesR.id.tvDelete).setOnClickListener(::onDeleteClick)
        requireView().findViewById<View>(CaloriesR.id.iv_decrement).setOnClickListener(::onWeightDecrement)
        requireView().findViewById<View>(CaloriesR.id.iv_increment).setOnClickListener(::onWeightIncrement)
        requireView().findViewById<View>(CaloriesR.id.tv_date).setOnClickListener(::onDateClick)

        // Stores the picked day as the timestamp and updates the date label to match, so the label
        // always shows the value that will be saved.
        datePicker.addOnPositiveButtonClickListener { selection ->
            timestamp = selection
            requireView().findViewById<FontTextView>(CaloriesR.id.tv_date).text =
                DateTimeUtils.formatDateLabel(requireContext(), selection)
        }
    }

    private fun populateFields() {
        val existingEntry = entry
        // An entry passed without editing still fills in the weight and the note, but the date
        // stays at the creation time.
        if (existingEntry != null) {
            requireView().findViewById<FontEditText>(CaloriesR.id.edtWeight).setTextValue(CalorieFormatter.format(existingEntry.weight.toString()))
            requireView().findViewById<FontEditText>(CaloriesR.id.edtJournal).setTextValue(existingEntry.journal.stringOrDefault())
            // Only an entry opened for editing keeps its own date
            if (isEditing) timestamp = existingEntry.date
        } else {
            requireView().findViewById<FontEditText>(CaloriesR.id.edtWeight).setTextValue(CalorieFormatter.format(weight.toString()))
        }
        requireView().findViewById<FontTextView>(CaloriesR.id.tv_date).text =
            DateTimeUtils.formatDateLabel(requireContext(), timestamp)
        // Deleting only makes sense for an entry that already exists, so the button is hidden in
        // add mode.
        if (!isEditing) requireView().findViewById<View>(CaloriesR.id.tvDelete).setGone()
    }

    /**
     * The weight is parsed again from the text instead of reading the weight field, so whatever is
     * typed at the moment of saving is what gets stored.
     */
    private fun onSaveClick() {
        val parsedWeight = parseFloatOrDefault(requireView().findViewById<FontEditText>(CaloriesR.id.edtWeight).text.toString())
        // Zero or negative input keeps the dialog open and highlights the field for two seconds,
        // and nothing is saved.
        if (parsedWeight <= 0) {
            requireView().findViewById<FontEditText>(CaloriesR.id.edtWeight).activateForDelay(2000L)
            return
        }
        // When editing, the passed-in entry is changed in place. Otherwise a new entry is created
        // and remembered in the entry field.
        val weightEntry = entry ?: WeightEntry().also { entry = it }
        weightEntry.weight = parsedWeight
        weightEntry.date = timestamp
        weightEntry.journal = requireView().findViewById<FontEditText>(CaloriesR.id.edtJournal).text.toString().trim()
        weightEntry.finish()
        onSaveListener?.invoke(weightEntry)
        dismiss()
    }

    /**
     * Stops once the weight is no longer above 10. From 11 a tap gives 10 and further taps do
     * nothing, while from 10.5 a tap gives 9.5.
     */
    private fun onWeightDecrement(v: View) {
        if (weight > 10) {
            weight -= 1
            requireView().findViewById<FontEditText>(CaloriesR.id.edtWeight).setTextValue(CalorieFormatter.format(weight.toString()))
        }
    }

    /**
     * There is no upper limit. Each tap adds 1 and rewrites the field.
     */
    private fun onWeightIncrement(v: View) {
        weight += 1
        requireView().findViewById<FontEditText>(CaloriesR.id.edtWeight).setTextValue(CalorieFormatter.format(weight.toString()))
    }

    private fun onDateClick(v: View) {
        // An edited entry keeps its original date. The isAdded check stops a quick second tap from
        // adding the same picker fragment twice.
        if (isEditing) return
        if (!datePicker.isAdded) datePicker.show(childFragmentManager, "datePicker")
    }

    private fun onSaveButtonClick(v: View) {
        onSaveClick()
    }

    private fun onDeleteClick(v: View) {
        // The delete callback gets the same entry object that was passed in.
        if (isEditing && entry != null) {
            onDeleteListener?.invoke(entry!!)
            dismiss()
        }
    }

    private fun onCancelClick(v: View) = dismiss()

    private fun loadNativeAd() {
        // An ad is requested only when no purchase is recorded and the NATIVE_GOAL gate is on.
        // Otherwise the ad container is hidden right away.
        if (!BillingManager.getInstance().isPurchased() && FeatureGate.isEnabled(AdPlacement.NATIVE_GOAL.key)) {
            AdmobAds.getInstance().loadNativeAd(context, "ca-app-pub-0000000000000000/0000000000", object : NativeAdCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                    super.onAdFailedToLoad(loadAdError)
                    // Ad callbacks can arrive after the dialog has been detached, so the views are
                    // touched only while a context is still attached.
                    if (context != null) {
                        Log.e("AperoAd", "onAdFailedToLoad : NativeAd")
                        requireView().findViewById<FrameLayout>(CaloriesR.id.flAdsNative).setGone()
                    }
                }

                override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                    if (context != null) {
                        super.onNativeAdLoaded(unifiedNativeAd)
                        // Puts the loaded ad into ad_frame using the ads_native layout, along with
                        // the shimmer placeholder.
                        AdManager.getInstance().populateNativeAdView(activity, NativeAdItem(R.layout.ads_native, unifiedNativeAd),
                            view?.findViewById<FrameLayout>(CaloriesR.id.ad_frame), view?.findViewById<ShimmerFrameLayout>(CaloriesR.id.shimmer_container_native))
                    }
                }
            })
        } else if (context != null) {
            Log.e("AperoAd", "onAdFailedToLoad : NativeAd")
            requireView().findViewById<FrameLayout>(CaloriesR.id.flAdsNative).setGone()
        }
    }

    override val layoutId: Int get() = R.layout.dialog_add_weight

    companion object {
        /**
         * The callbacks are kept in plain fields, not in the arguments bundle. Only the values set
         * here reach populateFields.
         */
        fun newInstance(
            entry: WeightEntry?,
            isEditing: Boolean,
            onSaveListener: ((WeightEntry) -> Unit)?,
            onDeleteListener: ((WeightEntry) -> Unit)?
        ): AddWeightDialog {
            return AddWeightDialog().apply {
                this.entry = entry
                this.onSaveListener = onSaveListener
                this.isEditing = isEditing
                this.onDeleteListener = onDeleteListener
            }
        }
    }
}
