/*
 * Pairs an AesMethod with CipherHolder's per-thread Cipher cache: each call fetches a Cipher for
 * the method's algorithm and lets the method encrypt or decrypt with it.
 */
package crypto

import java.security.Provider

class AesCipher(
  method: AesMethod,
  provider: Provider?
) : CipherHolder<AesMethod>(method, provider) {

  @Throws(CryptoException::class)
  fun decrypt(encryptedData: ByteArray): ByteArray {
    val cipher = getCipher(getMethod().getAlgorithm())
    return getMethod().decrypt(encryptedData, cipher)
  }

  @Throws(CryptoException::class)
  fun encrypt(plainData: ByteArray): ByteArray {
    val cipher = getCipher(getMethod().getAlgorithm())
    return getMethod().encrypt(plainData, cipher)
  }
}
