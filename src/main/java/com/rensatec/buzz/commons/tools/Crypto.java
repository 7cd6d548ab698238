package com.rensatec.buzz.commons.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of the data the app keeps on the device (ciphered preferences, cached
 * images). AES in CBC mode with a random IV, which is stored in front of the ciphered bytes. The
 * key is derived (PBKDF2) from the device's Android ID and a random salt made on first use and
 * kept in the app's private preferences, so the data can only be read back on this install.
 * The string variants work like HttpCache's: the value is trimmed and taken as UTF-8.
 */
public class Crypto {

    private static final String TAG = "Crypto";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_DERIVATION = "PBKDF2WithHmacSHA1";
    private static final int KEY_ITERATIONS = 1000;
    private static final int KEY_SIZE = 128;
    private static final int SALT_SIZE = 16;
    private static final int IV_SIZE = 16;

    private static final String STORE_NAME = "com.rensatec.buzz.commons.tools.Crypto";
    private static final String SALT_KEY = "salt";
    private static final String DEFAULT_DEVICE_ID = "buzz-device";

    /**
     * Derived once per process.
     */
    private static byte[] rawKey;

    /**
     * @param context any context of the app
     * @param clear bytes to cipher
     * @return IV followed by the ciphered bytes
     */
    public static byte[] encrypt(Context context, byte[] clear) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getRawKey(context), "AES"),
                new IvParameterSpec(iv));
        byte[] ciphered = cipher.doFinal(clear);
        byte[] result = new byte[IV_SIZE + ciphered.length];
        System.arraycopy(iv, 0, result, 0, IV_SIZE);
        System.arraycopy(ciphered, 0, result, IV_SIZE, ciphered.length);
        return result;
    }

    /**
     * @param context any context of the app
     * @param encrypted bytes made by encrypt
     * @return the clear bytes
     * @throws Exception if the bytes were not made by encrypt with this install's key
     */
    public static byte[] decrypt(Context context, byte[] encrypted) throws Exception {
        if (encrypted == null || encrypted.length < IV_SIZE) {
            throw new IllegalArgumentException("Ciphered content too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getRawKey(context), "AES"),
                new IvParameterSpec(encrypted, 0, IV_SIZE));
        return cipher.doFinal(encrypted, IV_SIZE, encrypted.length - IV_SIZE);
    }

    /**
     * @return the ciphered bytes of the trimmed value in UTF-8
     */
    public static byte[] encryptValue(Context context, String plainValue) throws Exception {
        byte[] content = plainValue.trim().getBytes("UTF-8");
        return encrypt(context, content);
    }

    /**
     * @return the trimmed string that encryptValue ciphered
     */
    public static String decryptValue(Context context, byte[] cipheredValue) throws Exception {
        byte[] content = decrypt(context, cipheredValue);
        return new String(content, "UTF-8").trim();
    }

    private static synchronized byte[] getRawKey(Context context) throws Exception {
        if (rawKey == null) {
            Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            String deviceId = null;
            try {
                deviceId = Settings.Secure.getString(appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Throwable t) {
                Tools.logThrowable(TAG, t);
            }
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = DEFAULT_DEVICE_ID;
            }
            SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_DERIVATION);
            KeySpec spec = new PBEKeySpec(deviceId.toCharArray(), getSalt(appContext),
                    KEY_ITERATIONS, KEY_SIZE);
            rawKey = factory.generateSecret(spec).getEncoded();
        }
        return rawKey;
    }

    /**
     * The salt is made at random on first use and kept; losing it makes the stored data
     * unreadable, which the callers treat as missing data.
     */
    private static byte[] getSalt(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(STORE_NAME,
                Context.MODE_PRIVATE);
        String saltText = preferences.getString(SALT_KEY, null);
        byte[] salt = null;
        if (saltText != null) {
            try {
                salt = Base64.decode(saltText, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                salt = null;
            }
        }
        if (salt == null || salt.length != SALT_SIZE) {
            salt = new byte[SALT_SIZE];
            new SecureRandom().nextBytes(salt);
            preferences.edit().putString(SALT_KEY, Base64.encodeToString(salt, Base64.NO_WRAP))
                    .commit();
        }
        return salt;
    }
}
