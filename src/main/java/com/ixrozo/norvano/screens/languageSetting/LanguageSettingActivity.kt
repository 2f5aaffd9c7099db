/*
 * Shows a language list handed in by the launching screen, under a fixed title and subtitle read
 * from string resources. The caller packs the items into the intent through launch. When the base
 * class calls loadLanguages, the list is read from the intent on first use and passed to the
 * presenter.
 */
package com.ixrozo.norvano.screens.languageSetting

import listselection.ListSelectionActivity
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils

class LanguageSettingActivity : ListSelectionActivity() {
    private val title by lazy { ResourceUtils.getString(R.string.Settings_LanguageTitle) }
    private val subtitle by lazy { ResourceUtils.getString(R.string.ListTitleSelectLanguage) }
    private val presenter by lazy { controllerCompositionRoot.createLanguagePresenter() }
    private val router by lazy { viewModel.createCompositeHolder() }
    /**
     * A missing extra gives an empty list rather than null, so the presenter always gets a list.
     */
    private val languages by lazy {
        intent.getParcelableArrayListExtra<ParcelableItem>(KEY_LANGUAGES)
            ?.toList() ?: emptyList()
    }

    override val languagePresenter
        get() = presenter
    override val languageRouter
        get() = router

    override fun loadLanguages() = languagePresenter.showLanguages(languages)

    override fun getTitleText() = title
    override fun getSubtitleText() = subtitle

    companion object {
        const val KEY_LANGUAGES = "KEY_LANGUAGES"

        fun launch(context: Context, languages: ArrayList<ParcelableItem>) {
            val intent = Intent(context, LanguageSettingActivity::class.java)
            intent.putParcelableArrayListExtra(KEY_LANGUAGES, languages)
            // A context that is not an Activity casts to null, and nothing is started and no error
            // is raised.
            val activity = context as? Activity
            activity?.startActivityForResult(intent, requestCode)
        }

        /**
         * Read once, when the companion is first initialised, so App.compositionRoot must already
         * exist before launch is first called.
         */
        val requestCode = App.compositionRoot.resources.getInteger(R.integer.item_span_count)
    }
}
