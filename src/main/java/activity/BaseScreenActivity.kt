/*
 * Binds a subclass's presenter to its screen view: onCreate attaches the view, restores saved
 * state, then shows the view's root; onStart calls attach() without a view and onStop forwards to
 * the presenter.
 */
package activity

import android.os.Bundle
import app.ui.holders.ViewHolderFactory
import com.ixrozo.norvano.SpotlightActivity
import presenter.ViewAttachable
import views.MvpView

abstract class BaseScreenActivity : SpotlightActivity() {

    private val holderFactory: ViewHolderFactory by lazy {
        ViewHolderFactory(layoutInflater)
    }

    protected abstract fun getScreenView(): MvpView

    protected abstract fun getPresenter3(): ViewAttachable

    protected abstract fun restoreState(savedInstanceState: Bundle?)

    protected fun getViewModel() = holderFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getScreenView() is called here and again two lines below, so subclasses should return
        // the same view each time.
        getPresenter3().attach(getScreenView())
        restoreState(savedInstanceState)
        setContentView(getScreenView().rootView)
    }

    override fun onStart() {
        super.onStart()
        getPresenter3().attach()
    }

    override fun onStop() {
        super.onStop()
        getPresenter3().onStop()
    }

}
