package crypto

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * WARNING: DESede should not be used since it is insecure
 */
sealed class DesMethod: CryptoAlgorithm {

  /**
   * Implementation of triple DES being encryption then
   * decryption then encryption again.
   */
  class DesEde : DesMethod() {
    companion object

    // 24 bytes = 192 bits / 8 = 24 bytes
    private val key = ByteArray(24)
    private val keySpec = SecretKeySpec(key, "DESede")

    private val algorithm = "DESede"

    override fun getAlgorithm() = algorithm

    @Throws(CryptoException::class)
    override fun decrypt(encryptedData: ByteArray, cipher: Cipher): ByteArray {
      return try {
        cipher.init(Cipher.DECRYPT_MODE, keySpec)
        cipher.doFinal(encryptedData)
      } catch (t: Throwable) {
        throw CryptoException("Could not decrypt", t)
      }
    }
  }
}
