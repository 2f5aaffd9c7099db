/*
 * Gives subclasses Cipher instances that are created once per thread and algorithm and then
 * reused, because a Cipher holds mutable state between init and doFinal. Each holder has its own
 * ThreadLocal, so two holders never share a Cipher.
 */
package crypto

import java.security.Provider
import javax.crypto.Cipher

abstract class CipherHolder<T : CryptoMethod>(
  private val method: T,
  private val provider: Provider?
) {
  // Cipher instances cached per thread and algorithm
  private val cipherCache = ThreadLocal<MutableMap<String, Cipher>>()

  protected fun getCipher(algorithm: String): Cipher {
    var cipherMap = cipherCache.get()
    val cachedCipher = cipherMap?.get(algorithm)
    if (cachedCipher != null) {
      return cachedCipher
    }

    return try {
      val cipher = if (provider == null) {
        Cipher.getInstance(algorithm)
      } else {
        Cipher.getInstance(algorithm, provider)
      }

      cipherMap = cipherCache.get() ?: mutableMapOf()
      cipherMap[algorithm] = cipher
      cipherCache.set(cipherMap)

      return cipher
    } catch (t: Throwable) {
      // Unknown algorithms or providers surface as IllegalStateException, not CryptoException.
      throw IllegalStateException("Could not get cipher instance for algorithm $algorithm", t)
    }
  }

  protected fun getMethod() = method
}
