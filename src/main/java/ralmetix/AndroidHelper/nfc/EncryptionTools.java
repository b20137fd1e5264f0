/*
 * Triple DES in CBC mode with PKCS5 padding. All three methods use a fixed IV of eight zero bytes,
 * so data encrypted here decrypts only with that same IV. The key bytes go unchanged into a DESede
 * SecretKeySpec, and the provider rejects a length it does not accept with InvalidKeyException at
 * init.
 */
package ralmetix.AndroidHelper.nfc;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionTools {

	public static byte[] encryptData(byte[] key, byte[] data) throws InvalidKeyException, InvalidAlgorithmParameterException,
			NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException {
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
		// Output is padded up to the next multiple of 8 bytes. For example, 10 input bytes give
		// 16, and 16 input bytes give 24.
		return c.doFinal(data);
	}

	public static String decryptData(byte[] key, byte[] data) throws InvalidKeyException, InvalidAlgorithmParameterException,
			NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException {
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
		byte[] dencryptedData = c.doFinal(data);
		// This decodes the plaintext as UTF-8. decryptDataBytes returns the same bytes undecoded.
		// A wrong key or corrupted input usually ends in BadPaddingException.
		return new String(dencryptedData, "UTF-8");
	}

	public static byte[] decryptDataBytes(byte[] key, byte[] data) throws InvalidKeyException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException {
		Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
		return c.doFinal(data);
	}
}
