/*
 * Creates an AES key in the Android key store that can be used only after the user authenticates,
 * and prepares a cipher with it for a fingerprint authentication. The calls go in order:
 * generateKey once, then cipherInit, then getCryptoObject. The cipher field is the state they
 * share, and it stays null until cipherInit has run.
 */
package ralmetix.Merchandizer.fingerprint;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The key in the Android key store and the cipher that a fingerprint authentication unlocks.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerPrintManager {
    private static final String KEY_NAME = "ralmetix.Merchandizer.fingerprint";
    private static final String KEY_STORE = "AndroidKeyStore";
    private final FingerprintManagerCompat fingerprintManager;
    private Cipher cipher;

    public FingerPrintManager(Context context) {
        fingerprintManager = FingerprintManagerCompat.from(context);
    }

    public FingerprintManagerCompat getFingerprintManager() {
        return fingerprintManager;
    }

    /**
     * Creates or replaces the key under KEY_NAME, for CBC with PKCS7 padding, and requires user
     * authentication for every use.
     */
    public void generateKey() throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        keyGenerator.generateKey();
    }

    public boolean cipherInit() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            // The Android key store has to be loaded, with no input, before keys can be read from
            // it.
            keyStore.load(null);
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // Any failure makes this return false, for example a missing key when generateKey has
            // not run, or a key invalidated after a change of enrolled fingerprints.
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(KEY_NAME, null));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public FingerprintManagerCompat.CryptoObject getCryptoObject() {
        return new FingerprintManagerCompat.CryptoObject(cipher);
    }
}
