/*
 * Entry activity with no UI of its own. It opens the main screen when a stored auth token exists,
 * or otherwise the login landing screen with its configuration. It then finishes itself, so back
 * navigation never returns here.
 */
package com.ixrozo.norvano

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.auth.TokenResult
import com.ixrozo.norvano.activity.DataHolder
import com.ixrozo.norvano.activity.LandingLoginActivity
import com.ixrozo.norvano.activity.MainActivity

class SplashScreen : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Held data is cleared only on a fresh launch, so it survives recreation such as rotation.
        if (savedInstanceState == null) {
            DataHolder.clearAll()
        }
        val authResult: TokenResult? = PrefsStore.getPreferences(this).getAuthSession()
        if (PrefsStore.getPreferences(this).hasAuthToken()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            val i = Intent(this, LandingLoginActivity::class.java)
            // Login is flagged as an auth failure when the launching intent reports a server
            // invalidation, or when the stored session is a non-empty rejection.
            val invalidOnAuthFailure = intent.getBooleanExtra("serverInvalidation", false)
                    || authResult?.let { it is TokenResult.Rejected && !it.isEmpty } ?: false
            val arguments = LandingLoginActivity.Data(
                intent.getStringExtra("UNAUTHORIZED_MESSAGE"),
                invalidOnAuthFailure,
                true,
                // Layout flags are only set below API 23
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 0 else 1280,
                R.color.white
            )
            val config = LandingLoginActivity.Config(null, null, arguments)
            i.putExtra("ACTIVITY_CONFIG_DATA", config)
            startActivity(i)
        }
        finish()
    }
}
