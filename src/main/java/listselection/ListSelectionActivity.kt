package listselection

import activity.BaseScreenActivity
import android.os.Bundle
import app.ui.composite.CompositeHolder
import com.ixrozo.norvano.screens.languageSetting.LanguagePresenter
import di.ControllerCompositionRoot
import presenter.ViewAttachable
import views.MvpView

/**
 * A screen that lists entries to choose one from, under a title and a subtitle; the subclass
 * gives the presenter, the list and the entries.
 */
abstract class ListSelectionActivity : BaseScreenActivity() {

    protected abstract val languagePresenter: LanguagePresenter

    protected abstract val languageRouter: CompositeHolder

    protected abstract fun loadLanguages()

    protected abstract fun getTitleText(): String

    protected abstract fun getSubtitleText(): String

    protected val controllerCompositionRoot by lazy { ControllerCompositionRoot(activityHelper) }

    @get:JvmName("viewModelValue")
    protected val viewModel get() = getViewModel()

    override fun getScreenView(): MvpView = languageRouter

    override fun getPresenter3(): ViewAttachable = languagePresenter

    override fun restoreState(savedInstanceState: Bundle?) {
        languageRouter.setTitles(getTitleText(), getSubtitleText())
        loadLanguages()
    }
}
