package crypto

import javax.crypto.Cipher

/**
 * A cipher transformation that CipherHolder can look up by its algorithm name.
 */
interface CryptoMethod {
  fun getAlgorithm(): String
}

/**
 * A method that can decrypt with an initialised cipher of its algorithm.
 */
interface CryptoAlgorithm : CryptoMethod {
  @Throws(CryptoException::class)
  fun decrypt(encryptedData: ByteArray, cipher: Cipher): ByteArray
}

/**
 * A method that also encrypts with its own key.
 */
interface KeyedAlgorithm : CryptoMethod {
  @Throws(CryptoException::class)
  fun encrypt(plainData: ByteArray, cipher: Cipher): ByteArray
}
