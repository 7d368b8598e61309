package unit

import app.dialog.ChooseValueDialog
import app.model.Counter
import app.options.OptionLabels
import com.velritra.calories.CaloApplication
import org.greenrobot.eventbus.EventBus
import prefs.PreferenceHelper

/**
 * Picks the energy unit (0 calories, 1 kilojoules). The choice is stored under "unit", set on
 * the application and posted as a Counter, on which Diary and Report reload.
 */
class EnergyUnitPicker : ChooseValueDialog() {

    override fun initViews() {
        values = OptionLabels.getEnergyUnits(requireContext()).map { Value(it.id, it.text) }
        valueSelectListener = { selectUnit(it.id) }
        super.initViews()
    }

    private fun selectUnit(unit: Int) {
        PreferenceHelper.getInstance().put("unit", unit)
        CaloApplication.getInstance().unit = unit
        EventBus.getDefault().post(Counter(unit))
    }

    companion object {
        val instance: EnergyUnitPicker get() = EnergyUnitPicker()
    }
}
