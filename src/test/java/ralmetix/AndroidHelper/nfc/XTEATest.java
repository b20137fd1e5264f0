/*
 * Encrypting a text with a 16-character key gives a different string, and decrypting that string
 * with the same key gives the original text back.
 */
package ralmetix.AndroidHelper.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class XTEATest {

    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        String key = "0123456789abcdef";
        String cipher = XTEA.Encrypt("Field service text", key);
        assertNotEquals("Field service text", cipher);
        assertEquals("Field service text", XTEA.Decrypt(cipher, key));
    }
}
