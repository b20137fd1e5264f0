/*
 * Provides hashing (SHA-1 digest, HMAC-SHA1, MD5) and symmetric ciphers: Triple DES in ECB mode
 * keyed from the MD5 of a passphrase, and AES in CBC mode with keys the caller supplies. The
 * Triple DES paths share getSecretKey, which widens the 16-byte MD5 into a 24-byte key. Most
 * methods print and swallow checked exceptions, returning an empty string, an empty array or null
 * in place of a result. getSha1Password chains encryption, HMAC, a second encryption and a SHA-1
 * digest to turn a password into a Base64 string.
 */
package ralmetix.AndroidHelper.lang;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * This class is a class that provides help encryption / decryption between
 * 'down-data'
 *
 */
public final class CryptographyHelper {

    /**
     * Constructor
     */
    public CryptographyHelper() {
    }

    /**
     * The stored passphrase is used only by the instance encrypt(String); the no-argument
     * constructor leaves it null.
     */
    public CryptographyHelper(String privateKey) {
        this.key = privateKey;
    }

    private String key;


    /**
     * generate the SHA1 HASH
     *
     * @param data
     * @return String
     * @throws NoSuchAlgorithmException
     */

    @SuppressLint("NewApi")
    public static String generateSHA1Hash(byte[] data) throws NoSuchAlgorithmException {
        // "SHA" is the JCA alias for SHA-1. Its 20-byte digest becomes 28 Base64 characters.
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(data);
        return Base64.encodeToString(md.digest(), Base64.NO_WRAP).trim();


    }

    /**
     * generate the SHA1 Hash
     *
     * @param key
     * @param message
     * @return
     */
    public static String generateSHA1Hash(byte[] key, byte[] message) {
        // Starts empty so that any caught failure returns "" rather than null.
        String hashstr = "";
        SecretKeySpec signingKey;
        try {
            signingKey = new SecretKeySpec(key, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            // HMAC-SHA1 output is also 20 bytes, giving a 28-character Base64 string.
            byte[] rawHmac = mac.doFinal(message);
            // Base64-encode the hash
            hashstr = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return hashstr.trim();
    }


    /**
     * GET the MD5 Hash
     *
     * @param message
     * @return
     */

    public static byte[] computeMd5Hash(byte[] message) {

        // Always returns a 16-byte digest.
        return DigestUtils.md5(message);
    }

    /**
     * Encrypt the data function with MD5 HASH
     *
     * @param bytes
     * @param data
     * @return
     */
    public static byte[] encrypt(byte[] bytes, String data) {

        // The MD5 is always 16 bytes, so getSecretKey takes its 16-byte branch and builds a
        // two-key Triple DES key.
        byte[] hashstr = DigestUtils.md5(bytes);

        SecretKey secretKey = getSecretKey(hashstr);
        // Stays empty on any failure; getSha1Password tests for length 0 to detect this.
        byte[] encryptResponse = new byte[]{};
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            // PKCS5 padding rounds the output up to the next multiple of 8 bytes: 5 input bytes
            // give 8, and 8 give 16.
            byte[] dataBytes = data.getBytes("US-ASCII");
            encryptResponse = cipher.doFinal(dataBytes);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return encryptResponse;
    }

    /**
     * Decrypt the Array of Byte with Key as parameter
     *
     * @param bytes    the array of byte for the key
     * @param data
     * @param encoding
     * @return the Response message
     */

    public static String decrypt(byte[] bytes, byte[] data, String encoding) {

        // Derives the key exactly as encrypt does, so the same key bytes undo its output.
        byte[] hashstr = DigestUtils.md5(bytes);
        SecretKey secretKey = getSecretKey(hashstr);
        String result = null;
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] plainTextBytes = cipher.doFinal(data);


            // The encoding is the caller's choice; "US-ASCII" matches the static encrypt. A wrong
            // key (bad padding) or an unknown encoding returns null.
            result = new String(plainTextBytes, encoding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @SuppressLint("NewApi")
    public String encrypt(String data) {

        // DigestUtils.md5(String) hashes the UTF-8 bytes of the passphrase.
        byte[] hashstr = DigestUtils.md5(key);

        SecretKey secretKey = getSecretKey(hashstr);
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            // Uses UTF-8 here but US-ASCII in the static encrypt, so the two produce different
            // ciphertext for non-ASCII text.
            byte[] dataBytes = data.getBytes("utf-8");
            byte[] encryptResponse = cipher.doFinal(dataBytes);

            // URL-safe Base64 replaces '+' and '/' with '-' and '_'; '=' padding is kept because
            // NO_PADDING is not set.
            return Base64.encodeToString(encryptResponse, Base64.URL_SAFE | Base64.NO_WRAP).trim();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        // Reached only after an exception has been caught.
        return "";
    }


    /**
     * Encrypt Function With AES enctyption in CBC
     *
     * @param key
     * @param data
     * @return
     */
    public byte[] encryptAES(byte[] key, byte[] data) {
        // Returns null only for a null key; any later failure returns the empty array set below.
        byte[] encrypted = null;

        if (key == null) {
            return null;
        }

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = null;
        encrypted = new byte[]{};
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // The key must be 16, 24 or 32 bytes, otherwise init fails and the empty array is
            // returned.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(data);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    /**
     * Encrypt string with AES
     *
     * @param key
     * @param iv
     * @param data
     * @return
     */
    public byte[] encryptAES(byte[] key, byte[] iv, byte[] data) {
        byte[] encrypted = null;

        if (key == null) {
            return null;
        }

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = null;
        encrypted = new byte[]{};
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // AES-CBC needs a 16-byte IV; any other length raises
            // InvalidAlgorithmParameterException and the result is empty.
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            encrypted = cipher.doFinal(data);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }


        return encrypted;
    }

    /**
     * Decrypt string generated with AES algorithm
     *
     * @param key
     * @param data
     * @return
     */
    public byte[] decryptAES(byte[] key, byte[] data) {
        // As in encryptAES, null means a null key and an empty array means the cipher failed.
        byte[] decrypted = null;

        if (key == null) {
            return null;
        }

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = null;
        decrypted = new byte[]{};
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            decrypted = cipher.doFinal(data);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return decrypted;
    }


    /**
     * Decrypt string with AES and the given IV
     *
     * @param key
     * @param iv
     * @param data
     * @return
     */
    public byte[] decryptAES(byte[] key, byte[] iv, byte[] data) {
        // Follows the same null and empty conventions as the other AES methods.
        byte[] decrypted = null;

        if (key == null) {
            return null;
        }

        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES/CBC/PKCS7Padding");
        Cipher cipher = null;
        decrypted = new byte[]{};
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            decrypted = cipher.doFinal(data);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return decrypted;
    }

    /**
     * Get the secret key object
     *
     * @param encryptionKey
     * @return
     */
    private static SecretKey getSecretKey(byte[] encryptionKey) {
        if (encryptionKey == null) {
            return null;
        }

        SecretKey key = null;
        // Example: a 16-byte key k0..k15 becomes k0..k15 followed by k0..k7, a 24-byte key of the
        // form K1 K2 K1.
        byte[] keyValue = new byte[24];
        if (encryptionKey.length == 16) {
            System.arraycopy(encryptionKey, 0, keyValue, 0, 16);
            System.arraycopy(encryptionKey, 0, keyValue, 16, 8);
        } else if (encryptionKey.length == 24) {
            keyValue = encryptionKey;
        } else {
            // Any length other than 16 or 24 fails here.
            throw new IllegalArgumentException(
                    "A TripleDES key should be 24 bytes long");
        }
        DESedeKeySpec keySpec = null;
        SecretKeyFactory keyFactory;
        try {
            keySpec = new DESedeKeySpec(keyValue);
            keyFactory = SecretKeyFactory.getInstance("DESede");
            key = keyFactory.generateSecret(keySpec);
        } catch (Exception e) {
            // Callers invoke getSecretKey outside their try blocks, so this unchecked exception
            // reaches their own callers.
            throw new RuntimeException("Error in key Generation", e);
        }
        return key;
    }

    /**
     * Serves both as the Triple DES passphrase and as the HMAC key in getSha1Password.
     */
    public static final String RalmetixKey = "PLACEHOLDER_KEY";

    public static String getSha1Password(String givenPassword) {
        // The password is encrypted, its ciphertext is HMAC-signed into 28 Base64 characters, and
        // those 28 ASCII bytes are encrypted into 32 bytes. That ciphertext is hashed with SHA-1
        // into another 28-character string.
        byte[] encyPassword = CryptographyHelper.encrypt(RalmetixKey.getBytes(), givenPassword);

        // An empty array means the first encryption failed, so "" is returned.
        if (encyPassword != null && encyPassword.length > 0) {
            String shaKey = CryptographyHelper.generateSHA1Hash(RalmetixKey.getBytes(),
                    encyPassword);

            byte[] sendPass = CryptographyHelper
                    .encrypt(RalmetixKey.getBytes(), shaKey);

            try {
                shaKey = new String(CryptographyHelper.generateSHA1Hash(sendPass));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                shaKey = "";
            }

            return shaKey;
        }

        return "";
    }
}
