/*
 * Reads and writes NFC tags through the Android tag technology classes. It covers NDEF writes
 * through Ndef and NdefFormatable that report a WriteResult, and raw Mifare Classic block access
 * by byte offset. It also builds whole-card NDEF images, reads, writes and password-locks NTAG
 * pages through MifareUltralight, and parses card bytes or NDEF records into text or a Person.
 * Every member is static, and the shared state is limited to static tables; the shown code only
 * reads them after the URI prefix maps are filled in a static block. Methods that take a Tag for
 * Mifare Classic connect to it themselves, while most NTAG methods expect the caller to have
 * connected the tag already. Byte helpers such as intToByteArray, getHexString and
 * constructSectorTrailer feed the builders that lay out TLV-wrapped NDEF data and sector trailers.
 */
package ralmetix.AndroidHelper.nfc;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.text.TextUtils;
import android.util.Log;

import ralmetix.AndroidHelper.ITrancatable;
import ralmetix.AndroidHelper.Person;
import ralmetix.AndroidHelper.TruncateFields;
import ralmetix.AndroidHelper.compression.CompressionHelper;
import ralmetix.AndroidHelper.lang.ConversionHelper;
import ralmetix.AndroidHelper.lang.CryptographyHelper;
import ralmetix.AndroidHelper.nfc.NFCWriter.WriteResult;
import ralmetix.AndroidHelper.nfc.NFCWriter.WriteResult.FailureReason;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Helper class to parse NFC tags or facilitate their writing
 * 
 */
@SuppressLint("NewApi")
public class NFCHelper {
	/**
	 * Maps each 4-bit value to its uppercase hex digit as an ASCII byte; getHexString indexes it
	 * with the high nibble and then the low nibble of each byte.
	 */
	private static final byte[] HEX_CHAR_TABLE = { (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4',
			(byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) 'A', (byte) 'B', (byte) 'C',
			(byte) 'D', (byte) 'E', (byte) 'F' };
	/**
	 * Access-bit bytes for the sector 0 trailer built by getNdefHeaderSectorBlocks;
	 * constructSectorTrailer copies its first four bytes into trailer bytes 6 to 9.
	 */
	private static byte[] accessBitsHeaderSectorTrailer = {};
	/**
	 * Two-byte values that getNdefHeaderSectorBlocks puts at the start of sector 0's data, chosen
	 * by how many 16-byte blocks the TLV-wrapped message fills: table N for N blocks, and
	 * sectorCRCblock15 for 15 or more blocks or for any count below 1.
	 */
	private static final byte[] sectorCRCblock1 = { (byte) 0xc0, 0x01 };
	private static final byte[] sectorCRCblock2 = { (byte) 0xF3, 0x01 };
	private static final byte[] sectorCRCblock3 = { (byte) 0x4E, 0x01 };
	private static final byte[] sectorCRCblock4 = { (byte) 0xF8, 0x01 };
	private static final byte[] sectorCRCblock5 = { (byte) 0xC4, 0x01 };
	private static final byte[] sectorCRCblock6 = { (byte) 0xAB, 0x01 };
	private static final byte[] sectorCRCblock7 = { (byte) 0x6A, 0x01 };
	private static final byte[] sectorCRCblock8 = { (byte) 0x5A, 0x01 };
	private static final byte[] sectorCRCblock9 = { (byte) 0xDD, 0x01 };
	private static final byte[] sectorCRCblock10 = { (byte) 0x70, 0x01 };
	private static final byte[] sectorCRCblock11 = { (byte) 0xBB, 0x01 };
	private static final byte[] sectorCRCblock12 = { (byte) 0x17, 0x01 };
	private static final byte[] sectorCRCblock13 = { (byte) 0xCA, 0x01 };
	private static final byte[] sectorCRCblock14 = { (byte) 0x6F, 0x01 };
	private static final byte[] sectorCRCblock15 = { (byte) 0x14, 0x01 };

	/**
	 * Writes NDEF message ( formatting ) to a supplied NFC tag
	 * @param message NDEF message to be written
	 * @param tag tag to write NDEF message to
	 * @return result of operation
	 */
	public static WriteResult writeToNdefFormattableTag(NdefMessage message, Tag tag) {

		WriteResult result = null;

		// NdefFormatable.get returns null when the tag does not offer that technology, and that
		// case is reported as TagNotNdefFormattable without touching the tag.
		NdefFormatable format = NdefFormatable.get(tag);

		if (format == null) {
			result = new WriteResult(false, FailureReason.TagNotNdefFormattable, tag);
		} else {
			try {
				// A failed connect is only printed; the isConnected check below turns it into
				// CouldNotConnect.
				format.connect();

			} catch (IOException e) {
				e.printStackTrace();
			}

			if (format.isConnected()) {
				try {
					// TagLostException is caught before IOException because it is a subclass, so a
					// removed tag is reported as TagRemoved rather than CouldNotWrite.
					format.format(message);
					result = new WriteResult(true, null, tag);

				} catch (TagLostException tle) {
					result = new WriteResult(false, FailureReason.TagRemoved, tag);
					tle.printStackTrace();
				} catch (IOException ioe) {
					result = new WriteResult(false, FailureReason.CouldNotWrite, tag);
					ioe.printStackTrace();
				} catch (FormatException e) {
					result = new WriteResult(false, FailureReason.TagNotNdefFormattable, tag);
					e.printStackTrace();
				} catch (Exception e) {
					// Any other failure from the platform call is folded into CouldNotWrite, so
					// once connected the method still returns a WriteResult.
					result = new WriteResult(false, FailureReason.CouldNotWrite, tag);
					e.printStackTrace();
				} finally {
					try {
						// Closing in finally releases the connection whether the format succeeded
						// or failed; close errors are only printed.
						format.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				result = new WriteResult(false, FailureReason.CouldNotConnect, tag);
			}
		}

		return result;
	}

	/**
	 * Writes NDEF message to a supplied NFC tag
	 * @param message NDEF message to be written
	 * @param tag tag to write NDEF message to
	 * @return result of operation
	 */
	public static WriteResult writeToNdefTag(NdefMessage message, Tag tag) {

		WriteResult result = null;

		// Unlike the formattable variant, this needs a tag that already exposes Ndef; a null Ndef
		// is reported with the same TagNotNdefFormattable reason.
		Ndef ndef = Ndef.get(tag);

		if (ndef == null) {
			result = new WriteResult(false, FailureReason.TagNotNdefFormattable, tag);
		} else {
			try {
				ndef.connect();

			} catch (IOException e) {
				e.printStackTrace();
			}

			if (ndef.isConnected()) {
				try {
					// writeNdefMessage replaces the tag's current message. Only TagLostException,
					// IOException and FormatException become results here; any other exception
					// leaves the method after finally has closed the tag.
					ndef.writeNdefMessage(message);
					result = new WriteResult(true, null, tag);

				} catch (TagLostException tle) {
					result = new WriteResult(false, FailureReason.TagRemoved, tag);
					tle.printStackTrace();
				} catch (IOException e) {
					result = new WriteResult(false, FailureReason.CouldNotWrite, tag);
					e.printStackTrace();
				} catch (FormatException e) {
					result = new WriteResult(false, FailureReason.TagNotNdefFormattable, tag);
					e.printStackTrace();
				} finally {
					try {
						// Close errors are ignored so they cannot replace the result already
						// chosen.
						ndef.close();
					} catch (Exception ex) {
					}
				}
			} else {
				result = new WriteResult(false, FailureReason.CouldNotConnect, tag);
			}
		}

		return result;
	}

	/**
	 * Writes NDEF message to a supplied Desfire tag
	 * @param message NDEF message to be written
	 * @param tag tag to write NDEF message to
	 * @return result of operation
	 */
	public static WriteResult writeToNdefTagDesfire(NdefMessage message, Tag tag) throws Exception {
		WriteResult result = null;

		// Same connect and write steps as writeToNdefTag, but write failures reach the caller as
		// the original exception. A WriteResult is returned only for success, a missing Ndef
		// technology or a failed connect.
		Ndef ndef = Ndef.get(tag);

		if (ndef == null) {
			result = new WriteResult(false, FailureReason.TagNotNdefFormattable, tag);
		} else {
			try {
				ndef.connect();

			} catch (IOException e) {
				e.printStackTrace();
			}

			if (ndef.isConnected()) {
				try {
					ndef.writeNdefMessage(message);
					result = new WriteResult(true, null, tag);

				} catch (TagLostException tle) {
					result = new WriteResult(false, FailureReason.TagRemoved, tag);
					tle.printStackTrace();
					throw tle;
				} catch (IOException e) {
					result = new WriteResult(false, FailureReason.CouldNotWrite, tag);
					e.printStackTrace();
					throw e;
				} catch (FormatException e) {
					result = new WriteResult(false, FailureReason.TagNotNdefFormattable, tag);
					e.printStackTrace();
					throw e;
				} finally {
					try {
						// An exception from close is rethrown from finally and so replaces any
						// write exception already on its way out.
						ndef.close();
					} catch (Exception ex) {
						throw ex;
					}
				}
			} else {
				result = new WriteResult(false, FailureReason.CouldNotConnect, tag);
			}
		}

		return result;
	}

	/**
	 * Converts an NDEF message to a sequence of bytes
	 * @param msg NDEF message to convert to byte array
	 * @return extracted bytes
	 */
	public static byte[] createNdefMessage(NdefMessage msg) {

		// Format of NDEF message
		// 0x03 (03 = NDEF message )
		// 0xFF or SIZE (1 byte)
		// MESSAGE (x bytes)
		//
		// HINT: Size might be 2 bytes if required.

		int msgLen = msg.toByteArray().length;

		// Output is the NDEF TLV type byte, the length, then the message bytes, with no terminator
		// TLV. When the array from DesfireHelper.intToRequiredByteArray has more than one byte,
		// the 0xFF marker goes in front of it.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] len = DesfireHelper.intToRequiredByteArray(msgLen);

		try {
			baos.write(TLVType.NDEFMessageTLV); // NDEF Message starts always with 03
			if (len.length != 1) {
				baos.write(0xFF);// Long length format: 0xFF followed by the length bytes
				baos.write(len);
			} else if (len.length == 1) {
				baos.write(len);
			}

			baos.write(msg.toByteArray());
		} catch (Exception e) {
			// Errors are printed and the bytes written so far are still returned.
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	/**
	 * Converts an integer to a byte array
	 * 
	 * @param value
	 *            integer to be converted to a byte array
	 * @return byte array of the integer value
	 */
	public static byte[] intToByteArray(int value) {
		// Convert to hex ( helps avoid errors whilst converting )
		String hexString = Integer.toHexString(value);

		// Determine if we need to add a 0 to the beginning of the string
		if (hexString.length() % 2 > 0) {
			// Hex.decodeHex needs an even number of digits, so one leading zero is added. 300
			// gives "12c", padded to "012c", decoded to {0x01, 0x2C}. A negative value yields
			// eight digits and so four bytes; -1 gives four 0xFF bytes.
			hexString = "0" + hexString;
		}
		byte[] b = null;
		try {
			b = Hex.decodeHex(hexString.toCharArray());
		} catch (DecoderException e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * Parses tag code returned when an NFC tag is presented to the device
	 * @param rawTagCode extracted tag code
	 * @return converted tag code
	 */
	public static String parseTagCode(byte[] rawTagCode) {
		// A null code yields an empty string, not null.
		String result = new String();

		if ((rawTagCode != null)) {
			result = getHexString(rawTagCode, rawTagCode.length);
		}
		return result;
	}

	/**
	 * Parses tag code returned when an NFC tag is presented to the device
	 * @param tagIntent intent returned when the NFC TAG was presented to the device
	 * @return string represention of tag code
	 */
	public static String parseTagCode(Intent tagIntent) {
		String result = new String();
		byte[] rawTagCode = null;
		// The extra key is the literal value of NfcAdapter.EXTRA_ID; a missing extra or a failing
		// read leaves rawTagCode null and the result empty.
		if (tagIntent.hasExtra("android.nfc.extra.ID")) {
			try {
				rawTagCode = tagIntent.getByteArrayExtra("android.nfc.extra.ID");
			} catch (Exception ex) {
			}
		}

		if ((rawTagCode != null)) {
			result = getHexString(rawTagCode, rawTagCode.length);
		}
		return result;
	}

	/**
	 * Returns a hexadecimal string representation of a byte array
	 * @param raw bytes to convert
	 * @return string representation
	 */
	public static String getHexString(byte[] raw) {
		// Converts every byte of raw; a null array throws NullPointerException here.
		return getHexString(raw, raw.length);
	}

	/**
	 * Returns a hexadecimal string representation of a byte array
	 * @param raw bytes to convert
	 * @param len length of bytes to read
	 * @return string representation
	 */
	public static String getHexString(byte[] raw, int len) {
		// Two output characters per input byte. The loop stops after len bytes, so a shorter len
		// gives a prefix: {0x0A, 0xFF, 0x10} with len 2 gives "0AFF".
		byte[] hex = new byte[2 * len];
		int index = 0;
		int pos = 0;

		for (byte b : raw) {
			if (pos >= len)
				break;

			pos++;
			// Masking with 0xFF turns a negative byte such as 0xFF (-1) into 255, so both nibbles
			// index the table within 0 to 15.
			int v = b & 0xFF;
			hex[index++] = HEX_CHAR_TABLE[v >>> 4];
			hex[index++] = HEX_CHAR_TABLE[v & 0xF];
		}

		return new String(hex);
	}

	/**
	 * Reads the supplied {@code dataLength} bytes at an {@code offset} from a Mifare Classic card
	 * @param tag Mifare classic tag to read
	 * @param authenticationKey key to read to protected sectors
	 * @param isKeyB is the provided key keyB
	 * @param offset first position to read from
	 * @param dataLength bytes of data to read
	 * @return data read from the supplied tag
	 */
	public static byte[] readDataFromTagWithOffset(Tag tag, final byte[] authenticationKey, boolean isKeyB,
			Integer offset, Integer dataLength) throws TagLostException, IOException {

		// result stays null when the tag is not Mifare Classic.
		byte[] result = null;
		byte[] readResult = new byte[0];
		int firstBlock = 0;
		int firstByteInBlock = 0;
		List<String> techList = Arrays.asList(tag.getTechList());

		// If the card is a Mifare Classic
		if (techList.contains(MifareClassic.class.getCanonicalName())) {

			MifareClassic mifareClassic = MifareClassic.get(tag);

			// offset counts bytes from block 0 across the whole card, trailers included; offset 40
			// gives block 2, byte 8 within it.
			if (offset != null) {
				// Calculate the first block to read
				firstBlock = offset / MifareClassic.BLOCK_SIZE;
				firstByteInBlock = offset % MifareClassic.BLOCK_SIZE;
			}
			// Calculate the first sector to read
			int firstSector = mifareClassic.blockToSector(firstBlock);

			boolean authSucessful = false;
			try {
				// Block index inside the first sector; for offset 40 it is 2 - 0 = 2.
				int firstSectorBlockOffset = firstBlock - mifareClassic.sectorToBlock(firstSector);

				mifareClassic.connect();
				if (mifareClassic.isConnected()) {
					// Reads from the first sector to the last one, not only what dataLength needs,
					// and trims afterwards. A sector whose authentication fails is skipped
					// silently, so its bytes are simply absent from readResult.
					for (int i = firstSector; i < mifareClassic.getSectorCount(); i++) {
						authSucessful = false;
						if (isKeyB) {
							authSucessful = mifareClassic.authenticateSectorWithKeyB(i, authenticationKey);
						} else {
							authSucessful = mifareClassic.authenticateSectorWithKeyA(i, authenticationKey);
						}

						if (authSucessful) {
							int l = 0;
							if (i == firstSector) {
								l = firstSectorBlockOffset;
							}

							// The bound leaves out the last block of each sector, the trailer
							// holding the keys, so readResult holds data blocks only. In sector 0,
							// reading starts at block 0 when the offset is below 16.
							for (int j = l; j < mifareClassic.getBlockCountInSector(i) - 1; j++) {

								try {
									readResult = ArrayUtils.addAll(readResult,
											mifareClassic.readBlock(mifareClassic.sectorToBlock(i) + j));
								} catch (IOException ioEx) {
									// A block that cannot be read is printed and left out, which
									// shifts every later byte forward in readResult.
									ioEx.printStackTrace();
								}
							}
						}

					}
				}

			} catch (TagLostException tle) {
				Log.i(NFCHelper.class.getCanonicalName(), "Tag lost before being written", tle);
				throw tle;
			} catch (IOException ioEx) {
				Log.e(NFCHelper.class.getCanonicalName(), "Could not connect to tag", ioEx);
				throw ioEx;
			} finally {
				try {
					mifareClassic.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Trimming is relative to the start of the first block read. For offset 40 and
			// dataLength 10 it keeps bytes 8 to 17: bytes 8 to 15 of block 2 and bytes 0 and 1 of
			// block 4, since trailer block 3 was not read. The Math.min calls shorten the range
			// when less was read.
			if (dataLength != null && dataLength > 0 && readResult != null) {
				// At most the bytes that were read, when sectors could not be read
				result = Arrays.copyOfRange(readResult, Math.min(firstByteInBlock, readResult.length),
						Math.min(readResult.length, firstByteInBlock + dataLength));
			} else {
				// Without a positive dataLength the whole read is returned, including the bytes
				// before the offset inside the first block.
				result = readResult;
			}
		}
		return result;
	}

	/**
	 * Writes the full NDEF card image from getMifareClassicNdefMessage to a Mifare Classic tag,
	 * sector by sector. Each sector is tried first with the default keyA, then with keyB,
	 * KEY_NFC_FORUM and KEY_DEFAULT as keyB. Trailers carry keyB when lockWithSpecifiedKey is true
	 * and KEY_DEFAULT otherwise. Returns true only when the sector loop finishes; a fallback
	 * failure gives false, and a lost tag is rethrown.
	 */
	public static boolean writeNdefChangeKeyB(Tag tag, NdefMessage ndefMessage, byte[] keyB,
			boolean lockWithSpecifiedKey) throws TagLostException {
		List<String> techList = Arrays.asList(tag.getTechList());
		boolean result = false;
		// If the card is a Mifare Classic
		if (techList.contains(MifareClassic.class.getCanonicalName())) {

			byte[] mifareClassicStructureNdefData = null;
			if (lockWithSpecifiedKey) {
				mifareClassicStructureNdefData = getMifareClassicNdefMessage(ndefMessage, keyB);
			} else {
				mifareClassicStructureNdefData = getMifareClassicNdefMessage(ndefMessage,
						MifareClassic.KEY_DEFAULT);
			}

			MifareClassic mifareClassic = MifareClassic.get(tag);

			int i;
			try {
				mifareClassic.connect();
				boolean authSucessful = false;
				int currentPosition = 0;
				int oldPosition = 0;
				for (i = 0; i < mifareClassic.getSectorCount(); i++) {
					boolean writeSuccesful = true;
					if (mifareClassic.isConnected()) {
						try {
							// Try the default keyA first
							authSucessful = mifareClassic.authenticateSectorWithKeyA(i,
									MifareClassic.KEY_DEFAULT);

							if (authSucessful) {
								// Calculate the number of the first block in the sector
								int l = i * 4;
								int y = 0;
								if (i == 0) {
									// Block 0 holds manufacturer data and is never written, so
									// sector 0 uses 48 bytes of the image and every later sector
									// 64, matching the image layout.
									y = 1;
								}
								byte[] blockToWrite;
								// Write the sector's blocks, including its trailer
								for (int j = y; j < 4; j++) {

									blockToWrite = new byte[MifareClassic.BLOCK_SIZE];
									// oldPosition remembers where this block's 16 bytes start, so
									// an IOException can rewind the image position before the
									// fallback attempt.
									oldPosition = currentPosition;
									System.arraycopy(mifareClassicStructureNdefData, currentPosition, blockToWrite, 0,
											MifareClassic.BLOCK_SIZE);
									currentPosition += MifareClassic.BLOCK_SIZE;
									// The j = 3 write is the trailer, so keys and access bits are
									// replaced in the same pass as the data.
									mifareClassic.writeBlock(l + j, blockToWrite);
								}
							} else {
								// Fall back to the other keys below
								writeSuccesful = false;
							}
						} catch (TagLostException tle) {
							// Let upstream handle this
							throw tle;
						} catch (IOException ioEx) {
							currentPosition = oldPosition;
							// The sector may use a different authentication key
							Log.e(NFCHelper.class.getCanonicalName(),
									"An error occured while writing data to Sector" + String.valueOf(i), ioEx);
							try {
								// Closing after an I/O error makes the fallback below reconnect
								// before it authenticates again.
								mifareClassic.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							writeSuccesful = false;
						} catch (Exception ex) {
							// Other errors, such as a copy past the end of the image, also send
							// the sector to the fallback.
							writeSuccesful = false;
						}
					}

					// If the write was not successful, try the fallback keyB values
					if (!writeSuccesful) {
						try {

							if (!mifareClassic.isConnected()) {
								mifareClassic.connect();
							}
							authSucessful = false;
							authSucessful = mifareClassic.authenticateSectorWithKeyB(i, keyB);

							// Even further attempts
							if (!authSucessful) {
								// Try the NFC Forum key
								authSucessful = mifareClassic.authenticateSectorWithKeyB(i, MifareClassic.KEY_NFC_FORUM);
							}

							if (!authSucessful) {
								authSucessful = mifareClassic.authenticateSectorWithKeyB(i, MifareClassic.KEY_DEFAULT);
							}

							// None of the keys authenticated
							if (!authSucessful) {
								// Sectors 0 to 14 must be writable; failing there throws, and the
								// outer catch turns that into a false result. Sector 15 may stay
								// unwritten, and the loop ends there.
								if (i < 15) {
									throw new IOException("The tag could not be written");
								}
								// Only the last sector may be left unwritten
								break;
							}
							// Calculate the number of the first block in the sector
							int l = i * 4;
							int y = 0;
							if (i == 0) {
								y = 1;
							}
							byte[] blockToWrite;
							// Write the sector's blocks, including its trailer
							for (int j = y; j < 4; j++) {

								blockToWrite = new byte[MifareClassic.BLOCK_SIZE];
								System.arraycopy(mifareClassicStructureNdefData, currentPosition, blockToWrite, 0,
										MifareClassic.BLOCK_SIZE);
								currentPosition += MifareClassic.BLOCK_SIZE;

								mifareClassic.writeBlock(l + j, blockToWrite);
							}
						} catch (TagLostException tle) {
							// Let upstream handle this
							throw tle;
						} catch (IOException ioEx) {
							Log.e(NFCHelper.class.getCanonicalName(),
									"An error occured while writing data to Sector" + String.valueOf(i), ioEx);
							throw ioEx;
						}
					}
				}
				result = true;

			} catch (TagLostException tle) {
				// The TagLostException is logged and rethrown, so it is the one failure the caller
				// sees as an exception.
				Log.i(NFCHelper.class.getCanonicalName(), "Tag lost before being written", tle);
				throw tle;
			} catch (IOException ioEx) {
				Log.e(NFCHelper.class.getCanonicalName(), "Could not connect to tag", ioEx);
				result = false;
			} finally {
				try {
					mifareClassic.close();
				} catch (Exception ex) {
				}
				try {
					techList.clear();
				} catch (Exception ex) {
				}
			}
		}
		return result;
	}

	public static void changeSectorKeyAndAccessRights(Tag tag, int sector, byte[] keyAndoAccesRights,
			boolean keyAndoAccesRightsASKeyB, byte[] newKeyA, byte[] newKeyB)
			throws TagLostException, IOException, Exception {
		// Rewrites one sector's trailer with one built from newKeyA and newKeyB, after
		// authenticating with keyAndoAccesRights as keyB or keyA. A failed authentication or a
		// non-Mifare Classic tag writes nothing and returns normally. Errors from connect, the
		// write or constructSectorTrailer propagate to the caller.
		List<String> techList = Arrays.asList(tag.getTechList());

		MifareClassic mifareClassic = null;
		// If the card is a Mifare Classic
		if (techList.contains(MifareClassic.class.getCanonicalName())) {
			mifareClassic = MifareClassic.get(tag);

			if (mifareClassic != null) {
				// sectorToBlock and getBlockCountInSector give the trailer address; sector 5 of a
				// four-block layout starts at block 20 and its trailer is block 23.
				int firstBlock = mifareClassic.sectorToBlock(sector);
				int numberOfBlocks = mifareClassic.getBlockCountInSector(sector);
				try {
					boolean authSucessful = false;

					mifareClassic.connect();

					if (mifareClassic.isConnected()) {

						try {

							if (keyAndoAccesRightsASKeyB) {
								authSucessful = mifareClassic.authenticateSectorWithKeyB(sector, keyAndoAccesRights);
							} else {
								authSucessful = mifareClassic.authenticateSectorWithKeyA(sector, keyAndoAccesRights);
							}
							if (authSucessful) {
								// The last block of the sector is its trailer
								mifareClassic.writeBlock(firstBlock + (numberOfBlocks - 1),
										constructSectorTrailer(newKeyA, newKeyB));
							}
						} finally {

							try {
								mifareClassic.close();
							} catch (Exception ex) {
							}
						}
					}

				} finally {
					// This outer close also covers paths where the inner block was never reached,
					// such as a failing connect.
					try {
						mifareClassic.close();
					} catch (Exception ex) {
					}
				}
			}

		}
	}

	public static void writeDataToMifareWithOffset(Tag tag, byte[] data, final int offset,
			final byte[] authenticationKey, boolean isKeyB) throws TagLostException, IOException, Exception {

		// Writes data at a byte offset counted over all blocks, trailers included. Neighbouring
		// bytes in the first and last block are kept by reading them back, and trailers are never
		// written. Every sector touched must authenticate with the one given key, otherwise an
		// Exception is thrown; a tag that is not Mifare Classic is ignored.
		List<String> techList = Arrays.asList(tag.getTechList());

		// If the card is a Mifare Classic
		if (techList.contains(MifareClassic.class.getCanonicalName())) {

			MifareClassic mifareClassic = MifareClassic.get(tag);

			// Calculate the raw data length
			int dataLength = data.length;
			int dataBlocksNumber = 0;

			// Round up the number of data blocks, if the last block is not full

			if ((offset % MifareClassic.BLOCK_SIZE) + dataLength < MifareClassic.BLOCK_SIZE) {
				dataBlocksNumber = 1;
			} else {
				// Blocks touched is the ceiling of (offset % 16 + length) / 16. Offset 20 with 30
				// bytes gives 4 + 30 = 34, so 2 full blocks plus 1 for the rest, 3 blocks.
				// Anything below one block counts as 1.
				dataBlocksNumber = ((offset % MifareClassic.BLOCK_SIZE) + dataLength) / MifareClassic.BLOCK_SIZE
						+ (((((offset % MifareClassic.BLOCK_SIZE) + dataLength) % MifareClassic.BLOCK_SIZE) > 0) ? 1 : 0);
			}

			byte[] dataToWrite = new byte[dataBlocksNumber * MifareClassic.BLOCK_SIZE];

			int firstDataByteInBlock = offset % MifareClassic.BLOCK_SIZE;

			// dataToWrite is a block-aligned window: for offset 20 and 30 bytes it is 48 bytes,
			// with the data at positions 4 to 33. The first and last block writes replace the
			// surrounding zeros with the tag's own bytes.
			System.arraycopy(data, 0, dataToWrite, firstDataByteInBlock, dataLength);

			// Calculate the first block to alter
			int firstBlock = offset / MifareClassic.BLOCK_SIZE;

			int firstSectorBlockOffset = 0;
			int firstSector = 0;
			int numberOfSectors = 0;

			if (mifareClassic != null) {

				// Calculate the first sector to alter
				firstSector = mifareClassic.blockToSector(firstBlock);
				firstSectorBlockOffset = firstBlock - mifareClassic.sectorToBlock(firstSector);

				int remainingDataBlocks = dataBlocksNumber;

				// Calculate the number of sectors required to store our data
				for (int i = firstSector; i < mifareClassic.getSectorCount(); i++) {

					// -1 because the last block in the sector is allocated for the details of
					// each sector
					int NumberOfBlocks = 0;
					if (i == firstSector) {
						NumberOfBlocks = mifareClassic.getBlockCountInSector(i) - 1 - firstSectorBlockOffset;
					} else {
						NumberOfBlocks = mifareClassic.getBlockCountInSector(i) - 1;
					}
					if (remainingDataBlocks >= 0) {

						if (remainingDataBlocks > NumberOfBlocks) {
							numberOfSectors += 1;
							remainingDataBlocks -= NumberOfBlocks;

						} else {
							numberOfSectors += 1;
							break;
						}
					} else {
						break;
					}
				}

				int blocksWritten = 0;
				// blocksWritten indexes into dataToWrite, while representativeBlocksWritten is the
				// distance from firstBlock on the tag and gains one extra per sector for the
				// skipped trailer.
				int representativeBlocksWritten = 0;

				try {
					mifareClassic.connect();

					for (int i = firstSector; i < firstSector + numberOfSectors; i++) {
						if (mifareClassic.isConnected()) {

							boolean authSucessful = false;

							if (isKeyB) {
								authSucessful = mifareClassic.authenticateSectorWithKeyB(i, authenticationKey);
							} else {
								authSucessful = mifareClassic.authenticateSectorWithKeyA(i, authenticationKey);
							}
							if (authSucessful) {

								if (dataBlocksNumber > blocksWritten) {

									byte[] blockToWrite;

									int remainingDataSectorBlocks = dataBlocksNumber - blocksWritten;// for this sector
									// -1 because the last block in the sector is allocated for the details of
									// each sector
									int NumberOfBlocks = mifareClassic.getBlockCountInSector(i) - 1;

									int numberOfDataSectorBlocks = -1;
									// In the first sector the count is every data block left in
									// that sector; the check inside the loop stops early when the
									// data runs out.
									if (i == firstSector) {
										numberOfDataSectorBlocks = mifareClassic.getBlockCountInSector(i) - 1
												- firstSectorBlockOffset;
									} else {
										if (remainingDataSectorBlocks > NumberOfBlocks) {
											numberOfDataSectorBlocks = NumberOfBlocks;
										} else {
											numberOfDataSectorBlocks = remainingDataSectorBlocks;
										}
									}

									for (int j = 0; j < numberOfDataSectorBlocks; j++) {
										if (dataBlocksNumber == blocksWritten) {
											// All data blocks are written
											break;
										}

										blockToWrite = new byte[MifareClassic.BLOCK_SIZE];

										System.arraycopy(dataToWrite, blocksWritten * MifareClassic.BLOCK_SIZE,
												blockToWrite, 0, MifareClassic.BLOCK_SIZE);

										if (blocksWritten == 0) {
											// For the first block, keep the existing bytes before the offset
											byte[] dataToRewrite = mifareClassic.readBlock(firstBlock);
											System.arraycopy(dataToRewrite, 0, blockToWrite, 0, firstDataByteInBlock);
										}

										if (blocksWritten == dataBlocksNumber - 1) {
											// For the last block, keep the existing bytes after the data
											byte[] dataToRewrite = mifareClassic
													.readBlock(firstBlock + representativeBlocksWritten);

											// lengthOfCopy counts the padding bytes after the data
											// in the last block: 48 - 30 - 4 = 14 in the running
											// example, so bytes 2 to 15 of block 4 are kept from
											// the tag. With a single block, both the head and the
											// tail are copied back from that same block.
											int lengthOfCopy = dataToWrite.length - data.length - firstDataByteInBlock;
											int startOfCopy = MifareClassic.BLOCK_SIZE - lengthOfCopy;
											if (lengthOfCopy > 0) {
												System.arraycopy(dataToRewrite, startOfCopy, blockToWrite, startOfCopy,
														lengthOfCopy);
											}
										}

										mifareClassic.writeBlock(firstBlock + representativeBlocksWritten,
												blockToWrite);

										// read block and check if write successful
										if (mifareClassic.readBlock(firstBlock + representativeBlocksWritten).length != blockToWrite.length) {
											throw new Exception("Error Writing block");
										}

										blocksWritten += 1;
										representativeBlocksWritten += 1;

									}
									// Skip the sector trailer
									representativeBlocksWritten += 1;
								}
							} else {
								throw new Exception("Auth Error");
							}
						} else {
							throw new Exception("Tag No connected");
						}
					}
				} finally {
					try {
						mifareClassic.close();
					} catch (Exception ex) {
						// A close failure throws a new Exception from finally, which replaces any
						// exception already leaving the method.
						throw new Exception("Error Closing tag");
					}

				}
			}
		}
	}

	/**
	 * Builds the 1008-byte image that writeNdefChangeKeyB writes, one 16-byte slot per block from
	 * block 1 to block 63. Sector 0 takes 48 bytes: two data blocks and its trailer. Each later
	 * sector takes 64 bytes: 48 data bytes and a trailer with KEY_NFC_FORUM as keyA and the given
	 * keyB. The message is wrapped as a TLV with an 0xFE terminator and spread over the data areas
	 * from sector 1 on.
	 */
	public static byte[] getMifareClassicNdefMessage(NdefMessage ndefMessage, byte[] keyB) {

		byte[] mifarePayload = new byte[1008];
		byte[] ndefMessagePayload = ndefMessage.toByteArray();
		// The TLV adds 3 bytes up to 255 message bytes (type, 1-byte length, terminator) and 5
		// above that (type, 0xFF, 2-byte length, terminator). So 20 bytes become 23 and 300 become
		// 305.
		byte[] ndefMessageFinalPayload = new byte[ndefMessagePayload.length > 255? ndefMessagePayload.length + 5 : ndefMessagePayload.length + 3];

		// Flag Byte
		ndefMessageFinalPayload[0] = TLVType.NDEFMessageTLV;

		// 0xFE Terminator Byte
		ndefMessageFinalPayload[ndefMessageFinalPayload.length - 1] = (byte) 0xFE;
	
		if (ndefMessagePayload.length > 255) {
			// Initial 0xFF
			ndefMessageFinalPayload[1] = (byte) 0xFF;
			// intToByteArray(300) gives {0x01, 0x2C}, stored big-endian after the 0xFF at indexes
			// 2 and 3, so the message itself starts at index 4.
			System.arraycopy(intToByteArray(ndefMessagePayload.length), 0, ndefMessageFinalPayload, 2, 2);
		} else {
			System.arraycopy(intToByteArray(ndefMessagePayload.length), 0, ndefMessageFinalPayload, 1, 1);
		}

		System.out.println(parseTagCode(intToByteArray(ndefMessagePayload.length)));
		
		System.arraycopy(ndefMessagePayload, 0, ndefMessageFinalPayload, (ndefMessagePayload.length > 255? 4 : 2), ndefMessagePayload.length);

		// Blocks and sectors are ceilings: 23 bytes fill 2 blocks in 1 sector, while a 100-byte
		// message gives 103 bytes, 7 blocks and 3 sectors.
		int messageBlockNumber = ndefMessageFinalPayload.length / MifareClassic.BLOCK_SIZE
				+ (((ndefMessageFinalPayload.length % MifareClassic.BLOCK_SIZE) > 0) ? 1 : 0);
		int messageSectorNumber = messageBlockNumber / 3 + ((messageBlockNumber % 3 > 0) ? 1 : 0);
		byte[] headerSectorContent = getNdefHeaderSectorBlocks(messageBlockNumber, keyB);

		System.arraycopy(headerSectorContent, 0, mifarePayload, 0, headerSectorContent.length);

		byte[] sectorTrailer = null;

		try {
			sectorTrailer = constructSectorTrailer(MifareClassic.KEY_NFC_FORUM, keyB);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int p = 0;
		for (int i = 0; i < messageSectorNumber; i++) {

			// Each sector holds 48 data bytes followed by a 16 byte trailer
			p = (i * 48) + 48 + (i * 16);

			// Sector i's data starts at 48 + 64i in the image, and the last sector copies only the
			// remainder. For 103 bytes, 48 go to offset 48, 48 to 112 and the last 7 to 176.
			System.arraycopy(ndefMessageFinalPayload, i * 48, mifarePayload, p,
					(i == messageSectorNumber - 1 ? ndefMessageFinalPayload.length - i * 48 : 48));

		}

		// Trailer slots sit at 96, 160 and so on up to 992, the last 16 bytes of each of sectors 1
		// to 15. All of them get the same trailer, including sectors that carry no message bytes.
		for (int i = 96; i < mifarePayload.length; i += 64) {

			System.arraycopy(sectorTrailer, 0, mifarePayload, i, sectorTrailer.length);
		}

		return mifarePayload;

	}

	public static byte[] getNdefHeaderSectorBlocks(int messageBlockNumber, byte[] keyB) {

		// Returns the 48 bytes for blocks 1 to 3 of sector 0. The two data blocks hold a two-byte
		// value and 0x03 0xE1 pairs. The last 16 bytes are a trailer with
		// KEY_MIFARE_APPLICATION_DIRECTORY as keyA, the given keyB and
		// accessBitsHeaderSectorTrailer.
		byte[] headerSector = new byte[3 * MifareClassic.BLOCK_SIZE];

		switch (messageBlockNumber) {
		case 1:
			System.arraycopy(sectorCRCblock1, 0, headerSector, 0, 2);
			break;

		case 2:
			System.arraycopy(sectorCRCblock2, 0, headerSector, 0, 2);
			break;

		case 3:
			System.arraycopy(sectorCRCblock3, 0, headerSector, 0, 2);
			break;

		case 4:
			System.arraycopy(sectorCRCblock4, 0, headerSector, 0, 2);
			break;

		case 5:
			System.arraycopy(sectorCRCblock5, 0, headerSector, 0, 2);
			break;

		case 6:
			System.arraycopy(sectorCRCblock6, 0, headerSector, 0, 2);
			break;

		case 7:
			System.arraycopy(sectorCRCblock7, 0, headerSector, 0, 2);
			break;

		case 8:
			System.arraycopy(sectorCRCblock8, 0, headerSector, 0, 2);
			break;

		case 9:
			System.arraycopy(sectorCRCblock9, 0, headerSector, 0, 2);
			break;

		case 10:
			System.arraycopy(sectorCRCblock10, 0, headerSector, 0, 2);
			break;

		case 11:
			System.arraycopy(sectorCRCblock11, 0, headerSector, 0, 2);
			break;

		case 12:
			System.arraycopy(sectorCRCblock12, 0, headerSector, 0, 2);
			break;

		case 13:
			System.arraycopy(sectorCRCblock13, 0, headerSector, 0, 2);
			break;

		case 14:
			System.arraycopy(sectorCRCblock14, 0, headerSector, 0, 2);
			break;

		default:
			System.arraycopy(sectorCRCblock15, 0, headerSector, 0, 2);
			break;
		}

		// Fill one 0x03 0xE1 entry per used block
		for (int i = 2; i < (messageBlockNumber < 16 ? (messageBlockNumber * 2) + 2 : 2 * MifareClassic.BLOCK_SIZE); i++) {
			switch (i % 2) {
			case 0:
				headerSector[i] = 0x03;
				break;

			case 1:
				headerSector[i] = (byte) 0xE1;
				break;

			default:
				break;
			}
		}

		byte[] sectorTrailer = null;

		try {
			sectorTrailer = constructSectorTrailer(MifareClassic.KEY_MIFARE_APPLICATION_DIRECTORY, keyB,
					accessBitsHeaderSectorTrailer);

			System.arraycopy(sectorTrailer, 0, headerSector, 2 * MifareClassic.BLOCK_SIZE, sectorTrailer.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return headerSector;
	}

	public static void eraseTag(Tag tag, byte[] keyB) {

		// Assembles a blank 1008-byte image with the same slot layout as the NDEF image. The
		// header comes from getHeaderSectorBlocks with default keys, and a default-key trailer
		// goes into the 96 + 64k slots. Each sector is then authenticated with the given keyB and
		// written block by block. I/O errors are printed, and the method reports no outcome to the
		// caller.
		byte[] mifarePayload = new byte[1008];

		byte[] headerSectorContent = getHeaderSectorBlocks(MifareClassic.KEY_DEFAULT, MifareClassic.KEY_DEFAULT);

		System.arraycopy(headerSectorContent, 0, mifarePayload, 0, headerSectorContent.length);

		byte[] sectorTrailer = null;

		try {
			sectorTrailer = constructSectorTrailer(MifareClassic.KEY_DEFAULT, MifareClassic.KEY_DEFAULT, new byte[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 96; i < mifarePayload.length; i += 64) {
			System.out.println(i);
			System.arraycopy(sectorTrailer, 0, mifarePayload, i, sectorTrailer.length);
		}

		int currentPosition = 0;
		boolean authSucessful = false;
		MifareClassic mifareClassic = MifareClassic.get(tag);

		try {
			mifareClassic.connect();
			for (int i = 0; i < mifareClassic.getSectorCount(); i++) {
				if (mifareClassic.isConnected()) {
					try {
						// Authenticate with keyB
						authSucessful = mifareClassic.authenticateSectorWithKeyB(i, keyB);

						if (authSucessful) {
							// Calculate the number of the first block in the sector
							int l = i * 4;
							int y = 0;
							if (i == 0) {
								y = 1;
							} // Block 0 holds the manufacturer data
							byte[] blockToWrite;
							// Write the sector's blocks, including its trailer
							for (int j = y; j < 4; j++) {

								blockToWrite = new byte[MifareClassic.BLOCK_SIZE];

								System.arraycopy(mifarePayload, currentPosition, blockToWrite, 0,
										MifareClassic.BLOCK_SIZE);
								currentPosition += MifareClassic.BLOCK_SIZE;

								mifareClassic.writeBlock(l + j, blockToWrite);
							}
						}
					} catch (IOException ioEx) {
						ioEx.printStackTrace();
					}
				}
			}

		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		}

	}

	public static byte[] getHeaderSectorBlocks(byte[] keyA, byte[] keyB) {
		// Lays out sector 0 blocks 1 to 3 with both data blocks zeroed and the trailer in bytes 32
		// to 47. keyA goes to 32 to 37, bytes 38 to 41 sit between the keys, and keyB is copied
		// from 42, so keyB must be exactly 6 bytes to end at 47.
		byte[] headerSector = new byte[3 * MifareClassic.BLOCK_SIZE];

		System.arraycopy(keyA, 0, headerSector, 2 * MifareClassic.BLOCK_SIZE, 6);
		System.arraycopy(new byte[] {}, 0, headerSector, (2 * MifareClassic.BLOCK_SIZE) + 6, 4);
		System.arraycopy(keyB, 0, headerSector, (3 * MifareClassic.BLOCK_SIZE) - 6, keyB.length);

		return headerSector;
	}

	private static byte[] constructSectorTrailer(byte[] keyA, byte[] keyB) throws Exception {
		// Shorthand used by getMifareClassicNdefMessage and changeSectorKeyAndAccessRights that
		// delegates to the three-argument form.
		return constructSectorTrailer(keyA, keyB, new byte[] {});
	}

	private static byte[] constructSectorTrailer(byte[] keyA, byte[] keyB, byte[] accessRights) throws Exception {

		// Builds one 16-byte trailer block: keyA in bytes 0 to 5, the first four bytes of
		// accessRights in 6 to 9 and keyB in 10 to 15. Both keys must be non-null and exactly 6
		// bytes, or an IllegalArgumentException is thrown. accessRights is not checked, so it must
		// hold at least 4 bytes.
		if (keyA == null) {
			throw new IllegalArgumentException("keyA must not be null");
		}
		if (keyA.length != 6) {
			throw new IllegalArgumentException("keyA must be 6 bytes long");
		}
		if (keyB == null) {
			throw new IllegalArgumentException("keyB must not be null");
		}
		if (keyB.length != 6) {
			throw new IllegalArgumentException("keyB must be 6 bytes long");
		}

		// Sector trailer is always 16 bytes long
		byte[] sectorTrailer = new byte[MifareClassic.BLOCK_SIZE];

		System.arraycopy(keyA, 0, sectorTrailer, 0, 6);
		System.arraycopy(accessRights, 0, sectorTrailer, 6, 4);
		System.arraycopy(keyB, 0, sectorTrailer, 10, keyB.length);

		return sectorTrailer;
	}

	// Static subclasses

	public static class MifareHelper {

		public static byte[] read1kTag(Tag tag, byte[] keyA, byte[] keyB) throws IOException {

			// For a Mifare Classic tag, connects and authenticates every sector, with keyA when it
			// is not null and with keyB otherwise, and returns a 752-byte array. Any other tag
			// gives null. An IOException from connect propagates to the caller.
			byte[] payload = null;
			List<String> techList = Arrays.asList(tag.getTechList());

			if (techList.contains(MifareClassic.class.getCanonicalName())) {

				payload = new byte[752];

				// Get an instance of MifareClassic Connection
				MifareClassic mifareClassicConnection = MifareClassic.get(tag);

				mifareClassicConnection.connect();

				for (int i = 0; i < mifareClassicConnection.getSectorCount(); i++) {
					boolean authenticationSucceeded = false;

					if (keyA != null) {
						// Authenticate with keyA
						authenticationSucceeded = mifareClassicConnection.authenticateSectorWithKeyA(i, keyA);
					} else {
						// Authenticate with keyB
						authenticationSucceeded = mifareClassicConnection.authenticateSectorWithKeyB(i, keyB);
					}

					if (authenticationSucceeded) {
						int y = 0;
						if (i == 0) {
							y = 1;
						}

						for (int j = y; j < mifareClassicConnection.getBlockCountInSector(i); j++) {

						}
					}

				}
			}
			return payload;
		}
	}

	/**
	 * Encodes and decodes URI records whose payload starts with a one-byte prefix code standing
	 * for a leading URI string. PREPENDINGS maps prefix strings to codes for encoding.
	 * PREPENDINGSMAP maps codes back to strings for decoding and for stripping. Both are filled
	 * once in the static block and must list the same pairs.
	 */
	public static class URITagHelper {

		/**
		 * String-to-code table scanned by getPrependingFromString when a link is encoded.
		 */
		private static ContentValues PREPENDINGS = new ContentValues();

		/**
		 * Code-to-string table used by parseRecordContent to expand the code and by
		 * createURIRecord to find the text to remove.
		 */
		private static HashMap<Byte, String> PREPENDINGSMAP;

		static {
			PREPENDINGS.put("", new Byte((byte) 0x1));
			PREPENDINGS.put("https://www.", new Byte((byte) 0x2));
			PREPENDINGS.put("http://", new Byte((byte) 0x3));
			PREPENDINGS.put("https://", new Byte((byte) 0x4));

			PREPENDINGS.put("", new Byte((byte) 0x5));
			PREPENDINGS.put("mailto:", new Byte((byte) 0x6));

			PREPENDINGS.put("ftp://anonymous:anonymous@", new Byte((byte) 0x07));
			PREPENDINGS.put("ftp://ftp.", new Byte((byte) 0x08));
			PREPENDINGS.put("", new Byte((byte) 0x09));
			PREPENDINGS.put("", new Byte((byte) 0x0A));
			PREPENDINGS.put("", new Byte((byte) 0x0B));
			PREPENDINGS.put("", new Byte((byte) 0x0C));
			PREPENDINGS.put("ftp://", new Byte((byte) 0x0D));
			PREPENDINGS.put("", new Byte((byte) 0x0E));
			PREPENDINGS.put("news:", new Byte((byte) 0x0F));
			PREPENDINGS.put("telnet://", new Byte((byte) 0x10));

			PREPENDINGS.put("imap:", new Byte((byte) 0x11));
			PREPENDINGS.put("", new Byte((byte) 0x12));
			PREPENDINGS.put("", new Byte((byte) 0x13));
			PREPENDINGS.put("pop:", new Byte((byte) 0x14));
			PREPENDINGS.put("", new Byte((byte) 0x15));
			PREPENDINGS.put("sips:", new Byte((byte) 0x16));
			PREPENDINGS.put("", new Byte((byte) 0x17));

			PREPENDINGS.put("", new Byte((byte) 0x18));
			PREPENDINGS.put("", new Byte((byte) 0x19));
			PREPENDINGS.put("", new Byte((byte) 0x1A));
			PREPENDINGS.put("tcpobex://", new Byte((byte) 0x1B));
			PREPENDINGS.put("irdaobex://", new Byte((byte) 0x1C));
			PREPENDINGS.put("file://", new Byte((byte) 0x1D));
			PREPENDINGS.put("", new Byte((byte) 0x1E));
			PREPENDINGS.put("", new Byte((byte) 0x1F));
			PREPENDINGS.put("", new Byte((byte) 0x20));
			PREPENDINGS.put("", new Byte((byte) 0x21));

			PREPENDINGS.put("", new Byte((byte) 0x22));
			PREPENDINGS.put("", new Byte((byte) 0x23));

			PREPENDINGSMAP = new HashMap<Byte, String>();
			PREPENDINGSMAP.put(new Byte((byte) 0x1), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x2), "https://www.");
			PREPENDINGSMAP.put(new Byte((byte) 0x3), "http://");
			PREPENDINGSMAP.put(new Byte((byte) 0x4), "https://");
			PREPENDINGSMAP.put(new Byte((byte) 0x5), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x6), "mailto:");
			PREPENDINGSMAP.put(new Byte((byte) 0x7), "ftp://anonymous:anonymous@");
			PREPENDINGSMAP.put(new Byte((byte) 0x8), "ftp://ftp.");
			PREPENDINGSMAP.put(new Byte((byte) 0x9), "");
			PREPENDINGSMAP.put(new Byte((byte) 0xA), "");
			PREPENDINGSMAP.put(new Byte((byte) 0xB), "");
			PREPENDINGSMAP.put(new Byte((byte) 0xC), "");
			PREPENDINGSMAP.put(new Byte((byte) 0xD), "ftp://");
			PREPENDINGSMAP.put(new Byte((byte) 0xE), "");
			PREPENDINGSMAP.put(new Byte((byte) 0xF), "news:");
			PREPENDINGSMAP.put(new Byte((byte) 0x10), "telnet://");
			PREPENDINGSMAP.put(new Byte((byte) 0x11), "imap:");
			PREPENDINGSMAP.put(new Byte((byte) 0x12), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x13), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x14), "pop:");
			PREPENDINGSMAP.put(new Byte((byte) 0x15), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x16), "sips:");
			PREPENDINGSMAP.put(new Byte((byte) 0x17), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x18), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x19), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x1A), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x1B), "tcpobex://");
			PREPENDINGSMAP.put(new Byte((byte) 0x1C), "irdaobex://");
			PREPENDINGSMAP.put(new Byte((byte) 0x1D), "file://");
			PREPENDINGSMAP.put(new Byte((byte) 0x1E), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x1F), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x20), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x21), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x22), "");
			PREPENDINGSMAP.put(new Byte((byte) 0x23), "");

		}

		public static String parseRecordContent(NdefRecord ndefRecord) {
			String result = null;
			if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN
					&& (new String(ndefRecord.getType()).equalsIgnoreCase(""))) {
				StringBuilder tagContent = new StringBuilder();
				byte[] tagPayload = ndefRecord.getPayload();
				byte prepending = tagPayload[0];

				// The primitive byte is boxed to Byte for the lookup, which matches the Byte keys
				// by value.
				if (PREPENDINGSMAP.containsKey(prepending)) {
					tagContent.append(PREPENDINGSMAP.get(prepending));
				}

				byte[] address = new byte[tagPayload.length - 1];
				System.arraycopy(tagPayload, 1, address, 0, address.length);

				try {
					// Everything after the code byte is decoded as UTF-8.
					tagContent.append(new String(address, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}

				result = tagContent.toString();
			}

			return result;
		}

		public static final NdefRecord createURIRecord(String link) {
			NdefRecord record = null;
			byte prepending = getPrependingFromString(link);
			byte[] linkPayload = link.replace(PREPENDINGSMAP.get(prepending), "").getBytes();

			byte[] fullPayload = new byte[linkPayload.length + 1];

			try {
				System.arraycopy(linkPayload, 0, fullPayload, 1, linkPayload.length);
				fullPayload[0] = prepending;
				record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, "".getBytes(), new byte[0], fullPayload);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return record;
		}

		private static byte getPrependingFromString(String link) {
			for (Map.Entry<String, Object> entry : PREPENDINGS.valueSet()) {
				if (link.startsWith(entry.getKey())) {
					link.replace(entry.getKey(), "");
					return (Byte) entry.getValue();
				}
			}
			return 0;
		}

	}

	/**
	 * Page-level access to NTAG chips through MifareUltralight: writing TLV-wrapped NDEF data from
	 * page 4, reading raw pages, clearing user pages, and setting or resetting the password
	 * configuration. The chip variant is read from byte 2 of page 3 and compared with the CC2
	 * constants. That comparison selects the user-page range, the configuration page numbers and
	 * the size limit for each variant.
	 */
	public static class NTAGHelper {
		/**
		 * Byte limits passed as maxDataLenght to writeRawData and used by the truncating writer;
		 * NTAG203 shares the NTAG213 value.
		 */
		public final static int MAX_DATA_LENGHT_NTAG_213 = 140;
		public final static int MAX_DATA_LENGHT_NTAG_215 = 496;
		public final static int MAX_DATA_LENGHT_NTAG_216 = 878;
		public final static int MAX_DATA_LENGHT_NTAG_203 = 140;
		/**
		 * Fixed overhead added to the type, id and TNF sizes when the truncating writer works out
		 * how much room a payload may take.
		 */
		public final static int NDEF_MESSAGE_EXTRA_BYTES = 9;
		
		public final static int NTAG_216_WRITABLE_PAGES = 126;
		/**
		 * Configuration page numbers per variant. The lock methods write CFG1, PWD and PACK and
		 * then CFG0, while the unlock methods reset CFG0 first.
		 */
		public final static int NTAG_215_CFG_O_PAGE = 131;
		public final static int NTAG_215_CFG_1_PAGE = 132;
		public final static int NTAG_215_PWD_PAGE = 133;
		public final static int NTAG_215_PACK_PAGE = 134;

		public final static int NTAG_216_CFG_O_PAGE = 227;
		public final static int NTAG_216_CFG_1_PAGE = 228;
		public final static int NTAG_216_PWD_PAGE = 229;
		public final static int NTAG_216_PACK_PAGE = 230;

		public final static int NTAG_213_CFG_O_PAGE = 41;
		public final static int NTAG_213_CFG_1_PAGE = 42;
		public final static int NTAG_213_PWD_PAGE = 43;
		public final static int NTAG_213_PACK_PAGE = 44;

		/**
		 * Values compared with byte 2 of page 3 to tell the variants apart; readNdefMessage finds
		 * the same byte at index 14 of a dump that starts at page 0.
		 */
		public static byte NTAG203_CC2_DEFAULT_VALUE = 0x12;
		public static byte NTAG213_CC2_DEFAULT_VALUE = 0x13;
		public static byte NTAG215_CC2_DEFAULT_VALUE = 0x3F;
		public static byte NTAG216_CC2_DEFAULT_VALUE = 0x6D;

		public static byte[] GENERIC_PAGE4_DEFAULT_DATA = {};
		public static byte[] GENERIC_PAGE5_DEFAULT_DATA = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};

		public static byte[] GENERIC_BROADCOAM_PAGE4_DEFAULT_DATA = {};
		public static byte[] GENERIC_BROADCOAM_PAGE5_DEFAULT_DATA = {};

		/**
		 * Written by the unlock methods after a matching authentication to reset the password and
		 * acknowledgement pages.
		 */
		public static final byte[] DEFAULT_PASSWORD = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
		public static final byte[] DEFAULT_PACK_PAGE = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
		public static final byte[] DEFAULT_CFG_0_PAGE = {};
		public static final byte[] DEFAULT_CFG_1_PAGE = {};

		/**
		 * Configuration page contents written by the lock methods; the NTAG213 lock reuses the 131
		 * and 132 arrays.
		 */
		public static final byte[] PAGE_131_LOCK_FROM_START_BYTES = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01};
		public static final byte[] PAGE_132_LOCK_FROM_START_BYTES = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};

		public static final byte[] PAGE_227_LOCK_FROM_START_BYTES = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01};
		public static final byte[] PAGE_228_LOCK_FROM_START_BYTES = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
		public static final byte[] PAGE_228_READ_WRITE_LOCK_FROM_START_BYTES = {};

		public static byte[] authenticateNtag(MifareUltralight tag, byte[] pass) throws IOException {
			// Sends one frame made of the byte 0x1b followed by pass and returns the tag's reply,
			// which the unlock methods compare with the expected pack. The tag must already be
			// connected.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(0x1b);
			baos.write(pass);
			return tag.transceive(baos.toByteArray());
		}

		public static boolean writeNdefMessage(MifareUltralight tag, NdefMessage msg) {
			throw new IllegalArgumentException("NOT IMPLEMENTED");
		}

		public static boolean writeNdefMessage(MifareUltralight tag, NdefMessage msg, int maxDataLenght) {
			// Wraps the message the same way as createNdefMessage, with a type byte and length
			// before the message, and writes it from page 4 through writeRawData; the tag must be
			// connected.
			int msgLen = msg.toByteArray().length;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] len = DesfireHelper.intToRequiredByteArray(msgLen);

			try {
				baos.write(TLVType.NDEFMessageTLV); // NDEF Message starts always with 03
				if (len.length != 1) {
					baos.write(0xFF);// Long length format: 0xFF followed by the length bytes
					baos.write(len);
				} else if (len.length == 1) {
					baos.write(len);
				}

				baos.write(msg.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return writeRawData(tag, baos.toByteArray().length, baos.toByteArray(), maxDataLenght);
		}

		public static boolean writeRawData(MifareUltralight tag, int lenghtData, byte[] data, int maxDataLenght) {
			// Writes data in 4-byte pages starting at page 4 and pads the last page with zeros: 10
			// bytes fill pages 4 and 5 and the first two bytes of page 6. Stops at the first
			// failing write and returns false, leaving earlier pages written. lenghtData must not
			// exceed data.length.
			boolean success = true;
			if (lenghtData > maxDataLenght) {
				return false; // a cut message would leave a broken NDEF stream on the tag
			}
			// page starts at 3 because it is incremented before each write, so the first write
			// goes to page 4.
			int page = 3;
			for (int i = 0, length = Math.min(lenghtData, maxDataLenght); i < length; i += 4) {
				page++;
				byte[] dataChunks = new byte[4];

				if ((length - i) < 4) {
					System.arraycopy(data, i, dataChunks, 0, (length - i));
				} else {
					System.arraycopy(data, i, dataChunks, 0, 4);
				}

				try {
					tag.writePage(page, dataChunks);
				} catch (Exception ex) {
					ex.printStackTrace();
					success = false;
					break;
				}
			}

			return success;

		}

		public static NdefMessage readNdefMessage(byte[] rawData, int pageStart) throws Exception {
			// Parses a raw dump that begins at page 0: user data starts at index 16 (page 4) and
			// the variant byte sits at index 14. Walks TLVs until an NDEF TLV is found and returns
			// its message. Returns null for an unknown variant, a zero or out-of-range length, or
			// no NDEF TLV within the allowed steps.
			NdefMessage message = null;
			int pageCount = 0;
			// Find a TLV tag identifying the NDEF stream
			int offset = 16;
			byte[] dataTemp;
			dataTemp = rawData;
			byte cc2 = dataTemp[14];
			if (cc2 == NTAG215_CC2_DEFAULT_VALUE) {
				pageCount = 130;
			}else if (cc2 == NTAG216_CC2_DEFAULT_VALUE) {
				pageCount = 226;
			}else if (cc2 == NTAG213_CC2_DEFAULT_VALUE) {
				pageCount = 40;
			}
			// j only bounds the number of steps, pageCount - pageStart of them; each step looks at
			// the byte at offset, which moves by a whole TLV or by one null byte at a time.
			for (int j = pageStart; j < pageCount; j++) {
				if (dataTemp[offset] == TLVType.NDEFMessageTLV) {
					// Read the TL
					byte[] tlvBlock = new byte[4];
					System.arraycopy(dataTemp, offset, tlvBlock, 0, tlvBlock.length);
					TLV.TLVData tlv = TLV.readTL(tlvBlock);
					if (tlv.getL() == 0){
						break;
					}
					// Moves past the type byte and the length field, whose size getLLength
					// reports, to the first value byte.
					offset += tlv.getLLength() + 1;
					// Guards against a length that is negative or runs past the dump before the
					// copy.
					if (tlv.getL() < 0 || offset > dataTemp.length || tlv.getL() > dataTemp.length - offset) {
						break;
					}
					byte[] ndefRawData = new byte[tlv.getL()];
					System.arraycopy(dataTemp, offset, ndefRawData, 0, ndefRawData.length);
					message = new NdefMessage(ndefRawData);
					break;
				} else if (dataTemp[offset] == TLVType.NullTLV) {
					offset++;
				} else {
					// Skip a TLV that comes before the NDEF message, such as a lock control TLV
					TLV.TLVData skipped = TLV.readTL(Arrays.copyOfRange(dataTemp, offset, offset + 4));
					// Skips the whole TLV: type byte, length field and value. copyOfRange pads
					// with zeros when fewer than four bytes remain.
					offset += 1 + skipped.getLLength() + skipped.getL();
				}
			}

			return message;

		}

		public static byte[] readRawDataWithOffsetPage(MifareUltralight tag, int startPage, int dataLenght,
				byte[] password, boolean withAuthenticate) throws IOException {
			// Connects, optionally authenticates with password, reads dataLenght bytes from
			// startPage and closes. Each readPages call returns four pages, 16 bytes, so the step
			// is 16 bytes and 4 pages. For dataLenght 20 it reads startPage and then startPage +
			// 4, taking 16 bytes and then 4. An empty reply leaves its part zero.
			byte[] data = null;
			tag.connect();
			byte[] result = new byte[dataLenght];
			if (withAuthenticate) {
				authenticateNtag(tag, password);
			}
			// One read gives 4 pages (16 bytes)
			for (int i = 0; i < dataLenght; i += 16) {
				data = tag.readPages(startPage + i / 4);

				if (data != null && data.length > 0) {
					System.arraycopy(data, 0, result, i, Math.min(16, dataLenght - i));
				}
			}
			tag.close();
			return result;

		}

		public static byte[] readRawDataWithOffsetPage(MifareUltralight tag, int startPage, byte[] pass, byte[] pack,
				boolean withAuthenticate) throws IOException {
			// Reads from startPage in four-page steps while the page is below 229 and returns the
			// concatenated replies; from page 0 that is 58 reads, 928 bytes. Connects, optionally
			// authenticates with pass, and closes when done.
			tag.connect();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] data;

			if (withAuthenticate) {
				authenticateNtag(tag, pass);
			}
			int lastPage = 229;

			for (int i = startPage; i < lastPage; i += 4) {
				data = tag.readPages(i);
				baos.write(data);
			}

			tag.close();
			return baos.toByteArray();
		}

		public static boolean writeRawDataWithOffsetPage(MifareUltralight tag, int lenghtData, byte[] data,
				int pageOffset, byte[] password, byte[] pack) throws IOException {

			// Connects, always authenticates with password, then writes data four bytes per page
			// from pageOffset upwards, zero-padding the last page. Errors propagate as
			// IOException, and true is returned whenever the loop completes.
			boolean success = true;
			tag.connect();
			authenticateNtag(tag, password);
			int page = pageOffset;

			for (int i = 0, length = lenghtData; i < length; i += 4) {

				byte[] dataChunks = new byte[4];
				if ((length - i) < 4) {
					System.arraycopy(data, i, dataChunks, 0, (length - i));
				} else {
					System.arraycopy(data, i, dataChunks, 0, 4);
				}

				tag.writePage(page, dataChunks);
				page++;
			}

			tag.close();
			return success;
		}

		/**
		 * Clears a currently writable NTAG
		 * 
		 * 
		 * @param tag Tag to clean
		 * @param test unused
		 * @return true if the clearance was successful.
		 * 
		 * 
		 */
		public static boolean clearNtag(MifareUltralight tag, boolean test) {
			boolean success = true;
			try {
				// The tag must be connected. Byte 2 of page 3 picks the variant, and an
				// unrecognised value leaves the tag untouched and returns true.
				byte cc2 = tag.readPages(3)[2];

				if (cc2 == NTAG215_CC2_DEFAULT_VALUE) {
					success = clearNtag215(tag);
				}else if (cc2 == NTAG216_CC2_DEFAULT_VALUE) {
					success = clearNtag216(tag);
				}else if (cc2 == NTAG213_CC2_DEFAULT_VALUE) {
					success = clearNtag213(tag);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}
			return success;
		}

		private static boolean clearNtag213(MifareUltralight tag) {
			// Writes pages 4 and 5 from the GENERIC constants and zeroes pages 6 to 39; the first
			// failing write ends the method with false.
			boolean success = true;
			try {

				byte[] cc;

					cc = GENERIC_PAGE4_DEFAULT_DATA;
					tag.writePage(4, cc);
	
					cc = GENERIC_PAGE5_DEFAULT_DATA;
					tag.writePage(5, cc);

					// For NTAG_213, page 6 to 39
					for (int i = 6; i <= 39; i++) {
						tag.writePage(i, new byte[4]);
					}

			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}
			return success;
		}

		private static boolean clearNtag216(MifareUltralight tag) {
			// Same steps as the NTAG213 variant, but zeroing pages 6 to 225.
			boolean success = true;
			try {

				byte[] cc;

					cc = GENERIC_PAGE4_DEFAULT_DATA;
					tag.writePage(4, cc);
	
					cc = GENERIC_PAGE5_DEFAULT_DATA;
					tag.writePage(5, cc);

					// For NTAG_216, page 6 to 225
					for (int i = 6; i <= 225; i++) {
						tag.writePage(i, new byte[4]);
					}

			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}
			return success;
		}

		private static boolean clearNtag215(MifareUltralight tag) {
			// Same pattern with the GENERIC_BROADCOAM page 4 and 5 constants, zeroing pages 6 to
			// 129.
			boolean success = true;
			try {

				byte[] cc;

					cc = GENERIC_BROADCOAM_PAGE4_DEFAULT_DATA;
					tag.writePage(4, cc);
	
					cc = GENERIC_BROADCOAM_PAGE5_DEFAULT_DATA;
					tag.writePage(5, cc);

					// For NTAG_215, page 6 to 129
					for (int i = 6; i <= 129; i++) {
						tag.writePage(i, new byte[4]);
					}

			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}
			return success;
		}

		public static boolean lockNtag213WithReadAccess(MifareUltralight tag, byte[] pass, byte[] pack) {
			// Writes CFG1, PWD and PACK and then CFG0 on a connected tag. Any failure stops the
			// sequence and returns false, so pages not yet reached keep their old values.
			boolean success = true;
			try {
				tag.writePage(NTAG_213_CFG_1_PAGE, PAGE_132_LOCK_FROM_START_BYTES);
				tag.writePage(NTAG_213_PWD_PAGE, pass);
				tag.writePage(NTAG_213_PACK_PAGE, pack);
				tag.writePage(NTAG_213_CFG_O_PAGE, PAGE_131_LOCK_FROM_START_BYTES); // AUTH0 last: it protects the pages from it on at once
			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}

			return success;

		}

		public static boolean lockNtag215WithReadAccess(MifareUltralight tag, byte[] pass, byte[] pack) {
			// Same sequence on the NTAG215 configuration pages.
			boolean success = true;
			try {
				tag.writePage(NTAG_215_CFG_1_PAGE, PAGE_132_LOCK_FROM_START_BYTES);
				tag.writePage(NTAG_215_PWD_PAGE, pass);
				tag.writePage(NTAG_215_PACK_PAGE, pack);
				tag.writePage(NTAG_215_CFG_O_PAGE, PAGE_131_LOCK_FROM_START_BYTES); // AUTH0 last: it protects the pages from it on at once
			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}

			return success;

		}

		public static boolean lockNtag216WithReadAccess(MifareUltralight tag, byte[] pass, byte[] pack) {
			// Same sequence on the NTAG216 pages, using the 227 and 228 arrays.
			boolean success = true;
			try {
				tag.writePage(NTAG_216_CFG_1_PAGE, PAGE_228_LOCK_FROM_START_BYTES);
				tag.writePage(NTAG_216_PWD_PAGE, pass);
				tag.writePage(NTAG_216_PACK_PAGE, pack);
				tag.writePage(NTAG_216_CFG_O_PAGE, PAGE_227_LOCK_FROM_START_BYTES); // AUTH0 last: it protects the pages from it on at once
			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}

			return success;

		}

		public static boolean unlockNtag(MifareUltralight tag, byte[] pass, byte[] pack) {
			// Dispatches to the variant's unlock on a connected tag; NTAG203 and unknown variants
			// return true without writing.
			boolean success = true;
			try {
				byte cc2 = tag.readPages(3)[2];

				if (cc2 == NTAG215_CC2_DEFAULT_VALUE) {
					success = unlockNtag215(tag, pass, pack);
				}else if (cc2 == NTAG216_CC2_DEFAULT_VALUE) {
					success = unlockNtag216(tag, pass, pack);
				}else if (cc2 == NTAG213_CC2_DEFAULT_VALUE) {
					success = unlockNtag213(tag, pass, pack);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}
			return success;
		}
		
		public static <T> NfcTagOperationResult writeTrancutedNdefwithAuthenticationAndLock(MifareUltralight tag,
				NdefMessage msg, byte[] pass, byte[] pack, T recordType ) {
			// Connects, identifies the variant, writes msg and then locks with pass and pack,
			// reporting each step in an NfcTagOperationResult. A message over the variant's limit
			// has its first record's payload cut by TruncateFields when recordType is an
			// ITrancatable. A failed write is retried once after unlocking, and the lock runs
			// whatever the write outcome. NTAG203 is only written. An exception ends the steps
			// early, and the flags show how far it got.
			boolean readOk = false;
			boolean writeOk = false;
			boolean lockOk = false;
			boolean wasReadLocked = false;
			boolean wasWriteLocked = false;
			boolean unLockOk = false;
			try {
				tag.connect();

				byte[] page3 = tag.readPages(3);

				if (page3 != null) {
					// readOk only reflects that page 3 could be read; the variant byte is taken
					// from that same reply.
					readOk = true;
				}

				byte cc2 = page3[2];
				if (cc2 == NTAG215_CC2_DEFAULT_VALUE) {
					
					if (msg.getByteArrayLength() > MAX_DATA_LENGHT_NTAG_215){						
						NdefRecord ndefRecord = msg.getRecords()[0];
						
						byte[] id = ndefRecord.getId();
										
						String tnf = Short.toString(ndefRecord.getTnf());
						 
						byte[] type = ndefRecord.getType();
						
						// Room left for the payload is the limit minus type length, id length, the
						// decimal digits of the TNF and NDEF_MESSAGE_EXTRA_BYTES. A 10-byte type,
						// no id and TNF 4 give 10 + 0 + 1 + 9 = 20, so for NTAG215 truncateJSON
						// gets 496 - 20 = 476.
						int bytesForPayload = type.length + id.length +  tnf.length() + NDEF_MESSAGE_EXTRA_BYTES;
						
						if (recordType instanceof ITrancatable){
							String res = TruncateFields.truncateJSON(new String(ndefRecord.getPayload(), "UTF-8"), MAX_DATA_LENGHT_NTAG_215 - bytesForPayload, ((ITrancatable) recordType));
							if (!TextUtils.isEmpty(res)){
								
								// The replacement message holds only the truncated record, without
								// its id, so further records of the original message are dropped.
								// res.getBytes() uses the platform default charset, and an empty
								// result keeps the original message.
								NdefRecord newNdefRecord = new NdefRecord(ndefRecord.getTnf(), ndefRecord.getType(), new byte[0], res.getBytes());
								msg = new NdefMessage(newNdefRecord);
							}							
						}
					}
					
					writeOk = writeNdefMessage(tag, msg, MAX_DATA_LENGHT_NTAG_215);
					
					if (!writeOk){
						// A failed write is taken as a write-protected tag: the connection is
						// reopened, the NTAG215 unlock runs with pass and pack, and the write is
						// tried once more.
						wasWriteLocked = true;
						try {
							tag.close();
							tag.connect();
							unLockOk = unlockNtag215(tag, pass, pack);//force the unlock!
						} catch (Exception ex) {
							ex.printStackTrace();
						}					
					
						writeOk = writeNdefMessage(tag, msg, MAX_DATA_LENGHT_NTAG_215);
					}
					
					// Locking runs even when both writes failed; lockOk reports it separately.
					lockOk = lockNtag215WithReadAccess(tag, pass, pack);
				}else if (cc2 == NTAG216_CC2_DEFAULT_VALUE) {
					
					if (msg.getByteArrayLength() > MAX_DATA_LENGHT_NTAG_216){						
						NdefRecord ndefRecord = msg.getRecords()[0];
						
						byte[] id = ndefRecord.getId();
										
						String tnf = Short.toString(ndefRecord.getTnf());
						 
						byte[] type = ndefRecord.getType();
						
						int bytesForPayload = type.length + id.length +  tnf.length() + NDEF_MESSAGE_EXTRA_BYTES;
						
						if (recordType instanceof ITrancatable){
							String res = TruncateFields.truncateJSON(new String(ndefRecord.getPayload(), "UTF-8"), MAX_DATA_LENGHT_NTAG_216 - bytesForPayload, ((ITrancatable) recordType));
							if (!TextUtils.isEmpty(res)){
								
								NdefRecord newNdefRecord = new NdefRecord(ndefRecord.getTnf(), ndefRecord.getType(), new byte[0], res.getBytes());
								msg = new NdefMessage(newNdefRecord);
							}							
						}
					}
					
					writeOk = writeNdefMessage(tag, msg, MAX_DATA_LENGHT_NTAG_216);
					
					if (!writeOk){
						wasWriteLocked = true;
						try {
							tag.close();
							tag.connect();
							unLockOk = unlockNtag216(tag, pass, pack);
						} catch (Exception ex) {
							ex.printStackTrace();
						}					
					
						writeOk = writeNdefMessage(tag, msg, MAX_DATA_LENGHT_NTAG_216);
					}
					
					lockOk = lockNtag216WithReadAccess(tag, pass, pack);
				}else if (cc2 == NTAG213_CC2_DEFAULT_VALUE) {
					
					if (msg.getByteArrayLength() > MAX_DATA_LENGHT_NTAG_213){						
						NdefRecord ndefRecord = msg.getRecords()[0];
						
						byte[] id = ndefRecord.getId();
										
						String tnf = Short.toString(ndefRecord.getTnf());
						 
						byte[] type = ndefRecord.getType();
						
						int bytesForPayload = type.length + id.length +  tnf.length() + NDEF_MESSAGE_EXTRA_BYTES;
						
						if (recordType instanceof ITrancatable){
							String res = TruncateFields.truncateJSON(new String(ndefRecord.getPayload(), "UTF-8"), MAX_DATA_LENGHT_NTAG_213 - bytesForPayload, ((ITrancatable) recordType));
							if (!TextUtils.isEmpty(res)){
								
								NdefRecord newNdefRecord = new NdefRecord(ndefRecord.getTnf(), ndefRecord.getType(), new byte[0], res.getBytes());
								msg = new NdefMessage(newNdefRecord);
							}							
						}
					}
					
					writeOk = writeNdefMessage(tag, msg, MAX_DATA_LENGHT_NTAG_213);
					
					if (!writeOk){
						wasWriteLocked = true;
						try {
							tag.close();
							tag.connect();
							unLockOk = unlockNtag213(tag, pass, pack);
						} catch (Exception ex) {
							ex.printStackTrace();
						}					
					
						writeOk = writeNdefMessage(tag, msg, MAX_DATA_LENGHT_NTAG_213);
					}
					
					lockOk = lockNtag213WithReadAccess(tag, pass, pack);
				}else if (cc2 == NTAG203_CC2_DEFAULT_VALUE) {
					if (msg.getByteArrayLength() > MAX_DATA_LENGHT_NTAG_203){						
						NdefRecord ndefRecord = msg.getRecords()[0];
						
						byte[] id = ndefRecord.getId();
										
						String tnf = Short.toString(ndefRecord.getTnf());
						 
						byte[] type = ndefRecord.getType();
						
						int bytesForPayload = type.length + id.length +  tnf.length() + NDEF_MESSAGE_EXTRA_BYTES;
						
						if (recordType instanceof ITrancatable){
							String res = TruncateFields.truncateJSON(new String(ndefRecord.getPayload(), "UTF-8"), MAX_DATA_LENGHT_NTAG_203 - bytesForPayload, ((ITrancatable) recordType));
							if (!TextUtils.isEmpty(res)){
								
								NdefRecord newNdefRecord = new NdefRecord(ndefRecord.getTnf(), ndefRecord.getType(), new byte[0], res.getBytes());
								msg = new NdefMessage(newNdefRecord);
							}							
						}
					}
					
					// NTAG203 gets no unlock retry and no lock; only writeOk is set.
					writeOk = writeNdefMessage(tag, msg, MAX_DATA_LENGHT_NTAG_203);

				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				// Close runs both after success and after a caught exception.
				tag.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return new NfcTagOperationResult(wasReadLocked, wasWriteLocked,unLockOk,readOk,writeOk,lockOk);
		}

		
		public static boolean writeNdefwithAuthenticationAndLock(MifareUltralight tag, NdefMessage msg, byte[] pass,
				byte[] pack) {

			// Like the truncating writer, but without truncation and only for NTAG215 and NTAG216,
			// returning one flag; a failed lock is retried once after unlocking. For any other
			// variant nothing is written and true is returned.
			boolean success = true;

			try {
				tag.connect();

				byte cc2 = tag.readPages(3)[2];
				if (cc2 == NTAG215_CC2_DEFAULT_VALUE) {

					success = writeNdefMessage(tag, msg, MAX_DATA_LENGHT_NTAG_215);
					if (!success){
						try {
							tag.close();
							tag.connect();
							unlockNtag215(tag, pass, pack);//force the unlock!
						} catch (Exception ex) {
							ex.printStackTrace();
						}					
					
						success = writeNdefMessage(tag, msg, MAX_DATA_LENGHT_NTAG_215);
					}
					boolean locked = lockNtag215WithReadAccess(tag, pass, pack);
					if (!locked){
						unlockNtag215(tag, pass, pack);
						locked = lockNtag215WithReadAccess(tag, pass, pack);
					}
					// The result is true only when both the write and the lock ended true.
					success = success && locked;
				}else if (cc2 == NTAG216_CC2_DEFAULT_VALUE) {

					success = writeNdefMessage(tag, msg, MAX_DATA_LENGHT_NTAG_216);
					if (!success){
						try {
							tag.close();
							tag.connect();
							unlockNtag216(tag, pass, pack);
						} catch (Exception ex) {
							ex.printStackTrace();
						}					
					
						success = writeNdefMessage(tag, msg, MAX_DATA_LENGHT_NTAG_216);
					}
					boolean locked = lockNtag216WithReadAccess(tag, pass, pack);
					if (!locked){
						unlockNtag216(tag, pass, pack);
						locked = lockNtag216WithReadAccess(tag, pass, pack);
					}
					success = success && locked;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}
			try {
				tag.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return success;

		}

		public static boolean lockNtagwithReadAccess(MifareUltralight tag, byte[] pass, byte[] pack) {
			// Writes the lock configuration to a connected NTAG215 or NTAG216 in the same order as
			// the variant lock methods; other variants return true untouched.
			boolean success = true;
			try {
				byte cc2 = tag.readPages(3)[2];
				if (cc2 == NTAG215_CC2_DEFAULT_VALUE) {
					tag.writePage(NTAG_215_CFG_1_PAGE, PAGE_132_LOCK_FROM_START_BYTES);
					tag.writePage(NTAG_215_PWD_PAGE, pass);
					tag.writePage(NTAG_215_PACK_PAGE, pack);
					tag.writePage(NTAG_215_CFG_O_PAGE, PAGE_131_LOCK_FROM_START_BYTES); // AUTH0 last: it protects the pages from it on at once
				}else if (cc2 == NTAG216_CC2_DEFAULT_VALUE) {
					tag.writePage(NTAG_216_CFG_1_PAGE, PAGE_228_LOCK_FROM_START_BYTES);
					tag.writePage(NTAG_216_PWD_PAGE, pass);
					tag.writePage(NTAG_216_PACK_PAGE, pack);
					tag.writePage(NTAG_216_CFG_O_PAGE, PAGE_227_LOCK_FROM_START_BYTES); // AUTH0 last: it protects the pages from it on at once
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}

			return success;

		}
		

		public static boolean lockReadWrite(MifareUltralight tag, byte[] pass, byte[] pack) {
			// Same as lockNtagwithReadAccess, except that NTAG216 CFG1 gets
			// PAGE_228_READ_WRITE_LOCK_FROM_START_BYTES.
			boolean success = true;
			try {
				byte cc2 = tag.readPages(3)[2];
				if (cc2 == NTAG215_CC2_DEFAULT_VALUE) {
					tag.writePage(NTAG_215_CFG_1_PAGE, PAGE_132_LOCK_FROM_START_BYTES);
					tag.writePage(NTAG_215_PWD_PAGE, pass);
					tag.writePage(NTAG_215_PACK_PAGE, pack);
					tag.writePage(NTAG_215_CFG_O_PAGE, PAGE_131_LOCK_FROM_START_BYTES); // AUTH0 last: it protects the pages from it on at once
				}else if (cc2 == NTAG216_CC2_DEFAULT_VALUE) {
					tag.writePage(NTAG_216_CFG_1_PAGE, PAGE_228_READ_WRITE_LOCK_FROM_START_BYTES);
					tag.writePage(NTAG_216_PWD_PAGE, pass);
					tag.writePage(NTAG_216_PACK_PAGE, pack);
					tag.writePage(NTAG_216_CFG_O_PAGE, PAGE_227_LOCK_FROM_START_BYTES); // AUTH0 last: it protects the pages from it on at once
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}

			return success;
		}

		public static boolean lockNtag(MifareUltralight tag, int startPage, byte[] accessWrites, byte[] pass,
				byte[] pack, boolean withAuthenticate) {
			// Connects, optionally authenticates, then writes the lock configuration. For NTAG216
			// the CFG0 value comes from ConversionHelper.int2byte(startPage), while NTAG215 uses
			// the fixed CFG0 bytes. Any exception is printed and gives false.
			try {
				boolean success = true;
				tag.connect();
				if (withAuthenticate) {
					authenticateNtag(tag, pass);
				}
				byte cc2 = tag.readPages(3)[2];
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] startpage = ConversionHelper.int2byte(startPage);
				if (cc2 == NTAG215_CC2_DEFAULT_VALUE) {
					tag.writePage(NTAG_215_CFG_1_PAGE, PAGE_132_LOCK_FROM_START_BYTES);
					tag.writePage(NTAG_215_PWD_PAGE, pass);
					tag.writePage(NTAG_215_PACK_PAGE, pack);
					tag.writePage(NTAG_215_CFG_O_PAGE, PAGE_131_LOCK_FROM_START_BYTES); // AUTH0 last: it protects the pages from it on at once
				}else if (cc2 == NTAG216_CC2_DEFAULT_VALUE) {
					tag.writePage(NTAG_216_CFG_1_PAGE, PAGE_228_READ_WRITE_LOCK_FROM_START_BYTES);
					tag.writePage(NTAG_216_PWD_PAGE, pass);
					tag.writePage(NTAG_216_PACK_PAGE, pack);
					tag.writePage(NTAG_216_CFG_O_PAGE, startpage); // AUTH0 last: it protects the pages from it on at once
				}
				tag.close();
				return success;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		
		public static byte[] trimEnd(byte[] input) {
			// Removes trailing zero bytes: {0x12, 0x34, 0x00, 0x00} gives {0x12, 0x34}, an
			// all-zero array gives an empty one, and null gives null. The unlock methods use it to
			// compare pack with the authentication reply.
			byte[] resval = null;
			int pos = 0;
			if (input != null) {
				for (int i = input.length - 1; i >= 0; i--) {
					if (input[i] != 0x0) {
						pos = i + 1;
						break;
					}
				}
				resval = new byte[Math.max(pos, 0)];
				if (pos > 0) {
					System.arraycopy(input, 0, resval, 0, pos);
				}
			} else {
				resval = null;
			}
			return resval;
		}

		private static boolean unlockNtag215(MifareUltralight tag, byte[] pass, byte[] pack) {
			// Authenticates with pass. Only when the reply equals pack without its trailing zeros
			// are CFG0, CFG1, PWD and PACK reset to the default constants, CFG0 first. A mismatch
			// writes nothing yet still returns true; false means an exception.
			boolean success = true;

			try {
				byte[] resultPack;

				resultPack = authenticateNtag(tag, pass);
				byte[] trimedPack = trimEnd(pack);
				if ((resultPack != null) && (trimedPack != null) && resultPack.length == trimedPack.length
						&& Arrays.equals(resultPack, trimedPack)) {
					tag.writePage(NTAG_215_CFG_O_PAGE, DEFAULT_CFG_0_PAGE);
					tag.writePage(NTAG_215_CFG_1_PAGE, DEFAULT_CFG_1_PAGE);
					tag.writePage(NTAG_215_PWD_PAGE, DEFAULT_PASSWORD);
					tag.writePage(NTAG_215_PACK_PAGE, DEFAULT_PACK_PAGE);

				}

			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}

			return success;
		}
		
		private static boolean unlockNtag213(MifareUltralight tag, byte[] pass, byte[] pack) {
			// Same steps on the NTAG213 configuration pages.
			boolean success = true;

			try {
				byte[] resultPack;

				resultPack = authenticateNtag(tag, pass);
				byte[] trimedPack = trimEnd(pack);
				if ((resultPack != null) && (trimedPack != null) && resultPack.length == trimedPack.length
						&& Arrays.equals(resultPack, trimedPack)) {
					tag.writePage(NTAG_213_CFG_O_PAGE, DEFAULT_CFG_0_PAGE);
					tag.writePage(NTAG_213_CFG_1_PAGE, DEFAULT_CFG_1_PAGE);
					tag.writePage(NTAG_213_PWD_PAGE, DEFAULT_PASSWORD);
					tag.writePage(NTAG_213_PACK_PAGE, DEFAULT_PACK_PAGE);

				}

			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			}

			return success;
		}

		public static boolean unlockNtag216(MifareUltralight tag, byte[] pass, byte[] pack) {
			// Same steps on the NTAG216 pages; failures are also logged under the tag "Unlock".
			boolean success = true;
			try {
				byte[] resultPack;

				resultPack = authenticateNtag(tag, pass);
				byte[] trimedPack = trimEnd(pack);
				if ((resultPack != null) && (trimedPack != null) && resultPack.length == trimedPack.length
						&& Arrays.equals(resultPack, trimedPack)) {
					tag.writePage(NTAG_216_CFG_O_PAGE, DEFAULT_CFG_0_PAGE);
					tag.writePage(NTAG_216_CFG_1_PAGE, DEFAULT_CFG_1_PAGE);
					tag.writePage(NTAG_216_PWD_PAGE, DEFAULT_PASSWORD);
					tag.writePage(NTAG_216_PACK_PAGE, DEFAULT_PACK_PAGE);

				}

			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
				Log.e("Unlock", "Failed");
			}

			return success;
		}

	}
	
	/**
	 * Readers for card data: text from Mifare Classic data blocks, encrypted bcard NDEF records,
	 * encrypted and compressed NDEF payloads, and fixed-layout card bytes. Results come back as a
	 * ReadResult holding text or as a Person.
	 */
	public static class BCardHelper
	{
		/**
		 * Holder for a read outcome: readDone tells whether the read completed and readResult
		 * carries the text; the no-argument constructor leaves false and null.
		 */
		public static class ReadResult{
			private boolean readDone;
			private String readResult;
			public ReadResult(){
				
			}
			public ReadResult(boolean readDone, String readResult){
				this.readDone = readDone;
				this.readResult = readResult;
			}
			
			public final boolean isReadDone() {
				return readDone;
			}
			public final void setReadDone(boolean readDone) {
				this.readDone = readDone;
			}
			public final String getReadResult() {
				return readResult;
			}
			public final void setReadResult(String readResult) {
				this.readResult = readResult;
			}
		}
		
		public static ReadResult read1kTag(Tag tag, byte[] keyA, byte[] keyB) throws IOException {
			// Reads a Mifare Classic tag as UTF-8 text, authenticating every sector with keyA when
			// it is not null and with keyB otherwise. Block 0 and every trailer are skipped, so
			// only data blocks are read. A sector that fails authentication, any exception or a
			// non-Mifare tag gives readDone false with no text.
			ReadResult readResult = new ReadResult();
			StringBuilder strBuild = new StringBuilder();
			List<String> techList = Arrays.asList(tag.getTechList());

			if (techList.contains(MifareClassic.class.getCanonicalName())) {
				// Get an instance of MifareClassic Connection
				MifareClassic mifareClassicConnection = MifareClassic.get(tag);				
				try {
					mifareClassicConnection.connect();
					if (!mifareClassicConnection.isConnected()) {
						readResult.setReadDone(false);
						return readResult;
					} 						
					
					boolean finishedReadAllBlocks = true;
					String value = "";
					for (int i = 0; i < mifareClassicConnection.getSectorCount(); i++) {
						boolean authenticationSucceeded = false;
	
						if (keyA != null) {
							// Authenticate with keyA
							authenticationSucceeded = mifareClassicConnection.authenticateSectorWithKeyA(i, keyA);
						} else {
							// Authenticate with keyB
							authenticationSucceeded = mifareClassicConnection.authenticateSectorWithKeyB(i, keyB);
						}
	
						if (authenticationSucceeded) {
							int y = 0;
							if (i == 0) {
								y = 1;
							}
							
							for (int j = y; j < mifareClassicConnection.getBlockCountInSector(i) - 1; j++) {
								// Addresses are i * 4 + j, which matches four-block sectors, and
								// each 16-byte block is decoded to text on its own.
								byte[] sectorPayloadResult = mifareClassicConnection.readBlock(i * 4 + j);
								value = new String(sectorPayloadResult, "UTF-8" );
								strBuild.append(value);	
								// The check runs on all the text so far after each block; once it
								// matches, the remaining blocks and sectors are not read.
								if (strBuild.indexOf("") != -1 || strBuild.indexOf("") != -1){
									finishedReadAllBlocks = false;
									break;
								}
							}
							
						}else{
							readResult.setReadDone(false);
							return readResult;
						}
						// Stop once the end marker was found
						if (!finishedReadAllBlocks){
							break;
						}
					}
					
					readResult.setReadDone(true);
					readResult.setReadResult(strBuild.toString());
					return readResult;
				}catch (Exception ex){
					// After an exception the flag is false, and the method reaches its last return
					// once finally has closed the connection.
					readResult.setReadDone(false);
				}finally{
					try {
						mifareClassicConnection.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			} else {
				readResult.setReadDone(false);
				return readResult;
			}
			return readResult;
		}
		
		/**
		 * Key given to XTEA.Decrypt by readNdef when the payload was not split into a plaintext
		 * prefix and an encrypted part.
		 */
		private static String ndefDecryptionKey = "";
		/**
		 * Read Ndef Message encrypted 
		 * @param decryptionKey key for the encrypted part of the payload
		 * @param ndefMessages encrypted ndef message to decrypt and read
		 * @return Decrypted string message
		 */
		public static ReadResult readNdef(String decryptionKey, NdefMessage... ndefMessages){
			// Returns the result for the first message whose first record type ends with ":bcard";
			// other messages are skipped, and no match gives readDone false.
			if (ndefMessages != null)
			{
				ReadResult readResult = new ReadResult(false, null);
				for (NdefMessage nMsg : ndefMessages) {
					NdefRecord[] ndefRecords = nMsg.getRecords();
					if (ndefRecords != null){
						if ((new String(ndefRecords[0].getType()).endsWith(":bcard"))){
							byte[] nonEncryptedPayload = null;
							byte[] payload = ndefRecords[0].getPayload();
							if (decryptionKey != null){
								// With a key given and at least six delimiters present, the bytes
								// through the sixth delimiter stay plaintext and only the rest is
								// decrypted with decryptionKey. Otherwise the whole payload is
								// decrypted with ndefDecryptionKey.
								int index = getEncryptIndex(ndefRecords[0].getPayload());
								
								if (getEncryptIndex(ndefRecords[0].getPayload())  > 0){
									
									nonEncryptedPayload = new byte[index];
									System.arraycopy(ndefRecords[0].getPayload(), 0, nonEncryptedPayload, 0, index);
									payload = Arrays.copyOfRange(ndefRecords[0].getPayload(), index, ndefRecords[0].getPayload().length);									
								}
							}
							String decrypted = XTEA.Decrypt(payload, nonEncryptedPayload == null ? ndefDecryptionKey : decryptionKey);
							if (nonEncryptedPayload != null && nonEncryptedPayload.length > 0){
								try {
									// The plaintext prefix is decoded as ISO-8859-1 and put in
									// front of the decrypted text.
									decrypted = new String(nonEncryptedPayload, "ISO-8859-1") + decrypted;
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							
							readResult.setReadResult(decrypted);
							readResult.setReadDone(true);
							return readResult;
						}										
					}					
				}
				return readResult;
			}else{
				return new ReadResult(false, null);
			}
		}
		
		// Returns the position after the sixth 0x1F separator, or 0 if there is none
		private static int getEncryptIndex(byte[] input){
	        int total = 0;
	        int index = 0;
	 
	        try
	        {
	            for (int i = 0; i < input.length; i++)
	            {
	                if (input[i] == BCardRecord.BCARD_FIELDS_DELIMITER)
	                {
	                    total++;
	                }
	 
	                // For delimiters at indexes 1, 3, 5, 7, 9 and 11, the count reaches 6 at index
	                // 11 and 12 is returned, the first encrypted byte.
	                if (total == 6)
	                {
	                    index = i + 1;
	                    break;
	                }
	            }
	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }

	        return index;
	    }	
		
		private static final byte[] firaPadding = { };
		
		/**
		 * Read FIRA records from NdefMessage and extract a Person object
		 * @param decryptionKey decryption key
		 * @param decryptionIV decryption initialisation vector
		 * @param ndefMessages array of NDEF Messages
		 * @return Person object with parsed member information
		 */
		public static Person readFIRAvirtualCardData(byte[] decryptionKey, byte[] decryptionIV,  NdefMessage... ndefMessages){
			// Decrypts the first TNF_UNKNOWN record of the first message with AES and checks that
			// the 4-byte values at both ends are equal and match the gunzipped body's length. It
			// then pulls badge, seminar and email fields out of the text with a regular
			// expression. A first record of another TNF, a failed check or any exception gives
			// null.
			if (ndefMessages != null)
			{
				CryptographyHelper cGraphHelper = new CryptographyHelper();
				try {
					if (ndefMessages.length < 1){
						return null;
					}
					
					for (NdefRecord ndefRecord : ndefMessages[0].getRecords()) {

						if (ndefRecord.getTnf() == NdefRecord.TNF_UNKNOWN) {

							byte[] uncryptedPrefix = new byte[4];
							byte[] uncryptedSuffix = new byte[4];

							byte[] recPayload = ndefRecord.getPayload();
							
							byte[] uncryptedData = cGraphHelper.decryptAES(decryptionKey, decryptionIV, recPayload);
							
							if (uncryptedData == null || uncryptedData.length < 1){
								return null;
							}
										
							// Decrypted layout is 4 length bytes, the gzip data, then the same 4
							// length bytes again; with 100 decrypted bytes the body is bytes 4 to
							// 95, 92 bytes.
							System.arraycopy(uncryptedData, 0, uncryptedPrefix, 0, uncryptedPrefix.length);
							System.arraycopy(uncryptedData, uncryptedData.length - uncryptedSuffix.length , uncryptedSuffix, 0, uncryptedSuffix.length);					
							
							int uncryptedPrefixLenght = ConversionHelper.byteArrayToInt(uncryptedPrefix);											
							int uncryptedSuffixLenght = ConversionHelper.byteArrayToInt(uncryptedSuffix);
							
							if (!Arrays.equals(uncryptedPrefix, uncryptedSuffix)) {
									return null;
							}
							
							byte[] uncryptedPayload = new byte[uncryptedData.length - (uncryptedPrefix.length + uncryptedSuffix.length)];
							
							System.arraycopy(uncryptedData, uncryptedPrefix.length, uncryptedPayload, 0, uncryptedPayload.length);
						
							//decompress payload
							byte[] decompressedFiraPayload =  CompressionHelper.decompressGzip(uncryptedPayload);
							
							// A decompressed size that differs from either stored length makes the
							// method return null.
							if(decompressedFiraPayload.length == uncryptedPrefixLenght  && decompressedFiraPayload.length == uncryptedSuffixLenght){
								
								String firaMemberData = "";
								try {
									firaMemberData = new String(decompressedFiraPayload, "UTF-8" );
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}							
								
								// Text shaped like
								// badge|#|12#|#technicalSeminars|#|S1#|#email|#|E1#| gives group 1
								// "12", group 2 "S1" and group 3 "E1"; the greedy last group ends
								// before the final #|. If nothing matches, the loop moves on to
								// the next record.
								Pattern pattern = Pattern.compile("(?<=badge\\|#\\|)(.*?)#\\|#technicalSeminars\\|#\\|(.*?)#\\|#email\\|#\\|(?<=email\\|#\\|)(.*)(?=#\\|)");
							    Matcher matcher = pattern.matcher(firaMemberData);
							    if (matcher.find()) {
							    	Person p = new Person();
							    	String badgeID = null ; String technicalSeminars = null; String email = null;
							    	try
							    	{
							    		badgeID = matcher.group(1);						    		
							    	}
							    	catch(Exception ex){
							    		ex.printStackTrace();
							    	}
							    	
							    	try
							    	{
							    		technicalSeminars = matcher.group(2);						    		
							    	}
							    	catch(Exception ex){
							    		ex.printStackTrace();
							    	}
							    	
							    	try
							    	{
							    		email = matcher.group(3);						    		
							    	}
							    	catch(Exception ex){
							    		ex.printStackTrace();
							    	}
							    	
							    	try
							    	{
							    		p.setiD(badgeID);
							    		p.setEmail(email);
							    		p.setPrivCodes(technicalSeminars);
							    		return p;						    		
							    	}
							    	catch(Exception ex){
							    		ex.printStackTrace();
							    	}
							    }
							    
								
								
							}else{
								return null;
							}
						} else {
							return null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				
			}
			return null;
			
		}
		
		/**
		 * Reading a byte array and extracting public user information. Read byte array is from
		 * a FIRA collector card. function includes VERY basic error checking. 
		 * 
		 * @param data Byte data from read FIRA collector card
		 * @return Person with all information from the byte array; returns null
		 * if it can not be read
		 */
		public static Person ReadFIRACardByteData (byte[] data) {
			// Parses a fixed layout in which text sits in 15-byte runs, each followed by one
			// skipped byte. ID is at 0, four 16-byte runs are skipped, first name starts at 80 and
			// last name at 128. Country is at 176, public codes at 179, post code from 184, email
			// from 224, company from 304, phone from 384 and mobile from 416, 448 bytes in all.
			// Fields not in the layout are set to empty strings.
			Person p = new Person();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			try {
				byte[] buffer = new byte[15];
				bais.read(buffer);
				// String.trim strips every character up to U+0020, so spaces and zero bytes at
				// either end of a field are dropped.
				String valueData = new String (buffer, "ISO8859-1");
				p.setiD(valueData.trim());
				bais.skip(1);
				bais.skip(16);
				bais.skip(16);
				bais.skip(16);
				bais.skip(16);
				buffer = new byte[45];
				// ByteArrayInputStream.read returns -1 at the end instead of throwing, so data
				// shorter than 448 bytes leaves the remaining fields empty rather than making p
				// null.
				bais.read(buffer, 0, 15);
				bais.skip(1);
				bais.read(buffer, 15, 15);
				bais.skip(1);
				bais.read(buffer, 30, 15);
				bais.skip(1);
				valueData = new String (buffer, "ISO8859-1");
				valueData = valueData.trim();
				p.setFirstName(valueData);
				buffer = new byte[45];
				bais.read(buffer, 0, 15);
				bais.skip(1);
				bais.read(buffer, 15, 15);
				bais.skip(1);
				bais.read(buffer, 30, 15);
				bais.skip(1);
				valueData = new String (buffer, "ISO8859-1");
				valueData = valueData.trim();
				p.setLastName(valueData);
				buffer = new byte[3];
				bais.read(buffer);
				valueData = new String (buffer, "ISO8859-1");
				valueData = valueData.trim();
				p.setCountry(valueData);
				buffer = new byte[3];
				bais.read(buffer);
				valueData = new String (buffer, "ISO8859-1");
				valueData = valueData.trim();
				p.setPubCodes(valueData);
				bais.skip(2);
				buffer = new byte[37];
				bais.read(buffer, 0, 7);
				bais.skip(1);	
				bais.read(buffer, 7, 15);
				bais.skip(1);
				bais.read(buffer, 22, 15);
				bais.skip(1);
				valueData = new String (buffer, "ISO8859-1");
				valueData = valueData.trim();
				p.setPostCode(valueData);
				buffer = new byte[75];
				bais.read(buffer, 0, 15);
				bais.skip(1);
				bais.read(buffer, 15, 15);
				bais.skip(1);
				bais.read(buffer, 30, 15);
				bais.skip(1);
				bais.read(buffer, 45, 15);
				bais.skip(1);	
				bais.read(buffer, 60, 15);
				bais.skip(1);	
				valueData = new String (buffer, "ISO8859-1");
				valueData = valueData.trim();
				p.setEmail(valueData);
				buffer = new byte[75];
				bais.read(buffer, 0, 15);
				bais.skip(1);
				bais.read(buffer, 15, 15);
				bais.skip(1);
				bais.read(buffer, 30, 15);
				bais.skip(1);
				bais.read(buffer, 45, 15);
				bais.skip(1);	
				bais.read(buffer, 60, 15);
				bais.skip(1);	
				valueData = new String (buffer, "ISO8859-1");
				valueData = valueData.trim();
				p.setCompanyName(valueData);
				buffer = new byte[30];
				bais.read(buffer, 0, 15);
				bais.skip(1);
				bais.read(buffer, 15, 15);
				bais.skip(1);
				valueData = new String (buffer, "ISO8859-1");
				valueData = valueData.trim();
				p.setPhone(valueData);
				buffer = new byte[30];
				bais.read(buffer, 0, 15);
				bais.skip(1);
				bais.read(buffer, 15, 15);
				bais.skip(1);
				valueData = new String (buffer, "ISO8859-1");
				valueData = valueData.trim();
				p.setMobile(valueData);
				
				
			     
			} catch (Exception e) {
				p = null;
			}
			if (p != null) {
				p.setAddress1("");
				p.setAddress2("");
				p.setAddress3("");
				p.setPrefix("");
				p.setMiddleName("");
				p.setSuffix("");
				p.setTitle("");
				p.setCity("");
				p.setState("");
				p.setTelCountryCode("");
				p.setFax("");
				p.setUrl("");
				p.setPrivCodes("");
				p.setAux1("");
				p.setAux2("");
				p.setAux3("");
				p.setAux4("");
				p.setAux5("");
			}

			return p;
		}
		
		/**
		 * Reading a Mifare Classic FIRA card and extracting its info
		 * into a Person object
		 * @param tag tag to read
		 * @param key keyA used to authenticate the sectors
		 * @return person object with user data
		 */
		public static Person ReadFIRACardData (Tag tag, byte[] key) {
			// Reads sectors 0 and 2 to 9 with keyA, takes the first 15 bytes of data blocks 0 to 2
			// of each as ISO-8859-1 text, and maps each sector to Person fields in the switch
			// below. A null tag, no connection or any exception gives null.
			Person p = new Person();
			
			if (tag == null) {
				return (null);
			}

			MifareClassic mfc = MifareClassic.get(tag);

			try {
				String Block1 = "";
				String Block2 = "";
				String Block3 = "";
				String valueData = "";
				
				mfc.connect();
				if (mfc.isConnected()) {
					for (int x = 0; x < 10; x ++) {
						if (x != 1) { // sector 1 is skipped
							mfc.authenticateSectorWithKeyA(x, key);
							int y = 0;
							if (x == 0) {
								y = 1;
							}
							for (int z = y; z < 3; z ++) { // skip block 3 (sector trailer)
								byte[] data1;
								// Block address x * 4 + z matches four-block sectors. Block1 to
								// Block3 keep the texts of blocks 0 to 2 of the latest sector
								// read; in sector 0, Block1 keeps its earlier value because block
								// 0 is not read.
								data1 = mfc.readBlock ((x * 4) + z);
								byte[] data2 = new byte[15];
								System.arraycopy(data1, 0, data2, 0, 15);
								switch (z) {
								case 0:
									Block1 = new String (data2, "ISO8859-1");
									break;
								case 1:
									Block2 = new String (data2, "ISO8859-1");
									break;
								case 2:
									Block3 = new String (data2, "ISO8859-1");
									break;
								}
							}
							
						}
						switch (x) {
						case 0: // Member ID
							valueData = Block2;
							p.setiD(valueData.trim());
							// An empty ID sets p to null; the setter in the next case then throws,
							// and the catch keeps the result null.
							if (p.getiD().length() <= 0) {
								p = null;
							}
							break;
						case 2: // First Name
							valueData = Block1 + Block2 + Block3;
							valueData = valueData.trim();
							p.setFirstName(valueData);
							break;
						case 3: // Last Name
							valueData = Block1 + Block2 + Block3;
							valueData = valueData.trim();
							p.setLastName(valueData);
							break;
						case 4: // Country, Pub Code, Post Code
							// Sector 4 block 0 packs several fields: country in characters 0 and
							// 1, public codes in 3 and 4, post code from 8 on.
							p.setCountry(Block1.substring(0, 2).trim());
							p.setPubCodes(Block1.substring(3, 5).trim());
							p.setPostCode(Block1.substring(8).trim());
							break;
						case 5: // Email
							valueData = Block1 + Block2 + Block3;
							valueData = valueData.trim();
							p.setEmail(valueData);
							break;
						case 6: // Rest of the email and start of the company name
							// Email and company name continue across sectors by appending to what
							// earlier cases stored.
							p.setEmail(p.getEmail() + Block1 + Block2);
							p.setEmail(p.getEmail().trim());
							p.setCompanyName(Block3);
							p.setCompanyName(p.getCompanyName().trim());
							break;
						case 7: // Company name
							p.setCompanyName(p.getCompanyName() + Block1 + Block2 + Block3);
							p.setCompanyName(p.getCompanyName().trim());
							break;
						case 8: // Company Name and phone
							p.setCompanyName(p.getCompanyName() + Block1);
							p.setCompanyName(p.getCompanyName().trim());
							p.setPhone(Block2 + Block3);
							p.setPhone(p.getPhone().trim());
							break;
						case 9: // Mobile Phone
							p.setMobile(Block1 + Block2);
							p.setMobile(p.getMobile().trim());
							break;
						}
					}
				} else {
					p = null;
				}
				
			} catch (Exception e) {
				p = null;
			} finally {
				try {
					mfc.close();
				} catch (Exception e) {
				}			
			}

			if (p != null) {
				p.setAddress1("");
				p.setAddress2("");
				p.setAddress3("");
				p.setPrefix("");
				p.setMiddleName("");
				p.setSuffix("");
				p.setTitle("");
				p.setCity("");
				p.setState("");
				p.setTelCountryCode("");
				p.setFax("");
				p.setUrl("");
				p.setPrivCodes("");
				p.setAux1("");
				p.setAux2("");
				p.setAux3("");
				p.setAux4("");
				p.setAux5("");
			}

			return p;
		}
	}
}
