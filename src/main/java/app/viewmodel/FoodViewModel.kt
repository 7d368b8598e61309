package app.viewmodel

import androidx.lifecycle.MutableLiveData
import app.data.Food
import app.ui2.BaseViewModel
import com.velritra.calories.room.AppDatabase
import lb.e_2
import qb.d_2

class FoodViewModel : BaseViewModel() {

    private val foods = MutableLiveData<List<Food>>()

    /**
     * Both the insert result and any error are discarded, so callers get no completion signal.
     */
    fun addFood(newFood: Food) {
        disposables.a(
            e_2.c {
                AppDatabase.getInstance().foodDao().insert(newFood)
            }.l(ec.a_2.b())
                .f(nb.a_2.a())
                .h(
                    // result and errors are ignored
                    d_2 { },
                    d_2 { }
                )
        )
    }

    /**
     * Only a successful search replaces the list. On error the previous value stays.
     */
    fun searchFoods(keyword: String) {
        disposables.a(
            e_2.c {
                AppDatabase.getInstance().foodDao().search(keyword)
            }.l(ec.a_2.b())
                .f(nb.a_2.a())
                .h(
                    d_2 {
                        // value is assigned directly, so this callback must run on the main
                        // thread.
                        foods.value = it
                    },
                    d_2 { }
                )
        )
    }

    /**
     * Returns the mutable instance itself, so callers can also change its value.
     */
    fun getFoodsData(): MutableLiveData<List<Food>> {
        return foods
    }

}
