/*
 * Encrypts and decrypts strings with a 32-round block cipher on 64-bit blocks, held as two ints,
 * under a 128-bit key built by FormatKey. Encrypt pads the UTF-8 text with NULs to a multiple of 8
 * bytes, reads each block as two big-endian words, encodes them, and appends each result word as
 * four ISO-8859-1 characters, least significant byte first. The string Decrypt reverses this. The
 * byte-array Decrypt reads words least significant byte first and overwrites the input array with
 * the plaintext. Both Decrypts strip trailing NULs and return "" if decoding or stripping fails.
 */
package ralmetix.AndroidHelper.nfc;

import java.io.UnsupportedEncodingException;

public class XTEA {
	public static String Encrypt(String Data, String Key) {
		if (Data.length() == 0) {
			throw new IllegalArgumentException(
					"Data must be at least 1 character in length.");
		}

		int[] formattedKey = FormatKey(Key);

		// pad with NUL characters to a multiple of the 8-byte block size
		try {
			// Padding counts UTF-8 bytes, not characters, e.g. "abc" has 3 bytes and gains five
			// NULs to reach 8.
			while (Data.getBytes("UTF-8").length % 8 != 0) {
				Data += '\0';
			}
		} catch (UnsupportedEncodingException e) {
		}

		byte[] dataBytes = null;
		try {
			dataBytes = Data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		String cipher = "";

		int[] tempData = new int[2];
		// Each 8-byte block becomes 8 output characters, so "abc" encrypts to an 8-character
		// string.
		for (int i = 0; i < dataBytes.length; i += 8) {
			tempData[0] = (dataBytes[i] & 0xff) << 24 | (dataBytes[i + 1] & 0xff) << 16 |
			        (dataBytes[i + 2] & 0xff) << 8 | (dataBytes[i + 3] & 0xff);
			tempData[1] = (dataBytes[i + 4] & 0xff) << 24 | (dataBytes[i + 5] & 0xff) << 16 |
			        (dataBytes[i + 6] & 0xff) << 8 | (dataBytes[i + 7] & 0xff);
			encode(tempData, formattedKey);

			cipher += ConvertIntToString(tempData[0])
					+ ConvertIntToString(tempData[1]);
		}

		return cipher;
	}

	public static String Decrypt(String Data, String Key) {
		int[] formattedKey = FormatKey(Key);
		int x = 0;
		
		int[] tempData = new int[2];
		// Data's length must be a multiple of 8, or substring throws. Each 8 characters yield 8
		// plaintext bytes.
		byte[] dataBytes = new byte[Data.length()];
		for (int i = 0; i < Data.length(); i += 8) {			
			tempData[0] = ConvertStringToInt(Data.substring(i, i + 4));
			tempData[1] = ConvertStringToInt((Data.substring(i + 4, i + 8)));
			
			decode(tempData, formattedKey);

			for (int j = 3; j >= 0; j--)
				dataBytes[x++] = (byte) (tempData[0] >>> (j * 8) & 0xff);

			for (int j = 3; j >= 0; j--)
				dataBytes[x++] = (byte) (tempData[1] >>> (j * 8) & 0xff);
		}

		// strip the NUL padding
		String s = "";
		try {
			s = new String(dataBytes, "UTF-8");
			// Input that is empty or entirely NULs makes charAt(-1) throw, which the catch turns
			// into "".
			while (s.charAt(s.length() - 1) == '\0') {
				s = s.substring(0, s.length() - 1);
			}
		} catch (Exception e) {
			s = "";
		}

		return s;
	}

	public static String Decrypt(byte[] data, String Key) {
		int[] formattedKey = FormatKey(Key);

		int[] tempData = new int[2];

		int x = 0;

		// data.length must be a multiple of 8. Its bytes use the same layout as the ISO-8859-1
		// bytes of Encrypt's output, with each word least significant byte first.
		for (int i = 0; i < data.length; i += 8) {

			tempData[0] = 0;
			for (int j = 0; j < 4; j++)
				tempData[0] += (data[i + j] & 0xFF) << (j * 8);

			tempData[1] = 0;
			for (int j = 0; j < 4; j++)
				tempData[1] += (data[i + 4 + j] & 0xFF) << (j * 8);

			decode(tempData, formattedKey);

			for (int j = 3; j >= 0; j--)
				data[x++] = (byte) (tempData[0] >>> (j * 8) & 0xff);

			for (int j = 3; j >= 0; j--)
				data[x++] = (byte) (tempData[1] >>> (j * 8) & 0xff);
		}

		// strip the NUL padding
		String s = "";
		try {
			s = new String(data, "UTF-8");
			while (s.charAt(s.length() - 1) == '\0') {
				s = s.substring(0, s.length() - 1);
			}
		} catch (Exception e) {
			s = "";
		}

		return s;
	}

	/**
	 * Keys shorter than 16 characters are padded with spaces, and longer keys are cut to their
	 * first 16. Each 4-character slice becomes one word via ConvertStringToInt, e.g. "abc" becomes
	 * "abc" plus 13 spaces.
	 */
	private static int[] FormatKey(String Key) {
		int[] formattedKey = new int[4];
		String tempKey;
		if (Key.length() < 16) {
			tempKey = Key;
			for (int i = Key.length(); i < 16; i++)
				tempKey += ' '; // pad with spaces
		} else
			tempKey = Key.substring(0, 16);

		int i = 0;
		for (int j = 0; i < tempKey.length(); j++) {
			String temp = tempKey.substring(i, i + 4);

			formattedKey[j] = ConvertStringToInt(temp);

			i = i + 4;
		}

		return formattedKey;
	}

	private static void decode(int[] v, int[] k) {
		int n = 32, z = v[1], y = v[0], sum = 0xC6EF3720, delta = 0x9e3779b9;

		while (n-- > 0) {
			// sum >> 11 & 3 selects the key word from bits 11 and 12 of sum, while the y step uses
			// its low two bits. The order of steps mirrors encode exactly in reverse.
			z -= (y << 4 ^ y >>> 5) + y ^ k[sum >> 11 & 3] + sum;
			sum -= delta;
			y -= (z << 4 ^ z >>> 5) + z ^ k[sum & 3] + sum;

		}

		v[0] = y;
		v[1] = z;
	}

	private static void encode(int[] v, int[] k) {
		int n = 32, y = v[0], z = v[1], sum = 0, delta = 0x9e3779b9;

		while (n-- > 0) {
			y += (z << 4 ^ z >>> 5) + z ^ k[sum & 3] + sum;
			sum += delta;
			z += (y << 4 ^ y >>> 5) + y ^ k[sum >> 11 & 3] + sum;

		}

		v[0] = y;
		v[1] = z;
	}

	/**
	 * Builds a word from the first four ISO-8859-1 bytes, with byte 0 lowest. If fewer than four
	 * bytes exist, the exception is swallowed and the bytes read so far are returned.
	 */
	public static int ConvertStringToInt(String Input) {
		byte[] toConvert;
		int output = 0;

		try {
			toConvert = Input.getBytes("ISO8859-1");
			output = toConvert[0] & 0xFF;
			output += (toConvert[1] & 0xFF) << 8;
			output += (toConvert[2] & 0xFF) << 16;
			output += (toConvert[3] & 0xFF) << 24;
		} catch (Exception e) {
		}

		return output;
	}

	/**
	 * Inverse of ConvertStringToInt: ISO-8859-1 maps each byte 0–255 to one character, so the
	 * result is always four characters, e.g. 0x41424344 gives "DCBA".
	 */
	public static String ConvertIntToString(int Input) {
		byte[] result = new byte[1];
		byte[] result1 = new byte[1];
		byte[] result2 = new byte[1];
		byte[] result3 = new byte[1];

		result[0] = (byte) (Input & 0xFF);
		result1[0] = (byte) (Input >>> 8 & 0xFF);
		result2[0] = (byte) (Input >>> 16 & 0xFF);
		result3[0] = (byte) (Input >>> 24 & 0xFF);

		String s = "";
		try {
			s = new String(result, "ISO8859-1") + new String(result1, "ISO8859-1")
					+ new String(result2, "ISO8859-1")
					+ new String(result3, "ISO8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return s;
	}
}
