/*
 * Shows a string read-only and lets the user switch into editing it, returning the edited string
 * to the caller. createIntent packs the extras and onCreate unpacks them. Non-blank text opens in
 * read mode; otherwise edit mode starts after a short delay. isEditing is the shared state:
 * setEditMode changes the field's focus and keyboard, and updateActionBarState rebuilds the single
 * menu item and home indicator to match. Back, up and the edit item route through
 * handleBack/confirmEditing, which may ask about unsaved changes; saving sets the result and then
 * leaves through the same path.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.getAppContext

class MultiTextInputActivity : TextActivity() {

    companion object {
        /** The request code its callers start it for a result with. */
        const val REQUEST_CODE = 1302

        /**
         * Computed once on first use; falls back to -1 when the app context has no resources.
         */
        private val defaultLimit = lazy {
            App.getAppContext().resources?.getInteger(R.integer.text_input_default_limit) ?: -1
        }

        fun getDefaultLimit() = defaultLimit.value

        fun createIntent(context: Context, input: String, title: String, subTitle: String, integer : Int? = null): Intent {
            val intent = Intent(context, MultiTextInputActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("text", input)
            intent.putExtra("subTitle", subTitle)
            integer?.let { intent.putExtra("limit", it) }
            return intent
        }
    }

    private var isEditing: Boolean = false
    private var menu: Menu? = null
    private var text: String = ""
    private var title: String = ""
    private var subTitle: String = ""
    private var limit: Int? = null

    /**
     * Leaves edit mode and decides whether to close. When original text exists it never closes:
     * trimmed text matching, e.g. "abc \n" against "abc", is restored silently, and differing text
     * asks first. With no original text, non-empty input asks before finishing and empty input
     * finishes at once.
     */
    private fun confirmEditing() {

        val finish = if (hasText()) {
            if (text.trim(' ', '\n') == editText.text.toString().trim(' ', '\n')) {
                restoreText()
            } else {
                showConfirmDialog {
                    restoreText()
                }
            }
            false
        } else {
            if (editText.text.toString().trim(' ', '\n').isNotEmpty()) {
                showConfirmDialog {
                    finish()
                }
                false
            } else {
                true
            }
        }

        // Runs before any dialog answer, so the dialog's other callback has to re-enter edit mode.
        setEditMode(false)
        if (finish) {
            finish()
        }
        updateActionBarState()


    }

    private fun handleBack() {
        if (isEditing) {
            confirmEditing()
        } else {
            finish()
        }
    }

    /**
     * One callback runs the given action; the other goes back into edit mode.
     */
    private fun showConfirmDialog(action: () -> Unit) {
        DialogHelper.createConfirmDialog(this@MultiTextInputActivity, ResourceUtils.getString(R.string.unsaved_changes), ResourceUtils.getString(R.string.save_note), ResourceUtils.getString(R.string.discard), {
            action()
        }, {
            enterEditMode()
        }).show()

    }

    private fun enterEditMode() {
        setEditMode(true)
        updateActionBarState()
        showSubtitle()
    }

    private fun hasText() = text.isNotEmpty()

    private fun updateActionBarState() {
        // Clearing the menu first keeps exactly one action item, swapped between the save and edit
        // ids. Does nothing to the menu until onCreateOptionsMenu has stored it.
        val (icon, menuId, title) = if (isEditing) {
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_check_circle_outline_white_24dp.getTintedDrawable(android.R.color.white))
            menu?.clear()
            Triple(R.drawable.ic_check_circle_white_24dp, R.id.action_save_input_text, R.string.save)
        } else {
            supportActionBar?.setHomeAsUpIndicator(null)
            menu?.clear()
            Triple(R.drawable.ic_edit_white_24dp, R.id.action_edit_input_text, R.string.edit)
        }
        menu?.let { it.addMenuItemWithIcon(menuId, title, icon) }
    }

    private fun restoreText() {
        editText.setText(text)
    }

    /**
     * Sets result code 100 with the text under "value". setEditMode(false) runs first so
     * handleBack takes the finish branch instead of confirmEditing.
     */
    private fun saveAndFinish() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(window.decorView.windowToken, 0)
        Intent().apply {
            putExtra("value", editText.text.toString())
            setResult(100, this)
        }
        setEditMode(false)
        handleBack()
    }

    private fun setEditMode(isEditMode: Boolean) {
        if (isEditMode) {
            isEditing = true
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
            editText.requestFocus()
            editText.isCursorVisible = true
            // Puts the cursor at the end of existing text.
            if (editText.text.isNotEmpty()) {
                editText.setSelection(editText.text.length)
            }
            (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        } else {
            isEditing = false
            editText.isFocusable = false
            editText.isFocusableInTouchMode = false
            editText.isCursorVisible = false
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, 0)
        }
    }

    private fun showSubtitle() {
        primaryTextView.text = subTitle
    }

    override fun onBackPressed() {
        handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        text = intent.getStringExtra("text") ?: ""
        // If any extras exist but "limit" was not passed, getInt yields 0, which the check below
        // treats as no limit.
        limit = intent.extras?.getInt("limit")
        title = intent.getStringExtra("title") ?: ""
        subTitle = intent.getStringExtra("subTitle") ?: ""
        secondaryTextView.visibility = View.GONE
        if (text.isNotBlank()) {
            editText.setText(text)
            // The editor already equals text, so this only restores it and settles into read mode
            // without closing.
            confirmEditing()
        } else {
            editText.setText("")
            // Entering edit mode is deferred so the keyboard request happens after the activity is
            // shown.
            this.postWithDelay(0.1f) {
                enterEditMode()
            }
        }

        limit?.run {
            // Only positive limits cap the length and start the counter.
            if (this > 0) {
                setMaxLength(this)
                updateCounter()
            }
        }

        supportActionBar?.setTitle(title)
        showSubtitle()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The inflated items are cleared right away; updateActionBarState adds the only item
        // shown.
        menuInflater.inflate(R.menu.edit_input_text_actionbar, menu)
        this.menu = menu
        this.menu?.clear()
        updateActionBarState()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_edit_input_text -> {
                if (isEditing) {
                    confirmEditing()
                } else {
                    enterEditMode()
                }
            }

            R.id.action_save_input_text -> {
                saveAndFinish()
            }

        }
        // Both handled ids still fall through to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        handleBack()
        // Returns false after handling, so navigation depends only on handleBack.
        return false
    }


}
