package ui.actionbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import loading.LoadingIndicator
import com.ixrozo.norvano.getTintedDrawable
import views.ItemSetView

/**
 * Base class which handles most of the duplication regarding [Toolbar] management: it installs the
 * [Toolbar] as the host [AppCompatActivity]'s support action bar and forwards action and navigation
 * clicks to its listeners. [onStart] and [onPause] are passed on to [delegate].
 *
 * @property root [View] inflated from the provided [layoutInflater] without attaching it to [parent]
 * @property toolbar [root]'s child installed as the support action bar
 * @property frameLayout [root]'s [FrameLayout] child
 *
 * @constructor Initializes a [ToolbarScreen]
 * @param layoutInflater used to inflate [root]
 * @param parent optional parent passed to the inflater
 */
abstract class ToolbarScreen(layoutInflater: LayoutInflater, parent: ViewGroup?) :
        ItemSetView<ToolbarContract.Listener>(layoutInflater, parent), ToolbarContract {

    /* Private properties */
    private val root: View = layoutInflater.inflate(R.layout.widget_toolbar_screen, parent, false)

    /* Visible properties */
    override val rootView: View get() = root

    /**
     * Abstract and read only in onStart and onPause, never from the base init, where a subclass
     * override would not yet be initialized.
     */
    protected abstract val delegate: LoadingIndicator

    protected val actionButton: AppCompatButton by lazy { findView<AppCompatButton>(R.id.toolbar_action) }

    private val contentLayout: ConstraintLayout by lazy { findView<ConstraintLayout>(R.id.toolbar_content) }

    private val frameLayout: FrameLayout by lazy { findView<FrameLayout>(R.id.toolbar_frame) }

    protected val toolbar: Toolbar by lazy { findView<Toolbar>(R.id.toolbar_widget) }

    /**
     * Null for a non-AppCompatActivity context, in which case the toolbar is never installed as
     * the action bar.
     */
    protected val hostActivity: AppCompatActivity? by lazy { viewContext as? AppCompatActivity }

    /**
     * Null when viewContext is not an AppCompatActivity; then the title setters below do nothing,
     * while setButtonText still works.
     */
    protected val supportActionBar: ActionBar? by lazy { (viewContext as? AppCompatActivity)?.supportActionBar }

    init {

        /* Forward action button clicks to the listeners (onActionClick) */
        actionButton.setOnClickListener { notifyActionClick(it) }

        // Must run before supportActionBar is first read: that lazy value is cached, so an earlier
        // read would keep the action bar from before this toolbar was installed.
        hostActivity?.setSupportActionBar(toolbar)

        /* Configure the supportActionBar */
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        /* Add a navigation listener */
        toolbar.setNavigationOnClickListener { notifyNavigationClick(it) }
    }

    /**
     * Every registered listener is notified in items order.
     */
    private fun notifyActionClick(view: View) { for (listener in items) listener.onActionClick() }

    private fun notifyNavigationClick(view: View) { for (listener in items) listener.onNavigationClick() }

    override fun onStart() { delegate.onStart() }

    override fun onPause() { delegate.onPause() }

    /* Methods which interact with the visible objects */
    override fun setTitleResId(resId: Int) {
        // Wraps resId in a tinted drawable before setting it on the action bar.
        supportActionBar?.setHomeAsUpIndicator(resId.getTintedDrawable(2131035400))
    }

    override fun setTitle(title: String) { supportActionBar?.setTitle(title) }

    override fun setButtonText(text: String) { actionButton.text = text }
}
