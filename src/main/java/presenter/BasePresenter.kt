/*
 * Keeps one attached MvpView; attach must precede getView, which otherwise throws.
 */
package presenter

import views.MvpView

abstract class BasePresenter : ViewAttachable {
    private lateinit var view: MvpView

    val getView: MvpView
        get() = view

    override fun attach(view: MvpView) {
        this.view = view
    }
}
