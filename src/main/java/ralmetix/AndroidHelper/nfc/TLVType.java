/*
 * Holds the tag byte values that mark each kind of TLV block in NFC tag memory.
 */
package ralmetix.AndroidHelper.nfc;

public class TLVType 
{
	public static final byte NullTLV = 0x00;
	public static final byte LockControlTLV = 0x01;
	public static final byte MemoryControlTLV = 0x02;
	public static final byte NDEFMessageTLV = 0x03;
	public static byte TerminatorTLV = (byte)0xFE;
	public static final byte ProprietaryTLV = (byte)0xFD;
	public static final byte NDEFFileControlTLV = 0x04;
}
