package quickadd

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.Food
import app.model.FoodEntry
import app.model.NamedItem
import app.options.Navigator
import app.options.OptionLabels
import app.ui2.PageFragment
import app.viewmodel.FoodViewModel
import com.caloriescounter.tracker.healthy.R
import app.options.afterTextChanged
import com.velritra.calories.core.views.FontEditText
import formatting.CalorieFormatter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Food page of AddFoodActivity: searches the Food table and posts every check and uncheck as
 * an app.model.FoodEntry, which AddFoodActivity collects and saves.
 */
class FoodFragment : PageFragment<FoodViewModel>() {
    private val foodAdapter = FoodAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_food
    override fun getViewModelClass(): Class<FoodViewModel> = FoodViewModel::class.java

    override fun initViews() {
        requireView().findViewById<RecyclerView>(R.id.rvFood).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = foodAdapter
        }
        requireView().findViewById<FontEditText>(R.id.edtSearchFood).afterTextChanged { search() }
        requireView().findViewById<View>(R.id.tvAddNewFood).setOnClickListener {
            Navigator.openAddNewFood(requireContext())
        }
        requireViewModel().getFoodsData().observe(viewLifecycleOwner) { foodAdapter.setFoods(it) }
        // Registered while the view exists, so a food added while AddNewFoodActivity is on top is
        // still heard.
        EventBus.getDefault().register(this)
        search()
    }

    // An empty keyword lists every food.
    private fun search() {
        requireViewModel().searchFoods(
            requireView().findViewById<FontEditText>(R.id.edtSearchFood).text.toString().trim()
        )
    }

    /**
     * AddNewFoodActivity posts the new food's name once it is stored; searching again lists it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFoodAdded(event: NamedItem) {
        search()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    class FoodAdapter : RecyclerView.Adapter<FoodAdapter.FoodHolder>() {
        private var foods: List<Food> = emptyList()

        // Food ids, kept across searches, so a food stays checked while AddFoodActivity holds it.
        private val checkedIds = HashSet<Int>()

        @SuppressLint("NotifyDataSetChanged")
        fun setFoods(list: List<Food>) {
            foods = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodHolder {
            return FoodHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.layout_item_food, parent, false)
            )
        }

        override fun onBindViewHolder(holder: FoodHolder, position: Int) {
            holder.bind(foods[position])
        }

        override fun getItemCount(): Int = foods.size

        inner class FoodHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val name: TextView = itemView.findViewById(R.id.tvFoodName)
            private val info: TextView = itemView.findViewById(R.id.tvFoodInfo)
            private val check: CheckBox = itemView.findViewById(R.id.cbFood)

            fun bind(food: Food) {
                name.text = food.name
                info.text = "${food.quantity} · ${CalorieFormatter.formatCalories(food.calories)} " +
                    OptionLabels.getCurrentEnergyUnitSymbol()
                // The listener is removed first, so restoring a recycled row's state posts nothing.
                check.setOnCheckedChangeListener(null)
                check.isChecked = food.id in checkedIds
                check.setOnCheckedChangeListener { _, checked ->
                    if (checked) checkedIds.add(food.id) else checkedIds.remove(food.id)
                    EventBus.getDefault().post(FoodEntry(food, checked))
                }
            }
        }
    }
}
