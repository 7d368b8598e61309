/*
 * Base for dialogs: a subclass supplies a layout id, which onCreateView inflates, and initViews,
 * which onViewCreated runs once the view exists. applyWindowLayout runs on every start. On
 * dismiss, a BaseActivity host is asked to restore fullscreen.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.ui2.BaseActivity

abstract class BottomDialog : DialogFragment() {

    private val viewCache = mutableMapOf<Int, View>()

    abstract val layoutId: Int
    abstract fun initViews()

    open fun applyWindowLayout() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart(), which shows the dialog, so these window settings reach
        // the window that is already shown.
        applyWindowLayout()
    }

    fun show(fragmentManager: FragmentManager?) {
        // This is ignored if the dialog is already added or there is no manager. A fragment
        // holding the same class-name tag is removed in the same transaction, and the back stack
        // entry lets Back pop the dialog.
        if (!isAdded && fragmentManager != null) {
            val tag = this::class.java.simpleName
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            fragmentManager.findFragmentByTag(tag)?.let {
                transaction.remove(it)
            }
            transaction.addToBackStack(null)
            show(transaction, tag)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (context as? BaseActivity)?.setupFullscreen()
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
