/*
 * Collects one line of text from the user. The caller's message, title and placeholder arrive as
 * extras, and the field is focused and the soft keyboard shown in a delayed block after creation.
 * Any editor action hides the keyboard and returns the typed text as the "result" extra with
 * result code 100, while navigating up finishes without setting a result.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.ClearableEditText
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.SpotlightActivity
import app.ui.binding.SearchBarBinding2

class KeyboardInputActivity : SpotlightActivity() {
    private lateinit var inputTextField: ClearableEditText
    private lateinit var messageLabel: AutoSizeTextView
    private lateinit var binding: SearchBarBinding2
    private var title = ""
    private var placeholder = ""

    /**
     * Every editor action submits, whatever the action id or key event, and reports it as handled.
     */
    private fun onEditorAction(
        v: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        hideKeyboardAndSubmit()
        return true
    }

    private fun hideKeyboardAndSubmit() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden first; the result is set and the activity finished only after the
        // postWithDelay delay that follows the hide request.
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)

        this.postWithDelay(0.1f) {
            val result =
                Intent().apply {
                    // Null text becomes an empty string, so the caller always gets a non-null
                    // result string.
                    putExtra("result", inputTextField.text?.toString().orEmpty())
                }
            setResult(100, result)
            finish()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)

        val icon = R.drawable.icon_white.getTintedDrawable(android.R.color.white)
        supportActionBar?.setHomeAsUpIndicator(icon)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun bindViews() {
        inputTextField = binding.searchInput
        messageLabel = binding.titleText
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SearchBarBinding2.inflate(layoutInflater)
        setContentView(binding.root)

        bindViews()
        setupToolbar()

        // Each extra is read only when present, and missing ones keep the empty defaults; the
        // message is read as a CharSequence, so styled text passed to createIntent keeps its
        // spans.
        if (intent.extras != null) {
            if (intent.hasExtra("message")) {
                messageLabel.text = intent.getCharSequenceExtra("message")
            }
            if (intent.hasExtra("title")) {
                title = intent.getStringExtra("title")!!
            }
            if (intent.hasExtra("placeholder")) {
                placeholder = intent.getStringExtra("placeholder")!!
            }
        }

        supportActionBar?.setTitle(title)
        inputTextField.hint = placeholder

        inputTextField.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(v, actionId, event)
        }

        // Focus and the keyboard request are deferred to a posted block rather than run directly
        // in onCreate.
        this.postWithDelay(0.1f) {
            inputTextField.isFocusable = true
            inputTextField.isFocusableInTouchMode = true
            inputTextField.requestFocus()

            val inputMethodManager =
                getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as? InputMethodManager
            // SHOW_IMPLICIT asks for the keyboard without forcing it, and a null manager simply
            // skips the request.
            inputMethodManager?.toggleSoftInput(
                InputMethodManager.SHOW_IMPLICIT,
                0
            )
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives no "result" extra.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()

        return false
    }

    companion object {
        /**
         * Unlike the lazy value in InstructionsActivity, this is read when the companion object is
         * first initialized; -1 when no resources are available.
         */
        private val resourceValue =
            App.compositionRoot.resources?.getInteger(R.integer.pumpAutoHeightDivisor) ?: -1

        fun getConfiguredValue(): Int = resourceValue

        fun createIntent(
            context: Context,
            message: CharSequence,
            title: String,
            placeholder: String
        ): Intent =
            Intent(context, KeyboardInputActivity::class.java).apply {
                putExtra("message", message)
                putExtra("title", title)
                putExtra("placeholder", placeholder)
            }
    }
}
