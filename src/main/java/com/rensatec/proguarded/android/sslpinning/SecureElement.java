/*
 * Keeps string values in a private SharedPreferences file chosen by the store key, with AES-GCM
 * encryption under a key hashed from that same store key. Each stored value is the Base64 of a
 * 12-byte random IV followed by the ciphertext and its 128-bit tag. read and write share one
 * preferences handle and are synchronized on the instance.
 */
package com.rensatec.proguarded.android.sslpinning;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted key/value store of one app identity. Entries live in a private preferences file named
 * after the store key; names are kept as SHA-256 hashes and values are sealed with AES-GCM under a
 * key derived from the store key.
 */
public class SecureElement {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final SharedPreferences preferences;
	private final SecretKeySpec key;
	private final SecureRandom random = new SecureRandom();

	/**
	 * The AES key is the 32-byte SHA-256 of the prefixed store key, so it is AES-256. The file
	 * name uses the first 16 hex digits of the unprefixed hash, so the name is not the key.
	 */
	SecureElement(Context context, String storeKey) throws SecureElementException {
		byte[] digest = sha256("SSLPINNING_SE:" + storeKey);
		this.key = new SecretKeySpec(digest, "AES");
		this.preferences = context.getSharedPreferences("SSLPINNING_SE_" + hex(sha256(storeKey)).substring(0, 16),
				Context.MODE_PRIVATE);
	}

	public final synchronized boolean contains(String name) throws SecureElementException {
		return preferences.contains(entryName(name));
	}

	public final synchronized String read(String name) throws SecureElementException {
		// A missing entry throws rather than returning null, so callers that allow absence check
		// contains first.
		String sealed = preferences.getString(entryName(name), null);
		if (sealed == null) {
			throw new SecureElementException("No entry [" + name + "] in secure element");
		}
		try {
			// Bad Base64, or data shorter than the 12-byte IV, raises IllegalArgumentException and
			// is reported as corrupt. A changed entry or a different store key fails the GCM tag
			// check in doFinal.
			byte[] data = Base64.getDecoder().decode(sealed);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
			return new String(cipher.doFinal(data, 12, data.length - 12), UTF8);
		} catch (GeneralSecurityException e) {
			throw new SecureElementException("Error reading entry [" + name + "] from secure element", e);
		} catch (IllegalArgumentException e) {
			throw new SecureElementException("Corrupt entry [" + name + "] in secure element", e);
		}
	}

	public final synchronized void write(String name, String value) throws SecureElementException {
		try {
			// A fresh IV on each write keeps an IV from ever repeating under the same key.
			byte[] iv = new byte[12];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] enc = cipher.doFinal(value.getBytes(UTF8));
			// For a 5-byte value, enc is 21 bytes (5 plus the 16-byte tag), data is 33 bytes and
			// the Base64 string is 44 characters.
			byte[] data = Arrays.copyOf(iv, iv.length + enc.length);
			System.arraycopy(enc, 0, data, iv.length, enc.length);
			// commit writes synchronously and returns false when the write fails.
			if (!preferences.edit().putString(entryName(name), Base64.getEncoder().encodeToString(data)).commit()) {
				throw new SecureElementException("Entry [" + name + "] not saved to secure element");
			}
		} catch (GeneralSecurityException e) {
			throw new SecureElementException("Error writing entry [" + name + "] to secure element", e);
		}
	}

	final synchronized void clear() {
		preferences.edit().clear().commit();
	}

	private static String entryName(String name) throws SecureElementException {
		return hex(sha256(name));
	}

	private static byte[] sha256(String text) throws SecureElementException {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF8));
		} catch (GeneralSecurityException e) {
			throw new SecureElementException("SHA-256 not available", e);
		}
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// Masking and %02x give two lowercase digits per byte, so a SHA-256 hash becomes 64
			// characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
