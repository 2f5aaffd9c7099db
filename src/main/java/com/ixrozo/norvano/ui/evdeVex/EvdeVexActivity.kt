/*
 * Hosts one fragment and copies the endpoint, volume unit and capacity extras from the launching
 * intent into its arguments under the same keys.
 */
package com.ixrozo.norvano.ui.evdeVex

import android.os.Bundle
import androidx.fragment.app.add
import androidx.fragment.app.commit
import com.ixrozo.norvano.R
import app.ui.binding.FragmentHostBinding
import app.evdevex.EvdeVexFragment

/**
 * A fragment host activity for the dip calculator.
 */
class EvdeVexActivity : EvdeVexActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = FragmentHostBinding.inflate(layoutInflater)
        val endpoint = intent.getStringExtra(KEY_ENDPOINT)
        val volumeUnit = intent.getStringExtra(KEY_VOLUME_UNIT)
        // If the caller sent no capacity, the fragment receives -1.0.
        val capacity = intent.getDoubleExtra(KEY_CAPACITY, -1.0)
        val args = Bundle().apply {
            putString(KEY_ENDPOINT, endpoint)
            putString(KEY_VOLUME_UNIT, volumeUnit)
            putDouble(KEY_CAPACITY, capacity)
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it with its arguments, so adding it again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.commit {
            setReorderingAllowed(true)
            add<EvdeVexFragment>(
                R.id.fragmentContainer,
                args = args
            )
        }
        setContentView(binding.root)
    }

    companion object {
        const val KEY_CAPACITY = "capacity"
        const val KEY_ENDPOINT = "quameNexEndpoint"
        const val KEY_VOLUME_UNIT = "volumeUnit"
    }
}
