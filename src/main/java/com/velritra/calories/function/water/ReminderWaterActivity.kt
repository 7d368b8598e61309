/*
 * Lets the user configure water reminders: a single-selection list of reminder options from
 * WaterViewModel, an on/off switch, and start and end time fields. Each option is edited in place
 * by a dialog, time picker or weekday popup chosen by its reminderId, and the list row is
 * refreshed through setItem. On save, every option is written to the database, and the selected
 * option plus the time range go to preferences before a repeating alarm with request code 11 is
 * scheduled. Turning the switch off instead removes both preference entries and cancels that
 * alarm.
 */
package com.velritra.calories.function.water

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.BaseViewModelActivity
import com.velritra.calories.R
import com.velritra.calories.core.AlarmReceiver
import com.velritra.calories.core.views.FontTextView
import com.velritra.calories.room.AppDatabase
import app.water2.ReminderAdapter
import app.reminder.ReminderInputDialog
import app.water.data.ReminderOption
import app.water.data.TimeRangeReminder
import app.options.parseIntOrDefault
import app.ui.ItemSelectPopup
import prefs.PreferenceHelper
import sections.ListSection
import sections.SectionedAdapter
import sections.DiffCallback
import sections.SelectionMode
import app.options.DateTimeUtils
import app.options.OptionLabels
import app.options.setTimeText
import app.water.WaterViewModel
import kotlin.concurrent.thread

class ReminderWaterActivity : BaseViewModelActivity<WaterViewModel>() {
  /**
   * Filled by the dailyRecords observer. Edits mutate an item and push it back through setItem at
   * its current index.
   */
  private lateinit var reminderListSection: ListSection<ReminderOption>
  private lateinit var popChooseWeekDay: ItemSelectPopup

  override fun getLayoutId(): Int = com.caloriescounter.tracker.healthy.R.layout.activity_reminder_water

  override fun init() {
    // Must run first because it creates popChooseWeekDay and reminderListSection, which
    // bindListeners reads; reversing the order would throw on an uninitialized lateinit field.
    setupRecyclerView()
    bindListeners()
    // Runs after the dailyRecords observer is registered in bindListeners, so the loaded data
    // reaches it.
    bindLifecycle()
  }


  private fun bindListeners() {
    findViewById<AppCompatImageView>(R.id.Q).setOnClickListener { finish() }
    findViewById<FontTextView>(R.id.H1).setOnClickListener { saveReminder() }

    // The popup's tag carries the option opened in onItemClicked case 4, and the chosen weekday's
    // id is stored in its hour field.
    popChooseWeekDay.setOnItemSelected { item ->
      val reminderOption = popChooseWeekDay.tag as? ReminderOption
      reminderOption?.let {
        it.hour = item.id
        // indexOf relies on ReminderOption equality; a result of -1 means the item is no longer in
        // the list, so nothing is updated.
        val index = reminderListSection.data.indexOf(it)
        if (index > -1) reminderListSection.setItem(index, it)
      }
    }

    val viewModel = requireViewModel()

    // Each emission replaces the whole list and then restores the selection, switch state and time
    // fields from preferences.
    viewModel.dailyRecords.observe(this) { list ->
      reminderListSection.setItems(list)

      val reminder = PreferenceHelper.getInstance().get("reminder-water-data", ReminderOption::class.java)


      if (reminder != null) {
        // Matched by reminderId rather than equality, so the saved option is found even when its
        // hour or minute differ from the loaded row; with no match nothing is selected but the
        // switch is still turned on.
        val index = reminderListSection.data.indexOfFirst { it.reminderId == reminder.reminderId }
        if (index > -1) reminderListSection.select(index)
        findViewById<SwitchCompat>(R.id.S0).isChecked = true
      } else {
        reminderListSection.select(0)
        findViewById<SwitchCompat>(R.id.S0).isChecked = false
      }

      val savedTimeRange = PreferenceHelper.getInstance().get(
        "time-range-reminder-water",
        TimeRangeReminder::class.java
      )
      // With no saved range the fields show the pairs (9, 30) and (12, 30).
      if (savedTimeRange != null) {
        findViewById<FontTextView>(R.id.S1).setTimeText(Pair(savedTimeRange.start, savedTimeRange.startHour))
        findViewById<FontTextView>(R.id.T1).setTimeText(Pair(savedTimeRange.end, savedTimeRange.endHour))

      } else {
        findViewById<FontTextView>(R.id.S1).setTimeText(Pair(9, 30))
        findViewById<FontTextView>(R.id.T1).setTimeText(Pair(12, 30))
      }
    }

    // The picked time is kept only as text; saveReminder later rebuilds the numbers by splitting
    // this text on ":".
    findViewById<FontTextView>(R.id.S1).setOnClickListener {
      DateTimeUtils.showTimePicker(this) { time ->
        findViewById<FontTextView>(R.id.S1).setTimeText(time)
      }
    }

    findViewById<FontTextView>(R.id.T1).setOnClickListener {
      DateTimeUtils.showTimePicker(this) { time ->
        findViewById<FontTextView>(R.id.T1).setTimeText(time)
      }
    }

  }

  private fun onItemClicked(item: ReminderOption, view: View) {
    // Ids 1 and 2 open a value/unit dialog, 3 a time picker, and 4 the weekday popup anchored to
    // the clicked view; any other id does nothing.
    when (item.reminderId) {
      1, 2 -> {
        ReminderInputDialog.newInstance(
          bundleOf(
            ReminderInputDialog.TYPE to item.reminderId,
            ReminderInputDialog.VALUE to item.hour,
            ReminderInputDialog.UNIT to item.minute
          ),
          onSave = { value, unit ->
            item.hour = value
            item.minute = unit
            val index = reminderListSection.data.indexOf(item)
            if (index > -1) reminderListSection.setItem(index, item)
          },
        ).show(supportFragmentManager)
      }

      3 -> {
        DateTimeUtils.showTimePicker(this) { time ->
          item.hour = time.first
          item.minute = time.second
          val index = reminderListSection.data.indexOf(item)
          if (index > -1) {
            reminderListSection.setItem(index, item)
          }
        }
      }

      4 -> {
        popChooseWeekDay.tag = item
        popChooseWeekDay.showAsDropDown(view)
      }
    }
  }

  private fun saveReminder() {
    // The insert runs on a separate thread that is not awaited, and the activity finishes straight
    // after starting it.
    thread {
      AppDatabase.getInstance().reminderWaterDao()
        .insert(*reminderListSection.data.toTypedArray())
    }

    if (findViewById<SwitchCompat>(R.id.S0).isChecked) {
      // Single selection mode means at most one item; first() throws if none is selected.
      val reminder = reminderListSection.selectedItems.first()
      val timeRangeReminder = TimeRangeReminder()

      // For text "09:30" the parts are "09" and "30", which become start and startHour.
      val startParts = findViewById<FontTextView>(R.id.S1).text.toString().split(":")
      timeRangeReminder.start = parseIntOrDefault(startParts.first())
      timeRangeReminder.startHour = parseIntOrDefault(startParts[1])

      val endParts = findViewById<FontTextView>(R.id.T1).text.toString().split(":")
      timeRangeReminder.end = parseIntOrDefault(endParts.first())
      timeRangeReminder.endHour = parseIntOrDefault(endParts[1])

      PreferenceHelper.getInstance().put("reminder-water-data", reminder)
      PreferenceHelper.getInstance().put("time-range-reminder-water", timeRangeReminder)

      scheduleAlarms(reminder, timeRangeReminder)
    } else {
      PreferenceHelper.getInstance().remove("reminder-water-data")
      PreferenceHelper.getInstance().remove("time-range-reminder-water")
      // Uses the same request code 11 as scheduleAlarms, so it targets the alarm scheduled there.
      AlarmReceiver().cancelAlarm(this, 11)
    }

    setResult(Activity.RESULT_OK)
    finish()
  }

  // Type 1 repeats at a fixed interval; type 2 splits the time range into equal parts.
  private fun scheduleAlarms(reminder: ReminderOption, timeRangeReminder: TimeRangeReminder) {
    when (reminder.reminderId) {
      1 -> {
        // The count is the range length divided by the interval, with the remainder dropped: a
        // 3-hour range and a 1-hour interval give 3, and a 40-minute interval gives 4.
        val milliSecondInterval = DateTimeUtils.toMillis(reminder.hour, reminder.minute)
        val range = DateTimeUtils.toCalendarRange(timeRangeReminder)
        val times = ((range.second.timeInMillis - range.first.timeInMillis) / milliSecondInterval).toInt()
        AlarmReceiver().scheduleRepeating(this, 11, range.first.timeInMillis, milliSecondInterval)
        PreferenceHelper.getInstance().put("count-reminder-water", times)
      }

      2 -> {
        val range = DateTimeUtils.toCalendarRange(timeRangeReminder)
        // Here hour acts as a count: a 3-hour range with hour 4 gives a 45-minute interval, and 4
        // is stored as the count.
        val milliSecondInterval = (range.second.timeInMillis - range.first.timeInMillis) / reminder.hour
        AlarmReceiver().scheduleRepeating(this, 11, range.first.timeInMillis, milliSecondInterval)
        PreferenceHelper.getInstance().put("count-reminder-water", reminder.hour)
      }
    }
  }

  private fun setupRecyclerView() {
    popChooseWeekDay = ItemSelectPopup(this, OptionLabels.getWeekdayOptions(this))
    reminderListSection = ListSection<ReminderOption>().apply {
      selectionMode = SelectionMode.SINGLE
      // Rows are matched by reminderId and compared by equality, so an edited option is treated as
      // the same row with changed content.
      diffCallback = object : DiffCallback<ReminderOption> {
        override fun areContentsTheSame(
          oldItem: ReminderOption?,
          newItem: ReminderOption?,
        ): Boolean {
          return oldItem == newItem
        }

        override fun getChangePayload(oldItem: ReminderOption?, newItem: ReminderOption?): Any {
          return ""
        }

        override fun areItemsTheSame(
          oldItem: ReminderOption?,
          newItem: ReminderOption?,
        ): Boolean {
          return oldItem?.reminderId == newItem?.reminderId
        }
      }
    }

    val sectionedAdapter = SectionedAdapter().apply {
      val reminderAdapter = ReminderAdapter()
      // The clicked view is forwarded so case 4 of onItemClicked can anchor the popup to it.
      reminderAdapter.setOnChooseValue { option, view ->
        onItemClicked(option, view)
      }
      addAdapter(reminderAdapter)
      addSection(reminderListSection)
    }

    findViewById<RecyclerView>(R.id.G0).apply {
      layoutManager =
        LinearLayoutManager(this@ReminderWaterActivity, RecyclerView.VERTICAL, false)
      adapter = sectionedAdapter
    }
  }

  private fun bindLifecycle() {
    requireViewModel().getReminderData(this)
  }

  override fun getViewModelClass(): Class<WaterViewModel> = WaterViewModel::class.java
}
