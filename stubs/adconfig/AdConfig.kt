// Stand-in for the ads wrapper's configuration holder.
package adconfig

import android.app.Application

class AdConfig(val application: Application, val mediationProvider: Int, val environment: String) {
    private var key: AdConfigKey? = null
    private var unitId: String? = null

    fun setConfigKey(key: AdConfigKey) {
        this.key = key
    }

    fun setAdUnitId(adUnitId: String) {
        unitId = adUnitId
    }
}
