/*
 * Builds native command frames for a DESFire-style card, sends them through an Android IsoDep and
 * judges each reply by its last byte: 0x00 is success, and some read and write paths also accept
 * 0xAF. wrapMessage frames the native commands, and createIsoMessage frames the select in
 * selectDirectoryISO. authenticateDesfire runs a two-round 3DES exchange and returns 16 bytes; the
 * key and file-setting flows repeat the first 8 of them twice to form the key for their encrypted
 * changes. Multi-step flows keep a fixed order: select an application, authenticate against it,
 * then change keys or settings. Data moves in 46-byte chunks addressed by three-byte little-endian
 * offsets and lengths.
 */
package ralmetix.AndroidHelper.nfc;

import android.annotation.TargetApi;
import android.nfc.NdefMessage;
import android.nfc.tech.IsoDep;
import android.os.Build;

import ralmetix.AndroidHelper.lang.CRC16;
import ralmetix.AndroidHelper.lang.ConversionHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class DesfireHelper {
	/**
	 * Command bytes passed to wrapMessage by createStdFile, createApplication and getFileIds.
	 */
	public class Commands {
		public static final byte GET_FILE_IDS=0x6F;
		public static final byte CREATE_STD_FILE=(byte)0xcd;
		public static final byte CREATE_APPLICATION=(byte)0xca;
	}
	
	public static final byte FILE_NUMBER_2=2;
	/**
	 * Chunk size used by writeRawData and readNdefMessage. A full write frame has 1 file byte, 3
	 * offset bytes, 3 length bytes and 46 data bytes, so 53 parameter bytes. wrapMessage adds 6
	 * bytes of framing, giving 59 bytes in total, and the one-byte length field stays well under
	 * 255.
	 */
	public static final int MAX_DATA_LENGHT=55-9;
	public static final byte KEY_SETTINGS_DEFAULT=0x0F;
	/**
	 * 16-byte key used by cleanDesfire and FormatDesfireAsNdefTag for authentication, and by
	 * cleanDesfire as the new key.
	 */
	public static final byte[] KEY_DEFAULT={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	
	public static final byte KEY_SETTINGS_RESTRICTED=0x0B;
	public static final byte[] KEY_CHANGE={};
	public static final byte KEY_SETTINGS_RESTRICTED_WITH_LIST_FILE_LOCK=0x09;
	
	/**
	 * Two access-rights bytes, written after the file number and communication setting by
	 * changeFileSettings, or split into accessRights[0] and [1] by
	 * changeFileSettingsWithAuthentication.
	 */
	public static final byte[] FILE_SETTINGS_FREE={(byte)0xEE,(byte)0xEE};
	public static final byte[] FILE_SETTINGS_LOCK={0x00,(byte)0xE0};
	public static final byte[] FILE_SETTINGS_FULL_LOCK={0x00,(byte)0x00};
	public static final byte CREDIT_FILE=2;
	
	/**
	 * Sends command 0x5A with the AID bytes and returns true only when the reply ends in 0x00.
	 * Unlike the other wrappers, it rethrows every exception, including the index error an empty
	 * reply causes, so FormatDesfireAsNdefTag and readNdefMessage stop at that point.
	 */
	public static boolean selectAID(IsoDep tag,DesfireAID aid) throws Exception{
		try {
			byte[] result=tag.transceive(wrapMessage((byte)0x5A, aid.getAID()));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		return false;
	}
	
	/**
	 * Sends 0xDA with the AID bytes. Exceptions are printed and reported as false, so a caller
	 * cannot tell a transport error from a refused deletion.
	 */
	public static boolean deleteAID(IsoDep tag,DesfireAID aid) {
		try {
			byte[] result=tag.transceive(wrapMessage((byte)0xDA, aid.getAID()));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * The aid argument is never read, and callers pass null. The empty, non-null parameter array
	 * makes wrapMessage write a length byte of 0, giving the frame 90 5A 00 00 00 00.
	 */
	public static boolean selectAIDFormat(IsoDep tag,DesfireAID aid){
		try {
			byte[] result=tag.transceive(wrapMessage((byte)0x5A, new byte[]{}));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * A null parameter array means wrapMessage writes no length byte, so the frame is 90 FC 00 00
	 * 00, which is 5 bytes. This is the last step of cleanDesfire and the only one there whose
	 * failure raises.
	 */
	public static boolean formatPicc(IsoDep tag){
		try {
			byte[] result=tag.transceive(wrapMessage((byte)0xFC, null));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Each step must succeed before the next runs; any false result becomes an Exception naming
	 * that step, and it is printed and rethrown. Authentication follows each selection because the
	 * later creation and write steps come after it in this order.
	 */
	public static void FormatDesfireAsNdefTag(IsoDep isoTag) throws Exception{
		try {
			if(!selectAID(isoTag, new DesfirePICCAID()))
					throw new Exception("Cant select DesfirePICCAID");
			byte[] sessionKey = authenticateDesfire(isoTag, KEY_DEFAULT, (byte)0x00);
			if(sessionKey==null)
				throw new Exception("Cant select authenticateDesfire");
			if(!createApplicationIso(isoTag))
				throw new Exception("Cant createApplicationIso");
			if(!selectAIDFormat(isoTag, null))
				throw new Exception("Cant selectAIDFormat");
			authenticateDesfire(isoTag, KEY_DEFAULT, (byte)0x00);
			if(!createStDFile01(isoTag))
				throw new Exception("Cant createStDFile01");
			if(!writeDefaultNdefDataToFile01(isoTag))
				throw new Exception("Cant writeDefaultNdefDataToFile01");
			if(!createStdFile02(isoTag))
				throw new Exception("Cant createStdFile02");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Like the other step methods used by FormatDesfireAsNdefTag, success is a final reply byte of
	 * 0x00, and any exception is printed and turned into false, which FormatDesfireAsNdefTag then
	 * raises.
	 */
	public static boolean createApplicationIso(IsoDep tag){
		try {
			byte[] result=tag.transceive(new byte[]{});
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean createStDFile01(IsoDep tag){
		try {
			byte[] result=tag.transceive(new byte[]{});
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean createStdFile02(IsoDep tag){
		try {
			byte[] result=tag.transceive(new byte[]{});
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean writeDefaultNdefDataToFile01(IsoDep tag){
		try {
			byte[] result=tag.transceive(new byte[]{});
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * Holds the AID bytes for a select, delete or create command. The stream constructor fills at
	 * most three bytes. If the stream holds fewer, the unread positions keep their initial 0, and
	 * a stream already at its end leaves all three unchanged.
	 */
	public static  class DesfireAID{
		private byte[] AID=new byte[3];
		
		public DesfireAID(ByteArrayInputStream bais){
			try {
				bais.read(AID);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Wrapping the array in a stream keeps only its first three bytes: a 4-byte input
		 * {01,02,03,04} stores {01,02,03}.
		 */
		public DesfireAID(byte[] AID){
			this(new ByteArrayInputStream(AID));
		}

		/**
		 * Returns the stored array itself, so changes a caller makes to it show up in this object;
		 * selectDirectoryISO reverses the array it receives in place.
		 */
		public byte[] getAID() {
			return AID;
		}

		/**
		 * Stores the given array reference with no length check, so later frames carry whatever
		 * length it has.
		 */
		public void setAID(byte[] aID) {
			AID = aID;
		}
	
	}
	
	/**
	 * Overrides getAID to return one static array shared by every instance, rather than the
	 * per-instance copy filled by the super constructor.
	 */
	public static class DesfirePICCAID extends DesfireAID{
		private final static byte[] AID={0x00,0x00,0x00};
		
		public DesfirePICCAID() {
			super(AID);
		}
		
		@Override
		public byte[] getAID() {
			return AID;
		}
		
		
	}

	public static class DesfireNDEFAID extends DesfireAID{
		private final static byte[] AID={};

		public DesfireNDEFAID(){
			super(AID);
		}

		@Override
		public byte[] getAID() {
			return AID;
		}


	}
	
	/**
	 * Create a new application on a Desfire
	 * @param tag Desfire EV1
	 */
	public static boolean createApplication(IsoDep tag,DesfireAID aid,byte keySettings,byte keyNo){
		// The parameter block is 3 AID bytes, the key-settings byte and the key count, 5 bytes in
		// all, framed as 90 CA 00 00 05 followed by those bytes and 00.
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		try {
			baos.write(aid.getAID());
			baos.write(keySettings);
			baos.write(keyNo);
			byte[] result=tag.transceive(wrapMessage(Commands.CREATE_APPLICATION, baos.toByteArray()));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the reply without its two trailing status bytes when the last byte is 0x00. It
	 * returns null for any other status or on an exception.
	 */
	public static byte[] getFileIds(IsoDep isoTag){
		byte[] result=null;
		try {
			byte[] response=isoTag.transceive(wrapMessage(Commands.GET_FILE_IDS,null));
			byte side2byte=response[response.length-1];
			switch (side2byte) {
			case (byte)0x00:
				result = getCommandResult(response);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reverses the AID before framing, so {01,02,03} is sent as {03,02,01}. The frame is CLA 00,
	 * INS A4, P1 04, P2 00, then the length and the reversed bytes.
	 */
	public static boolean selectDirectoryISO(IsoDep tag,DesfireAID aid){
		try {
			
			byte[] AID = aid.getAID();
			ArrayUtils.reverse(AID);
			
			byte[] result=tag.transceive(createIsoMessage((byte)0x00,(byte)0xA4,(byte)0x04,(byte)0x00, AID, (byte)0x00));
			System.out.println(ConversionHelper.getHexString(result));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Create a message that is compatible with ISO standards.
	 * @param CLA
	 * @param INS
	 * @param P1
	 * @param P2
	 * @param data
	 * @param LE
	 * @return
	 * @throws Exception
	 */
	public static byte[] createIsoMessage(byte CLA,byte INS,byte P1, byte P2, byte[] data,byte LE) throws Exception{
		// The length byte and data are written only for non-empty data, and the LE argument is
		// never appended. With data {03,02,01} the result is 00 A4 04 00 03 03 02 01, 8 bytes. The
		// length is cast to one byte, so only data up to 255 bytes gets its true length.
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		baos.write(CLA);
		baos.write(INS);
		baos.write(P1);
		baos.write(P2);
		if(data!=null&&data.length>0){
			baos.write((byte)data.length);
			baos.write(data);
		}
		return baos.toByteArray();
	}
	
	/**
	 * Make a message compatible with Desfire
	 * @param command
	 * @param parameters
	 * @return
	 * @throws Exception 
	 */
	public static byte[] wrapMessage(byte command,byte[] parameters) throws Exception{
		// Frame layout: 0x90, the command, two zero bytes, then the length byte and parameters
		// when parameters is non-null, and a closing 0x00. For example, command 0x0A with {00}
		// gives 90 0A 00 00 01 00 00, 7 bytes. A null array omits the length byte, while an empty
		// array writes a length of 0.
		ByteArrayOutputStream stream=new ByteArrayOutputStream();
		stream.write((byte)0x90);
		stream.write(command);
		stream.write((byte)0x00);
		stream.write((byte)0x00);
		if(parameters!=null){
			stream.write((byte)parameters.length);
		stream.write(parameters);
		}
		stream.write((byte)0x00);
		return stream.toByteArray();
		
	}
	
	public static DesfireAID[] getAIDs(IsoDep tag){
		Vector<DesfireAID> aids=new Vector<DesfireAID>();
		try {
			// Reads three bytes per AID while more than two bytes remain, so the two trailing
			// status bytes are never parsed. An 8-byte reply yields two AIDs: 8 bytes leave 5,
			// then 5 leave 2, and the loop stops.
			byte[] commandResult=tag.transceive(wrapMessage((byte)0x6A,null));
			ByteArrayInputStream bais=new ByteArrayInputStream(commandResult);
			while(bais.available()>2)
				aids.add(new DesfireAID(bais));
			return aids.toArray(new DesfireAID[0]);
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Every transform uses the same cipher in DECRYPT_MODE with a zero IV. Each doFinal restarts
	 * from that IV, so chaining between blocks is done by hand with XOR. If init fails with one of
	 * the four caught exceptions, ecipher stays null, and the first doFinal throws; that exception
	 * is rethrown to the caller.
	 */
	public static byte [] authenticateDesfire(IsoDep tag,byte[] key, byte keyNumber) throws Exception
	{
		Cipher ecipher = null;
		try {
			ecipher = Cipher.getInstance("DESede/CBC/NoPadding");
			ecipher.init(Cipher.DECRYPT_MODE,new SecretKeySpec(key, "DESede"),new IvParameterSpec(new byte[8])); 
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		byte [] result =null;
		try{
			result = tag.transceive(wrapMessage((byte)0x0A,new byte[] {keyNumber}));	
			byte[] b0 = new byte [8];
			// The first 8 reply bytes are the card's challenge; any status bytes after them are
			// ignored here.
			System.arraycopy(result, 0, b0, 0, 8);
			byte [] r0  = ecipher.doFinal(b0 );
			byte [] nr = new byte[8];
			// nr is a fresh 8-byte random value each call. It becomes half of the returned 16
			// bytes.
			new SecureRandom().nextBytes(nr);
			byte [] b1  = ecipher.doFinal(nr );
			byte [] r1 = new byte [8];
			// Rotates r0 left by one byte: 11 22 33 44 55 66 77 88 becomes 22 33 44 55 66 77 88
			// 11.
			for(int i=0;i<7;i++){
				r1[i] = r0 [i+1];
			}
			r1[7]= r0[0]; //rotate
			byte [] b2 = new byte [8];
			for(int i=0;i<8;i++)
				b2[i] = (byte) (b1[i] ^ r1[i]);
			b2  = ecipher.doFinal(b2 );
			byte [] b1b2 = new byte [16];

			// Sends b1 followed by b2 as one 16-byte parameter with command 0xAF.
			for( int i = 0 ; i < b1b2.length;i++)
			{
				if(i<=7)
					b1b2[i] = b1 [i];
				else b1b2[i] = b2 [i-8];
			}
			result = tag.transceive(wrapMessage((byte)0xAF,b1b2));
			// the card refuses the second step when the key is wrong
			if (result[result.length-1] != (byte)0x00)
				return null;
			byte [] result1 = new byte [16];

			// The result interleaves 4-byte halves as nr[0..3], r0[0..3], nr[4..7], r0[4..7].
			// Callers use only its first 8 bytes, nr[0..3] plus r0[0..3], repeated twice as the
			// 16-byte key.
			System.arraycopy(nr, 0, result1, 0, 4);
			System.arraycopy(r0, 0, result1, 4, 4);
			System.arraycopy(nr, 4, result1, 8, 4);
			System.arraycopy(r0, 4, result1, 12, 4);
			return result1;
		}catch(IOException e){
			e.printStackTrace();
			throw e;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	
	
	/**
	 * Runs four stages in order, and each stage's exceptions are printed so the next stage still
	 * runs. The stages are: reset the keys at both levels, open the access rights of files 1 and
	 * 2, reselect and authenticate at the top level, and format. Only a false result from
	 * formatPicc raises an Exception.
	 */
	public static void cleanDesfire(IsoDep isoTag) throws Exception{
		try {
			isoTag.connect();
		} catch (IOException e) {
			e.printStackTrace();
		}

	  try {
		ChangeAllApplicationKeys(isoTag, KEY_CHANGE,KEY_DEFAULT, KEY_SETTINGS_DEFAULT);
	} catch (IllegalBlockSizeException e) {
		e.printStackTrace();
	} catch (BadPaddingException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}catch(Exception e){
		e.printStackTrace();
	}
	  
		try {
			ChangeAllFileRightsFromNdefApplication(isoTag, KEY_DEFAULT, FILE_SETTINGS_FREE);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	  
	  
	  try {
			selectAID(isoTag, new DesfirePICCAID());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
	  authenticateDesfire(isoTag, KEY_DEFAULT, (byte)0x00);
		}catch(Exception e){
			e.printStackTrace();
		}
	  if(!formatPicc(isoTag))
		  throw new Exception("Cant formatPicc");
	}
	
	/**
	 * Encodes the low 24 bits little-endian and drops higher bits. For example, 46 gives
	 * {2E,00,00}, and 70000 (0x011170) gives {70,11,01}.
	 */
	public static byte[] intToThreeByteArray(int lenght){
		byte[] dataSize=new byte[3];
		dataSize[2]=(byte)((lenght&0xFF0000)>>>16);
		dataSize[1]=(byte)((lenght&0x00FF00)>>>8);
		dataSize[0]=(byte)(lenght&0x0000FF);
		return dataSize;
	}
	
	/**
	 * The parameter block is file number, communication setting, the access-rights bytes and a
	 * three-byte size, 7 bytes with two rights bytes. Exceptions are printed and rethrown, not
	 * turned into false.
	 */
	public static boolean createStdFile(IsoDep tag,byte fileNo,byte comSet,byte[] accessRights, int fileSize) throws Exception{
		byte[] sizeofFile=intToThreeByteArray(fileSize);
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		try {
			baos.write(fileNo);
			baos.write(comSet);
			baos.write(accessRights);
			baos.write(sizeofFile);
			byte[] result=tag.transceive(wrapMessage(Commands.CREATE_STD_FILE, baos.toByteArray()));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return false;
	}

	/**
	 * Sends 0xDF with a single file-number byte; any exception becomes false.
	 */
	public static boolean deleteFile(IsoDep tag,byte fileNo){
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		try {
			baos.write(fileNo);
			byte[] result=tag.transceive(wrapMessage((byte)0xDF, baos.toByteArray()));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The offset must already be in three-byte form, because it is written as given. On 0x00, a
	 * 10-byte reply returns its first 8 bytes. On 0xAF, the whole reply is returned with its
	 * status bytes. Any other status or an exception gives null.
	 */
	public static byte[] readData(IsoDep isoTag,byte fileNo,byte[] offset,int lenght){
		byte[] dataSize=intToThreeByteArray(lenght);
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		try {
			baos.write(fileNo);
			baos.write(offset);
			baos.write(dataSize);
			byte[] result=isoTag.transceive(wrapMessage((byte)0xBD, baos.toByteArray()));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:byte[] data=new byte[result.length-2];
							System.arraycopy(result, 0, data, 0, data.length);
							return data;//strip the two status bytes
			case (byte)0xAF:
				return result;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The length field comes from lenghtData, not from data.length, so the caller keeps the two
	 * consistent. A reply ending in 0xAF counts as success just like 0x00.
	 */
	public static boolean writeData(IsoDep isoTag,byte fileNo,byte[] offset,int lenghtData,byte[] data){
		byte[] dataSize=intToThreeByteArray(lenghtData);
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		try {
			baos.write(fileNo);
			baos.write(offset);
			baos.write(dataSize);
			baos.write(data);
			byte[] result=isoTag.transceive(wrapMessage((byte)0x3D, baos.toByteArray()));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:return true;
			case (byte)0xAF:return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Emits big-endian bytes, skipping a position only while the whole shifted value is still
	 * zero. Leading zero bytes are dropped, but inner ones are kept: 0x0100 gives {01,00}, 200
	 * gives {C8}, and 0 gives an empty array.
	 */
	public static byte[] intToRequiredByteArray(int number){
		List<Byte> dataSize=new ArrayList<Byte>();
		for(int i=3;i>=0;i--){
			int numberpart=number>>>i*8;
			if(numberpart!=0){
				byte bytepart=(byte)numberpart;
				dataSize.add(bytepart);
			}
		}
		Byte[] data=dataSize.toArray(new Byte[dataSize.size()]);
		return ArrayUtils.toPrimitive(data);
	}
	
	/**
	 * Writes 46-byte chunks from offset 0, with every frame carrying its own offset and length.
	 * For 100 bytes, the offsets are 0, 46 and 92, and the last chunk is 8 bytes. Empty data sends
	 * nothing and returns false. Exceptions are rethrown.
	 */
	public static boolean writeRawData(IsoDep isoTag,byte fileNo,byte[] data) throws Exception{
		for(int i=0;i<data.length;i+=MAX_DATA_LENGHT){
			byte[] newOffset=intToThreeByteArray(i);
			byte[] dataChunks=new byte[MAX_DATA_LENGHT];
			if(data.length-i<MAX_DATA_LENGHT)
				dataChunks=new byte[data.length-i];
			if((data.length-(i))<MAX_DATA_LENGHT)
				System.arraycopy(data, i, dataChunks, 0, data.length-(i));
			else System.arraycopy(data, i, dataChunks, 0, MAX_DATA_LENGHT);
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] dataSize=intToThreeByteArray(MAX_DATA_LENGHT);
			if(data.length-i<MAX_DATA_LENGHT)
				dataSize=intToThreeByteArray(data.length-i);
			try {
				baos.write(fileNo);
				baos.write(newOffset);
				baos.write(dataSize);
				baos.write(dataChunks);
				byte[] result=isoTag.transceive(wrapMessage((byte)0x3D, baos.toByteArray()));
				byte side2byte=result[result.length-1];
				switch (side2byte) {
				// A 0x00 reply on a chunk that is not the last falls through to the 0xAF case, so
				// the loop goes on. On the last chunk it returns true, and any other status
				// returns false at once.
				case (byte)0x00:
					if(data.length-i<=MAX_DATA_LENGHT)
						return true;
				case (byte)0xAF:
					break;
				default:
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		return false;
	}

	/**
	 * Writes chunks of at most 46 bytes, each placed at offset plus its start within data. With
	 * offset 10 and length 50, 46 bytes go to 10 and 4 bytes go to 56. Every reply must end in
	 * 0x00, and any exception returns false. A length of 0 sends nothing and returns true.
	 */
	public static boolean writeRawData(IsoDep isoTag,byte fileNo,int offset,int lenghtData,byte[] data){
		for(int i=0;i<lenghtData;i+=MAX_DATA_LENGHT){
			int newoffset=i;
			byte[] newOffset=intToThreeByteArray(offset+newoffset);
			byte[] dataChunks=new byte[Math.min(MAX_DATA_LENGHT, lenghtData-newoffset)];
			if((lenghtData-(newoffset))<MAX_DATA_LENGHT)
				System.arraycopy(data, newoffset, dataChunks, 0, lenghtData-(newoffset));
			else System.arraycopy(data, newoffset, dataChunks, 0, MAX_DATA_LENGHT);
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] dataSize=intToThreeByteArray(dataChunks.length);
			try {
				baos.write(fileNo);
				baos.write(newOffset);
				baos.write(dataSize);
				baos.write(dataChunks);
				byte[] result=isoTag.transceive(wrapMessage((byte)0x3D, baos.toByteArray()));
				byte side2byte=result[result.length-1];
				if(side2byte!=(byte)0x00)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Writes the bytes from NFCHelper.createNdefMessage into the given file through the chunked
	 * writeRawData, which returns true only when the last chunk's reply ends in 0x00.
	 */
	public static boolean writeNdefMessage(IsoDep isoTag,NdefMessage msg,byte fileNumber) throws Exception{
		byte[] ndefMessageBytes=NFCHelper.createNdefMessage(msg);
		return writeRawData(isoTag, fileNumber, ndefMessageBytes);
	}
	
	/**
	 * Prefixes the message with its length. A length that fits one byte gets a leading 0x00, so a
	 * 30-byte message starts 00 1E. Lengths from 256 to 65535 already produce two bytes. The
	 * result goes to file 2 at offset 0.
	 */
	public static boolean writeNdefMessage(IsoDep isoTag,NdefMessage msg) throws Exception{
		int msgLen=msg.toByteArray().length;
		boolean result=false;
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		byte[] len=intToRequiredByteArray(msgLen);
		try {
			if(len.length==1)
				baos.write((byte)0x00);
			baos.write(len);
			baos.write(msg.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		result=writeRawData(isoTag, FILE_NUMBER_2, 0, baos.toByteArray().length, baos.toByteArray());
		
		return result;
	}
	
	/**
	 * The parameter block is file number, communication setting, access rights, a three-byte
	 * record size and a three-byte record count, 10 bytes with two rights bytes, sent with 0xC0.
	 */
	public static boolean createCyclicRecordFile(IsoDep isoTag,byte fileNo,byte commSet,byte[] accessRights, int recordsize, int maxNoOfRecords) throws Exception{
		byte[] recordSize=intToThreeByteArray(recordsize);
		byte[] numofRecords=intToThreeByteArray(maxNoOfRecords);
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		try {
			baos.write(fileNo);
			baos.write(commSet);
			baos.write(accessRights);
			baos.write(recordSize);
			baos.write(numofRecords);
			byte[] result=isoTag.transceive(wrapMessage((byte)0xC0, baos.toByteArray()));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:return true;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return false;
	}
	
	/**
	 * Sends everything in one 0x3B frame without chunking, so 7 header bytes plus data must fit
	 * the one-byte length that wrapMessage writes. Only a 0x00 reply counts as success.
	 */
	public static boolean writeCyclicRecord(IsoDep isoTag,byte fileNo,int offset,int lenghtData,byte[] data){
		byte[] offSet=intToThreeByteArray(offset);
		byte[] lenght=intToThreeByteArray(lenghtData);
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		try {
			baos.write(fileNo);
			baos.write(offSet);
			baos.write(lenght);
			baos.write(data);
			byte[] result=isoTag.transceive(wrapMessage((byte)0x3B, baos.toByteArray()));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Sends 0xBB with file number, offset and length. Only a 0x00 reply is accepted, and it is
	 * returned without its two trailing status bytes; anything else gives null.
	 */
	public static byte[] readRecord(IsoDep isoTag,byte fileNo,int offset,int lenghtData){
		byte[] offSet=intToThreeByteArray(offset);
		byte[] lenght=intToThreeByteArray(lenghtData);
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		try {
			baos.write(fileNo);
			baos.write(offSet);
			baos.write(lenght);
			byte[] result=isoTag.transceive(wrapMessage((byte)0xBB, baos.toByteArray()));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:byte[] data=new byte[result.length-2];
							System.arraycopy(result, 0, data, 0, data.length);
							return data;//strip the two status bytes
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Sends 0xC7 with no parameters, so the frame has no length byte. Exceptions are rethrown.
	 */
	public static boolean commitTransaction(IsoDep isoTag) throws Exception{
		try {
			byte[] result=isoTag.transceive(wrapMessage((byte)0xC7, null));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00:
				return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return false;
	}
	
	/**
	 * Authenticates with KEY_CHANGE before and after selecting the aid. An exception from the
	 * first authentication or from the select propagates, while one from the second is only
	 * printed.
	 */
	public static NdefMessage readNdefMessage(IsoDep isoTag,DesfireAID aid,byte fileNumber) throws Exception {
		NdefMessage result=null;
		int dataLength=1024;
		ByteArrayOutputStream readData=new ByteArrayOutputStream();
		byte[] COMM_R=KEY_CHANGE;
		authenticateDesfire(isoTag, COMM_R, (byte)0x00);
		selectAID(isoTag, aid);
		try {
			authenticateDesfire(isoTag, COMM_R, (byte)0x00);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reads a fixed 1024-byte window in 46-byte requests at offsets 0, 46, ..., 1012, which is
		// 23 requests; the last one still asks for 46 bytes. Replies ending in 0xAF or 0x00 are
		// appended without their two status bytes, other replies are skipped, and per-chunk
		// exceptions are printed while the loop continues.
		for(int i=0;i<dataLength;i+=MAX_DATA_LENGHT){
			byte[] newOffset=intToThreeByteArray(i);
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] dataSize=intToThreeByteArray(MAX_DATA_LENGHT);
			try {
				baos.write(fileNumber);
				baos.write(newOffset);
				baos.write(dataSize);
				byte[] response=isoTag.transceive(wrapMessage((byte)0xBD, baos.toByteArray()));
				byte side2byte=response[response.length-1];
				switch (side2byte) {
				case (byte)0xAF:
				case (byte)0x00:byte[] data=new byte[response.length-2];//strip the two status bytes
								System.arraycopy(response, 0, data, 0, data.length);
								readData.write(data);
								break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(readData!=null&&readData.size()>0)
			result = readNdefMessage(readData.toByteArray());
		return result;
	}
	
	/**
	 * Examines only the byte at offset 0; if it is not TLVType.NDEFMessageTLV, the result stays
	 * null. Its first four bytes go to TLV.readTL, so input shorter than four bytes makes
	 * arraycopy throw.
	 */
	public static NdefMessage readNdefMessage(byte[] rawData) throws Exception {
		NdefMessage result=null;
		int offset=0;
		byte[] blockData=rawData;
		for(int i=0;i<rawData.length;i++){
			if(blockData[offset]==TLVType.NDEFMessageTLV){
				byte[] tlvBlock=new byte[4];
				System.arraycopy(blockData, 0, tlvBlock, 0, tlvBlock.length);
				TLV.TLVData tlv=TLV.readTL(tlvBlock);
				// A zero value length ends parsing with a null result.
				if(tlv.getL()==0)
					break;
				// Skips the type byte and the length field, whose size comes from getLLength. For
				// a one-byte length field, the value starts at offset 2.
				offset+=tlv.getLLength()+1;
				byte[] ndefRawData=new byte[tlv.getL()];
				System.arraycopy(blockData, offset, ndefRawData, 0, ndefRawData.length);
				if(ndefRawData!=null){
					result=new NdefMessage(ndefRawData);
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Repeats the same change at two levels: first after selecting DesfirePICCAID, then after
	 * selectAIDFormat. A level whose authentication returns null is skipped, but the second level
	 * is still tried.
	 */
	public static void ChangeAllApplicationKeys(IsoDep isoTag,byte[] keyOld,byte[] KeyNew,byte keySettings) throws Exception{
		try {
			  	selectAID(isoTag, new DesfirePICCAID());
			  	byte[] sessionKey = authenticateDesfire(isoTag, keyOld, (byte)0x00);
			  	if(sessionKey!=null){
			  		// Builds the key from the first 8 authentication bytes written twice, giving
			  		// nr[0..3], r0[0..3], then the same 8 again.
			  		byte[] sessionKeyNew=new byte[16];
			  		System.arraycopy(sessionKey, 0, sessionKeyNew, 0, 8);
			  		System.arraycopy(sessionKey, 0, sessionKeyNew, 8, 8);
			  		// Key settings change before the key does, both under the same 16-byte key,
			  		// and key number 0 is the one replaced.
			  		changeKeySettings(isoTag,sessionKeyNew,keySettings);
			  		changeKey(isoTag,(byte)0x00,sessionKeyNew,KeyNew);
			  	}
			  	selectAIDFormat(isoTag,null);
			    sessionKey = authenticateDesfire(isoTag,keyOld, (byte)0x00);
			    if(sessionKey!=null){
				  byte[] sessionKeyNew=new byte[16];
			  		System.arraycopy(sessionKey, 0, sessionKeyNew, 0, 8);
			  		System.arraycopy(sessionKey, 0, sessionKeyNew, 8, 8);
				    changeKeySettings(isoTag,sessionKeyNew,keySettings);
				    changeKey(isoTag,(byte)0x00,sessionKeyNew,KeyNew);
			    }
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} 
	}
	
	/**
	 * Same two-level sequence as ChangeAllApplicationKeys, except the second level selects
	 * customAID instead of calling selectAIDFormat.
	 */
	public static void ChangeAppLicationKeys(IsoDep isoTag,byte[] keyOld,byte[] KeyNew,byte keySettings,DesfireAID customAID) throws Exception{
		try {
		  	selectAID(isoTag, new DesfirePICCAID());
		  	byte[] sessionKey = authenticateDesfire(isoTag, keyOld, (byte)0x00);
		  	if(sessionKey!=null){
			  	byte[] sessionKeyNew=new byte[16];
		  		System.arraycopy(sessionKey, 0, sessionKeyNew, 0, 8);
		  		System.arraycopy(sessionKey, 0, sessionKeyNew, 8, 8);
			  	changeKeySettings(isoTag,sessionKeyNew,keySettings);
			  	changeKey(isoTag,(byte)0x00,sessionKeyNew,KeyNew);
		  	}
		  	selectAID(isoTag, customAID);
		    sessionKey = authenticateDesfire(isoTag,keyOld, (byte)0x00);
			if(sessionKey!=null){
			  	byte[] sessionKeyNew=new byte[16];
		  		System.arraycopy(sessionKey, 0, sessionKeyNew, 0, 8);
		  		System.arraycopy(sessionKey, 0, sessionKeyNew, 8, 8);
			    changeKeySettings(isoTag,sessionKeyNew,keySettings);
			    changeKey(isoTag,(byte)0x00,sessionKeyNew,KeyNew);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
	}
	
	/**
	 * The first authentication only prepares the card for selectAIDFormat, and its result is not
	 * kept. The second authentication's result keys the encrypted setting changes for files 1 and
	 * 2 with communication setting 0. If it returns null, no settings change. Exceptions are
	 * rethrown without printing.
	 */
	public static void ChangeAllFileRightsFromNdefApplication(IsoDep isoTag,byte[] applicationMasterKey,byte[] accessRights) throws Exception{
		  try {
		    	selectAID(isoTag, new DesfirePICCAID());
			    authenticateDesfire(isoTag, applicationMasterKey, (byte)0x00);
			    selectAIDFormat(isoTag,null);
			    byte[] sessionKey = authenticateDesfire(isoTag,applicationMasterKey, (byte)0x00);
			    if(sessionKey!=null){
			    	byte[] sessionKeyNew=new byte[16];
			  		System.arraycopy(sessionKey, 0, sessionKeyNew, 0, 8);
			  		System.arraycopy(sessionKey, 0, sessionKeyNew, 8, 8);
			    	changeFileSettingsWithAuthentication(isoTag,(byte)0x01,(byte)0x00,sessionKeyNew,accessRights);
			    	changeFileSettingsWithAuthentication(isoTag,(byte)0x02,(byte)0x00,sessionKeyNew,accessRights);
			    }
		    } catch (Exception e) {
				throw e;
			}
	}
	
	/**
	 * Uses the same select and authenticate order as ChangeAllFileRightsFromNdefApplication, but
	 * sends files 1 and 2 plain settings through changeFileSettings, with no session key.
	 */
	@Deprecated
	public static void LockDefaultFilesWithoutAuthentication(IsoDep isoTag,byte[] applicationMasterKey,byte[] fileAccesRights) throws Exception{
		  try {
			  	selectAID(isoTag, new DesfirePICCAID());
			    authenticateDesfire(isoTag, applicationMasterKey, (byte)0x00);
			    selectAIDFormat(isoTag,null);
			    authenticateDesfire(isoTag, applicationMasterKey, (byte)0x00);
			    changeFileSettings(isoTag,(byte)0x01,(byte)0x00,fileAccesRights);
			    changeFileSettings(isoTag,(byte)0x02,(byte)0x00,fileAccesRights);
		  } catch (Exception e) {
				throw e;
			}
	}

	/**
	 * Same steps as LockDefaultFilesWithoutAuthentication: plain setting changes for files 1 and 2
	 * after authenticating at both levels.
	 */
	public static void LockDefaultNFCForumFiles(IsoDep isoTag,byte[] applicationMasterKey,byte[] fileAccesRights) throws Exception{
		  try {
			  	selectAID(isoTag, new DesfirePICCAID());
			    authenticateDesfire(isoTag, applicationMasterKey, (byte)0x00);
			    selectAIDFormat(isoTag,null);
			    authenticateDesfire(isoTag, applicationMasterKey, (byte)0x00);
			    changeFileSettings(isoTag,(byte)0x01,(byte)0x00,fileAccesRights);
			    changeFileSettings(isoTag,(byte)0x02,(byte)0x00,fileAccesRights);
		  } catch (Exception e) {
				throw e;
			}
	}
	
	/**
	 * The parameter block is file number, communication setting and access rights, sent with 0x5F.
	 * Exceptions from the transceive are rethrown.
	 */
	public static boolean changeFileSettings(IsoDep tag,byte fileName,byte commSet,byte[] accessRights) throws Exception{
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		baos.write(fileName);
		baos.write(commSet);
		baos.write(accessRights);
		byte[] result;
		try {
			result = tag.transceive(wrapMessage((byte)0x5F,baos.toByteArray()));
			byte side2byte=result[result.length-1];
			switch (side2byte) {
			case (byte)0x00: return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return false;
			
	}
	
	/**
	 * Builds one 8-byte block: communication setting and two rights bytes, the CRC of those 3
	 * bytes, then three zero bytes. This fills the block exactly only when the CRC is 2 bytes
	 * long, since 3 + 2 + 3 = 8.
	 */
	public static boolean changeFileSettingsWithAuthentication(IsoDep tag,byte fileNumber,byte commSettings,byte[] sesionKey,byte[] accessRights) throws IllegalBlockSizeException, BadPaddingException, IOException{
			byte[] CommSetAndRights={commSettings,accessRights[0],accessRights[1]};
			byte[] deciphereddata=null,data;
			Cipher c = null;
			try {
				c = Cipher.getInstance("DESede/CBC/NoPadding");
				c.init(Cipher.DECRYPT_MODE,new SecretKeySpec(sesionKey, "DESede"),new IvParameterSpec(new byte [8]));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}
			
			byte[] zeroBytes= new byte[]{0,0,0};
			data=new byte[8];
			System.arraycopy(CommSetAndRights, 0, data, 0, CommSetAndRights.length); 
			byte[] crcResult=CRC16.iso14443a_crc(CommSetAndRights);
			System.arraycopy(crcResult, 0, data, CommSetAndRights.length, crcResult.length);
			System.arraycopy(zeroBytes, 0, data, CommSetAndRights.length+crcResult.length, zeroBytes.length);
			
			// deciphereddata is what gets sent: the file number plus these 8 bytes make a 9-byte
			// parameter block for 0x5F.
			deciphereddata = c.doFinal(data);
			
			ByteArrayInputStream bais=new ByteArrayInputStream(data);
			byte[] buffer=new byte[8];
			bais.read(buffer);
			
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] data2 = new byte [8];
			byte[]data1 = c.doFinal(buffer);
			bais.read(buffer);
			for(int i=0;i<buffer.length;i++)
				data2[i] = (byte) (data1[i] ^ buffer[i]);
			c.doFinal(data2);
			try {
				baos.write(fileNumber);
				baos.write(deciphereddata);
				try {
					byte[] result = tag.transceive(wrapMessage((byte)0x5F,baos.toByteArray()));
					byte side2byte=result[result.length-1];
					switch (side2byte) {
					case (byte)0x00: return true;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try{baos.close();}catch(Exception e){e.printStackTrace();}
			return false;
		}
	
	
	/**
	 * Repeats the first 8 bytes of sesionKey into both halves of a 16-byte key. Callers already
	 * pass 8 bytes written twice, so for them the key is unchanged.
	 */
	public static boolean changeKeySettings(IsoDep tag,byte[] sesionKey,byte keySettings) throws IllegalBlockSizeException, BadPaddingException {
		byte[] keySettingsArray=new byte[1];
		byte[] data;
		byte[] sesionDes=new byte[16];
		if(sesionKey.length>=8){
			for(int i=0;i<8;i++){
				sesionDes[i]=sesionKey[i];
				sesionDes[i+8]=sesionKey[i];
			}
		}
		
		keySettingsArray[0]=keySettings;
		Cipher c = null;
		try {
			c = Cipher.getInstance("DESede/CBC/NoPadding");
			c.init(Cipher.DECRYPT_MODE,new SecretKeySpec(sesionDes, "DESede"),new IvParameterSpec(new byte [8]));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		
		// The block is the settings byte, its CRC and five zero bytes. With a 2-byte CRC this
		// totals 1 + 2 + 5 = 8, a single 3DES block.
		byte[] zeroBytes= new byte[]{0,0,0,0,0};
		data=new byte[8];
		System.arraycopy(keySettingsArray, 0, data, 0, keySettingsArray.length); 
		byte[] crcResult=CRC16.iso14443a_crc(keySettingsArray);
		System.arraycopy(crcResult, 0, data, keySettingsArray.length, crcResult.length);
		System.arraycopy(zeroBytes, 0, data, keySettingsArray.length+crcResult.length, zeroBytes.length);
		
		data = c.doFinal(data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(data);
			byte[] decipheredData=baos.toByteArray();
			try {
				// The 8 transformed bytes are the whole parameter block for 0x54.
				byte[] result = tag.transceive(wrapMessage((byte)0x54,decipheredData));
				byte side2byte=result[result.length-1];
				switch (side2byte) {
				case (byte)0x00:
					return true;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try{baos.close();}catch(Exception e){e.printStackTrace();}
		return false;
	}
	
	/**
	 * For a 16-byte newKey, the plaintext is the key, a 2-byte CRC and 6 zero bytes, which is 24
	 * bytes or three blocks. The frame sends the key number plus three transformed blocks, a
	 * 25-byte parameter block, with 0xC4. Cipher setup errors are printed, and any later exception
	 * returns false.
	 */
	public static boolean changeKey(IsoDep tag,byte keyNo,byte[] oldKey,byte[] newKey) {
		Cipher c = null;
			try {
				c = Cipher.getInstance("DESede/CBC/NoPadding");
				c.init(Cipher.DECRYPT_MODE,new SecretKeySpec(oldKey, "DESede"),new IvParameterSpec(new byte [8]));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}
			
			byte[] result;
			try{
				byte[] keyData=new byte[newKey.length];
				System.arraycopy(newKey, 0, keyData, 0, keyData.length);
				byte[] crcResult=CRC16.iso14443a_crc(newKey);
				System.out.println(ConversionHelper.getHexString(crcResult));
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				baos.write(newKey);
				baos.write(crcResult);
				baos.write(new byte[6]);
				byte[] newKeyData=baos.toByteArray();
				c.doFinal(newKeyData);
				try{baos.close();}catch(Exception e){e.printStackTrace();}
				
				byte[] data1=null;
				byte[] data2=new byte [8];
				byte [] data3=new byte[8];
				baos=new ByteArrayOutputStream();
				baos.write(keyNo);

				// Chains the blocks by hand because each doFinal restarts at the zero IV. D1 is
				// dec(P1), D2 is dec(D1 XOR P2), and D3 is dec(D2 XOR P3).
				ByteArrayInputStream bais=new ByteArrayInputStream(newKeyData);
				byte[] buffer=new byte[8];
				bais.read(buffer);
				data1 = c.doFinal(buffer);
				baos.write(data1);
				bais.read(buffer);
				for(int i=0;i<buffer.length;i++)
					data2[i] = (byte) (data1[i] ^ buffer[i]);
				data2 = c.doFinal(data2);
				baos.write(data2);
				bais.read(buffer);
				for(int i=0;i<buffer.length;i++)
					data3[i] = (byte) (data2[i] ^ buffer[i]);
				data3 = c.doFinal(data3);
				baos.write(data3);

				result = tag.transceive(wrapMessage((byte)0xC4,baos.toByteArray()));
				byte side2byte=result[result.length-1];
				switch (side2byte) {
				case (byte)0x00: return true;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		return false;
		
	}
	
	/**
	 * Copies all but the last two bytes, so a reply shorter than two bytes gives an empty array.
	 */
	public static byte[] getCommandResult(byte[] data){
		ByteArrayOutputStream result=new ByteArrayOutputStream();
		for(int i=0;i<data.length-2;i++)
			result.write(data[i]);
		return result.toByteArray();
	}
}
