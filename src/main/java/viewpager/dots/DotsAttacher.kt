/*
 * Links a dots indicator to a pageable view. attach looks up the adapter, registers an observer
 * that schedules a redraw of the dots, then gives the indicator its pager wrapper and refreshes it
 * once. Subclasses supply three things: how to get the adapter, how to wrap the view as a pager,
 * and how to listen for data changes.
 */
package viewpager.dots

import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator

abstract class DotsAttacher<Attachable, Adapter> {

    /**
     * Throws IllegalStateException when the adapter is null, so the adapter must be set before
     * attach is called. The observer is registered before the pager is set, so data changes that
     * come after attach also trigger a refresh.
     */
    fun attach(baseDotsIndicator: BaseDotsIndicator, attachable: Attachable) {
        val adapter = getAdapter(attachable)
            ?: throw IllegalStateException("Please set an adapter to the view pager (1 or 2) or the recycler before initializing the dots indicator")

        //Create an observer that will refresh the indicator
        registerObserver(attachable, adapter, RefreshCallback(baseDotsIndicator))

        //Inject the pager and refresh the indicator
        baseDotsIndicator.pager = createPager(attachable, adapter)
        baseDotsIndicator.refreshDots()
    }

    abstract fun getAdapter(attachable: Attachable): Adapter?

    abstract fun createPager(attachable: Attachable, adapter: Adapter): BaseDotsIndicator.Pager

    abstract fun registerObserver(attachable: Attachable, adapter: Adapter, onChanged: () -> Unit)

    // Posts the refresh to the indicator's message queue
    private class RefreshCallback(private val baseDotsIndicator: BaseDotsIndicator) : () -> Unit {
        override operator fun invoke() {
            // Posting moves the redraw out of the change notification and into the view's message
            // queue, so it runs after the adapter callback has returned.
            baseDotsIndicator.post {
                refreshIndicator(baseDotsIndicator)
            }
        }

        private fun refreshIndicator(baseDotsIndicator: BaseDotsIndicator) {
            baseDotsIndicator.refreshDots()
        }
    }

}
