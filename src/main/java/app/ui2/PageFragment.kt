/*
 * Base for pager pages. In onCreate it creates a fragment-scoped ViewModel of the subclass's
 * class. It then inflates the subclass layout and calls initViews once the view exists. A page can
 * also start an activity for a result through one launcher, registered at construction, with one
 * pending callback. Between registerNetwork and unregisterNetwork it watches for a network with
 * internet capability.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * A page shown by FragmentNavigator, which sets the four page flags when it moves between pages.
 */
abstract class PageFragment<VM : BaseViewModel> : Fragment(), ActivityResultHost {

    /**
     * Set in onCreate, before onCreateView, so initViews can use it; reading it earlier throws.
     */
    lateinit var viewModel: VM

    private var showing = false
    private var firstPage = false
    private var enterBackward = false
    private var exitForward = false

    private var pendingResult: ((ActivityResult) -> Unit)? = null
    /**
     * The callback is cleared before it runs, so a callback that launches again keeps its new
     * callback. A result with no pending callback is ignored.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val callback = pendingResult
        pendingResult = null
        callback?.invoke(result)
    }

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    abstract fun getLayoutId(): Int
    abstract fun getViewModelClass(): Class<VM>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(getViewModelClass())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs each time a view is created, so a page whose view is destroyed and rebuilt
        // initialises it again.
        initViews()
    }

    open fun initViews() {
    }

    open fun clearViews() {
    }

    fun requireViewModel(): VM = viewModel

    fun setShowing(showing: Boolean) {
        this.showing = showing
    }

    fun setFirstPage(firstPage: Boolean) {
        this.firstPage = firstPage
    }

    fun setEnterBackward(enterBackward: Boolean) {
        this.enterBackward = enterBackward
    }

    fun setExitForward(exitForward: Boolean) {
        this.exitForward = exitForward
    }

    override fun provideContext(): Context = requireContext()

    override fun launchForResult(intent: Intent, callback: (ActivityResult) -> Unit) {
        pendingResult = callback
        resultLauncher.launch(intent)
    }

    // onNetworkRestored is called on the connectivity callback's thread, not the main thread.
    fun registerNetwork() {
        // onAvailable also fires right after registration if a matching network is already up, not
        // only when one returns.
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                onNetworkRestored()
            }
        }
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        connectivityManager().registerNetworkCallback(request, callback)
        networkCallback = callback
    }

    fun unregisterNetwork() {
        // With nothing registered, this only leaves the field null.
        networkCallback?.let { connectivityManager().unregisterNetworkCallback(it) }
        networkCallback = null
    }

    open fun onNetworkRestored() {
    }

    /**
     * requireContext throws when the fragment is detached, so both network calls need an attached
     * page.
     */
    private fun connectivityManager() =
        requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}
