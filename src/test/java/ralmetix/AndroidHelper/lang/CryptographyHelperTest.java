/*
 * Checks the helper's SHA-1 password hash and its Triple DES round trip.
 */
package ralmetix.AndroidHelper.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CryptographyHelperTest {

    @Test
    public void settingsPasswordHashIsStableAndTellsPasswordsApart() {
        String hash = CryptographyHelper.getSha1Password("secret");
        assertFalse(hash.isEmpty());
        assertEquals(hash, CryptographyHelper.getSha1Password("secret"));
        // The hash must be case-sensitive: one changed letter gives a different result.
        assertNotEquals(hash, CryptographyHelper.getSha1Password("Secret"));
    }

    @Test
    public void tripleDesEncryptThenDecryptGivesTheText() {
        byte[] key = "a key".getBytes();
        byte[] cipher = CryptographyHelper.encrypt(key, "field service");
        assertEquals("field service", CryptographyHelper.decrypt(key, cipher, "US-ASCII"));
        // With the wrong key the test requires null back, rather than an exception or garbled
        // text.
        assertEquals(null, CryptographyHelper.decrypt("other".getBytes(), cipher, "US-ASCII"));
    }
}
