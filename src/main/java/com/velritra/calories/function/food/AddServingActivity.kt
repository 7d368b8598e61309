/*
 * Collects a serving definition and returns it to the calling screen: an optional serving name, an
 * amount, one of two portion units and an energy value in a user-chosen unit. The "type-serving"
 * extra decides whether the serving-name row is shown at all, and validation depends on that row's
 * visibility. unitType, servingMode and selectedPortion are shared between the click handlers, the
 * live conversion hint and saveServing. init must create the unit popup before setupViews, because
 * setupViews registers a listener on the lateinit popup. On a valid save, the result intent
 * carries a display label in the entered unit and a "calo" value converted to calories.
 */
package com.velritra.calories.function.food

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.ads.control.admob.AdmobAds
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.velritra.calories.R
import com.velritra.calories.core.views.FontEditText
import com.velritra.calories.core.views.FontTextView
import app.options.AdPlacement
import app.options.DimensionHelper
import app.options.OptionLabels
import app.options.activateForDelay
import app.options.onTextDelayed
import app.options.setGone
import app.options.setOnClickListeners
import app.options.setTouchFeedback
import app.options.setVisible
import app.ui2.BaseViewModel
import app.ui2.BaseViewModelActivity
import ads.AdManager
import admodels.NativeAdItem
import billing.BillingManager
import app.ui.ItemSelectPopup
import config.FeatureGate
import formatting.CalorieFormatter.convertEnergy
import app.options.parseIntOrDefault
import formatting.CalorieFormatter.toCalories
import adlisteners.NativeAdCallback

class AddServingActivity : BaseViewModelActivity<BaseViewModel>() {

    override fun getLayoutId(): Int =
        com.caloriescounter.tracker.healthy.R.layout.activity_add_serving
    override fun getViewModelClass(): Class<BaseViewModel> =
        BaseViewModel::class.java
    /**
     * Assigned in initUnitPopup; using it before that call throws.
     */
    private lateinit var popupChooseUnit: ItemSelectPopup
    /**
     * The portion view currently selected, compared by reference so that tapping it again is
     * ignored.
     */
    private var selectedPortion: TextView? = null
    /**
     * Id of the chosen energy unit, 0 until the popup reports a choice; it feeds every label,
     * conversion and the final calorie value.
     */
    private var unitType: Int = 0

    // 1 while the first portion option is selected, 2 for the second one
    private var servingMode = 1

    override fun init() {
        loadNativeAd()
        initUnitPopup()
        setupViews()
        loadInitialState()
    }

    private fun setupViews() {
        val save = findViewById<FontTextView>(R.id.tvSave)
        save.setTouchFeedback()

        findViewById<AppCompatImageView>(R.id.ivBack).apply { setOnClickListener { onBackClick(it) } }
        listOf(
            findViewById<FontTextView>(R.id.tvPortionFirst), findViewById<FontTextView>(R.id.tvPortionSecond)
        ).apply {
            // Only a tap on the unselected option acts; it selects exactly one of the two views
            // and moves servingMode to match.
            setOnClickListeners {
                if (it != selectedPortion) {
                    findViewById<FontTextView>(R.id.tvPortionFirst).isSelected =
                        (it == findViewById<FontTextView>(R.id.tvPortionFirst))
                    findViewById<FontTextView>(R.id.tvPortionSecond).isSelected =
                        (it == findViewById<FontTextView>(R.id.tvPortionSecond))
                    selectedPortion = it
                    servingMode =
                        if (findViewById<FontTextView>(R.id.tvPortionFirst).isSelected) 1
                        else 2
                }
            }
        }
        findViewById<FontTextView>(R.id.tvEnergyUnit).apply {
            setOnClickListener {
                onUnitClick(it)
            }
        }
        // Choosing a unit updates the unit label and the input hint, then refreshes the
        // conversion, since the energy text itself has not changed.
        popupChooseUnit.setOnItemSelected {
            unitType = it.id
            findViewById<FontTextView>(R.id.tvEnergyUnit).text =
                OptionLabels.getAlternateEnergyUnitShort(it.id)
            findViewById<FontEditText>(R.id.edtEnergy).hint = OptionLabels.getEnergyUnitNameFor(this, it.id)
            updateCalorieHint()
        }
        // The conversion is recomputed 300 ms after typing, not on every keystroke.
        findViewById<FontEditText>(R.id.edtEnergy).onTextDelayed(300) { updateCalorieHint() }
        save.apply {
            setOnClickListener {
                onSaveClick(it)
            }
        }
    }

    private fun onBackClick(view: View) = finish()

    private fun onUnitClick(view: View) {
        // The dropdown is offset 50 dp to the left of the unit label.
        popupChooseUnit.showAsDropDown(view, -DimensionHelper.dpToPx(50), 0)
    }

    private fun onSaveClick(view: View) {
        saveServing()
    }

    @SuppressLint("SetTextI18n")
    private fun updateCalorieHint() {
        val caloriesText = findViewById<FontEditText>(R.id.edtEnergy).text.toString().trim()
        // A conversion is shown in the secondary color only for a positive parsed value; anything
        // else shows the unit's generic label in gray.
        if (caloriesText.isNotEmpty() && parseIntOrDefault(caloriesText) > 0) {
            findViewById<FontTextView>(R.id.tvEnergyConversion).text =
                "= ${convertEnergy(parseIntOrDefault(caloriesText), unitType)} ${
                    OptionLabels.getEnergyUnitShort(
                        unitType
                    )
                }"
            findViewById<FontTextView>(R.id.tvEnergyConversion).setTextColor(
                ContextCompat.getColor(
                    this, com.caloriescounter.tracker.healthy.R.color.secondary
                )
            )
        } else {
            findViewById<FontTextView>(R.id.tvEnergyConversion).text =
                OptionLabels.getEnergyConversionLabel(this, unitType)
            findViewById<FontTextView>(R.id.tvEnergyConversion).setTextColor(
                ContextCompat.getColor(
                    this, com.caloriescounter.tracker.healthy.R.color.calories_gray_4
                )
            )
        }
    }

    /**
     * The first portion starts selected, which agrees with the initial servingMode of 1.
     */
    private fun loadInitialState() {
        findViewById<FontTextView>(R.id.tvPortionFirst).isSelected = true
        selectedPortion = findViewById<FontTextView>(R.id.tvPortionFirst)

        // Only type 2 shows the serving-name row; any other value, including a missing extra (0),
        // hides it.
        val servingType = intent.getIntExtra("type-serving", 0)
        when (servingType) {
            2 -> findViewById<LinearLayout>(R.id.llServing).setVisible()
            else -> findViewById<LinearLayout>(R.id.llServing).setGone()
        }
        // Sets the hint for the initial unitType of 0, before any popup choice.
        findViewById<FontEditText>(R.id.edtEnergy).hint = OptionLabels.getEnergyUnitNameFor(this, unitType)
    }

    private fun loadNativeAd() {
        // Uses the same purchase and feature-gate check as the food screen, under its own
        // placement key.
        if (BillingManager.getInstance().isPurchased() || !FeatureGate.isEnabled(AdPlacement.NATIVE_ENTER_NUTRI_INFO.key)) {
            findViewById<FrameLayout>(R.id.flAdsNative).setGone()
            return
        }

        AdmobAds.getInstance().loadNativeAd(
            this,
            "YOUR_NATIVE_ENTER_NUTRI_INFO_AD_UNIT_ID",
            object : NativeAdCallback() {
                override fun onNativeAdLoaded(unifiedNativeAd: NativeAd) {
                    super.onNativeAdLoaded(unifiedNativeAd)
                    AdManager.getInstance().populateNativeAdView(
                        this@AddServingActivity,
                        NativeAdItem(com.caloriescounter.tracker.healthy.R.layout.ads_native, unifiedNativeAd),
                        findViewById<FrameLayout>(R.id.flNativeAdContent),
                        findViewById<ShimmerFrameLayout>(R.id.shimmerNative)
                    )
                }

                override fun onAdFailedToLoad(error: LoadAdError?) {
                    super.onAdFailedToLoad(error)
                    Log.e("AperoAd", "onAdFailedToLoad : NativeAd")
                    findViewById<FrameLayout>(R.id.flAdsNative).setGone()
                }
            })
    }

    private fun saveServing() {
        val servingSize =
            findViewById<FontEditText>(R.id.edtServingName).text.toString().trim()
        val servingAmountStr =
            findViewById<FontEditText>(R.id.edtServingAmount).text.toString().trim()
        val servingAmount =
            parseIntOrDefault(servingAmountStr)
        val calorieAmountStr =
            findViewById<FontEditText>(R.id.edtEnergy).text.toString().trim()
        val calorieAmount =
            parseIntOrDefault(calorieAmountStr)

        // The serving name is required only while its row is visible; the amount and the energy
        // must both parse to values greater than 0.
        val isValid = (servingSize.isNotEmpty() || findViewById<LinearLayout>(R.id.llServing).visibility != View.VISIBLE) && servingAmount > 0 && calorieAmount > 0

        val result = when {
            // With the name row visible, name "Bowl", amount 2 and energy 150 give "Bowl (2
            // <portion unit>, 150 <unit short>)"; without the row, the name and parentheses are
            // dropped.
            isValid && findViewById<LinearLayout>(R.id.llServing).visibility == View.VISIBLE -> "$servingSize (${servingAmount} ${OptionLabels.getPortionUnit(this, servingMode)}, ${calorieAmount} ${OptionLabels.getAlternateEnergyUnitShort(unitType)})"
            isValid -> "${servingAmount} ${OptionLabels.getPortionUnit(this, servingMode)}, ${calorieAmount} ${OptionLabels.getAlternateEnergyUnitShort(unitType)}"
            else -> null
        }

        when {
            // The label keeps the entered unit, while "calo" is converted through toCalories, so
            // the caller always receives calories.
            result != null -> {
                setResult(
                    Activity.RESULT_OK, Intent().putExtra("serving", result).putExtra(
                        "calo",
                        toCalories(calorieAmount, unitType)
                    )
                )
                finish()
            }

            else -> {
                // Each failing field is flagged on its own for 2000 ms, so several fields can be
                // flagged at once.
                if (servingSize.isEmpty() && findViewById<LinearLayout>(R.id.llServing).visibility == View.VISIBLE) {
                    findViewById<FontEditText>(R.id.edtServingName).activateForDelay(2000)
                }
                if (servingAmount <= 0) {
                    findViewById<FontEditText>(R.id.edtServingAmount).activateForDelay(2000)
                }
                if (calorieAmount <= 0) {
                    findViewById<FontEditText>(R.id.edtEnergy).activateForDelay(2000)
                }
            }
        }
    }

    private fun initUnitPopup() {
        // The popup lists OptionLabels energy units, and the id of the selected item becomes
        // unitType.
        popupChooseUnit = ItemSelectPopup(this, OptionLabels.getEnergyUnits(this))
    }
}
