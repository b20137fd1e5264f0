package ralmetix.AndroidHelper.lang;

/**
 * CRC_A of ISO/IEC 14443-3 (initial value 0x6363), as DESFire legacy commands append it.
 */
public class CRC16 {

    /**
     * @return the two CRC bytes, least significant first, in the order they are sent
     */
    public static byte[] iso14443a_crc(byte[] data) {
        int crc = 0x6363;
        for (byte b : data) {
            int ch = (b ^ crc) & 0xFF;
            ch = (ch ^ (ch << 4)) & 0xFF;
            crc = ((crc >> 8) ^ (ch << 8) ^ (ch << 3) ^ (ch >> 4)) & 0xFFFF;
        }
        return new byte[] { (byte) (crc & 0xFF), (byte) ((crc >> 8) & 0xFF) };
    }
}
