/*
 * The bar is built in code rather than inflated, so it is itself the root view; show and hide only
 * flip its visibility, and onPause goes through hide.
 */
package app.ui.toolbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import loading.LoadingIndicator
import views.BaseView

/**
 * A progress bar that shows while work runs, hidden when the screen pauses.
 */
class ToolbarHolderImpl(layoutInflater: LayoutInflater, parent: ViewGroup?) : BaseView(layoutInflater, parent), LoadingIndicator {

    /**
     * Starts GONE, so nothing shows or takes layout space until show is called.
     */
    override val rootView: View = ProgressBar(layoutInflater.context).apply { isIndeterminate = true; visibility = View.GONE }

    override fun show() { rootView.visibility = View.VISIBLE }

    override fun hide() { rootView.visibility = View.GONE }

    override fun onStart() {}

    override fun onPause() = hide()
}
