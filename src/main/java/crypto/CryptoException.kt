/*
 * The checked failure that the encrypt and decrypt interfaces declare, with an optional cause.
 */
package crypto

class CryptoException(message: String, cause: Throwable? = null) : Exception(message, cause)
