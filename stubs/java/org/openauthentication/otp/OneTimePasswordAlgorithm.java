package org.openauthentication.otp;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the OATH one-time-password library, which no registry serves: HOTP as RFC 4226
 * defines it (HMAC-SHA1 over the 8-byte counter, dynamic truncation, optional Luhn checksum digit).
 */
public final class OneTimePasswordAlgorithm {

    private OneTimePasswordAlgorithm() {
    }

    /**
     * @param truncationOffset offset of the 4 bytes to read, or outside 0..15 for dynamic truncation
     */
    public static String generateOTP(byte[] secret, long movingFactor, int codeDigits,
            boolean addChecksum, int truncationOffset) throws NoSuchAlgorithmException, InvalidKeyException {
        byte[] text = new byte[8];
        for (int i = text.length - 1; i >= 0; i--) {
            text[i] = (byte) (movingFactor & 0xff);
            movingFactor >>= 8;
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "RAW"));
        byte[] hash = mac.doFinal(text);

        int offset = hash[hash.length - 1] & 0xf;
        if (truncationOffset >= 0 && truncationOffset < hash.length - 4) {
            offset = truncationOffset;
        }
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        long otp = binary % (long) Math.pow(10, codeDigits);
        if (addChecksum) {
            otp = otp * 10 + checksum(otp, codeDigits);
        }
        int digits = addChecksum ? codeDigits + 1 : codeDigits;
        StringBuilder result = new StringBuilder(Long.toString(otp));
        while (result.length() < digits) {
            result.insert(0, '0');
        }
        return result.toString();
    }

    /** Luhn check digit over the given number of digits. */
    private static int checksum(long num, int digits) {
        boolean doubleDigit = true;
        int total = 0;
        while (0 < digits--) {
            int digit = (int) (num % 10);
            num /= 10;
            if (doubleDigit) {
                digit = digit * 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            total += digit;
            doubleDigit = !doubleDigit;
        }
        int result = total % 10;
        return result > 0 ? 10 - result : 0;
    }
}
