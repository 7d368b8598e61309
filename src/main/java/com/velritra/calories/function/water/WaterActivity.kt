/*
 * Shows one day's water intake and a weekly chart, and lets the user change the day, the volume
 * unit, the goal and the reminder. init sets up the views first, then wires clicks and observers,
 * then loads today; popUnit and chartListSection are lateinit and are used in setupListeners, so
 * that order must hold. The view model's drinkWater and chartData feed waterData, WaterView and
 * the chart section. Edits from the glass view, the unit popup and the goal screen change the
 * shared waterData and save it through the view model.
 */
package com.velritra.calories.function.water

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.options.DateTimeUtils
import app.options.Navigator
import app.options.OptionLabels
import app.options.formatDate
import app.options.setOnSafeClickListener
import app.ui.ItemSelectPopup
import app.ui2.BaseViewModelActivity
import app.water.WaterViewModel
import app.water.data.DrinkWaterEntry
import app.water2.WaterChartAdapter
import app.chart.ChartEntry
import com.google.android.material.datepicker.MaterialDatePicker
import com.velritra.calories.R
import com.velritra.calories.core.views.FontTextView
import sections.DiffCallback
import prefs.PreferenceHelper
import sections.ListSection
import sections.SectionedAdapter
import java.util.Date

class WaterActivity : BaseViewModelActivity<WaterViewModel>() {
    private lateinit var popUnit: ItemSelectPopup

    /**
     * Holds the chart items shown after the WaterChartAdapter inside the sectioned adapter.
     */
    private lateinit var chartListSection: ListSection<ChartEntry>
    /**
     * Entry for the selected day; null until the observer or initDefaultData fills it, and every
     * edit handler skips its work while it is null.
     */
    private var waterData: DrinkWaterEntry? = null
    /**
     * Day in milliseconds used for loads and saves; stays 0 until loadToday or the picker sets it.
     */
    private var selectedDate: Long = 0L

    // DatePicker
    private val datePicker by lazy {
        // Built lazily once, so the positive-button listener added in setupListeners is attached a
        // single time.
        MaterialDatePicker.Builder.datePicker().setTitleText("")
            .setCalendarConstraints(DateTimeUtils.createDateConstraints())
            .setTheme(com.caloriescounter.tracker.healthy.R.style.ThemeDatePicker).build()
    }

    @SuppressLint("SetTextI18n")
    private fun setupListeners() {
        // Handle back or quick actions
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackClick(it) }
        findViewById<AppCompatImageView>(R.id.ivEditGoal).setOnClickListener { onEditClick(it) }
        findViewById<AppCompatImageView>(R.id.ivReminder).setOnClickListener { onReminderClick(it) }

        // Handle date picker
        datePicker.addOnPositiveButtonClickListener { selection ->
            selectedDate = selection
            // Switching days reloads both the day's entry and the chart for that day's week.
            findViewById<FontTextView>(R.id.tvDate).text = DateTimeUtils.formatDateLabel(this, selection)
            requireViewModel().loadDrinkWater(selection)
            requireViewModel().generateChartData(selection, DateTimeUtils.getWeekDays(selection))
        }
        findViewById<FontTextView>(R.id.tvDate).setOnSafeClickListener {
            // Guards against showing the picker a second time while it is already added to the
            // fragment manager.
            if (!datePicker.isAdded) {
                datePicker.show(supportFragmentManager, "datePicker")
            }
        }

        // Handle unit menu
        findViewById<FontTextView>(R.id.tvUnit).setOnClickListener { onUnitClick(it) }
        popUnit.setOnItemSelected { item ->
            findViewById<FontTextView>(R.id.tvUnit).text = item.text

            // Change unit mode
            waterData?.let {
                // Picking the unit already in use saves nothing.
                if (item.id == it.mode) {
                    return@let
                }

                // The entry is converted by changeMode, then saved and redrawn so the glass view
                // shows the new unit.
                it.changeMode(item.id)
                requireViewModel().addDrinkWater(it)
                findViewById<WaterView>(R.id.waterView).updateData(it)
            }
        }

        requireViewModel().drinkWater.observe(this) { waterData ->
            if (waterData != null) {
                this.waterData = waterData
                findViewById<WaterView>(R.id.waterView).setData(waterData)
                findViewById<FontTextView>(R.id.tvUnit).text =
                    OptionLabels.getVolumeUnitName(waterData.mode)
            }else{
                // No stored entry for the day, so a local default entry is shown instead.
                initDefaultData()
            }
        }
        findViewById<WaterView>(R.id.waterView).setListener(object : WaterView.OnWaterChangeListener {
            override fun onProgressChanged(glass: Int) {
                // Each change to the glass count is saved for selectedDate straight away.
                waterData?.let {
                    it.progress = glass
                    requireViewModel().addDrinkWater(it, true, selectedDate)
                }
            }
        })

        requireViewModel().chartData.observe(this){
            // The label runs from the first to the last chart entry, e.g. "03 Mar - 09 Mar".
            findViewById<FontTextView>(R.id.tvWeek).text =
                "${it.first().timestamp.formatDate("dd MMM")} - ${it.last().timestamp.formatDate("dd MMM")}"
            chartListSection.setItems(it)
        }
    }

    // MARK: - Flow Handlers
    private fun initDefaultData() {
        waterData = DrinkWaterEntry().apply {
            generateUuid()
            timestamp = selectedDate
            // Defaults 10 glasses, 250 volume and mode 1 match the defaults WaterGoalActivity
            // falls back to.
            target = 10
            volume = 250
            mode = 1
        }

        // waterData was assigned just above, so the non-null assertions hold here.
        findViewById<WaterView>(R.id.waterView).setData(waterData!!)
        findViewById<FontTextView>(R.id.tvUnit).text = OptionLabels.getVolumeUnitName(waterData!!.mode)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onEditClick(view: View) {
        // Passes the current goal to the goal screen; with no entry an empty bundle is sent and
        // that screen uses its own defaults.
        val bundle = waterData?.let {
            bundleOf(
                "max-glass" to it.target,
                "volume" to it.volume,
                "unit" to it.mode
            )
        } ?: bundleOf()
        Navigator.openWaterGoal(this@WaterActivity, bundle){ result ->
            if (result.resultCode != RESULT_OK) return@openWaterGoal
            val bundle = result.data?.extras ?: return@openWaterGoal
            restoreState(bundle)
        }
    }

    private fun onReminderClick(view: View) {
        // On an OK result the icon is refreshed from preferences, as the reminder screen may have
        // stored or cleared its data.
        Navigator.openReminderWater(this@WaterActivity){
            if(it.resultCode == RESULT_OK){
                updateReminderIcon()
            }
        }
    }

    private fun onUnitClick(view: View) {
        popUnit.showAsDropDown(view)
    }

    // MARK: - Helper Methods
    private fun loadToday() {
        findViewById<FontTextView>(R.id.tvDate).text =
            getString(com.caloriescounter.tracker.healthy.R.string.today)
        // Uses the current time as the selected day, so the picker and today share the same
        // millisecond form.
        selectedDate = Date().time
        requireViewModel().loadDrinkWater(selectedDate)
        requireViewModel().generateChartData(selectedDate, DateTimeUtils.getWeekDays(selectedDate))
        updateReminderIcon()
    }

    private fun setupViews() {
        popUnit = ItemSelectPopup(this, OptionLabels.getVolumeUnits())
        chartListSection = ListSection<ChartEntry>().apply {
            setDiffCallback(object : DiffCallback<ChartEntry> {
                override fun areItemsTheSame(oldItem: ChartEntry?, newItem: ChartEntry?): Boolean {
                    return oldItem == newItem
                }

                override fun areContentsTheSame(oldItem: ChartEntry?, newItem: ChartEntry?): Boolean {
                    return oldItem?.timestamp == newItem?.timestamp
                }

                override fun getChangePayload(oldItem: ChartEntry?, newItem: ChartEntry?): Any {
                    return ""
                }

            })
        }

        val concatAdapter = SectionedAdapter()
        concatAdapter.addAdapter(WaterChartAdapter())
        concatAdapter.addSection(chartListSection)

        findViewById<RecyclerView>(R.id.rvChart).apply {
            layoutManager = LinearLayoutManager(this@WaterActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = concatAdapter
        }
    }

    /**
     * Applies a new goal from the goal screen; progress is reset to 0 and the entry is saved for
     * selectedDate, while the unit stays as it was because that screen does not return one.
     */
    private fun restoreState(bundle: Bundle) {
        waterData?.let {
            it.volume = bundle.getInt("volume")
            it.target = bundle.getInt("max-glass")
            it.progress = 0
            findViewById<WaterView>(R.id.waterView).setData(it)
            requireViewModel().addDrinkWater(it, true, selectedDate)
        }
    }

    private fun updateReminderIcon(){
        // The icon only reflects whether the "reminder-water-data" key exists, not its value.
        if (PreferenceHelper.getInstance().contains("reminder-water-data")){
            findViewById<AppCompatImageView>(R.id.ivReminder)
                .setImageResource(com.caloriescounter.tracker.healthy.R.drawable.ic_edit_water)
        }else{
            findViewById<AppCompatImageView>(R.id.ivReminder)
                .setImageResource(com.caloriescounter.tracker.healthy.R.drawable.ic_plus)
        }
    }

    // MARK: - Activity Lifecycle
    override fun getLayoutId(): Int = com.caloriescounter.tracker.healthy.R.layout.activity_water
    override fun getViewModelClass() = WaterViewModel::class.java
    override fun init() {
        // setupViews must come first: setupListeners touches popUnit and chartListSection, which
        // would throw if still uninitialized.
        setupViews()
        setupListeners()
        // Loading runs last so the observers are already registered when data arrives.
        loadToday()
    }

}
