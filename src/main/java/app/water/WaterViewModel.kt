/*
 * Loads a day's drink-water record, saves new records, builds a week of chart points and loads
 * reminder options, publishing each result through LiveData that the screen observes. All database
 * work runs in viewModelScope. Inserts and chart building use the IO dispatcher and switch back to
 * the main dispatcher before setting LiveData. An insert with updateChart set goes on to rebuild
 * the chart afterwards.
 */
package app.water

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.calendar.DayEntry
import app.chart.ChartEntry
import app.options.DateRangeUtils
import app.options.DateTimeUtils
import app.options.OptionLabels
import app.options.isNonEmptyCollection
import app.ui2.BaseViewModel
import app.water.data.DrinkWaterEntry
import app.water.data.ReminderOption
import com.velritra.calories.room.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date

class WaterViewModel: BaseViewModel() {
    val drinkWater     = MutableLiveData<DrinkWaterEntry?>()
    val chartData      = MutableLiveData<MutableList<ChartEntry>>()
    val dailyRecords   = MutableLiveData<List<ReminderOption>>()
    private val drinkWaterList = MutableLiveData<MutableList<DrinkWaterEntry>>()
    private val reminderData   = MutableLiveData<MutableList<Any>>()

    fun loadDrinkWater(timestamp: Long) {
        val range = DateTimeUtils.getDayRange(timestamp)

        viewModelScope.launch {
            val list = AppDatabase.getInstance().drinkWaterDao().getBetween(range.first, range.second)

            // Only the first record in the day range is published. An empty result publishes null,
            // so observers can clear what they show.
            if (list.isNonEmptyCollection()) {
                drinkWater.value = list.first()
            } else {
                drinkWater.value = null
            }
        }
    }

    fun addDrinkWater(drinkWater: DrinkWaterEntry, updateChart: Boolean = false, timestamp: Long = 0L) {
        viewModelScope.launch(Dispatchers.IO) {
            AppDatabase.getInstance().drinkWaterDao().insert(drinkWater)

            if (updateChart) {
                val listDateWeek = DateTimeUtils.getWeekDays(timestamp)
                // This runs after the insert has finished, so the chart query sees the new record.
                // If the caller omits timestamp, it is 0.
                generateChartData(timestamp, listDateWeek)
            }
        }
    }

    fun generateChartData(timestamp: Long, listDateWeek: List<DayEntry>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Records are fetched in one query for the range from DateRangeUtils and then matched
            // to each listed day in memory. A day with no matching record keeps only its
            // timestamp.
            val range = DateRangeUtils.getDateRange(Date(timestamp))
            val dao = AppDatabase.getInstance().drinkWaterDao()
            val list     = dao.getBetween(range.first.time, range.second.time)
            val chartList = mutableListOf<ChartEntry>()

            for (day in listDateWeek) {
                val chartEntry = ChartEntry().apply { this.timestamp = day.timestamp }
                val dayRecord = list.find { DateTimeUtils.isSameDay(it.timestamp, day.timestamp) }

                // item have water data
                if (null != dayRecord) {
                    chartEntry.apply {
                        value = dayRecord.progress
                        goal   = dayRecord.target
                        // For example, 1500 of a 2000 target gives 0.75, while 2500 of 2000 gives
                        // 1.25, which the next line clamps to 1.
                        fraction    = dayRecord.progress.toFloat() / dayRecord.target
                        if (fraction > 1f) { fraction = 1f }
                    }
                }

                chartList.add(chartEntry)
            }

            // LiveData.value may only be set on the main thread, which is why this switches away
            // from the IO dispatcher.
            launch(Dispatchers.Main) { chartData.value = chartList }
        }
    }

    fun getReminderData(context: Context) {
        viewModelScope.launch {
            val list = AppDatabase.getInstance().reminderWaterDao().getAll()

            // When the reminder table is empty, default options from OptionLabels are shown
            // instead. Those defaults are not saved to the database here.
            if (list.isNonEmptyCollection()) {
                dailyRecords.value = list
            } else {
                dailyRecords.value = OptionLabels.getReminderOptions(context)
            }
        }
    }
}
