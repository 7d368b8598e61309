package app.ui2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import locale.LocaleHelper

abstract class BaseActivity : AppCompatActivity(), ActivityResultHost {

    private var pendingResult: ((ActivityResult) -> Unit)? = null

    // Registered while the activity is constructed, as the result API requires.
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val callback = pendingResult
        pendingResult = null
        callback?.invoke(result)
    }

    abstract fun getLayoutId(): Int

    /** Runs at the end of onCreate, once the layout is set. */
    abstract fun init()

    // Every screen shows the language saved by LocaleHelper, also after recreate().
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupFullscreen()
        setContentView(getLayoutId())
        init()
    }

    override fun provideContext(): Context = this

    override fun launchForResult(intent: Intent, callback: (ActivityResult) -> Unit) {
        pendingResult = callback
        resultLauncher.launch(intent)
    }

    /** Hides the status bar; applied in onCreate and again after a dialog closes. */
    fun setupFullscreen() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
    }
}
