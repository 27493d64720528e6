package com.pelviza.mobile.android.bluetoothle;

import com.pelviza.mobile.android.logging.AppLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class InTouchUtils {
	
	private static final String ENC = "UTF-8"; //$NON-NLS-1$

	private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Validate a 16 byte package from InTouch: the first byte is the token
	 * length, followed by the token and a 2 byte CRC over length and token.
	 * 
	 * @param scrambledInTouchData
	 * @return the token bytes, or null if the package is invalid.
	 */
	public static byte[] validatePackageFromInTouch(byte[] scrambledInTouchData) {
		byte[] returnData = null;
		if (scrambledInTouchData.length == 16) {
			byte[] scrambledCRCdata;
			byte[] dataFromInTouch;
			int tokenByteLength = (int) scrambledInTouchData[0];
			if (tokenByteLength >= 2 && tokenByteLength <= 13) {

				dataFromInTouch = Arrays.copyOf(scrambledInTouchData,
						tokenByteLength + 1);
				scrambledCRCdata = Arrays.copyOfRange(scrambledInTouchData,
						tokenByteLength + 1, tokenByteLength + 3);

				byte[] computedCRC = crcCompute(dataFromInTouch);
				if (Arrays.equals(computedCRC, scrambledCRCdata)) {
					returnData = Arrays.copyOfRange(scrambledInTouchData, 1,
							tokenByteLength + 1);
					return returnData;
				} else {
					AppLog.debug("KronosMobile", //$NON-NLS-1$
							"CRC from InTouch does not match calculated CRC"); //$NON-NLS-1$
				    AppLog.debug("KronosMobile", "inTouchCRC:" + bytesToHexString(scrambledCRCdata)); //$NON-NLS-1$
                    AppLog.debug("KronosMobile", "computedCRC:" + bytesToHexString(computedCRC)); //$NON-NLS-1$
				}
			} else {
				AppLog.debug("KronosMobile", //$NON-NLS-1$
						"Token from InTouch was not 8 BYTES ????, actual length: " //$NON-NLS-1$
								+ scrambledInTouchData[0]);
			}
		} else {

			AppLog.debug("KronosMobile", //$NON-NLS-1$
					"Decrypted data from InTouch was not 16 BYTES ????, actual length: " //$NON-NLS-1$
							+ scrambledInTouchData.length);
		}
		return returnData;
	}

	/**
	 * Compute the CRC for the InTouch device data.
	 * 
	 * @param data
	 *            : The data to compute the CRC for.
	 * 
	 * @return A byte array containing the CRC for the Data.
	 **/
	public static byte[] crcCompute(byte[] data) {
		final short CRC_POLY = 0x1021;
		byte[] shortByteArray = { 0, 0 };
		try {

			int dataLength = data.length;
			int crcValue = 0xFFFF;
			for (int szByte = 0; szByte < dataLength; ++szByte) {

				int curChar = (int) data[szByte];
				for (int szBit = 0; szBit < 8; szBit++) {
					boolean currBit = ((curChar >> (7 - szBit) & 1) == 1);
					boolean carryBit = ((crcValue >> 15 & 1) == 1);
					crcValue = crcValue << 1;
					if ((carryBit ^ currBit) != false) {
						crcValue ^= CRC_POLY;
					}

				}

			}
			crcValue = (short) (crcValue & 0xFFFF);
			ByteBuffer bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.BIG_ENDIAN);
			bb.putShort((short) (crcValue));
			shortByteArray = bb.array();

		}

		catch (Exception e) {
			AppLog.debug("KronosMobile", e.toString()); //$NON-NLS-1$
		}

		return shortByteArray;
	}

	public enum Transformation {
		AES("AES"), AES_NO_PADDING("AES/ECB/NoPadding");

		private final String name;

		private Transformation(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Encrypt a byte array using the transformation Type and key.
	 * 
	 * @param transform
	 *            the desired transformation Type.
	 * @param input
	 *            The byte[] to by block encrypted.
	 * @param keyBytes
	 *            The encryption keyBytes.
	 * @return The block encrypted byte[].
	 * @throws Exception
	 */
	public static byte[] encrypt(Transformation transform, byte[] input,
			byte[] keyBytes) throws Exception {
		Cipher c = Cipher.getInstance(transform.toString());
		SecretKeySpec k = new SecretKeySpec(keyBytes, Transformation.AES.toString());
		c.init(Cipher.ENCRYPT_MODE, k);
		return c.doFinal(input);
	}

	/**
	 * Decrypt a byte array using the transformation Type and key.
	 * 
	 * @param transform
	 *            the desired transformation Type.
	 * @param input
	 *            The byte[] to by block decrypted.
	 * @param keyBytes
	 *            The decryption keyBytes.
	 * @return The block decrypted byte[].
	 * @throws Exception
	 */
	public static byte[] decrypt(Transformation transform, byte[] input,
			byte[] keyBytes) throws Exception {
		Cipher c = Cipher.getInstance(transform.toString());
		SecretKeySpec k = new SecretKeySpec(keyBytes, Transformation.AES.toString());
		c.init(Cipher.DECRYPT_MODE, k);
		return c.doFinal(input);
	}

	/**
	 * format message to send to InTouch which includes the encryption payload
	 * and token used for the payload
	 * 
	 * @param message
	 * @param token
	 * @return byte array ready to send to InTouch over BLE
	 */
	public static byte[] preparePackageForInTouchWithTokenData(byte[] message,
			byte[] token) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(message.length
				+ token.length + 2);
		byteBuffer.put((byte) message.length);
		byteBuffer.put(message);
		byteBuffer.put((byte) token.length);
		byteBuffer.put(token);
		return byteBuffer.array();
	}

	/**
	 * Convert a string representation of a hex value into a byte array.
	 * 
	 * @param s
	 *            String Hex string.
	 * @return The byte[].
	 */
	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		try {

			for (int i = 0; i < len; i += 2) {
				data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
						.digit(s.charAt(i + 1), 16));

			}
		} catch (Exception e) {
			AppLog.debug("KronosMobile", "hexStringToByteArray" + e.toString()); //$NON-NLS-1$
		}
		return data;
	}

	/**
	 * Convert a byte array into a String. Clears any high order bits in order
	 * ensure proper conversion to 2-digit hex. Uses the predefined hexArray
	 * defined at top of class.
	 * 
	 * @param byteArray
	 *            The byte array to be represented as a 2 digit hex string.
	 * @return The String representation of the byte array.
	 */
    public static String bytesToHexString(byte[] byteArray)
    {
        String hexString = null;
        try
        {
            char[] hexChars = new char[byteArray.length * 2];
            for (int ii = 0; ii < byteArray.length; ++ii)
            {
                int tmpByte = byteArray[ii];
                //get rid of any possible high order bits
                int tmpInt = tmpByte & 0x000000FF;
                hexChars[(ii<<1)] = hexArray[(tmpInt >>> 4)& 0x0F];
                hexChars[(ii<<1)+1] = hexArray[tmpInt & 0x0F];
            }
            hexString = new String(hexChars);
        }
        catch (Exception e) {
            hexString = e.toString();
            AppLog.debug("KronosMobile", hexString); //$NON-NLS-1$
        }
        return hexString;
    }

	public static byte[] Base64StringToByteArray(String base64Str)
			throws Exception {
		return Base64.decodeBase64(base64Str.getBytes(ENC));
	}
}
