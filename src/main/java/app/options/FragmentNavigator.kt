/*
 * Keeps one back stack of PageFragment pages per tab inside a single container and switches,
 * pushes and pops them with FragmentManager transactions. The PageHost's root pages seed the
 * stacks at construction, and currentIndex marks the tab whose top page is on screen. Pages
 * leaving the screen are either detached or hidden, as chosen once by useHideShow, and each page's
 * flags (showing, first page, enter backward, exit forward, user-visible hint) record how it
 * arrived or left. Every commit allows state loss, so committing after the host saved its state
 * does not throw, though that change may be lost on restore.
 */
package app.options

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.ui2.PageFragment
import java.util.Stack

/**
 * currentIndex must be a valid index into the host's root pages, because construction reads that
 * stack at once.
 */
class FragmentNavigator(
    private var pageHost: PageHost,
    private val useHideShow: Boolean,
    private var currentIndex: Int,
) {
    private var containerId = 0
    private var fragmentManager: FragmentManager? = null
    /**
     * One stack per root page, in the same order; each top is the page that tab shows. With no
     * root pages it stays uninitialized and pageCount stays 0, so only switchToPage and
     * currentPage can be called safely.
     */
    private lateinit var pageList: ArrayList<Stack<PageFragment<*>>>
    private var pageCount = 0
    private var pendingIndex = -1
    private var rootPages: ArrayList<PageFragment<*>>? = null


    init {
        containerId = pageHost.getContainerId()
        fragmentManager = pageHost.getNavigatorFragmentManager()
        rootPages = pageHost.rootPages
        // The host must return a non-null list here, or construction throws.
        initPageStacks(rootPages!!)
    }

    private fun initPageStacks(rootPages: ArrayList<PageFragment<*>>) {
        if (rootPages.size == 0)
            return

        pageList = ArrayList(rootPages.size)
        pageCount = rootPages.size
        for (pageFragment in rootPages) {
            val stack = Stack<PageFragment<*>>()
            stack.push(pageFragment)
            pageList.add(stack)
        }

        val pageFragment = pageList[currentIndex].peek()
        // A page the manager already holds is only shown again; a new one is added to the
        // container and marked as the first page.
        if (pageFragment.isAdded() || pageFragment.isDetached()) {
            // The page is already current, so switchToPage would return at once: show it again here.
            fragmentManager?.beginTransaction()?.apply { if (!useHideShow) attach(pageFragment) else show(pageFragment) }?.commitAllowingStateLoss()
        } else {
            pageFragment.setFirstPage(true)
            if (fragmentManager != null) {
                val transaction: FragmentTransaction = fragmentManager!!.beginTransaction()
                transaction.add(containerId, pageFragment)
                transaction.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Pops num pages off the current tab and removes them in one transaction, then shows the new
     * top; it returns false when num is not positive or would empty the stack, so the root page
     * stays, e.g. with 3 pages popPages(2) works and popPages(3) fails.
     */
    fun popPages(num: Int): Boolean {
        if (num <= 0) return false
        if (pageList[currentIndex].size <= num) return false
        if (fragmentManager != null) {
            val transaction: FragmentTransaction = fragmentManager!!.beginTransaction()
            var i = num
            while (i >= 1) {
                val pageFragment: PageFragment<*> = pageList[currentIndex].pop()
                pageFragment.setShowing(false)
                pageFragment.setExitForward(false)
                pageFragment.setUserVisibleHint(false)
                transaction.remove(pageFragment)
                --i
            }
            // The new top was detached or hidden by pushPage, so it is attached or shown again and
            // marked as entering backward.
            val pageFragment: PageFragment<*> = pageList[currentIndex].peek()
            pageFragment.setShowing(true)
            pageFragment.setUserVisibleHint(true)
            pageFragment.setEnterBackward(true)
            if (!useHideShow) {
                transaction.attach(pageFragment)
            } else {
                transaction.show(pageFragment)
            }
            transaction.commitAllowingStateLoss()
        }
        return true
    }

    /**
     * Out-of-range indexes and the current index are ignored.
     */
    fun switchToPage(targetIndex: Int) {
        if (targetIndex < 0 || targetIndex >= pageCount)
            return

        if (targetIndex == currentIndex) {
            return
        }

        val targetPage: PageFragment<*> = pageList[targetIndex].peek()
        val currentPage: PageFragment<*> = pageList[currentIndex].peek()
        // Direction follows index order: going from index 2 to 0 counts as backward, so the target
        // enters backward and the current page does not exit forward.
        if (currentIndex > targetIndex) {
            targetPage.setEnterBackward(true)
            currentPage.setExitForward(false)
        } else {
            targetPage.setEnterBackward(false)
            currentPage.setExitForward(true)
        }

        targetPage.setShowing(true)
        targetPage.setFirstPage(false)
        currentPage.setShowing(false)
        currentPage.setFirstPage(false)
        currentPage.setUserVisibleHint(false)
        if (fragmentManager != null) {
            val transaction: FragmentTransaction = fragmentManager!!.beginTransaction()
            // A tab page the manager already holds is attached or shown; one never shown before is
            // added for the first time, and hiding the current page goes into the same
            // transaction.
            if (targetPage.isDetached() || targetPage.isAdded()) {
                targetPage.setUserVisibleHint(true)
                if (!useHideShow) {
                    transaction.attach(targetPage)
                } else {
                    transaction.show(targetPage)
                }
            } else {
                transaction.add(containerId, targetPage)
            }
            if (!useHideShow) {
                transaction.detach(currentPage)
            } else {
                transaction.hide(currentPage)
            }
            transaction.commitAllowingStateLoss()
        }
        // The index moves even without a FragmentManager, keeping it in step with the flags set
        // above.
        currentIndex = targetIndex
    }

    /**
     * Top of the current tab's stack, or null when currentIndex is out of range, as it is when
     * there are no root pages.
     */
    val currentPage: PageFragment<*>?
        get() {
            var fragment: PageFragment<*>? = null
            if (currentIndex >= 0 && currentIndex < pageCount)
                fragment = pageList.get(currentIndex).peek()

            return fragment
        }

    /**
     * The new page is added over the old top, which is detached or hidden rather than removed, so
     * popPage can bring it back with its state.
     */
    fun pushPage(pageFragment: PageFragment<*>) {
        val currentPage: PageFragment<*> = pageList[currentIndex].peek()
        pageList[currentIndex].push(pageFragment)

        pageFragment.setShowing(true)
        pageFragment.setFirstPage(false)

        pageFragment.setEnterBackward(false)
        currentPage.setFirstPage(false)
        currentPage.setShowing(false)
        currentPage.setExitForward(true)
        currentPage.setUserVisibleHint(false)

        if (fragmentManager != null) {
            val transaction: FragmentTransaction = fragmentManager!!.beginTransaction()
            transaction.add(containerId, pageFragment)
            if (!useHideShow) {
                transaction.detach(currentPage)
            } else {
                transaction.hide(currentPage)
            }
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Returns false when only the tab's root page is left.
     */
    fun popPage(): Boolean {
        return popPages(1)
    }

    /**
     * Supplies the container id, the root pages (one per tab, non-null) and the FragmentManager;
     * init reads them once, so later changes are not seen.
     */
    interface PageHost {
        fun getContainerId(): Int
        val rootPages: ArrayList<PageFragment<*>>?
        fun getNavigatorFragmentManager(): FragmentManager?
    }
}
