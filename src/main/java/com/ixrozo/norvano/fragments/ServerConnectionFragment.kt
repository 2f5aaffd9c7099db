/*
 * Submit screen shown while waiting to connect to the server. It has an empty title and a
 * no-signal navigation icon, uses a server-wait message as its default progress label, and resets
 * to the submit state once its view is created.
 */
package com.ixrozo.norvano.fragments

import android.os.Bundle
import android.view.View
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils

class ServerConnectionFragment : SubmitFragment() {
    private var submitEnabled2: Boolean = false

    override fun shouldShowOptionsMenu(): Boolean {
        return submitEnabled2
    }

    override val screenTitle: String = ""

    override fun onPreInflate() {
    }

    override val navIconRes: Int? = R.drawable.ic_signal_wifi_off_black_24dp

    override fun setDefaultProgressLabel() {
        statusLabel.text = ResourceUtils.getString(R.string.desc_server_connect_wait)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resetToSubmit()
    }


    companion object {
        fun newInstance(): ServerConnectionFragment {
            return ServerConnectionFragment()
        }
    }
}
