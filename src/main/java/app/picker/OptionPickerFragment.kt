/*
 * Shows a titled prompt with a list of string options, all passed in through fragment arguments.
 * newInstance packs the title, prompt and options into a Bundle, and the lazy properties read them
 * back, falling back to empty values when the arguments or a key are missing. onCreateView builds
 * the view, attaches it to the presenter and then passes the data on. One lazily created presenter
 * serves both createPresenter and onCreateView.
 */
package app.picker

import app.di.ControllerCompositionRoot
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.presenter.OptionPresenter
import app.mvp.MvpFragment
import java.util.ArrayList

class OptionPickerFragment : MvpFragment<OptionPresenter.OptionView, OptionPresenter>() {
    /**
     * Being lazy, the presenter is created once on first access, so createPresenter and
     * onCreateView share the same instance.
     */
    private val presenter by lazy { getParentComponent().createOptionPresenter() }
    val title by lazy { arguments?.getString(KEY_TITLE) ?: "" }
    val prompt by lazy { arguments?.getString(KEY_PROMPT) ?: "" }
    val options by lazy { arguments?.getStringArrayList(KEY_OPTIONS) ?: listOf() }

    override fun createPresenter() = presenter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = buildViewComponent().create(container)
        // The view is attached before setData, so the presenter already holds a view when the data
        // arrives.
        presenter.attachView(view)
        presenter.setData(title, prompt, options)
        return view.getRoot()
    }

    companion object {
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_PROMPT = "KEY_PROMPT"
        private const val KEY_OPTIONS = "KEY_OPTIONS"

        /**
         * The options parameter is an ArrayList because Bundle.putStringArrayList only accepts an
         * ArrayList of strings.
         */
        fun newInstance(title: String, prompt: String, options: ArrayList<String>): OptionPickerFragment {
            return OptionPickerFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putString(KEY_PROMPT, prompt)
                    putStringArrayList(KEY_OPTIONS, options)
                }
            }
        }
    }

}
