/*
 * Hosts the Compose vessel screen inside the app theme, using the dark theme when demo mode is on,
 * and turns its callbacks into finishing the activity, showing an error dialog or opening the
 * detail list.
 */
package com.ixrozo.norvano.ui.vessel

import android.os.Bundle
import androidx.activity.compose.setContent
import app.talrivex.VesselScreen
import app.data.ErrorDialogs
import app.model2.FieldModel
import app.ui.theme.NorvanoTheme
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.activity.DetailListActivity

class VesselActivity : VesselActivityBase() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Demo mode is read from preferences inside the composition, and it picks dark or
            // light theme for the whole screen.
            val demoMode = PrefsStore.isDemoMode(PrefsStore.getPreferences(this))
            NorvanoTheme(
                darkTheme = demoMode,
                window = window
            ) {
                VesselScreen(
                    onBackPressed = {
                        finish()
                    },
                    navigateToBarrelList = { fieldModel, stock -> startDetailList(fieldModel, stock) },
                    showErrorAlert = { e ->  ErrorDialogs.showError(this, e) }
                )
            }
        }
    }
    companion object {

    }

    private fun startDetailList( fm: FieldModel, stockId:Int?) {
        // A missing stock id is sent as 0, and the last argument is always false from this screen.
        val intent = DetailListActivity.createIntent(
            this,
            fm,
            stockId ?: 0,
            false
        )
        startActivity(intent)
    }
}
