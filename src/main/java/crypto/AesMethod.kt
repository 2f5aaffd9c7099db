/*
 * Runs AES in GCM mode on byte arrays with a Cipher supplied by the caller, as CipherHolder does.
 * Encryption draws a random 12-byte IV, uses a 128-bit tag, and returns the IV followed by the
 * ciphertext; decryption splits that layout apart. Any failure is rethrown as CryptoException, and
 * the temporary arrays are zeroed afterwards.
 */
package crypto

import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

sealed class AesMethod: KeyedAlgorithm, CryptoAlgorithm {

  companion object {
    /**
     * Always returns AesGcm, which uses the given SecureRandom to make IVs.
     */
    fun create(secureRandom: SecureRandom = SecureRandom()): AesMethod {
      return AesGcm(secureRandom)
    }
  }

  /**
   * Implementation of Advanced Encryption Standard (AES) using Galois/Counter Mode (GCM)
   */
  class AesGcm(
    private val secureRandom: SecureRandom = SecureRandom()
  ) : AesMethod() {
    companion object

    // AES requires a key length of 16 bytes at the least
    private val key = ByteArray(16)

    init {
      if (key.size < 16) {
        throw IllegalArgumentException("Key length must be longer than 16 bytes")
      }
    }

    private val algorithm = "AES/GCM/NoPadding"
    private val keySpec = SecretKeySpec(key, "AES")

    private fun generateIv(): ByteArray {
      val iv = ByteArray(12)
      secureRandom.nextBytes(iv)
      return iv
    }

    override fun getAlgorithm(): String {
      return algorithm
    }

    @Throws(CryptoException::class)
    override fun decrypt(encryptedData: ByteArray, cipher: Cipher): ByteArray {
      var iv: ByteArray? = null
      var body: ByteArray? = null

      return try {
        val encryptedBuffer = ByteBuffer.wrap(encryptedData)

        // Initialization vector is stored at start of data
        iv = ByteArray(12)
        // Input shorter than 12 bytes makes get throw BufferUnderflowException, which ends up as
        // CryptoException.
        encryptedBuffer.get(iv)

        // Rest of encrypted data as the body
        body = ByteArray(encryptedBuffer.remaining())
        encryptedBuffer.get(body)

        val parameterSpec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.DECRYPT_MODE, keySpec, parameterSpec)
        // doFinal also checks the 16-byte tag at the end of body and throws if the data or key do
        // not match.
        cipher.doFinal(body)
      } catch (t: Throwable) {
        throw CryptoException("Could not decrypt", t)
      } finally {
        iv?.fill(0)
        body?.fill(0)
      }
    }

    @Throws(CryptoException::class)
    override fun encrypt(plainData: ByteArray, cipher: Cipher): ByteArray {
      var iv: ByteArray? = null
      var encrypted: ByteArray? = null
      return try {
        iv = generateIv()
        val parameterSpec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, parameterSpec)

        encrypted = cipher.doFinal(plainData) ?: throw IllegalStateException(
          "Could not get finalise cipher encryption"
        )

        // Store initialization vector and encrypted bytes together
        val encryptedBuffer = ByteBuffer.allocate(iv.size + encrypted.size)
        // Example: 5 plaintext bytes give 21 cipher bytes (5 plus the 16-byte tag), so the result
        // holds 12 + 21 = 33 bytes.
        encryptedBuffer.put(iv)
        encryptedBuffer.put(encrypted)
        return encryptedBuffer.array()
      } catch (t: Throwable) {
        throw CryptoException("Could not encrypt", t)
      } finally {
        // The returned array belongs to the buffer, which copied iv and encrypted, so wiping them
        // here leaves the result intact.
        iv?.fill(0)
        encrypted?.fill(0)
      }
    }
  }
}
