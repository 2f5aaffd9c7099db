/*
 * Turns AesCipher into a string Cryptor: encrypt Base64-encodes the cipher bytes of UTF-8 text,
 * and decrypt Base64-decodes, decrypts, and reads the result back as UTF-8.
 */
package crypto

import android.util.Base64
import java.security.Provider
import kotlin.text.Charsets

class AesGcmCipher(
  method: AesMethod = AesMethod.create(),
  provider: Provider? = null
) : Cryptor {
  private val cipher = AesCipher(method, provider)

  @Throws(CryptoException::class)
  override fun decrypt(encodedEncryptedText: String): String {
    val encryptedText = Base64.decode(encodedEncryptedText, Base64.DEFAULT)
    val decryptedText = cipher.decrypt(encryptedText)
    return String(decryptedText, Charsets.UTF_8)
  }

  @Throws(CryptoException::class)
  fun encrypt(plainText: String): String {
    val encryptedText = cipher.encrypt(
      plainText.toByteArray(Charsets.UTF_8)
    )
    // Base64.DEFAULT wraps long output lines and adds a trailing newline; decrypt also decodes
    // with DEFAULT, so it accepts that form.
    return Base64.encodeToString(encryptedText, Base64.DEFAULT)
  }
}
