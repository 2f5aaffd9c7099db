package presenter

import views.MvpView

/**
 * A presenter that a screen attaches its view to, then starts with [attach] and stops with
 * [onStop].
 */
interface ViewAttachable {
    fun attach(view: MvpView)
    fun attach()
    fun onStop()
}
