/*
 * Cryptor that only decrypts: it Base64-decodes the text, decrypts the bytes through DesCipher and
 * reads them as UTF-8. With a null provider, the default provider lookup is used.
 */
package crypto

import android.util.Base64
import java.security.Provider
import kotlin.text.Charsets

class DesDecryptor(
  method: DesMethod,
  provider: Provider? = null
) : Cryptor {
  private val cipher = DesCipher(method, provider)

  @Throws(CryptoException::class)
  override fun decrypt(encodedEncryptedText: String): String {
    val encryptedText = Base64.decode(encodedEncryptedText, Base64.DEFAULT)
    val decryptedText = cipher.decrypt(encryptedText)
    return String(decryptedText, Charsets.UTF_8)
  }
}
