/*
 * Derives a 128-bit AES key from a passcode and salt with PBKDF2WithHmacSHA1 at 1000 iterations,
 * and encrypts or decrypts strings as Base64 text. The passcode-only constructor generates a fresh
 * 32-byte salt and, when a logon is stored, caches the passcode and Base64 salt under that
 * person's id. The no-argument constructor rebuilds the same key from those cache entries, and the
 * two-argument constructor uses the values it is given. cleanCache removes the cached entries, and
 * getSalt returns the salt that a reader needs along with the passcode.
 */
package com.pelviza.mobile.android.logging;

import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.common.data.DataHelper;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class LogSupport {

    private static final String ALGORITHM = "AES";
    private static final int KEY_LENGHT = 128;
    private static final String ENC = "UTF-8";
    private SecretKey secKey;
    private byte[] pbeAlgSalt;

    private static final String USER_PASSCODE_KEY = "USER_PASSCODE_KEY";
    private static final String SALT_KEY = "SALT_KEY";

    private static final String KEYFACTORY_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String SEC_RANDOM_ALGORITHN = "SHA1PRNG";
    private static final int SALT_LENGHT = 32; // in bytes
    private static final int ITERATIONS_COUNT = 1000;

    /**
     * A new random salt is made on every call, so two instances with the same passcode get
     * different keys. Without a stored logon nothing is cached, and the no-argument constructor
     * cannot later recover this key.
     */
    public LogSupport(String passcode) throws Exception {
        secKey = generateKey( passcode, null );
        Context context = KronosMobile.getInstance();
        Logon logon = KronosMobilePreferences.getLogonSettings( context );
        if (logon != null) {
            String personId = logon.personId;
            insertSaltAndPasscode( passcode, personId );
        }
    }

    /**
     * Throws when either cache entry is absent, and KMLogger.initLogSupport catches this and turns
     * tracing off. Rebuilding works only for the person whose entries the passcode constructor
     * cached.
     */
    public LogSupport() throws Exception {
        DataHelper dbHelper = DataHelper.getInstance();
        Context context = KronosMobile.getInstance();
        Logon logon = KronosMobilePreferences.getLogonSettings( context );
        String personId = logon.personId;
        String passcode = dbHelper.getCacheEntry( personId, USER_PASSCODE_KEY );
        String salt64Str = dbHelper.getCacheEntry( personId, SALT_KEY );
        if ( (passcode == null) || (salt64Str == null) ) {
            String msg = "Failed to retrieve salt and pass code from the local database.";
            throw new RuntimeException(msg);
        }
        byte[] salt = fromBase64( salt64Str );
        secKey = generateKey( passcode, salt );
    }

    public LogSupport(String userPass, byte[] userSalt) throws Exception {
        secKey = generateKey( userPass,userSalt );
    }

    /**
     * Returns the field itself rather than a copy.
     */
    public byte[] getSalt() {
        return pbeAlgSalt;
    }

    /**
     * "AES" with no mode or padding uses the provider's defaults. The non-chunked Base64 output
     * has no line breaks, so each result fits on one line of the trace file.
     */
    public String encrypt(String input) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, secKey);
        byte[] inputBytes = input.getBytes(ENC);
        byte[] encryptedBytes = cipher.doFinal(inputBytes);
        String encodedStr = new String( Base64.encodeBase64(encryptedBytes));
        return encodedStr;
    }

    /**
     * Reverses encrypt: Base64-decode the text, then decrypt it with the same key.
     */
    public String decrypt(String input) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, secKey);
        byte[] inputBytes = input.getBytes( ENC );
        byte[] decodedBytes = Base64.decodeBase64(inputBytes);
        byte[] encryptedBytes = cipher.doFinal( decodedBytes );
        String decodedStr = new String( encryptedBytes );
        return decodedStr;
    }

    /**
     * Removes only the cached entries; this instance keeps its key and can still encrypt.
     */
    public void cleanCache() {
        DataHelper dbHelper = DataHelper.getInstance();
        Context context = KronosMobile.getInstance();
        Logon logon = KronosMobilePreferences.getLogonSettings( context );
        if (logon != null) {
            String personId = logon.personId;
            dbHelper.deleteCacheEntry( personId, USER_PASSCODE_KEY );
            dbHelper.deleteCacheEntry( personId, SALT_KEY );
        }
    }

    /**
     * Fills an array of the requested length from a SecureRandom of the named algorithm.
     */
    private byte[] generateSalt(int lenght, String algorithm) throws NoSuchAlgorithmException {
        SecureRandom secRandom = new SecureRandom();
        SecureRandom sr = SecureRandom.getInstance( algorithm );
        byte[] salt = new byte[lenght];
        sr.nextBytes(salt);
        return salt;
    }

    /**
     * Used to store the salt in the cache and to write it at the top of the trace file.
     */
    public static String toBase64(byte[] salt) {
        return new String( Base64.encodeBase64(salt) );
    }

    public static byte[] fromBase64(String encSalt) throws Exception {
        return Base64.decodeBase64( encSalt.getBytes(ENC) );
    }

    /**
     * As a side effect, stores the salt in pbeAlgSalt, cloning it when one is supplied, so getSalt
     * and insertSaltAndPasscode see exactly the salt used. Example: 1000 iterations with a 128-bit
     * output give a 16-byte AES key.
     */
    private SecretKey generateKey(final String password, byte[] salt) throws Exception {
        if (salt == null) {
            pbeAlgSalt = generateSalt(SALT_LENGHT, SEC_RANDOM_ALGORITHN);
        } else {
            pbeAlgSalt = salt.clone();
        }
        final char[] passwordChar = password.toCharArray();
        final int outputKeyLength = KEY_LENGHT;

        SecretKeySpec key = null;

        SecretKeyFactory secKeyFactory = SecretKeyFactory.getInstance( KEYFACTORY_ALGORITHM );

        KeySpec keySpec = new PBEKeySpec(passwordChar, pbeAlgSalt, ITERATIONS_COUNT, outputKeyLength);

        SecretKey secretKey = secKeyFactory.generateSecret(keySpec);

        key = new SecretKeySpec(secretKey.getEncoded(), ALGORITHM);

        return key;
    }

    /**
     * Must run after generateKey, because it caches pbeAlgSalt as set there.
     */
    protected void insertSaltAndPasscode(String passcode, String personId) {
        DataHelper dbHelper = DataHelper.getInstance();
        dbHelper.insertOrUpdateCacheEntry( personId, USER_PASSCODE_KEY, passcode );
        dbHelper.insertOrUpdateCacheEntry( personId, SALT_KEY, toBase64( pbeAlgSalt ) );
    }
}
