/*
 * Shows the onboarding screen: a pager, a title, a row of page dots and a primary button, all
 * driven through the FooterHolder methods. setPages hands over the adapter and page listener.
 * addDot adds one dot at a time. updateDots and setTitleAndButton restyle the dots and texts as
 * pages change. Tapping the primary button calls onFinish on every listener in items. The idle
 * button is disabled once, at construction.
 */
package app.onboarding2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.viewpager.widget.ViewPager
import app.pager.DynamicPagerAdapter
import app.ui.disableButton
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.NorvanoAppButton
import views.ItemSetView

class OnboardingScreenView(layoutInflater: LayoutInflater,
                           group: ViewGroup?): ItemSetView<FooterHolder.OnboardingListener>(layoutInflater, group), FooterHolder {

    /**
     * Declared before the init block, so it is inflated before the lazy views below are first read
     * there.
     */
    override val rootView: View = layoutInflater.inflate(R.layout.onboarding_screen, group, false)

    private val dotsContainer: LinearLayout by lazy { rootView.findViewById<LinearLayout>(R.id.controls_dots_container) }
    private val primaryButton: NorvanoAppButton by lazy { rootView.findViewById<NorvanoAppButton>(R.id.controls_primary_button) }
    private val idleButton: NorvanoAppButton by lazy { rootView.findViewById<NorvanoAppButton>(R.id.controls_idle_button) }
    private val viewPager: ViewPager by lazy { rootView.findViewById<ViewPager>(R.id.view_pager) }
    private val titleText: AutoSizeTextView by lazy { rootView.findViewById<AutoSizeTextView>(R.id.title) }
    /**
     * Kept in insertion order, and a dot's index is matched against the page number in updateDots.
     */
    private val dots = ArrayList<ImageView>()

    init {
        primaryButton.setOnClickListener { notifyActionListeners(it)}
        idleButton.disableButton()
    }

    private fun notifyActionListeners(view: View){
        this.items.forEach {
            it.onFinish()
        }
    }

    private fun attachDot(dot: ImageView){
        val parameters = LinearLayout.LayoutParams(WRAP_CONTENT,
                        WRAP_CONTENT)
        // These margins are in pixels, not density-independent units.
        parameters.setMargins(8, 0, 8,0)
        dotsContainer.addView(dot, parameters)

    }

    override fun setPages(boardingPageAdapter: DynamicPagerAdapter,
                          viewPageListener: ViewPager.OnPageChangeListener) {
        // Listeners accumulate, so each call to setPages registers one more.
        viewPager.addOnPageChangeListener(viewPageListener)
        viewPager.adapter = boardingPageAdapter
    }

    override fun updateDots(currentPage: Int, @DrawableRes selectedDotResId: Int,
                            @DrawableRes defaultDotResId: Int) {
        dots.forEachIndexed { index, dot ->
            val dotResId = if (currentPage == index) selectedDotResId else defaultDotResId
            dot.setImageResource(dotResId)
        }
    }

    override fun setTitleAndButton(pageTitle: String, buttonText: String) {
        this.titleText.text = pageTitle
        this.primaryButton.text = buttonText
    }

    override fun addDot(@DrawableRes dotResId: Int) {
        val dot = ImageView(this.viewContext)
        dot.setImageResource(dotResId)
        dot.id = View.generateViewId()
        attachDot(dot)
        dots.add(dot)
    }
}
