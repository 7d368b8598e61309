/*
 * Edits the daily water goal: the glass count and the volume per glass, with the unit only shown.
 * Initial values come from the launching intent with defaults 10, 250 and 1. Plus and minus keep
 * the count from 1 to 99, and confirming checks both fields before sending them back as extras
 * with RESULT_OK.
 */
package com.velritra.calories.function.water

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import app.options.OptionLabels
import app.options.activateForDelay
import app.ui2.BaseActivity
import com.velritra.calories.R
import com.velritra.calories.core.views.FontEditText
import com.velritra.calories.core.views.FontTextView
import app.options.parseIntOrDefault
import app.options.setTextValue

class WaterGoalActivity : BaseActivity() {

    private fun setupClicks() {
        // Close button
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onCloseClick(it) }
        // Plus button
        findViewById<AppCompatImageView>(R.id.ivPlus).setOnClickListener { onPlusClick(it) }
        // Minus button
        findViewById<AppCompatImageView>(R.id.ivMinus).setOnClickListener { onMinusClick(it) }
        // Confirm button
        findViewById<FontTextView>(R.id.tvSave).setOnClickListener { onConfirmClick(it) }
    }

    private fun loadInitialValues() {
        // Keys must match the ones WaterActivity puts in the bundle and reads back in
        // restoreState.
        val maxGlass = intent.getIntExtra("max-glass", 10)
        findViewById<FontEditText>(R.id.edtCountGlass).setTextValue("$maxGlass")

        val volume = intent.getIntExtra("volume", 250)
        findViewById<FontEditText>(R.id.edtVolume).setTextValue("$volume")

        val unit = intent.getIntExtra("unit", 1)
        findViewById<FontTextView>(R.id.tvUnit).text = OptionLabels.getVolumeUnitName(unit)
    }

    // MARK: - Flow Handlers
    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onPlusClick(view: View) {
        val glass = parseIntOrDefault(findViewById<FontEditText>(R.id.edtCountGlass).text.toString())
        // A count of 99 stays 99; typing a larger number by hand is not capped here.
        if (glass < 99) {
            findViewById<FontEditText>(R.id.edtCountGlass).setTextValue("${glass + 1}")
        }
    }

    private fun onMinusClick(view: View) {
        val glass = parseIntOrDefault(findViewById<FontEditText>(R.id.edtCountGlass).text.toString())
        // A count of 1 stays 1, so the buttons never step to zero.
        if (glass > 1) {
            findViewById<FontEditText>(R.id.edtCountGlass).setTextValue("${glass - 1}")
        }
    }

    private fun onConfirmClick(view: View) {
        saveAndReturn()
    }

    // MARK: - Helper Methods
    private fun saveAndReturn() {
        val maxGlass = parseIntOrDefault(findViewById<FontEditText>(R.id.edtCountGlass).text.toString())
        // A count of zero or less flags the field via activateForDelay for 2000 ms and returns
        // without setting a result.
        if (maxGlass <= 0) {
            activateForDelay(findViewById<FontEditText>(R.id.edtCountGlass), 2000L)
            return
        }

        val volume = parseIntOrDefault(findViewById<FontEditText>(R.id.edtVolume).text.toString())
        if (volume <= 0) {
            activateForDelay(findViewById<FontEditText>(R.id.edtVolume), 2000L)
            return
        }

        // Return data
        val bundle = bundleOf(
            "max-glass" to maxGlass,
            "volume" to volume
        )

        // Only the count and volume are returned; the caller keeps its current unit.
        setResult(Activity.RESULT_OK, Intent().putExtras(bundle))

        finish()
    }

    // MARK: - Activity Lifecycle
    override fun init() {
        setupClicks()
        loadInitialValues()
    }

    override fun getLayoutId(): Int = com.caloriescounter.tracker.healthy.R.layout.activity_water_goal
}
