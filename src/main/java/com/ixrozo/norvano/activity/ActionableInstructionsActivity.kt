/*
 * Extends the instructions page with an optional action button and reports to the caller how the
 * page was left. createIntent builds the base instructions intent, copies its extras onto an
 * intent for this class and adds the button title only when one is given. onCreate wires the
 * button bar only for a non-empty title. Back and up navigation set result 100 with
 * "dismissedWithAction" false, while the button sets true and then calls closePage.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.setGoneWhen

class ActionableInstructionsActivity : InstructionsActivity() {

    companion object {
        /**
         * Read once on first access; -1 when the composition root has no resources.
         */
        val integerValue: Int by lazy {
            App.compositionRoot.resources?.getInteger(R.integer.confirmation_workflow_id) ?: -1
        }
        fun createIntent(context: Context, title: String, htmlInput: String, label: String, buttonTitle: String?): Intent {
            val stage = InstructionsActivity.createIntent(context, title, htmlInput, label)
            // replaceExtras carries the base page's title, HTML and label extras over to this
            // class's intent.
            val intent = Intent(context, ActionableInstructionsActivity::class.java).apply { replaceExtras(stage) }
            // A null title adds no extra, so onCreate reads "" and leaves the button bar alone.
            buttonTitle?.apply { intent.putExtra("buttonTitle", buttonTitle) }
            return intent
        }
    }

    override fun onBackPressed() {
        // The result is recorded before the base handles back, so the caller sees false for this
        // exit.
        setDismissedWithAction(false)
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        setDismissedWithAction(false)
        return super.onSupportNavigateUp()
    }

    private fun dismissWithAction() {
        setDismissedWithAction(true)
        closePage()
    }

    // Tells the caller whether the page was left through the action button.
    private fun setDismissedWithAction(dismissed: Boolean) {
        // Each call replaces any earlier result, so the last exit path decides the flag.
        Intent().putExtra("dismissedWithAction", dismissed).apply { setResult(100, this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val buttonTitle = intent.getStringExtra("buttonTitle").orEmpty()
        binding.run {
            if (buttonTitle.isNotEmpty()) {
                buttonLayout.setGoneWhen(false)
                buttonsBar.text = buttonTitle
                buttonsBar.setOnClickListener { dismissWithAction() }
            }
        }
    }

}
