package ralmetix.AndroidHelper.lang;

/**
 * Byte and number conversions used by the NFC helpers. Multi-byte integers are big-endian (most
 * significant byte first).
 */
public class ConversionHelper {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex digits, two per byte, no separators: {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String getHexString(byte[] raw) {
        StringBuilder sb = new StringBuilder(raw.length * 2);
        for (byte b : raw) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * The four bytes of value, most significant first: 5 gives {0, 0, 0, 5}.
     */
    public static byte[] int2byte(int value) {
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8),
                (byte) value };
    }

    /**
     * Reverse of int2byte: reads the first four bytes, most significant first.
     */
    public static int byteArrayToInt(byte[] bytes) {
        return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8
                | (bytes[3] & 0xFF);
    }

    /**
     * Reads all the given bytes as one unsigned number, most significant first: {(byte) 0xFE}
     * gives 254.
     */
    public static int byteArrayToIntCompleteBytes(byte[] bytes) {
        int result = 0;
        for (byte b : bytes) {
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }
}
