package ui.actionbar

import navigation.ScreenNavigator
import presenter.BasePresenter

/**
 * A simple base class which captures common [Toolbar] orchestration & navigation patterns
 *
 * @property presenter handles navigation clicks
 * @property isStopped gates [onNavigationClick] propagation
 * @constructor Initializes a [PresenterScreen]
 */
abstract class PresenterScreen : BasePresenter(), ScreenContract, ToolbarContract.Listener {

    /* Abstract members */
    protected abstract val presenter: ScreenNavigator

    /* Mutable properties */
    protected var isStopped: Boolean = false
        private set

    /* Concrete members */
    override fun attach() { (view as ToolbarContract).addItem(this) }

    /**
     * Back navigation runs only while isStopped is false; other toolbar clicks are not gated by
     * it.
     */
    override fun onNavigationClick() { if (!isStopped) presenter.navigateBack() }

    /**
     * Casts view to ToolbarContract, as attach and onStop do, so a view of another type throws
     * ClassCastException.
     */
    override fun setHeader(toolbarTitle: String, buttonText: String, subTitle: Int) {
        (view as ToolbarContract).apply {
            setTitle(toolbarTitle)
            setButtonText(buttonText)
            setTitleResId(subTitle)
        }
    }

    /**
     * Unregisters this listener so toolbar clicks no longer reach it after stop; attach registers
     * it again.
     */
    override fun onStop() { (view as ToolbarContract).removeItem(this) }
}
