package com.ixrozo.norvano.screens.languageSetting

import app.data.ErrorDialogs
import app.model2.Language
import app.ui.composite.CompositeHolder
import com.ixrozo.norvano.ParcelableItem
import localization.LocaleService
import navigation.ScreenNavigator
import presenter.BasePresenter

/**
 * Lists the languages the session offers, the one in use checked. A choice is sent to the server
 * (user/update-language) and, once the server takes it, saved and applied here; then the screen
 * closes. A refusal shows the server's error and keeps the screen.
 */
class LanguagePresenter(private val localeService: LocaleService, private val screenNavigator: ScreenNavigator) :
    BasePresenter(), CompositeHolder.Listener {

    private val view get() = getView as CompositeHolder

    private var languages: List<Language> = emptyList()

    override fun attach() {
        view.addItem(this)
    }

    override fun onStop() {
        view.removeItem(this)
    }

    fun showLanguages(items: List<ParcelableItem>) {
        languages = items.filterIsInstance<Language>()
        val current = localeService.getLocale().toString()
        view.showItems(languages.map { it.name }, languages.indexOfFirst { it.localeIdentifier == current })
    }

    override fun onItemSelected(index: Int) {
        val language = languages.getOrNull(index) ?: return
        view.showLoading(true)
        localeService.setLocaleAsync(language.localeIdentifier) { _, error ->
            view.showLoading(false)
            if (error != null) {
                ErrorDialogs.showError(view.rootView.context, error)
            } else {
                localeService.saveLocale(language.localeIdentifier)
                screenNavigator.navigateBack()
            }
        }
    }
}
