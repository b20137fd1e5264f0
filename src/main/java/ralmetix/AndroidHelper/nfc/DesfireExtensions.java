/*
 * Static DESFire provisioning routines built on DesfireHelper, sending commands over IsoDep. Most
 * of them follow one order: select the PICC AID, authenticate with KEY_DEFAULT as key 0, select or
 * create the application, then create, write or reconfigure files. PersonalizeCard runs each step
 * in its own try block that prints and swallows the error, so later steps still run after an
 * earlier one fails. Most other methods print the exception and rethrow it.
 */
package ralmetix.AndroidHelper.nfc;

import android.nfc.NdefMessage;
import android.nfc.tech.IsoDep;

import ralmetix.AndroidHelper.lang.ConversionHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DesfireExtensions extends DesfireHelper {

	public static byte[] DesfireAID = new byte[] {};
	public static byte NDEF_FILE_NO = 0x01;
	public static byte CREDIT_FILE_NO = 0X02;
	public static byte CYCLIC_FILE_NO = 0X03;
	/**
	 * This has the same value, 0x02, as CREDIT_FILE_NO, so the file number alone does not tell the
	 * two apart.
	 */
	public static byte OASA_FILE_NO = 0X02;

	public static void PersonalizeCard(IsoDep isoTag, DesfireAID appID, NdefMessage ndef, byte[] creditData) {
		// Select PICC Level
		try {
			selectAID(isoTag, new DesfirePICCAID());
			authenticateDesfire(isoTag, KEY_DEFAULT, (byte) 0);// PICC KEY Default
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// *****************App Level**********************
		boolean aidExist = false;
		try {
			// If the select throws, aidExist stays false and the application is created.
			aidExist = selectAID(isoTag, appID);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (!aidExist) {
			// The boolean returned by createApplication is ignored here.
			createApplication(isoTag, appID, KEY_SETTINGS_DEFAULT, (byte) 1);
		}
		try {
			// create Files
			CreateCardFiles(isoTag, appID);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// write NDEF
		try {
			writeNdefMessage(isoTag, ndef, NDEF_FILE_NO);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// File 02
		try {
			writeRawData(isoTag, CREDIT_FILE_NO, creditData);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// set file access rights
		try {
			LockFiles(isoTag, KEY_CHANGE, FILE_SETTINGS_FREE, new byte[] { NDEF_FILE_NO, CREDIT_FILE_NO, CYCLIC_FILE_NO });
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// ChangeKeyof Application
		try {
			// The application keys are changed last, so every earlier step still runs under the
			// key that was in place before the change.
			ChangeAppLicationKeys(isoTag, KEY_DEFAULT, KEY_CHANGE, KEY_SETTINGS_RESTRICTED, appID);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * res starts as the result of the PICC select. When the application already exists, res is not
	 * updated. For example, if the PICC select returns true and the app exists, nothing is thrown.
	 */
	public static void CreateRalmetixAppliction(IsoDep isoTag, DesfireAID appID) throws Exception {
		try {
			boolean res = false;
			res = selectAID(isoTag, new DesfirePICCAID());
			authenticateDesfire(isoTag, KEY_DEFAULT, (byte) 0);

			boolean exist = selectAID(isoTag, appID);
			if (!exist) {
				res = createApplication(isoTag, appID, KEY_SETTINGS_DEFAULT, (byte) 1);
			}
			if (!res) {
				// This message-less exception is caught by the block below, printed and rethrown
				// to the caller.
				throw new Exception();

			}

		} catch (Exception ex) {

			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * @param isoTag
	 * @param appID
	 * @throws Exception
	 */
	public static boolean CreateCardFiles(IsoDep isoTag, DesfireAID appID) throws Exception {
		try {
			selectAID(isoTag, appID);
			// The method returns true only when every call completes. Any exception propagates
			// after it is printed.
			authenticateDesfire(isoTag, KEY_DEFAULT, (byte) 0);

			// create File 1 (NDEF data)
			createStdFile(isoTag, (byte) 1, (byte) 0, DesfireHelper.FILE_SETTINGS_FREE,
					512 * 2);
			// create File2 (CREDIT)

			createStdFile(isoTag, (byte) 2, (byte) 0, DesfireHelper.FILE_SETTINGS_FREE,
					16);
			// Files 1 and 2 are created with sizes 1024 and 16 bytes, and then a cyclic record
			// file follows. commitTransaction runs after all three.
			createCyclicRecordFile(isoTag, (byte) 3, (byte) 0,
					DesfireHelper.FILE_SETTINGS_FREE, 50, 5);

			// ******* COmit Transcaction ******************
			commitTransaction(isoTag);

			return true;

		} catch (Exception ex) {

			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Get Application Object Identifiers (AIDS)
	 * 
	 * @param isoTag
	 * @throws Exception
	 */
	public static void GetRalmetixApplicationFileIDS(IsoDep isoTag) throws Exception {
		try {
			selectAID(isoTag, new DesfirePICCAID());
			authenticateDesfire(isoTag, KEY_DEFAULT, (byte) 0);
			// Select Ralmetix Application
			selectAID(isoTag, new DesfireAID(new byte[] {}));
			authenticateDesfire(isoTag, KEY_DEFAULT, (byte) 0);
			getFileIds(isoTag);

		} catch (Exception ex) {

			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * @param isoTag
	 * @param creditData
	 * @throws Exception
	 */
	public static void WriteCreditData(IsoDep isoTag, byte[] creditData) throws Exception {
		try {
			selectAID(isoTag, new DesfirePICCAID());
			authenticateDesfire(isoTag, KEY_DEFAULT, (byte) 0);
			// Select Ralmetix Application
			selectAID(isoTag, new DesfireAID(new byte[] {}));
			authenticateDesfire(isoTag, KEY_DEFAULT, (byte) 0);
			// File number 2 is hard-coded here; it has the same value as CREDIT_FILE_NO.
			writeRawData(isoTag, (byte) 2, creditData);

		} catch (Exception ex) {

			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * Each step returns a boolean, and false is turned into an exception that names the step. The
	 * order is: create the ISO application, select it, authenticate, create file 01, write the
	 * default NDEF data, then create file 02 with ndefFileSize.
	 */
	public static void FormatDesfireAsNdefTag(IsoDep isoTag, int ndefFileSize) throws Exception {
		try {
			selectAID(isoTag, new DesfirePICCAID());
			// Auth with Default PICC Key
			authenticateDesfire(isoTag, KEY_DEFAULT, (byte) 0);
			if (!createApplicationIso(isoTag))
				throw new Exception("Cant createApplicationIso");

			// change Aids to Ndef Application Id
			selectAIDFormat(isoTag, null);
			authenticateDesfire(isoTag, KEY_DEFAULT, (byte) 0);

			// CREATE Files
			if (!createStDFile01(isoTag))
				throw new Exception("Cant createStDFile01");
			if (!writeDefaultNdefDataToFile01(isoTag))
				throw new Exception("Cant writeDefaultNdefDataToFile01");
			if (!createStdFile02(isoTag, ndefFileSize))
				throw new Exception("Cant createStdFile02");

		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * @param isoTag
	 * @param fileIDS
	 * @throws Exception
	 */
	public static void LockFiles(IsoDep isoTag, byte[] applicationMasterKey, byte[] fileAccesRights,
			byte[] fileIDS) throws Exception {
		try {

			// The first file that fails stops the loop. Files handled before it keep their new
			// settings.
			for (byte fileNo : fileIDS) {
				changeFileSettings(isoTag, fileNo, (byte) 0x00, fileAccesRights);
			}

		} catch (Exception ex) {
			throw ex;
		}
	}

	
	/**
	 * @param tag
	 * @param ndefFileSize
	 * @return
	 */
	public static boolean createStdFile02(IsoDep tag, int ndefFileSize) {
		boolean result = false;
		try {

			byte[] fileSizeBytes = intToThreeByteArray(ndefFileSize);

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			os.write(new byte[] {});
			os.write(fileSizeBytes);
			os.write(0x00);

			byte[] resp;
			resp = tag.transceive(os.toByteArray());

			// the last byte of the response is the status
			byte lastByte = resp[resp.length - 1];
			switch (lastByte) {
			case 0:
				result = true;
				break;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	// *********************OASA CARD Application**********************
	/**
	 * @param isoTag
	 * @return
	 */
	public static String getOasaCardNumber(IsoDep isoTag) {
		String cardNumber = null;
		try {

			// Reads 46 bytes from offset 0 of file OASA_FILE_NO in whatever application is already
			// selected. The caller must select and authenticate first.
			byte[] file02data = readData(isoTag, OASA_FILE_NO, new byte[] { 0, 0, 0 }, 46);
			if (file02data != null) {
				if (file02data != null) {
					// card number: 8 bytes at index 9 of File02
					byte[] cardnumberBytes = new byte[8];
					// The card number comes from bytes 9 to 16. If fewer than 17 bytes were
					// returned, the copy throws, which is caught, and null is returned.
					System.arraycopy(file02data, 9, cardnumberBytes, 0, cardnumberBytes.length);
					cardNumber = ConversionHelper.getHexString(cardnumberBytes);
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cardNumber;
	}

	// *************Helpers***************************
	public static class CreditHelper {
		/**
		 * First authenticates at PICC level with the default key, then selects aid and
		 * authenticates with password. It returns null only when that last authentication throws.
		 */
		public static byte[] readRawDataWithOffsetPage(IsoDep isoTag, DesfireAID aid,
				byte[] password, byte fileNumber, int dataLenght) {

			try {
				selectAID(isoTag, new DesfirePICCAID());
				authenticateDesfire(isoTag, KEY_DEFAULT, (byte) 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			boolean aidExist = false;
			try {
				aidExist = selectAID(isoTag, aid);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!aidExist) {
				try {
					// A missing application is only logged, and the method goes on to try the
					// read.
					throw new IOException("Application not exist");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				// try to use Credit FileKey
				authenticateDesfire(isoTag, password, (byte) 0);
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}

			return DesfireHelper.readData(isoTag, fileNumber, new byte[] {
					(byte) 0x00, (byte) 0x00, (byte) 0x00 }, dataLenght);
		}
	}
}
