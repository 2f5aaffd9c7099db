/*
 * Pairs a DesMethod with CipherHolder's per-thread Cipher for decryption only, and the method
 * decrypts bytes with it.
 */
package crypto

import java.security.Provider

class DesCipher(
  method: DesMethod,
  provider: Provider?
) : CipherHolder<DesMethod>(method, provider) {

  @Throws(CryptoException::class)
  fun decrypt(encryptedData: ByteArray): ByteArray {
    val cipher = getCipher(getMethod().getAlgorithm())
    return getMethod().decrypt(encryptedData, cipher)
  }
}
