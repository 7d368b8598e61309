package app.foodlog

import androidx.lifecycle.MutableLiveData
import app.ui2.BaseViewModel
import app.chart.BarData
import app.data.Food
import app.data.FoodEntry
import app.chart.FoodSession
import app.options.AssetReader
import app.options.OptionLabels
import app.options.isNonEmpty
import app.options.isNonEmptyCollection
import app.options.orEmptyList
import prefs.PreferenceHelper
import app.weight.data.WeightEntry
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velritra.calories.CaloApplication
import com.velritra.calories.room.AppDatabase
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class FoodViewModel : BaseViewModel() {
    val userFoods: MutableLiveData<List<FoodEntry>> = MutableLiveData()
    val mealsByDate: MutableLiveData<List<FoodSession>> = MutableLiveData()
    val categoryFoods: MutableLiveData<HashMap<Int, BarData>> = MutableLiveData()
    val dailyWeights: MutableLiveData<List<WeightEntry>> = MutableLiveData()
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
    private class FoodListTypeToken : TypeToken<List<Food>>()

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
        val observable = Single.fromCallable { persistUserFood(foodEntry) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(Consumer { p2 -> UserFoodSuccessHandler(p2) },
            Consumer { p2 -> UserFoodErrorHandler(p2) }))
    }

    private fun persistUserFood(foodEntry: FoodEntry) {
        if (foodEntry.synced) {
            AppDatabase.getInstance().userFoodDao().updateNameAndCalo(foodEntry.title, foodEntry.uuid, foodEntry.grams)
        } else {
            AppDatabase.getInstance().userFoodDao().updateCount(foodEntry.uuid, foodEntry.multiplier)
        }
    }

    fun saveDailyWeight(weight: WeightEntry) {
        val observable = Single.fromCallable { storeWeightRecord(weight) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(
            Consumer { _ -> operationSuccess.postValue(true) },
            Consumer { _ -> operationSuccess.postValue(false) }
        ))
    }

    private fun storeWeightRecord(weight: WeightEntry) {
        AppDatabase.getInstance().dailyWeightDao().insert(weight)
    }

    fun removeDailyWeight(recordId: String) {
        val observable = Single.fromCallable { deleteWeightRecord(recordId) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(
            Consumer { _ -> operationSuccess.postValue(true) },
            Consumer { _ -> operationSuccess.postValue(false) }
        ))
    }

    private fun deleteWeightRecord(recordId: String) {
        AppDatabase.getInstance().dailyWeightDao().deleteById(recordId)
    }

    fun deleteFood(foodId: String) {
        val observable = Single.fromCallable { deleteFoodRecord(foodId) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(
            Consumer { p2 -> DeleteSuccessHandler(p2) },
            Consumer { p2 -> DeleteErrorHandler(p2) }
        ))
    }

    private fun deleteFoodRecord(foodId: String) {
        AppDatabase.getInstance().userFoodDao().deleteById(foodId)
    }

    fun loadDailyWeights() {
        val observable = Single.fromCallable { fetchDailyWeights() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(
            Consumer { p2 -> dailyWeights.setValue(p2 as List<WeightEntry>) },
            Consumer { p2 -> dailyWeights.setValue(emptyList()) }
        ))
    }

    private fun fetchDailyWeights(): List<WeightEntry> {
        return AppDatabase.getInstance().dailyWeightDao().getAll()
    }

    fun loadFoodsForDate(dateInMillis: Long) {
        val dateKey = OptionLabels.formatDateKey(dateInMillis)
        val observable = Single.fromCallable { fetchFoodsForDate(dateKey) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(
            Consumer { p2 -> userFoods.setValue(p2 as List<FoodEntry>) },
            Consumer { p2 -> userFoods.setValue(emptyList()) }
        ))
    }

    private fun fetchFoodsForDate(dateKey: String): List<FoodEntry> {
        return AppDatabase.getInstance().userFoodDao().getByDate(dateKey)
    }

    fun updateFoods(vararg foods: FoodEntry) {
        val observable = Single.fromCallable { insertFoodRecords(foods) }
            .subscribeOn(Schedulers.io())
        disposables.add(observable.subscribe(
            Consumer { p2 -> UpdateSuccessHandler(p2) },
            Consumer { p2 -> UpdateErrorHandler(p2) }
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
        val observable = Single.fromCallable { importFoodData() }
            .subscribeOn(Schedulers.io())
        disposables.add(observable.subscribe(
            Consumer { p2 -> InitSuccessHandler(p2) },
            Consumer { p2 -> InitErrorHandler(p2) }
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
                val foods = gson.fromJson<List<Food>>(foodJson, FoodListTypeToken().type)
                AppDatabase.getInstance().foodDao().insert(*foods.toTypedArray())
            }
            prefHelper.put("init-food-data", true)
        }
    }

    fun loadMeals(dateInMillis: Long) {
        val dateKey = OptionLabels.formatDateKey(dateInMillis)
        val observable = Single.fromCallable { loadMealsForDate(dateKey) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(
            Consumer { p2 -> mealsByDate.setValue(p2 as List<FoodSession>) },
            Consumer { _ -> mealsByDate.setValue(OptionLabels.buildNumberedItems()) }
        ))
    }

    private fun loadMealsForDate(dateKey: String): List<FoodSession> {
        val entries = AppDatabase.getInstance().userFoodDao().getByDate(dateKey)
        return if (isNonEmptyCollection(entries)) {
            val sessions = OptionLabels.buildNumberedItems()
            val map = entries.groupBy { it.servings }
            for (session in sessions) {
                val sessionFoods = map[session.scale]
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
        val observable = Single.fromCallable { fetchCategoryFoods(type) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(
            Consumer { p2 ->
                categoryFoods.setValue(p2 as HashMap<Int, BarData>)
                // Shows the foods of the first entry that has any.
                for (entry in p2.entries) {
                    val data = entry.value
                    if (isNonEmptyCollection(data.entries)) {
                        userFoods.setValue(data.entries)
                        return@Consumer
                    }
                }
                userFoods.setValue(emptyList())
            },
            Consumer { p2 -> LoadMapErrorHandler(p2) }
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
            val items = AppDatabase.getInstance().userFoodDao().getByDate(OptionLabels.formatDateKey(barData.timestamp))
            barData.entries = items
        }
        return result
    }
}
