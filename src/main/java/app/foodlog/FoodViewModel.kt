/*
 * Runs Room database reads and writes on the RxJava io scheduler and publishes the results through
 * the LiveData fields. Each public method wraps a private worker in Single.fromCallable,
 * subscribes on Schedulers.io() and adds the subscription to the shared disposables container.
 * Most methods switch back to the main thread before their consumers run. Reads set a LiveData
 * value, weight writes post a Boolean to operationSuccess, and the other writes pass their outcome
 * to handler objects whose invoke bodies are empty. Meal and category loads start from structures
 * built by OptionLabels and fill them with entries fetched by a formatted date key.
 */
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
    /**
     * Written by both loadFoodsForDate and loadCategoryFoods, so it holds whichever of the two
     * delivered last.
     */
    val userFoods: MutableLiveData<List<FoodEntry>> = MutableLiveData()
    val mealsByDate: MutableLiveData<List<FoodSession>> = MutableLiveData()
    val categoryFoods: MutableLiveData<HashMap<Int, BarData>> = MutableLiveData()
    val dailyWeights: MutableLiveData<List<WeightEntry>> = MutableLiveData()
    /**
     * Set to true or false only after a weight insert or delete; postValue means observers see the
     * value on a later main-thread pass.
     */
    val operationSuccess: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * This handler and the others like it ignore their argument, so the outcome of the calls that
     * use them is never shown to observers.
     */
    private object DeleteSuccessHandler : (Any?) -> Unit {
        override fun invoke(value: Any?) {}
    }

    private object DeleteErrorHandler : (Any?) -> Unit {
        override fun invoke(value: Any?) {}
    }

    private object LoadMapErrorHandler : (Any?) -> Unit {
        override fun invoke(value: Any?) {}
    }
    /**
     * The subclass keeps the generic List<Food> type at runtime, so Gson builds Food elements
     * instead of generic maps.
     */
    private class FoodListTypeToken : TypeToken<List<Food>>()

    private object InitSuccessHandler : (Any?) -> Unit {
        override fun invoke(value: Any?) {}
    }

    private object InitErrorHandler : (Any?) -> Unit {
        override fun invoke(value: Any?) {}
    }

    private object UserFoodSuccessHandler : (Any?) -> Unit {
        override fun invoke(value: Any?) {}
    }

    private object UserFoodErrorHandler : (Any?) -> Unit {
        override fun invoke(value: Any?) {}
    }

    fun saveUserFood(foodEntry: FoodEntry) {
        val observable = Single.fromCallable { persistUserFood(foodEntry) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(Consumer { result -> UserFoodSuccessHandler(result) },
            Consumer { error -> UserFoodErrorHandler(error) }))
    }

    private fun persistUserFood(foodEntry: FoodEntry) {
        // Only existing rows keyed by uuid are touched. A synced entry gets its title and calories
        // rewritten, and an unsynced one only gets its multiplier stored as the count. Nothing is
        // inserted.
        if (foodEntry.synced) {
            AppDatabase.getInstance().userFoodDao().updateNameAndCalo(foodEntry.title, foodEntry.uuid, foodEntry.calories)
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
            Consumer { result -> DeleteSuccessHandler(result) },
            Consumer { error -> DeleteErrorHandler(error) }
        ))
    }

    private fun deleteFoodRecord(foodId: String) {
        AppDatabase.getInstance().userFoodDao().deleteById(foodId)
    }

    fun loadDailyWeights() {
        val observable = Single.fromCallable { fetchDailyWeights() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // Failure is turned into an empty list, so observers cannot tell a failed read from a day
        // with no weights.
        disposables.add(observable.subscribe(
            Consumer { weights -> dailyWeights.setValue(weights) },
            Consumer { _ -> dailyWeights.setValue(emptyList()) }
        ))
    }

    private fun fetchDailyWeights(): List<WeightEntry> {
        return AppDatabase.getInstance().dailyWeightDao().getAll()
    }

    fun loadFoodsForDate(dateInMillis: Long) {
        // The date key is computed on the calling thread, before the database work is scheduled.
        val dateKey = OptionLabels.formatDateKey(dateInMillis)
        val observable = Single.fromCallable { fetchFoodsForDate(dateKey) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(
            Consumer { foods -> userFoods.setValue(foods) },
            Consumer { _ -> userFoods.setValue(emptyList()) }
        ))
    }

    private fun fetchFoodsForDate(dateKey: String): List<FoodEntry> {
        return AppDatabase.getInstance().userFoodDao().getByDate(dateKey)
    }

    /**
     * This method has no observeOn, so both handlers run on an io thread. The vararg array is
     * spread straight into the DAO insert.
     */
    fun updateFoods(vararg foods: FoodEntry) {
        val observable = Single.fromCallable { insertFoodRecords(foods) }
            .subscribeOn(Schedulers.io())
        disposables.add(observable.subscribe(
            Consumer { result -> UpdateSuccessHandler(result) },
            Consumer { error -> UpdateErrorHandler(error) }
        ))
    }

    private object UpdateSuccessHandler : (Any?) -> Unit {
        override fun invoke(value: Any?) {}
    }

    private object UpdateErrorHandler : (Any?) -> Unit {
        override fun invoke(value: Any?) {}
    }

    private fun insertFoodRecords(foods: Array<out FoodEntry>) {
        AppDatabase.getInstance().userFoodDao().insert(*foods)
    }

    /**
     * Like updateFoods, this method has no observeOn. Repeated calls are harmless once the
     * preference flag is set, because importFoodData then does nothing.
     */
    fun initFoodData() {
        val observable = Single.fromCallable { importFoodData() }
            .subscribeOn(Schedulers.io())
        disposables.add(observable.subscribe(
            Consumer { result -> InitSuccessHandler(result) },
            Consumer { error -> InitErrorHandler(error) }
        ))
    }

    // Seeds the food table from the bundled asset once, then records that it was done.
    private fun importFoodData() {
        val prefHelper = PreferenceHelper.getInstance()
        // The flag defaults to false, so the import runs on the first call and on every call until
        // the flag is stored.
        if (!prefHelper.get("init-food-data", Boolean::class.java, false)) {
            val context = CaloApplication.getInstance()
            val foodJson = AssetReader.readAssetText(context, "food-data.json")
            if (isNonEmpty(foodJson)) {
                val gson = Gson()
                val foods = gson.fromJson<List<Food>>(foodJson, FoodListTypeToken().type)
                AppDatabase.getInstance().foodDao().insert(*foods.toTypedArray())
            }
            // The flag is stored even when the asset text is empty, so an empty asset is not read
            // again on later calls.
            prefHelper.put("init-food-data", true)
        }
    }

    fun loadMeals(dateInMillis: Long) {
        val dateKey = OptionLabels.formatDateKey(dateInMillis)
        val observable = Single.fromCallable { loadMealsForDate(dateKey) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(
            Consumer { sessions -> mealsByDate.setValue(sessions) },
            Consumer { _ -> mealsByDate.setValue(OptionLabels.buildNumberedItems()) }
        ))
    }

    /**
     * Entries are grouped by mealId, and each template session gets the foods whose mealId matches
     * its own. For example, entries with mealIds 1, 1 and 2 put two foods in session 1 and one
     * food in session 2. Sessions without matches stay empty, and entries whose mealId matches no
     * session are dropped.
     */
    private fun loadMealsForDate(dateKey: String): List<FoodSession> {
        val entries = AppDatabase.getInstance().userFoodDao().getByDate(dateKey)
        return if (isNonEmptyCollection(entries)) {
            val sessions = OptionLabels.buildNumberedItems()
            val foodsByMeal = entries.groupBy { it.mealId }
            for (session in sessions) {
                val sessionFoods = foodsByMeal[session.mealId]
                if (sessionFoods != null) {
                    session.foods.addAll(sessionFoods.orEmptyList())
                }
            }
            sessions
        } else {
            // With no entries, the result is the same template that the filled branch starts from,
            // just left unfilled.
            OptionLabels.buildNumberedItems()
        }
    }

    fun loadCategoryFoods(type: Int) {
        val observable = Single.fromCallable { fetchCategoryFoods(type) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        disposables.add(observable.subscribe(
            Consumer { weekEntries ->
                categoryFoods.setValue(weekEntries)
                // Shows the foods of the first entry that has any.
                for (entry in weekEntries.entries) {
                    val data = entry.value
                    if (isNonEmptyCollection(data.entries)) {
                        userFoods.setValue(data.entries)
                        // This exits only the lambda, so the emptyList fallback below is skipped
                        // once a non-empty entry has been shown.
                        return@Consumer
                    }
                }
                // Reached when no entry in the map has any foods, which clears the food list.
                userFoods.setValue(emptyList())
            },
            Consumer { error -> LoadMapErrorHandler(error) }
        ))
    }

    private fun fetchCategoryFoods(type: Int): HashMap<Int, BarData> {
        // A type of 3 selects the next-week structure, and any other value selects the past-week
        // one.
        val result = if (type == 3) {
            OptionLabels.buildNextWeekEntries()
        } else {
            OptionLabels.buildPastWeekEntries()
        }
        for (entry in result.entries) {
            val barData = entry.value
            // Each map entry costs one query on the io thread. Its BarData is changed in place
            // before the map is published, so observers receive it already filled.
            val items = AppDatabase.getInstance().userFoodDao().getByDate(OptionLabels.formatDateKey(barData.timestamp))
            barData.entries = items
        }
        return result
    }
}
