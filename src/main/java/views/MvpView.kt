package views

import android.view.View

/**
 * A screen's view that a presenter drives: the root view it shows.
 */
interface MvpView {
    val rootView: View
}
