/*
 * ViewModel that runs Food database work on the IO scheduler and delivers results on the main
 * thread, tracking each subscription in the base class's disposables. searchFoods publishes
 * matches through the LiveData from getFoodsData, while addFood only inserts.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.data.Food
import app.ui2.BaseViewModel
import com.velritra.calories.room.AppDatabase
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FoodViewModel : BaseViewModel() {

    private val foods = MutableLiveData<List<Food>>()

    fun addFood(newFood: Food) {
        disposables.add(
            Single.fromCallable {
                // The insert result never reaches foods, so a new row shows up only after a later
                // search.
                AppDatabase.getInstance().foodDao().insert(newFood)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    // result and errors are ignored
                    Consumer { },
                    Consumer { }
                )
        )
    }

    fun searchFoods(keyword: String) {
        disposables.add(
            Single.fromCallable {
                AppDatabase.getInstance().foodDao().searchByName(keyword)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer {
                        // Setting value directly is allowed because observeOn moved delivery to
                        // the main thread.
                        foods.value = it
                    },
                    Consumer { }
                )
        )
    }

    fun getFoodsData(): MutableLiveData<List<Food>> {
        return foods
    }

}
