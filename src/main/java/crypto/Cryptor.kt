package crypto

/**
 * Turns stored, Base64-encoded ciphertext back into text. Implemented by the AES-GCM cipher of the
 * current token scheme and the 3DES decryptor of the old one.
 */
interface Cryptor {
  @Throws(CryptoException::class)
  fun decrypt(encodedEncryptedText: String): String
}
