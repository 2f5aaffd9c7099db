/*
 * Maps stored profile version codes to cipher factories. V1 yields a DES-EDE decryptor, and V2,
 * the default, yields an AES-GCM cipher.
 */
package com.ixrozo.norvano

import crypto.AesGcmCipher
import crypto.AesMethod
import crypto.Cryptor
import crypto.DesDecryptor
import crypto.DesMethod

enum class ProfileType(val code: Int) {

  V1(1),

  V2(2);

  fun createSource(): Cryptor {
    return when (this) {
      V1 -> DesDecryptor(DesMethod.DesEde())
      V2 -> createDefaultSource()
    }
  }

  val isDefault: Boolean
    get() = this == default

  companion object {

    // Default version der App.
    val default = V2

    fun createDefaultSource(): AesGcmCipher {
      return AesGcmCipher(AesMethod.AesGcm())
    }

    fun fromCode(code: Int): ProfileType? {
      val entry = values().firstOrNull { it.code == code }
      // Code 0 belongs to no entry but is read as V1. For example, fromCode(2) is V2, fromCode(0)
      // is V1 and fromCode(3) is null.
      return entry ?: if (code == 0) V1 else null
    }
  }
}
