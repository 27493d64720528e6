/*
 * Static byte-handling helpers: AES encryption and decryption with a caller-chosen transformation,
 * Base64 and hex conversions, a CRC-16 checksum, length-prefixed packing of two arrays, and
 * unpacking of a framed 16-byte response. unwrapInTouchToken relies on crc16 to check the framed
 * token and on toHexString to log a mismatch. toHexString, crc16 and hexToBytes catch their own
 * exceptions, log them through AppLog and return a fallback, while decodeBase64, encrypt and
 * decrypt let exceptions reach the caller.
 */
package com.pelviza.mobile.android.bluetoothle;

import android.util.Base64;

import com.pelviza.mobile.android.logging.AppLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BadgeCrypto {
	private static final String CHARSET_NAME = "UTF-8";
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Maps each cipher choice to the JCA transformation string that toString returns and that
	 * encrypt and decrypt pass to Cipher.getInstance; plain AES leaves mode and padding to the
	 * provider's default.
	 */
	public static enum CipherType {
		AES("AES"),
		AES_NO_PADDING("AES/ECB/NoPadding");

		private final String transformation;
		private CipherType(String transformation) { this.transformation = transformation; }
		@Override
		public String toString() { return transformation; }
	};
	
	public static byte[] decodeBase64(String base64String) throws Exception {
		return Base64.decode(base64String.getBytes(CHARSET_NAME), Base64.NO_WRAP);
	}
	
	public static String toHexString(byte[] data) {
		char[] result = null;
		try {
			result = new char[2 * data.length];
			for (int i = 0; i < data.length; ++i) {
				// Masking with 0xFF keeps negative bytes in 0..255, so (byte)0xA5 becomes the two
				// characters "A5", high nibble first.
				int c = data[i] & 0xFF;
				result[2 * i] = HEX_DIGITS[c >>> 4];
				result[(2 * i) + 1] = HEX_DIGITS[c & 0x0F];
			}
			return new String(result);

		} catch (Exception e) {
			// On failure the exception's text is logged and returned in place of the hex string.
			String ret = e.toString();
			AppLog.debug("UKGMobile", ret);
			return ret;
		}
	}

	/**
	 * Bitwise CRC-16 with polynomial 0x1021, initial value 0xFFFF, most significant bit first and
	 * no final XOR (the CCITT-FALSE form); the result is two bytes, high byte first, so empty
	 * input gives {0xFF, 0xFF} and a caught exception gives {0, 0}.
	 */
	public static byte[] crc16(byte[] data) {

		byte[] ret = new byte[] { 0, 0 };
		try {
			int crc = 0xFFFF;
			int polynomial = 0x1021;
			int dataBit = 0;
			int crcBit = 0;

			for (byte b : data) {
				for (int i = 0; i < 8; i++) {
					dataBit = ((b >> (7 - i) & 1) == 1) ? 1 : 0;
					crcBit = ((crc >> 15 & 1) == 1) ? 1 : 0;
					// crc is an int, so bits above 16 pile up after shifting; only the low 16
					// matter, and the mask and short cast at the end drop the rest.
					crc <<= 1;
					if ((dataBit ^ crcBit) != 0)
						crc ^= polynomial;
				}
			}

			ret = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort((short) (crc & 0xffff)).array();

		} catch (Exception e) {
			AppLog.debug("UKGMobile", e.toString());
		}

		return ret;
	}

	/**
	 * The key is always wrapped as an AES key whatever cipherType is, so it must be 16, 24 or 32
	 * bytes or init throws; with AES_NO_PADDING the data length must also be a multiple of 16.
	 */
	public static byte[] decrypt(CipherType cipherType, byte[] data, byte[] key) throws Exception {
		
		Cipher c = Cipher.getInstance(cipherType.toString());
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, CipherType.AES.toString()));
		return c.doFinal(data);
	}

	public static byte[] encrypt(CipherType cipherType, byte[] data, byte[] key) throws Exception {
		
		Cipher c = Cipher.getInstance(cipherType.toString());
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, CipherType.AES.toString()));
		return c.doFinal(data);
	}

	/**
	 * Two characters make one byte, high nibble first; for an odd-length string the last character
	 * has no partner, charAt throws, and the caught error leaves the bytes decoded so far, so
	 * "ABC" gives {0xAB}.
	 */
	public static byte[] hexToBytes(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		try {
			for (int i = 0; i < len; i += 2) {
				data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
			}
		} catch (Exception e) {
			AppLog.debug("UKGMobile", "hexStringToByteArray" + e.toString());
		}
		return data;
	}

	/**
	 * Lays out [len1][data1][len2][data2] with each length cast to one byte, so only lengths up to
	 * 255 are represented; {1,2} and {3} give {2,1,2,1,3}.
	 */
	public static byte[] packLengthPrefixed(byte[] data1, byte[] data2) {

		ByteBuffer bb = ByteBuffer.allocate(data1.length + data2.length + 2);

		bb.put((byte) data1.length);
		bb.put(data1);

		bb.put((byte) data2.length);
		bb.put(data2);

		return bb.array();
	}

	/**
	 * Expects 16 bytes framed as [length][token][2-byte CRC][padding], where the CRC covers the
	 * length byte and the token; returns the token, or null when the size is not 16, the length is
	 * outside 2..13, or the CRC differs. With length 8 the CRC covers bytes 0..8, sits at bytes
	 * 9..10, and the token is bytes 1..8.
	 */
	public static byte[] unwrapInTouchToken(byte[] rfverifyResponse) {

		if (rfverifyResponse.length != 16) {
			AppLog.debug("UKGMobile", "Decrypted data from InTouch was not 16 BYTES ????, actual length: " + rfverifyResponse.length);
			return null;
		}

		// first byte is the length of the actual token
		// remove this first byte + last two bytes CRC.
		int inTouchTokenLength = rfverifyResponse[0];
		// two bytes are allocated for the CRC
		final int inTouchCrcBytes = 2;
		byte[] inTouchToken = null;

		if ((inTouchTokenLength < 2) || (inTouchTokenLength > 13)) {
			AppLog.debug("UKGMobile", "Token from InTouch was not 8 BYTES ????, actual length: " + inTouchTokenLength);
		} else {
			// Copies the length byte plus the token, which is exactly the span the CRC was
			// computed over.
			byte[] inTouch = Arrays.copyOf(rfverifyResponse, inTouchTokenLength + 1);
			byte[] inTouchCrc = Arrays.copyOfRange(rfverifyResponse, inTouchTokenLength + 1, inTouchTokenLength + 1 + inTouchCrcBytes);

			byte[] computedCrc = BadgeCrypto.crc16(inTouch);

			if (!Arrays.equals(computedCrc, inTouchCrc)) {
				AppLog.debug("UKGMobile", "CRC from InTouch does not match calculated CRC");
				AppLog.debug("UKGMobile", "inTouchCRC:" + toHexString(inTouchCrc));
				AppLog.debug("UKGMobile", "computedCRC:" + toHexString(computedCrc));
			} else {
				inTouchToken = Arrays.copyOfRange(rfverifyResponse, 1, inTouchTokenLength + 1);
			}
		}

		return inTouchToken;
	}

}
