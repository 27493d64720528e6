/*
 * Produces 8-digit one-time passwords keyed by the bytes of the user name joined to a second
 * string. The counter is either supplied by the caller or rebuilt from four bytes of a hex token.
 * Key or algorithm exceptions are printed and null is returned.
 */
package app.otp;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.openauthentication.otp.OneTimePasswordAlgorithm;

public class OtpGenerator {

    private OtpGenerator() {
    }

    public static String generateOtpWithCounter(long counter, String user, String pinPlus) {
        String otp = null;
        String securitykey = new String(user + pinPlus);
        try {
            byte[] secretKey = securitykey.getBytes();
            // Asks for 8 digits, no checksum digit and truncation offset -1, which selects dynamic
            // truncation.
            otp = OneTimePasswordAlgorithm.generateOTP(secretKey, counter, 8, false, -1);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return otp;

    }

    /*
     * the counter is derived from the token's bytes
     */
    public static String generateOtpFromToken(String user, String token) {

        String otp = null;
        {
            long c = extractCounter(token);
            String securitykey = new String(user + token);
            try {
                byte[] secretKey = securitykey.getBytes();
                otp = OneTimePasswordAlgorithm.generateOTP(secretKey, c, 8, false, -1);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return otp;
        }
    }

    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Two hex digits make one byte, high nibble first, so "1f" becomes 0x1f; an odd-length
            // string makes charAt(i + 1) throw.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    private static long extractCounter(String token) {
        long c;
        // clean any '-'
        String cleanToken = token.replaceAll("-", "");
        byte[] byteArray = hexToBytes(cleanToken);

        // Needs at least 12 bytes, i.e. 24 hex digits once dashes are removed. Bytes 11=0x01 and
        // 2=0x02 with the others zero give 513; bytes are sign-extended, so 0xFF at index 11 adds
        // -1.
        c = byteArray[11] + (byteArray[2] << 8) + (byteArray[7] << 16) + (byteArray[4] << 24);

        return c;
    }

}
