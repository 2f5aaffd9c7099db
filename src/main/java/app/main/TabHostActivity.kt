/*
 * Hosts a set of tab pages in a view pager under a collapsible header, a tab strip and a bottom
 * action bar that slides in and out. A subclass supplies the pager adapter, the header view and a
 * screen name; initContent then binds the header from the config data, wires the pager and builds
 * one custom tab per page, and finally applies the restored tab on a post. Pages report scrolling
 * through updateHeaderScroll, which shrinks and fades the header and decides whether the bottom
 * bar shows. Tab changes update the icons, log the screen to analytics and carry the scroll
 * position across recycler pages.
 */
package app.main

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.model2.SimpleSearchResult
import androidx.navigation.Navigation
import network.RequestHandle
import app.tabs.IndexedFragmentPagerAdapter
import theme.ColorResolver
import app.ui.binding.TabbedPagerBinding
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.ReloadableDataLoader
import com.ixrozo.norvano.adapters.NorvanoViewPager
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.fragments.BlankFragment
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.lerp
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.setInvisibleWhen
import com.ixrozo.norvano.string
import com.ixrozo.norvano.tintIcon
import kotlin.math.max
import kotlin.math.min
import kotlinx.parcelize.Parcelize

abstract class TabHostActivity<C : NorvanoBaseActivity.ActivityConfig> : NorvanoBaseActivity<C>(),
    ScrollListener,
    LiveSearchFragment.OnLiveSearchInteractionListener {

    // ─────────────────────────────────────────────────────────────────────────
    //  Nested types
    // ─────────────────────────────────────────────────────────────────────────

    interface TabPage {
        /**
         * Read through currentTitle, which refreshBottomLayout puts on the action button; a null
         * title leaves the button text unchanged.
         */
        val pageTitle: String?
        val isHeaderCollapsed: Boolean
        /**
         * Called when the bottom action button is tapped while this page is the active fragment.
         */
        fun onAddClick()
    }

    /**
     * bindHeader casts config.data to this type, so a non-null data object of any other type
     * throws ClassCastException there.
     */
    interface HeaderConfigProvider {
        val headerConfig: HeaderLayoutConfig?
    }

    /**
     * bindHeaderIcon puts headerBackgroundImage on iconEnd and colours the circle behind the badge
     * with badgeIconBackgroundColor. badgeIcon is drawn tinted on iconStart, which stays invisible
     * when badgeIcon is null or isHeaderImageInvisible is true.
     */
    @Parcelize
    data class BadgeIconConfig(
        @DrawableRes val headerBackgroundImage: Int?,
        @ColorInt val badgeIconBackgroundColor: Int,
        @ColorInt val badgeIconTintColor: Int,
        val isNewIconInvisible: Boolean,
        @DrawableRes val badgeIcon: Int? = null,
        val isHeaderImageInvisible: Boolean = false
    ) : Parcelable

    /**
     * With the defaults, the badge text view is hidden and keeps its current colour.
     */
    @Parcelize
    data class BadgeIconTextConfig(
        val iconText: String? = null,
        @ColorInt val iconTextColor: Int? = null,
        val isInvisible: Boolean = true
    ) : Parcelable

    /**
     * Defaults to no icon, tint R.color.well_yellow and gone.
     */
    @Parcelize
    data class FloatButtonConfig(
        @DrawableRes val icon: Int? = null,
        @ColorRes val tintColor: Int = R.color.well_yellow,
        val isGone: Boolean = true
    ) : Parcelable

    /**
     * bindHeader reads title, headerIconConfig and badgeIconTextConfig.
     */
    @Parcelize
    data class HeaderLayoutConfig(
        val title: String,
        val headerIconConfig: BadgeIconConfig,
        val badgeIconTextConfig: BadgeIconTextConfig = BadgeIconTextConfig(),
        val leftFloatButton: FloatButtonConfig = FloatButtonConfig(),
        val rightFloatButton: FloatButtonConfig = FloatButtonConfig()
    ) : Parcelable

    // ─────────────────────────────────────────────────────────────────────────
    //  Abstract API — subclasses must implement
    // ─────────────────────────────────────────────────────────────────────────

    protected abstract val adapter: IndexedFragmentPagerAdapter
    /**
     * layoutHeader adds this view to headerLayout and constrains it by its id between the parent
     * top and the tab strip.
     */
    protected abstract val headerView: ConstraintLayout
    /**
     * Logged to analytics on the first resume with every "Fragment" replaced by "Tab", so
     * "HomeFragment" becomes "HomeTab".
     */
    protected abstract val screenName: String

    // ─────────────────────────────────────────────────────────────────────────
    //  Lazy view bindings
    // ─────────────────────────────────────────────────────────────────────────

    private val bindingLazy = lazy { TabbedPagerBinding.inflate(layoutInflater) }
    /**
     * The first read inflates the layout; the view properties below all resolve through this one
     * inflated instance.
     */
    private val binding: TabbedPagerBinding get() = bindingLazy.value

    /**
     * Resolves the nav controller of the tabed_pager_fragment container on first read.
     */
    private val navHostLazy = lazy { Navigation.findNavController(this, R.id.tabed_pager_fragment) }
    /**
     * first throws NoSuchElementException when no NavHostFragment is attached, so navHostFragment
     * may only be read after the layout's fragments exist.
     */
    private val navHostFragmentLazy = lazy {
        // The live search is added to the same container, so the nav host is looked up by type.
        supportFragmentManager.fragments.first { it is NavHostFragment } as NavHostFragment
    }

    /**
     * Each view lazy caches one child of the binding so later reads skip the binding property
     * chain.
     */
    private val viewPagerLazy      = lazy { binding.viewPager }
    private val titleViewLazy      = lazy { binding.subtitleText }
    private val tabLayoutLazy      = lazy { binding.tabLayout }
    private val bottomLayoutLazy   = lazy { binding.bottomLayout }
    private val headerFrameLazy    = lazy { binding.includedBinding.header }
    private val headerFrameInnerLazy = lazy { binding.includedBinding.body }
    private val toolbarLazy        = lazy { binding.includedBinding.toolbar }

    /**
     * Receives the header fade value computed in updateHeaderScroll on every scroll update.
     */
    protected abstract fun setHeaderAlpha(alpha: Float)

    protected val viewPager: NorvanoViewPager get() = viewPagerLazy.value
    protected val titleView: AutoSizeTextView get() = titleViewLazy.value
    protected val tabLayout: TabLayout get() = tabLayoutLazy.value
    protected val bottomLayout: ConstraintLayout get() = bottomLayoutLazy.value
    protected val headerFrame: FrameLayout get() = headerFrameLazy.value
    protected val headerFrameInner: FrameLayout get() = headerFrameInnerLazy.value
    protected val navHostFragment: NavHostFragment get() = navHostFragmentLazy.value
    override val toolbar: Toolbar get() = toolbarLazy.value

    // ─────────────────────────────────────────────────────────────────────────
    //  State
    // ─────────────────────────────────────────────────────────────────────────
    private var searchEnabled = false

    /**
     * Subtracted from the header height to give the scroll distance over which the header
     * collapses; a larger value collapses the header sooner.
     */
    protected var headerOffset       = 0
    /**
     * Read in updateHeaderScroll as the divider's alpha at full collapse.
     */
    protected var headerMinScale     = 0.75f
    /**
     * Restored from saved state; setupTabs marks this tab's icon active and initContent selects it
     * after layout.
     */
    private var selectedTabIndex  = 0
    /**
     * Set as soon as a slide starts, before the 250 ms animation finishes, so checks made during
     * the animation see the target state.
     */
    private var bottomLayoutVisible = false
    protected var config2 : RequestHandle? = null

    /**
     * Null when the active page does not implement TabPage.
     */
    private val currentTitle: String? get() = (adapter.activeFragment as? TabPage)?.pageTitle
    /**
     * False when the active page does not implement TabPage, which keeps the bottom bar hidden on
     * refresh.
     */
    private val isCurrentPageCollapsed: Boolean get() = (adapter.activeFragment as? TabPage)?.isHeaderCollapsed ?: false

    fun isSearchEnabled(): Boolean = searchEnabled

    // ─────────────────────────────────────────────────────────────────────────
    //  Lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This first read of binding inflates the layout; all lazy view properties depend on it.
        setContentView(binding.root)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // selectedTabPosition is -1 when no tab is selected; getTabAt(-1) then returns null and
        // initContent selects nothing.
        outState.putInt("SELECTED_TAB_INDEX", tabLayout.selectedTabPosition)
        // The first-resume flag is saved under this key so a recreated activity keeps it.
        outState.putBoolean("IS_FIRST_OPEN", isActionBarEnabled)
    }

    /**
     * The first resume after loadConfig logs screenName and clears the flag; later resumes log the
     * active page's class name with the same "Fragment" to "Tab" rename.
     */
    override fun refreshOnResume() {
        if (isActionBarEnabled) {
            isActionBarEnabled = false
            FirebaseAnalytics.getInstance(this).setCurrentScreen(
                this, null, screenName.replace("Fragment", "Tab")
            )
        } else {
            // Posted to the pager's queue so adapter.activeFragment is read after pending pager
            // work has run.
            viewPager.post {
                FirebaseAnalytics.getInstance(this).setCurrentScreen(
                    this, null, adapter.activeFragment
                        .javaClass.simpleName.replace("Fragment", "Tab")
                )
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Initialization
    // ─────────────────────────────────────────────────────────────────────────

    override fun restoreState(savedInstanceState: Bundle) {
        selectedTabIndex = savedInstanceState.getInt("SELECTED_TAB_INDEX", 0)
        // Restores the first-resume flag, with false when the key is absent.
        isActionBarEnabled = savedInstanceState.getBoolean("IS_FIRST_OPEN", false)
    }

    override fun loadConfig(savedInstance: Bundle?) {
        // Set before super.loadConfig so the first refreshOnResume takes the screenName branch.
        isActionBarEnabled = true
        super.loadConfig(savedInstance)
    }

    /**
     * bindHeader runs first so layoutHeader can place headerView; setupViewPager sets the adapter
     * that setupTabs reads for one tab per page.
     */
    override fun initContent() {
        bindHeader()
        setupViewPager()
        setupTabs()
        viewPager.post {
            // Deferred until the pager has been attached and laid out; an out-of-range index gives
            // null and is ignored.
            tabLayout.getTabAt(selectedTabIndex)?.select()
            binding.actionButton.setOnClickListener {
                (adapter.activeFragment as? TabPage)?.onAddClick()
            }
            binding.actionButton.setCompoundDrawablesWithIntrinsicBounds(
                getDrawable(R.drawable.ic_add_white_24dp), null, null, null
            )
            // Shows or hides the bottom bar and sets its text for whichever page is active once
            // selection has settled.
            refreshBottomLayout()
            (adapter.activeFragment as? RecyclerHost)?.let {
                // columnCount is passed as the scroll offset, so the header starts at the collapse
                // state matching that page's offset.
                updateHeaderScroll(0, false, it.columnCount, false)
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Scroll listener
    // ─────────────────────────────────────────────────────────────────────────

    override fun updateHeaderScroll(dx: Int, isThreshold: Boolean, scrollOffset: Int, isScrolled: Boolean) {
        // Posted to the toolbar so all view changes run together on the main thread after the
        // current scroll callback returns.
        toolbar.post {
            val maxScrollDistance = HEADER_HEIGHT_PX - headerOffset
            // t is the collapse fraction clamped to 0..1, e.g. offset 140 of a 280 px range gives
            // t = 0.5.
            val t = max(0f, min(1f, scrollOffset / maxScrollDistance.toFloat()))
            // The offset is capped at the scroll range, so the header never shrinks below
            // HEADER_HEIGHT_PX - maxScrollDistance, which is headerOffset.
            val displayedScroll = if (scrollOffset < maxScrollDistance) scrollOffset else maxScrollDistance
            // With offset 140 and height 280 the header becomes 140 px tall; requestLayout at the
            // end applies it.
            binding.headerLayout.layoutParams.height = HEADER_HEIGHT_PX - displayedScroll

            // At t = 0 the end icon is at 0.3 alpha and at t = 1 it is fully transparent, e.g.
            // 0.15 at t = 0.5.
            binding.iconEnd.alpha = 0.3f * (1 - t)
            // t * 2 makes the fade fraction reach 1 at half the scroll range, so the header
            // content finishes fading before the header finishes collapsing.
            setHeaderAlpha(lerp(1f, 0f, t * 2f))
            binding.headerLayout.alpha     = lerp(1f, 0.9f, t)
            binding.shadowView.alpha       = lerp(1f, 0f, t * t)
            binding.dividerView.alpha      = lerp(0f, headerMinScale, t)

            // mutate gives the drawable its own state so changing its alpha does not alter other
            // users of the same colour resource.
            val defaultBg = getDrawable(R.color.tab_background)!!.mutate()
            defaultBg.alpha = lerp(255f, 0f, t * t).toInt()
            tabLayout.background = defaultBg

            // Smallest title size: 18dp in pixels, or 18 when no resources are available
            val resources = App.context?.resources
            // With no application context the fallback 18 is treated as pixels, not dp.
            val minTitleSize = if (resources == null) {
                18f
            } else {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, resources.displayMetrics)
            }

            // textSize is unaffected by scaleX and scaleY, so every call scales from the unscaled
            // size; once the title is at or below 18dp no scaling or translation happens.
            if (titleView.textSize > minTitleSize) {
                val minSize     = lerp(titleView.textSize, minTitleSize, t)
                // Example: textSize 60, minimum 30, t = 0.5 gives minSize 45 and targetScale 0.75,
                // and titleScale then moves from 1 toward 0.75 by t.
                val targetScale = minSize / titleView.textSize
                val titleScale  = lerp(1f, targetScale, t)
                val barScale    = lerp(1f, 0.75f, t)
                titleView.scaleX = titleScale
                titleView.scaleY = titleScale

                binding.pagerLayout.scaleX = barScale
                binding.pagerLayout.scaleY = barScale

                val titleWidth = titleView.width.toFloat()
                // Moves the pager layout left-edge aligned by half the width the title loses when
                // scaled, e.g. width 400 and targetScale 0.75 gives a full shift of 50 px at t =
                // 1.
                val trans = lerp(0f, (titleWidth - targetScale * titleWidth) / 2, t)
                binding.pagerLayout.translationX = trans
            }

            // The page's isScrolled value decides the bottom bar here, not isThreshold.
            updateBottomLayout(isScrolled)
            binding.headerLayout.requestLayout()
        }
    }

    /**
     * When the active page is not collapsed and the bar is hidden, nothing changes. With a true
     * flag a visible bar hides; a hidden bar shows only when the recycler cannot scroll further
     * down, and stays hidden when no recycler exists. With a false flag a hidden bar shows.
     */
    private fun updateBottomLayout(isThreshold: Boolean) {
        val shouldShow = isCurrentPageCollapsed || bottomLayoutVisible
        if (!shouldShow) return
        when {
            isThreshold && bottomLayoutVisible ->
                setBottomLayoutVisibility(false, animated = true)
            // The elvis return binds inside the && operand, so a missing recycler leaves the
            // function only when isThreshold is true.
            isThreshold && this.currentRecyclerView?.canScrollVertically(1) ?: return ->
                return
            !bottomLayoutVisible ->
                setBottomLayoutVisibility(true, animated = true)
        }
    }

    /**
     * Null when the active page is not a RecyclerHost.
     */
    private val currentRecyclerView: RecyclerView?
        get() = (adapter.activeFragment as? RecyclerHost)?.recyclerView

    fun refreshBottomLayout() {
        // Animates the bar to match the active page's collapsed flag, whatever the bar's current
        // state.
        setBottomLayoutVisibility(isCurrentPageCollapsed, animated = true)
        currentTitle?.let { binding.actionButton.text = it }
    }

    private fun setBottomLayoutVisibility(visible: Boolean, animated: Boolean) {
        // Hiding slides the bar down by its own height; a bar not yet measured has height 0 and so
        // stays in place.
        val toValue = if (visible) 0f else bottomLayout.height.toFloat()
        if (animated) {
            bottomLayout.animate().translationY(toValue).setDuration(250).start()
        } else {
            bottomLayout.translationY = toValue
        }
        bottomLayoutVisible = visible
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Header bind
    // ─────────────────────────────────────────────────────────────────────────

    protected fun bindHeader() {
        // Returns without binding when the config data or its headerConfig is null.
        val headerConfig = (config.data as HeaderConfigProvider?)?.headerConfig ?: return
        titleView.text = headerConfig.title
        bindBadgeIconText(headerConfig.badgeIconTextConfig)
        bindHeaderIcon(headerConfig.headerIconConfig)
        layoutHeader()
    }

    protected open fun layoutHeader() {
        // Removing a previous instance first lets layoutHeader run again, since adding a view that
        // already has a parent throws IllegalStateException.
        if (binding.headerLayout.indexOfChild(headerView) != -1) {
            binding.headerLayout.removeView(headerView)
        }
        val set = ConstraintSet()
        // Cloning before addView copies the current children's constraints, so applyTo keeps them
        // while adding headerView's four connections.
        set.clone(binding.headerLayout)
        binding.headerLayout.addView(headerView)
        set.connect(headerView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        set.connect(headerView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.connect(headerView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // The header view's bottom is tied to the top of the tab strip so it fills the space above
        // the tabs.
        set.connect(headerView.id, ConstraintSet.BOTTOM, tabLayout.id, ConstraintSet.TOP)
        set.applyTo(binding.headerLayout)
    }

    private fun bindHeaderIcon(iconConfig: BadgeIconConfig) {
        iconConfig.headerBackgroundImage?.let { binding.iconEnd.setImageResource(it) }

        // If the drawable is not a GradientDrawable the cast gives null and the frame gets no
        // background.
        val circle = getDrawable(R.drawable.ic_circle) as? GradientDrawable
        circle?.setColor(iconConfig.badgeIconBackgroundColor)
        binding.frameLayout.background = circle
        binding.frameLayout.setInvisibleWhen(iconConfig.isNewIconInvisible)

        iconConfig.badgeIcon?.let { binding.iconStart.setImageResource(it) }
        // The tint is applied even when the icon stays hidden, so a later icon change shows in the
        // right colour.
        binding.iconStart.setColorFilter(iconConfig.badgeIconTintColor)
        binding.iconStart.setInvisibleWhen(iconConfig.isHeaderImageInvisible || iconConfig.badgeIcon == null)
    }

    private fun bindBadgeIconText(iconTextConfig: BadgeIconTextConfig) {
        // A null iconText clears the badge text.
        binding.titleText.text = iconTextConfig.iconText
        iconTextConfig.iconTextColor?.let { binding.titleText.setTextColor(it) }
        binding.titleText.setInvisibleWhen(iconTextConfig.isInvisible)
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Tabs
    // ─────────────────────────────────────────────────────────────────────────

    private fun setupTabs() {
        // Registered before the tabs are added, so selecting the first added tab already runs this
        // listener.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                tab.customView?.findViewById<ViewGroup>(R.id.tab_container)?.alpha = 1f
                // Checking the current item avoids a redundant smooth scroll when the pager
                // already shows the tab, such as when onPageSelected led here.
                if (viewPager.currentItem != tab.position) {
                    viewPager.setCurrentItem(tab.position, true)
                }
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab ?: return
                // Unselected tabs dim their container to 0.7 while the selected one is at 1.
                tab.customView?.findViewById<ViewGroup>(R.id.tab_container)?.alpha = 0.7f
            }
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // Clears any earlier tabs so repeated setup yields exactly one tab per adapter page.
        tabLayout.removeAllTabs()
        adapter.getFragments().forEachIndexed { index, page ->
            val tab = tabLayout.newTab()
            // Inflated without a parent because TabLayout attaches the custom view itself.
            val view = layoutInflater.inflate(R.layout.tab_item, null).apply {
                background = null
                // The badge stays visible only for pages whose shouldShowIndicator is true.
                findViewById<View>(R.id.badge_view).setGoneWhen(!page.shouldShowIndicator)
            }
            val iconRes = if (index == selectedTabIndex) {
                view.findViewById<ConstraintLayout>(R.id.tab_container).alpha = 1f
                page.activeIcon
            } else {
                page.idleIcon
            }
            // If the icon resource cannot be loaded the tab keeps the layout's default image.
            getDrawable(iconRes)?.let { drawable ->
                view.findViewById<ImageView>(R.id.tab_item_icon)?.apply {
                    setColorFilter(ColorResolver.resolve(R.color.screen_text_color), PorterDuff.Mode.SRC_IN)
                    setImageDrawable(drawable)
                }
            }
            // Labels are always hidden, so tabs show icons only.
            view.findViewById<TextView>(R.id.tab_item_label)?.setGoneWhen(true)
            tab.customView = view
            tabLayout.addTab(tab)
        }
    }

    private fun setupViewPager() {
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                if (state != ViewPager.SCROLL_STATE_IDLE) return
                val fragment = adapter.activeFragment
                // The page is captured when scrolling stops, and the delayed action acts on that
                // page. A page implementing both interfaces takes only the RefreshableContract
                // branch.
                postWithDelay(0.1f) {
                    when (fragment) {
                        is RefreshableContract -> {
                            // Only a page that has never refreshed is loaded here; later visits
                            // reuse its content.
                            if (fragment.isFirstTime()) fragment.onRefresh(false)
                            refreshBottomLayout()
                        }
                        is ReloadableDataLoader -> fragment.loadData(false)
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { /* no-op */ }

            // Resets all tab icons to idle except the selected one, logs the screen and syncs the
            // scroll offset from the previous page.
            override fun onPageSelected(position: Int) {
                val fragment = adapter.getFragmentAt(position) ?: return
                for (index in 0 until tabLayout.tabCount) {
                    val imageView = tabLayout.getTabAt(index)
                        ?.customView
                        ?.findViewById<ImageView>(R.id.tab_item_icon) ?: return
                    val drawablePage = adapter.getFragments().getOrNull(index) ?: return
                    imageView.setImageDrawable(
                        getDrawable(
                            if (index == position) drawablePage.activeIcon else drawablePage.idleIcon
                        )
                    )
                    imageView.setColorFilter(ColorResolver.resolve(R.color.screen_text_color), PorterDuff.Mode.SRC_IN)
                }

                FirebaseAnalytics.getInstance(this@TabHostActivity).setCurrentScreen(
                    this@TabHostActivity, null,
                    fragment.javaClass.simpleName.replace("Fragment", "Tab")
                )

                // Read before any update here, so it still names the page being left; null or -1
                // means there is none and the sync is skipped.
                val previousPosition = adapter.selectedIndex
                if (previousPosition != null && previousPosition != -1) {
                    val previousFragment = adapter.getFragmentAt(previousPosition)
                    if (fragment is RecyclerHost && previousFragment is RecyclerHost) {
                        fragment.recyclerView.scrollToPosition(0)
                        // columnCount acts as a scroll offset, e.g. previous 120 and new 40
                        // scrolls the new list by 80 after it is reset to the top.
                        val scrollY = previousFragment.columnCount - fragment.columnCount
                        previousFragment.recyclerView.stopScroll()
                        fragment.recyclerView.scrollBy(0, scrollY)
                        // This pair of one-pixel scrolls nets zero movement.
                        fragment.recyclerView.scrollBy(0, 1)
                        fragment.recyclerView.scrollBy(0, -1)
                        // Recomputes the header from the new page's offset so it does not keep the
                        // previous page's collapse state.
                        updateHeaderScroll(0, false, fragment.columnCount, false)
                    }
                }
            }
        })
        viewPager.pagingEnabled = false
        // Keeps every page attached, so pages keep their views and scroll positions across tab
        // changes.
        viewPager.offscreenPageLimit = adapter.count - 1
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Search / action list
    // ─────────────────────────────────────────────────────────────────────────

    override fun onSearchResultSelected(result: SimpleSearchResult?) {
        (adapter.activeFragment as? LiveSearchFragment.OnLiveSearchInteractionListener)?.onSearchResultSelected(result)
    }

    /**
     * Uses the interface's default behaviour rather than forwarding to the active page.
     */
    override fun onSearchTextChanged(hasText: Boolean) {
        super<LiveSearchFragment.OnLiveSearchInteractionListener>.onSearchTextChanged(hasText)
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Misc callbacks
    // ─────────────────────────────────────────────────────────────────────────

    override fun onBackPressed() {
        // Back does nothing while the spotlight is showing.
        if (isSpotlightShowing) return
        // Back proceeds only when dismissLiveSearch returns true.
        if (dismissLiveSearch()) {
            // fragments[0] throws when the nav host has no child fragments. A BlankFragment at the
            // root finishes the activity instead of popping the back stack.
            if (navHostFragment.childFragmentManager.fragments[0] is BlankFragment) {
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    fun onContentReady() { /* no-op */ }

    override fun clearMenu(menu: Menu) {
        super.clearMenu(menu)
        // The more item is added only when getActionList returns entries, and the first menu item
        // is then tinted with the screen text colour.
        if (getActionList().isNotEmpty()) {
            menu.addMenuItemWithIcon(R.id.action_more, R.string.menu_more, R.drawable.ic_more_vert_white_24dp)
            tintIcon(this, menu.getItem(0), ColorResolver.resolve(R.color.screen_text_color))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up at a BlankFragment root acts as back; otherwise it falls through to super.
                if (navHostFragment.childFragmentManager.fragments[0] is BlankFragment) {
                    onBackPressed()
                    return true
                }
            }
            R.id.action_more -> {
                // The list is rebuilt on each tap, so a subclass can return actions that depend on
                // current state.
                showActionList(getActionList())
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each pair is a label and the action the sheet runs when that label is chosen.
     */
    protected fun showActionList(actionItems: List<Pair<String, () -> Unit>>) {
        DialogHelper.actionSheet(
            this,
            string(R.string.menu_more),
            null,
            actionItems
        ).show()
    }

    /** The screen's actions, offered under the "more" menu item. */
    protected open fun getActionList(): List<Pair<String, () -> Unit>> = emptyList()

    override fun handleActivityResult(requestCode: Int, intent: Intent) {
        when (requestCode) {
            // Only request code 1100 is handled, and only when the result carries
            // IS_REFRESH_NEEDED set to true.
            1100 -> {
                if (!intent.getBooleanExtra("IS_REFRESH_NEEDED", false)) return
                // Posted so the pages are refreshed after the pager has handled pending work.
                viewPager.post { onRefreshResult(intent) }
            }
        }
    }

    protected open fun onRefreshResult(intent: Intent) {
        // Forces a refresh on every page that has already loaded; the others load when first shown.
        for (i in 0 until adapter.count) {
            (adapter.getFragmentAt(i) as? RefreshableContract)
                ?.takeIf { !it.isFirstTime() }
                ?.onRefresh(true)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Looks up the controller again rather than through navHostLazy.
        return Navigation.findNavController(this, R.id.tabed_pager_fragment).navigateUp()
    }

    companion object {
        /** Height of the collapsible tab header expressed in device pixels (280 DP). */
        private val HEADER_HEIGHT_PX: Int = run {
            val resources = App.context?.resources
            // Computed once when the companion is first used; without a context the raw value 280
            // is used as pixels.
            if (resources == null) {
                280
            } else {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280f, resources.displayMetrics).toInt()
            }
        }
        /**
         * Public read-only access to the header height in pixels.
         */
        val headerHeight: Int get() = HEADER_HEIGHT_PX

        fun defaultHeaderConfig() = NorvanoBaseActivity.create("", R.color.amber_300)

        val defaultTintColor: Int? get() = NorvanoBaseActivity.passThroughInteger(48)
    }
}
