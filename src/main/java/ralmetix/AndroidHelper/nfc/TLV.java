/*
 * Reads the length part of an NFC TLV header into a TLVData holder. readTL looks at the second
 * byte: any value other than 0xFF is a one-byte length, and 0xFF means the next two bytes carry
 * the length, most significant first. readTL fills only the length and the length-field size; the
 * type field is left unset.
 */
package ralmetix.AndroidHelper.nfc;

import ralmetix.AndroidHelper.lang.ConversionHelper;

public class TLV 
{
	public TLVData Data = new TLVData();
	
	public static TLVData readTL(byte[] TL) throws Exception
	{
		// TLVData is a non-static inner class, so an enclosing TLV instance has to exist before
		// one can be created.
		TLV tlv = new TLV();
		TLVData data = tlv.Data;
		
		if (TL == null)
			throw new Exception("TL");
		
		if (TL.length < 2)
			throw new Exception("TL array must be least 2 bytes long");
		
		// Short form, e.g. TL = {0x03, 0x10}: the length sits in the single byte TL[1], so LLength
		// is 1.
		if (!IsL3ByteLength(TL[1]))
		{
			data.setLLength(1);			
			data.setL(ConversionHelper.byteArrayToIntCompleteBytes(new byte[] {TL[1]}));
		}
		else
		{
			if (TL.length < 4)
				throw new Exception("TL array must be least 3 bytes long");
			
			// two length bytes follow the 0xFF marker, most significant first
			byte[] lBytes = new byte[4];
			
			lBytes[0] = TL[3];
			lBytes[1] = TL[2];
			lBytes[2] = 0;
			lBytes[3] = 0;
			
			// Example: TL = {0x03, 0xFF, 0x01, 0x02} gives lBytes {0x02, 0x01, 0, 0}, which
			// byteArrayToInt reads as 0x0102 = 258; LLength 3 counts the marker plus the two
			// length bytes.
			data.setLLength(3);
			data.setL(byteArrayToInt(lBytes));
		}

		return data;
	}
	
	// little-endian: bytes[0] is the least significant byte
	public static int byteArrayToInt(byte[] bytes) {
	    // Masking each byte with 0xFF stops sign extension, so 0xFF adds 255 rather than -1. Needs
	    // at least four bytes.
	    return  (bytes[3] & 0xFF) << 24 |
	            (bytes[2] & 0xFF) << 16 |
	            (bytes[1] & 0xFF) << 8 |
	            bytes[0] & 0xFF;
	}
	public static boolean IsL3ByteLength( byte firstLByte ) 
	{
		return firstLByte == (byte)0xFF;
	}
	
	public class TLVData
	{
		/**
		 * Size in bytes of the length field: 1 for the short form, 3 for the 0xFF form.
		 */
		private int LLength;
		private int L;
		private TLVType T;
		
		public int getL() {
			return L;
		}
		public void setL(int l) {
			L = l;
		}
		public int getLLength() {
			return LLength;
		}
		public void setLLength(int lLength) {
			LLength = lLength;
		}
		public TLVType getT() {
			return T;
		}
		public void setT(TLVType t) {
			T = t;
		}
	}
}
