/*
 * Shows a titled page of HTML in a WebView, with the title, subtitle and HTML body all supplied as
 * intent extras by createIntent. Back and up navigation both go through closePage, and the resume
 * and pause overrides swap in grow and shrink transitions.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ixrozo.norvano.App
import com.ixrozo.norvano.HtmlBuilder
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SpotlightActivity
import app.ui.binding.WebPageBinding

open class InstructionsActivity : SpotlightActivity() {
    protected lateinit var binding: WebPageBinding

    private var htmlText = ""
    private var title = ""
    private var subTitle = ""

    private fun setupToolbar() {
        setSupportActionBar(binding.fragmentToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    protected fun closePage() {
        finish()
    }

    override fun onBackPressed() {
        closePage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WebPageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()

        // Missing extras fall back to empty strings, so an intent without them shows an empty page
        // rather than failing.
        htmlText = intent.getStringExtra("htmlText") ?: ""
        title = intent.getStringExtra("title") ?: ""
        subTitle = intent.getStringExtra("subTitle") ?: ""

        supportActionBar?.setTitle(title)
        binding.buttonsBar1.text = subTitle

        val html = HtmlBuilder.toHtml(htmlText, 1.5f)
        // The asset base URL lets relative links and images in the HTML resolve against the app's
        // assets folder.
        binding.webView.loadDataWithBaseURL(
            "file:///android_asset/",
            html,
            "text/html",
            "UTF-8",
            null
        )
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition(R.anim.stay_in_place, R.anim.shrink_out)
    }

    override fun onResume() {
        super.onResume()
        overridePendingTransition(R.anim.grow_in, R.anim.stay_in_place)
    }

    /**
     * Finishes through closePage and then returns false.
     */
    override fun onSupportNavigateUp(): Boolean {
        closePage()
        return false
    }

    companion object {
        /**
         * Read once, on the first call to getResourceValue; -1 when the composition root has no
         * resources.
         */
        private val lazyResourceValue: Lazy<Int> =
            lazy { App.compositionRoot.resources?.getInteger(R.integer.autoHeightDivisor) ?: -1 }

        fun getResourceValue(): Int = lazyResourceValue.value

        fun createIntent(
            context: Context,
            title: String,
            htmlInput: String,
            label: String
        ): Intent =
            Intent(context, InstructionsActivity::class.java).apply {
                putExtra("htmlText", htmlInput)
                putExtra("title", title)
                putExtra("subTitle", label)
            }
    }
}
