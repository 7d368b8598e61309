/*
 * Activity base whose viewModel comes from ViewModelProvider, using the class each subclass names,
 * and is scoped to the activity.
 */
package app.ui2

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider

abstract class BaseViewModelActivity<VM : BaseViewModel> : BaseActivity() {

    lateinit var viewModel: VM

    /**
     * The class that ViewModelProvider.get creates or reuses.
     */
    abstract fun getViewModelClass(): Class<VM>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate, which calls init().
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        super.onCreate(savedInstanceState)
    }

    fun requireViewModel(): VM = viewModel
}
