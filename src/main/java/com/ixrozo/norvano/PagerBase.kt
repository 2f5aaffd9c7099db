package com.ixrozo.norvano

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Three pages around a centre item: the previous item, the centre and the next. InfiniteViewPager
 * moves the centre when a side page settles and shows the middle page again, so paging never ends.
 */
abstract class PagerBase(initialItem: Any) : PagerAdapter() {
    private var center: Any = initialItem
    private val pages = arrayOfNulls<CalendarNavigationControl.ChildContainer<*>>(3)

    abstract fun createItemIndicator(item: Any): CalendarNavigationControl.ChildContainer<*>
    abstract fun getNextPageDate(): Any
    abstract fun getPreviousPageDate(): Any

    fun centerItem(): Any = center

    fun setCenterItem(item: Any) {
        center = item
    }

    fun currentIndex(): Int = 1

    fun itemAt(page: Int): Any = when (page) {
        0 -> getPreviousPageDate()
        2 -> getNextPageDate()
        else -> center
    }

    fun pageViewAt(page: Int): View? = pages.getOrNull(page)?.child as? View

    /** The side page [page] becomes the centre. */
    internal fun moveCenterTo(page: Int) {
        if (page != 1) center = itemAt(page)
    }

    override fun getCount(): Int = 3

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = createItemIndicator(itemAt(position))
        pages[position] = page
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = destroyPage(container, position, obj)

    open fun destroyPage(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        if (pages[position] === obj) pages[position] = null
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) = setPrimaryPage(container, position, obj)

    open fun setPrimaryPage(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    // Every page is rebuilt when the centre moves.
    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
