/*
 * Integer codes for tag types: 0 means unknown and 10 means QR code.
 */
package ralmetix.Merchandizer.model;

public class SystemTagType {
    public static final int UnknownTagType = 0;
    public static final int QrCode = 10;
}
