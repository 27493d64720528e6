/*
 * Encrypts and decrypts strings with AES-GCM under a key derived from a passcode by PBKDF2,
 * passing ciphertext as single-line Base64. Constructors either generate a fresh salt and IV,
 * optionally saving them with the passcode in the MobileDatabase cache under the logged-on
 * person's id, or read those entries back so the same key and IV are rebuilt. There are two sets
 * of cache names, plain and _PREFS, and the constructor overload chosen decides which set is
 * written or read; clearStoredKeys removes only the plain set.
 */
package com.pelviza.mobile.android.logging;

import android.text.TextUtils;
import android.util.Base64;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class TraceCipher {


    private static final String AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String AES_ALGORITHM = "AES";
    private static final String SECURE_RANDOM_ALGORITHM = "SHA1PRNG";

    private static final int PBKDF2_ITERATIONS = 1000;
    private static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int AES_KEY_BITS = 128;
    /**
     * Length of a generated salt, 32 bytes; it is not the key length, which AES_KEY_BITS sets to
     * 16 bytes.
     */
    private static final int KEY_BYTES = 32;
    /**
     * encrypt and decrypt take this many IV bytes from the buffer starting at offset 3, that is
     * bytes 3 through 14.
     */
    private static final int GCM_IV_LENGTH = 12;
    /**
     * Used as the size of the generated IV buffer, 24 bytes, which leaves room for the 12 bytes
     * read from offset 3.
     */
    private static final int SALT_LENGTH = 24;
    /**
     * GCM appends a 16-byte tag, so each ciphertext is 16 bytes longer than its UTF-8 plaintext
     * before Base64.
     */
    private static final int GCM_TAG_BITS = 128;


    /**
     * Cache keys
     */
    private static final String SALT_KEY_NAME = "SALT_KEY";
    /**
     * Cache entry names stored per person id; the _PREFS names below hold a separate copy.
     */
    private static final String PASSCODE_KEY_NAME = "USER_PASSCODE_KEY";
    private static final String IV_BUFFER_KEY_NAME = "TRACING_IV_BUFFER";
    private static final String SALT_KEY_PREFS_NAME = "SALT_KEY_PREFS";
    private static final String PASSCODE_KEY_PREFS_NAME = "USER_PASSCODE_KEY_PREFS";
    private static final String IV_BUFFER_KEY_PREFS_NAME = "TRACING_IV_BUFFER_PREFS";

    private static final String MISSING_KEY_MESSAGE = "Failed to retrieve salt, ivBufferValue and pass code from the local database.";
    private static final Charset UTF_8 = StandardCharsets.UTF_8;
    /**
     * Set only as a side effect of deriveKey; getSalt and storeKeys read it.
     */
    private byte[] salt;
    private byte[] ivBuffer;

    private SecretKey secretKey;

    private byte[] generateIvBuffer() throws NoSuchAlgorithmException {
        SecureRandom srand = SecureRandom.getInstance(SECURE_RANDOM_ALGORITHM);
        byte[] ivBuffer = new byte[SALT_LENGTH];
        srand.nextBytes(ivBuffer);
        return ivBuffer;
    }

    /**
     * Sets the salt field to 32 fresh random bytes when keySalt is null, or to a copy of keySalt,
     * then runs PBKDF2-HMAC-SHA1 for 1000 iterations to 128 bits; the same passcode and salt
     * always give the same key.
     */
    private SecretKey deriveKey(String passcode, byte[] keySalt) throws Exception {
        if (keySalt == null) {
            salt = randomBytes(KEY_BYTES, SECURE_RANDOM_ALGORITHM);
        } else {
            salt = keySalt.clone();
        }
        final char[] passArray = passcode.toCharArray();
        final PBEKeySpec pbKeySpec = new PBEKeySpec(passArray, salt, PBKDF2_ITERATIONS, AES_KEY_BITS);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM);
        final SecretKey tempKey = secretKeyFactory.generateSecret(pbKeySpec);
        // Rewrapped as an AES key spec so Cipher accepts it for the AES transformation.
        final SecretKey key = new SecretKeySpec(tempKey.getEncoded(), AES_ALGORITHM);

        return key;
    }

    private byte[] randomBytes(int numBytes, String algorithm) throws NoSuchAlgorithmException {
        SecureRandom srand = SecureRandom.getInstance(algorithm);
        byte[] ivBuffer = new byte[numBytes];
        srand.nextBytes(ivBuffer);
        return ivBuffer;
    }

    public static byte[] decodeBase64(String base64) throws Exception {
        return Base64.decode(base64.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /**
     * NO_WRAP keeps the output on one line, matching the one-entry-per-line trace file.
     */
    public static String encodeBase64(byte[] nonEncodedValue) {
        return new String(Base64.encode(nonEncodedValue, Base64.NO_WRAP));
    }

    /**
     * Removes the stored passcode, salt and initialization vector of the logged on user.
     */
    public void clearStoredKeys() {
        // Does nothing without logon settings; the _PREFS entries are left in place.
        MobileDatabase db = MobileDatabase.getDefaultInstance();
        LogonResponse response = AppPreferences.getLogonSettings(KronosMobile.getInstance());
        if (response != null) {
            String personId = response.personId;
            db.clearCacheEntry(personId, PASSCODE_KEY_NAME);
            db.clearCacheEntry(personId, SALT_KEY_NAME);
            db.clearCacheEntry(personId, IV_BUFFER_KEY_NAME);
        }
    }


    /**
     * Rebuilds the key and IV stored by the passcode constructor; throws when nobody is logged on
     * or any of the three entries is empty.
     */
    public TraceCipher() throws Exception {
        MobileDatabase db = MobileDatabase.getDefaultInstance();
        LogonResponse response = AppPreferences.getLogonSettings(KronosMobile.getInstance());
        if (response == null) {
            throw new RuntimeException(MISSING_KEY_MESSAGE);
        }
        String personId = response.personId;
        String passcode = db.getCacheStringByPersonNum(personId, PASSCODE_KEY_NAME);
        String salt = db.getCacheStringByPersonNum(personId, SALT_KEY_NAME);
        String iv = db.getCacheStringByPersonNum(personId, IV_BUFFER_KEY_NAME);

        if (TextUtils.isEmpty(passcode) || TextUtils.isEmpty(salt) || TextUtils.isEmpty(iv)) {
            throw new RuntimeException(MISSING_KEY_MESSAGE);
        }

        secretKey = deriveKey(passcode, decodeBase64(salt));
        ivBuffer = decodeBase64(iv);

    }

    /**
     * Generates a new salt and IV, then stores them with the passcode for the logged-on person;
     * with no logon nothing is stored, so the no-argument constructor cannot rebuild this cipher
     * later.
     */
    public TraceCipher(String passcode) throws Exception {
        secretKey = deriveKey(passcode, null);
        ivBuffer = generateIvBuffer();

        /**
         * Store keys for future use in tracing
         */
        LogonResponse response = AppPreferences.getLogonSettings(KronosMobile.getInstance());
        if (response != null) {
            storeKeys(passcode, response.personId);
        }
    }

    /**
     * Same as the passcode constructor but writes the _PREFS entries; the int only selects the
     * overload.
     */
    public TraceCipher(String passcode, int fake) throws Exception {
        secretKey = deriveKey(passcode, null);
        ivBuffer = generateIvBuffer();

        /**
         * Store keys for future use in tracing
         */
        LogonResponse response = AppPreferences.getLogonSettings(KronosMobile.getInstance());
        if (response != null) {
            storeKeysPrefs(passcode, response.personId);
        }
    }

    /**
     * Derives the key only; ivBuffer stays null, so decrypt, which takes the IV as an argument, is
     * the method to use with this instance.
     */
    public TraceCipher(String passcode, byte[] keySalt) throws Exception {
        secretKey = deriveKey(passcode, keySalt);
    }

    /**
     * Fresh salt and IV kept only in memory; the String argument only selects the overload.
     */
    public TraceCipher(String passcode, String notStored) throws Exception {
        secretKey = deriveKey(passcode, null);
        ivBuffer = generateIvBuffer();
    }

    /**
     * Reads back the _PREFS entries written by storeKeysPrefs and throws when any of them is
     * empty.
     */
    public TraceCipher(int fake, String cached) throws Exception {
        MobileDatabase db = MobileDatabase.getDefaultInstance();
        String personId = AppPreferences.getLogonSettings(KronosMobile.getInstance()).personId;
        String passcode = db.getCacheStringByPersonNum(personId, PASSCODE_KEY_PREFS_NAME);
        String salt = db.getCacheStringByPersonNum(personId, SALT_KEY_PREFS_NAME);
        String iv = db.getCacheStringByPersonNum(personId, IV_BUFFER_KEY_PREFS_NAME);

        if (TextUtils.isEmpty(passcode) || TextUtils.isEmpty(salt) || TextUtils.isEmpty(iv)) {
            throw new RuntimeException(MISSING_KEY_MESSAGE);
        }

        secretKey = deriveKey(passcode, decodeBase64(salt));
        ivBuffer = decodeBase64(iv);

    }

    /**
     * The IV argument must be the full stored buffer, not the 12-byte slice, since the same offset
     * 3 is applied here; doFinal checks the GCM tag and throws when key, IV or ciphertext do not
     * match.
     */
    public String decrypt(String encryptedBase64Str, byte[] ivBuffer) throws Exception {
        byte[] encodedBytes = Base64.decode(encryptedBase64Str.getBytes(UTF_8), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_BITS, ivBuffer, 3, GCM_IV_LENGTH);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec);
        byte[] decrypted = cipher.doFinal(encodedBytes);
        String message = new String(decrypted);
        return message;
    }

    /**
     * Encodes the message as UTF-8, encrypts it and returns Base64 of ciphertext plus tag on one
     * line.
     */
    public String encrypt(String message) throws Exception {
        byte[] messageBytes = message.getBytes(UTF_8);
        Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(GCM_TAG_BITS, ivBuffer, 3, GCM_IV_LENGTH);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParameterSpec);
        byte[] encrypted = cipher.doFinal(messageBytes);
        String encoded = new String(Base64.encode(encrypted, Base64.NO_WRAP));

        return encoded;
    }

    protected String toBase64(byte[] binary) {
        return encodeBase64(binary);
    }

    public byte[] getIvBuffer() {
        return ivBuffer;
    }

    public byte[] getSalt() {
        return salt;
    }

    /**
     * Salt and IV are stored as Base64 strings, the form the no-argument constructor decodes.
     */
    protected void storeKeys(String passcode, String userId) {
        MobileDatabase db = MobileDatabase.getDefaultInstance();
        db.putCacheValue(userId, PASSCODE_KEY_NAME, passcode);
        db.putCacheValue(userId, SALT_KEY_NAME, toBase64(salt));
        db.putCacheValue(userId, IV_BUFFER_KEY_NAME, toBase64(ivBuffer));
    }

    /**
     * Stores the keys under the _PREFS cache entries.
     * @param passcode passcode used to derive the key
     * @param personId person the keys are stored for
     */
    protected void storeKeysPrefs(String passcode, String personId) {
        MobileDatabase db = MobileDatabase.getDefaultInstance();
        db.putCacheValue(personId, PASSCODE_KEY_PREFS_NAME, passcode);
        db.putCacheValue(personId, SALT_KEY_PREFS_NAME, toBase64(salt));
        db.putCacheValue(personId, IV_BUFFER_KEY_PREFS_NAME, toBase64(ivBuffer));
    }

}
