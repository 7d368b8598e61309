package app.foodlog

import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.chart.BarData
import app.food.FoodData
import app.food.FoodEntry
import app.meal.FoodSession
import app.options.AssetReader
import app.options.OptionLabels
import app.options.isNonEmpty
import app.options.isNonEmptyCollection
import app.options.orEmptyList
import app.prefs.PreferenceHelper
import app.weight.DailyWeight
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velritra.calories.CaloApplication
import com.velritra.calories.room.AppDatabase
import lb.e_2
import ec.a_2 as ecScheduler
import nb.a_2 as nbScheduler
import qb.d_2

class FoodViewModel : BaseViewModel() {
    val userFoods: MutableLiveData<List<FoodEntry>> = MutableLiveData()
    val mealsByDate: MutableLiveData<List<FoodSession>> = MutableLiveData()
    val categoryFoods: MutableLiveData<HashMap<Int, BarData>> = MutableLiveData()
    val dailyWeights: MutableLiveData<List<DailyWeight>> = MutableLiveData()
    val operationSuccess: MutableLiveData<Boolean> = MutableLiveData()

    private object DeleteSuccessHandler : (Any?) -> Unit {
        override fun invoke(p1: Any?) {}
    }

    private object DeleteErrorHandler : (Any?) -> Unit {
        override fun invoke(p1: Any?) {}
    }

    private object LoadMapErrorHandler : (Any?) -> Unit {
        override fun invoke(p1: Any?) {}
    }
    private class FoodListTypeToken : TypeToken<List<FoodData>>()

    private object InitSuccessHandler : (Any?) -> Unit {
        override fun invoke(p1: Any?) {}
    }

    private object InitErrorHandler : (Any?) -> Unit {
        override fun invoke(p1: Any?) {}
    }

    private object UserFoodSuccessHandler : (Any?) -> Unit {
        override fun invoke(p1: Any?) {}
    }

    private object UserFoodErrorHandler : (Any?) -> Unit {
        override fun invoke(p1: Any?) {}
    }

    fun saveUserFood(foodEntry: FoodEntry) {
        val observable = e_2.c { persistUserFood(foodEntry) }
            .l(ecScheduler.b())
            .f(nbScheduler.a())
        disposables().a(observable.h(d_2 { p2 -> UserFoodSuccessHandler(p2) },
            d_2 { p2 -> UserFoodErrorHandler(p2) }))
    }

    private fun persistUserFood(foodEntry: FoodEntry) {
        if (foodEntry.isServingBased) {
            AppDatabase.getInstance().userFoodDao().updateServings(foodEntry.id, foodEntry.servings, foodEntry.servingSize)
        } else {
            AppDatabase.getInstance().userFoodDao().updateWeight(foodEntry.id, foodEntry.weight)
        }
    }

    fun saveDailyWeight(weight: DailyWeight) {
        val observable = e_2.c { storeWeightRecord(weight) }
            .l(ecScheduler.b())
            .f(nbScheduler.a())
        disposables().a(observable.h(
            d_2 { _ -> operationSuccess.postValue(true) },
            d_2 { _ -> operationSuccess.postValue(false) }
        ))
    }

    private fun storeWeightRecord(weight: DailyWeight) {
        AppDatabase.getInstance().dailyWeightDao().insert(weight)
    }

    fun removeDailyWeight(recordId: String) {
        val observable = e_2.c { deleteWeightRecord(recordId) }
            .l(ecScheduler.b())
            .f(nbScheduler.a())
        disposables().a(observable.h(
            d_2 { _ -> operationSuccess.postValue(true) },
            d_2 { _ -> operationSuccess.postValue(false) }
        ))
    }

    private fun deleteWeightRecord(recordId: String) {
        AppDatabase.getInstance().dailyWeightDao().deleteById(recordId)
    }

    fun deleteFood(foodId: String) {
        val observable = e_2.c { deleteFoodRecord(foodId) }
            .l(ecScheduler.b())
            .f(nbScheduler.a())
        disposables().a(observable.h(
            d_2 { p2 -> DeleteSuccessHandler(p2) },
            d_2 { p2 -> DeleteErrorHandler(p2) }
        ))
    }

    private fun deleteFoodRecord(foodId: String) {
        AppDatabase.getInstance().userFoodDao().deleteById(foodId)
    }

    fun loadDailyWeights() {
        val observable = e_2.c { fetchDailyWeights() }
            .l(ecScheduler.b())
            .f(nbScheduler.a())
        disposables().a(observable.h(
            d_2 { p2 -> dailyWeights.setValue(p2 as List<DailyWeight>) },
            d_2 { p2 -> dailyWeights.setValue(emptyList()) }
        ))
    }

    private fun fetchDailyWeights(): List<DailyWeight> {
        return AppDatabase.getInstance().dailyWeightDao().getAll()
    }

    fun loadFoodsForDate(dateInMillis: Long) {
        val dateKey = OptionLabels.formatDateKey(dateInMillis)
        val observable = e_2.c { fetchFoodsForDate(dateKey) }
            .l(ecScheduler.b())
            .f(nbScheduler.a())
        disposables().a(observable.h(
            d_2 { p2 -> userFoods.setValue(p2 as List<FoodEntry>) },
            d_2 { p2 -> userFoods.setValue(emptyList()) }
        ))
    }

    private fun fetchFoodsForDate(dateKey: String): List<FoodEntry> {
        return AppDatabase.getInstance().userFoodDao().getByDate(dateKey)
    }

    fun updateFoods(vararg foods: FoodEntry) {
        val observable = e_2.c { insertFoodRecords(foods) }
            .l(ecScheduler.b())
        disposables().a(observable.h(
            d_2 { p2 -> UpdateSuccessHandler(p2) },
            d_2 { p2 -> UpdateErrorHandler(p2) }
        ))
    }

    private object UpdateSuccessHandler : (Any?) -> Unit {
        override fun invoke(p1: Any?) {}
    }

    private object UpdateErrorHandler : (Any?) -> Unit {
        override fun invoke(p1: Any?) {}
    }

    private fun insertFoodRecords(foods: Array<out FoodEntry>) {
        AppDatabase.getInstance().userFoodDao().insert(*foods)
    }

    fun initFoodData() {
        val observable = e_2.c { importFoodData() }
            .l(ecScheduler.b())
        disposables().a(observable.h(
            d_2 { p2 -> InitSuccessHandler(p2) },
            d_2 { p2 -> InitErrorHandler(p2) }
        ))
    }

    // Seeds the food table from the bundled asset once, then records that it was done.
    private fun importFoodData() {
        val prefHelper = PreferenceHelper.getInstance()
        if (!prefHelper.get("init-food-data", Boolean::class.java, false)) {
            val context = CaloApplication.getInstance()
            val foodJson = AssetReader.readAssetText(context, "food-data.json")
            if (isNonEmpty(foodJson)) {
                val gson = Gson()
                val foods = gson.fromJson<List<FoodData>>(foodJson, FoodListTypeToken().type)
                AppDatabase.getInstance().foodDao().insert(*foods.toTypedArray())
            }
            prefHelper.setFlag("init-food-data")
        }
    }

    fun loadMeals(dateInMillis: Long) {
        val dateKey = OptionLabels.formatDateKey(dateInMillis)
        val observable = e_2.c { loadMealsForDate(dateKey) }
            .l(ecScheduler.b())
            .f(nbScheduler.a())
        disposables().a(observable.h(
            d_2 { p2 -> mealsByDate.setValue(p2 as List<FoodSession>) },
            d_2 { _ -> mealsByDate.setValue(OptionLabels.buildNumberedItems()) }
        ))
    }

    private fun loadMealsForDate(dateKey: String): List<FoodSession> {
        val entries = AppDatabase.getInstance().userFoodDao().getByDate(dateKey)
        return if (isNonEmptyCollection(entries)) {
            val sessions = OptionLabels.buildNumberedItems()
            val map = entries.groupBy { it.mealType }
            for (session in sessions) {
                val sessionFoods = map[session.mealType]
                if (sessionFoods != null) {
                    session.foods.addAll(sessionFoods.orEmptyList())
                }
            }
            sessions
        } else {
            OptionLabels.buildNumberedItems()
        }
    }

    fun loadCategoryFoods(type: Int) {
        val observable = e_2.c { fetchCategoryFoods(type) }
            .l(ecScheduler.b())
            .f(nbScheduler.a())
        disposables().a(observable.h(
            d_2 { p2 ->
                categoryFoods.setValue(p2 as HashMap<Int, BarData>)
                // Shows the foods of the first entry that has any.
                for (entry in p2.entries) {
                    val data = entry.value
                    if (isNonEmptyCollection(data.foods)) {
                        userFoods.setValue(data.foods)
                        return@d_2
                    }
                }
                userFoods.setValue(emptyList())
            },
            d_2 { p2 -> LoadMapErrorHandler(p2) }
        ))
    }

    private fun fetchCategoryFoods(type: Int): HashMap<Int, BarData> {
        val result = if (type == 3) {
            OptionLabels.buildNextWeekEntries()
        } else {
            OptionLabels.buildPastWeekEntries()
        }
        for (entry in result.entries) {
            val barData = entry.value
            val items = AppDatabase.getInstance().userFoodDao().getByDate(OptionLabels.formatDateKey(barData.date))
            barData.foods = items
        }
        return result
    }
}
