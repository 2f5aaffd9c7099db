/*
 * Tests the token ciphers that ProfileType hands out. The default source must give a different
 * ciphertext each time it encrypts the same text, and a newly made source must still decrypt it.
 * It must throw CryptoException once one byte of its decoded output is changed. Version code 0
 * must map to V1, whose source reads plain DESede ciphertext.
 */
package crypto

import android.util.Base64
import com.ixrozo.norvano.ProfileType
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TokenCryptoTest {

    @Test
    fun currentSchemeRoundTripsWithAFreshIvEachTime() {
        val cipher = ProfileType.createDefaultSource()
        val first = cipher.encrypt("token-123")
        val second = cipher.encrypt("token-123")
        // A second source decrypts the first one's output, so the key is not held by one source
        // object.
        assertNotEquals(first, second)
        assertEquals("token-123", ProfileType.createDefaultSource().decrypt(first))
    }

    @Test(expected = CryptoException::class)
    fun alteredCiphertextIsRejected() {
        val stored = Base64.decode(ProfileType.createDefaultSource().encrypt("token-123"), Base64.DEFAULT)
        // Only the last byte is bumped by one, and toByte wraps it, so 127 becomes -128.
        stored[stored.size - 1] = (stored[stored.size - 1] + 1).toByte()
        ProfileType.createDefaultSource().decrypt(Base64.encodeToString(stored, Base64.DEFAULT))
    }

    @Test
    fun versionOneTokensDecryptWithTheTripleDesSource() {
        // A token stored before version 2: 3DES with the scheme's key, no version recorded (0)
        val des = Cipher.getInstance("DESede")
        des.init(Cipher.ENCRYPT_MODE, SecretKeySpec(ByteArray(24), "DESede"))
        // The bare name "DESede" takes the JCE default mode and padding, so the V1 source must
        // decrypt with those same defaults.
        val stored = Base64.encodeToString(des.doFinal("old-token".toByteArray()), Base64.DEFAULT)

        assertEquals(ProfileType.V1, ProfileType.fromCode(0))
        assertEquals("old-token", ProfileType.fromCode(0)!!.createSource().decrypt(stored))
        // An unknown code such as 3 gives null rather than throwing.
        assertNull(ProfileType.fromCode(3))
    }
}
