package app.auth

import android.content.SharedPreferences
import app.domain.AppPreferences
import com.ixrozo.norvano.PrefsStore
import com.ixrozo.norvano.ProfileType

/**
 * The stored auth token: migrates a token of an old encryption version, and hands the current
 * token to the Retrofit calls' ApiInterceptor.
 */
class AuthTokenStore(private val preferences: AppPreferences? = null) {
  /**
   * The decrypted session token, or "" when none is stored.
   */
  fun getToken(): String = preferences?.getSession().orEmpty()

  fun resolveToken(preferences: SharedPreferences, encryptedAuthToken: String): TokenResult {
    val versionCode = PrefsStore.getAuthTokenEncryptionVersion(preferences)
    val encryption = ProfileType.fromCode(versionCode)
    // An unknown version clears the stored token, and isEmpty then describes the incoming
    // encrypted token.
    if (encryption == null) {
      PrefsStore.setAuthToken(preferences, "")
      return TokenResult.Rejected(encryptedAuthToken.isEmpty())
    }
    // Default encryption and an empty token both leave preferences unchanged.
    if (encryption.isDefault) {
      return TokenResult.Skipped
    }
    if (encryptedAuthToken.isEmpty()) {
      return TokenResult.Skipped
    }
    return when (encryption) {
      ProfileType.V1 -> {
        // A failed decryption stores an empty token
        val decrypted = runCatching {
          encryption.createSource().decrypt(encryptedAuthToken)
        }.getOrNull()
        PrefsStore.setAuthToken(preferences, decrypted ?: "")
        // Only a successful decryption to an empty string gives true.
        TokenResult.Rejected(decrypted?.isEmpty() == true)
      }
      ProfileType.V2 -> TokenResult.Skipped
    }
  }
}
