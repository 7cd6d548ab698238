package com.cybenor.blocks.xhclient.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.cybenor.blocks.logging.LoggingSupport;

import java.lang.reflect.Method;
import java.security.spec.KeySpec;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @brief Simple HTTP Cache
 * @details It stores cached contents encrypted in device persistence.
 * The encryption key is derived from a device identifier (IMEI/MEI,
 * android ID or serial number, with a fixed fallback).
 */
 public class HttpCache {
	
	private HttpCacheStorage diskCache;
	private Context context;
	private Vector<String> cacheableURLs;
	private Vector<String> dynamicallyCacheableURLs;
	private LoggingSupport logger;
		
	private static final String TAG = "HttpCache";
	private static final String DISK_CACHE_NAME = "HttpCache";
	/**
	 * 4 * 1024 * 1024 = 4,194,304 bytes, passed to the disk cache as its maximum size.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 4; //-- 4M
	/**
	 * Prefix of every preferences key. Changing it leaves existing entries unreachable.
	 */
	private static final String PERSISTENCE_PREFIX = "HttpCache-v1-";
	private static final String DYNAMIC_URLS_SUFFIX = "DynamicURLs-";
	private static final String DYNAMIC_URLS_SIZE = "SIZE";
	private static final String STORE_NAME = "com.cybenor.blocks.xhclient.io.storage";
	//-- dont define something! strongest is random-auto-generated
	private static final byte[] KEYSALT = "KEYSALT_PLACEHOLDER".getBytes();
	private static final int KEYITERATIONS = 10;
	private static final int KEYSIZE = 128;
	//-- 
	private static final String DEFAULT_DEVICE_ID = "DEFAULT_DEVICE_ID_PLACEHOLDER";
	//-- 
	
	private byte[] rawKey = null;
	
	/**
	 * @brief Creates the cache
	 * @param context activity's context
	 * @param logger logger support
	 */
	public HttpCache(Context context, LoggingSupport logger) {
		this.context = context;
		this.logger = logger;
		cacheableURLs = new Vector<String>();
		dynamicallyCacheableURLs = new Vector<String>();
		diskCache = new HttpCacheStorage(context, DISK_CACHE_NAME, DISK_CACHE_SIZE, logger);
	}
	
	
	/**
	 * @brief Setup protocolCall cacheable URLs.
	 */
	public synchronized void setup(String[] cacheableURLs) {
		loadFromPersistence(cacheableURLs);
	}
	
	
	/**
	 * @param url url that will be added to the dynamicallyCacheableURLs vector for storing its data.
	 */
	public void addDynamicallyCacheableUrl(String url) {
		// A null url changes neither list, but the whole structure is still rewritten to
		// preferences on every call.
		if (url != null && !dynamicallyCacheableURLs.contains(url)) {
			dynamicallyCacheableURLs.add(url);
		}
		//-- adds to cacheable urls
		if (url != null && !cacheableURLs.contains(url)) {
			cacheableURLs.add(url);
		}
		//-- stores the structure to persistence
		storeToPersistenceDynamicURLs();
	}
	
	
	/**
	 * @param url url to be checked if it can be retrieved from cache or not.
	 * @return <pre>true</pre> if content for url is cacheable <pre>false</pre> otherwise.
	 */
	public boolean isCacheable(String url) {
		// Matching is on the exact string, so URLs that differ in any character are separate
		// entries.
		boolean result = false;
		if (url != null) {
			result = cacheableURLs.contains(url);
		}
		return result;		
	}
	
	
	/**
	 * @param url url to be checked for ETag 
	 * @return the ETag header or null if not found
	 */
	public String getETag(String url) {
		// Goes through getEntity, so it returns null unless the entity decrypts and passes the
		// integrity check.
		String eTag = null;
		HttpCachedEntity entity = getEntity(url);
		if (entity != null) {
			eTag = entity.getETag();
		}
		return eTag;
	}
	
	
	/**
	 * @param url entity url to check for cache content (must be cacheable first)
	 * @return an HttpCachedEntity for the url if available in cache, <pre>null</pre> otherwise.
	 */
	public synchronized HttpCachedEntity getEntity(String url) {
		HttpCachedEntity entity = null;
		// Non-cacheable URLs never touch disk. Any failure in reading, decrypting or deserializing
		// also gives null, so a corrupt entry looks the same as a miss.
		if (isCacheable(url)) {
			try {
				byte[] serialized = loadCipheredContent(url);
				if (serialized != null) {
					HttpCachedEntity candidate = HttpCachedEntity.deserialize(serialized);
					//-- check entity integrity
					if (candidate != null && candidate.isValid()) {
						entity = candidate;
					}
				}
			}
			catch (Throwable t) {
				logger.logThrowable(TAG, t);
			}
		}
		return entity;
	}
	

	/**
	 * @brief Stores/removes a new entity for url in cache. If entity is <pre>null</pre> then it is removed
	 * from cache. Entities that are not valid are not stored.
	 * @param url url for which storing the entity data
	 * @param entity entity to be cached
	 */
	public synchronized void putEntity(String url, HttpCachedEntity entity) {
		// URLs that are not registered as cacheable are ignored, both for storing and for removal.
		if (isCacheable(url)) {
			if (entity != null) {
				if (entity.isValid()) {
					logger.logLine(TAG, "Storing entity: " + url + " [" + entity.getETag() + ", " + entity.getContentType() + "]");
					byte[] serialized = entity.serialize();
					saveCipheredContent(url, serialized);
				}
				else {
					logger.logLine(TAG, "Entity is not valid so it will NOT be stored: " + url + " [" + entity.getETag() + ", " + entity.getContentType() + "]");
				}
			}
			else {
				logger.logLine(TAG, "Removing entity: " + url);
				deleteCipheredContent(url);
			}
		}
	}
	
	/**
	 * @brief Load from persistence all data required for the cache controller.
	 */
	private void loadFromPersistence(String[] cacheableURLs) {
		logger.logLine(TAG, "Loading contents from persistence...");
		//-- loads dynamic URLs from storage
		loadFromPersistenceDynamicURLs();
		//-- now add static source URLs required to be controlled as cacheable
		this.cacheableURLs.clear();
		doLoadCacheableURLs(cacheableURLs);
		//-- add also dynamicURLs now that they are loaded from persistence
		String[] dynamicURLs = new String[dynamicallyCacheableURLs.size()];
		dynamicallyCacheableURLs.copyInto(dynamicURLs);
		// Duplicates are skipped, so a URL that is both static and dynamic appears once.
		doLoadCacheableURLs(dynamicURLs);
	}


	/**
	 * @param cacheableURLs URLs to be added as cacheable
	 */
	private void doLoadCacheableURLs(String[] cacheableURLs) {
		if (cacheableURLs != null) {
			final int size = cacheableURLs.length;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					String url = cacheableURLs[i];
					if (url != null && !this.cacheableURLs.contains(url)) {
						this.cacheableURLs.add(url);
					}
				}
			}
		}
		
	}
	
	
	/**
	 * @brief Loads structure for dynamic URL
	 */
	private void loadFromPersistenceDynamicURLs() {
		SharedPreferences preferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		dynamicallyCacheableURLs.clear();
		String key;
		StringBuilder sb = new StringBuilder();
		sb.append(PERSISTENCE_PREFIX);
		sb.append(DYNAMIC_URLS_SUFFIX);
		sb.append(DYNAMIC_URLS_SIZE);
		key = sb.toString();
		String value = loadCipheredValue(context, preferences, key);
		if (value != null) {
			//-- there exist URLs stored in store, try to get its size
			try {
				// A non-numeric size is logged and no URLs are loaded. Individual slots that fail
				// to decrypt are skipped.
				int size = Integer.parseInt(value);
				if (size > 0) {
					//-- retrieve all URLs
					for (int i = 0; i < size; i++) {
						sb.setLength(0);
						sb.append(PERSISTENCE_PREFIX);
						sb.append(DYNAMIC_URLS_SUFFIX);
						sb.append(i);
						key = sb.toString();
						String url = loadCipheredValue(context, preferences, key);
						if (url != null) {
							logger.logLine(TAG, "Loading dynamic URL reference: " + url);
							//-- add to dynamically cacheable urls
							if (!dynamicallyCacheableURLs.contains(url)) {
								dynamicallyCacheableURLs.add(url);
							}
						}
					}
				}
			}
			catch (NumberFormatException e) {
				logger.logThrowable(TAG, e);
			}
		}
	}
	
	
	/**
	 * @brief Saves structure for dynamic URL
	 */
	private void storeToPersistenceDynamicURLs() {
		SharedPreferences preferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		//-- stores current URLs size 
		int size = dynamicallyCacheableURLs.size();
		String key;
		StringBuilder sb = new StringBuilder();
		sb.append(PERSISTENCE_PREFIX);
		sb.append(DYNAMIC_URLS_SUFFIX);
		sb.append(DYNAMIC_URLS_SIZE);
		key = sb.toString();
		String value = String.valueOf(size);
		saveCipheredValue(context, preferences, key, value);
		//-- stores all urls in persistence
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				String url = dynamicallyCacheableURLs.elementAt(i);
				// A null slot leaves its key unwritten. On load, that key reads as null and is
				// skipped.
				if (url != null) {
					logger.logLine(TAG, "Storing dynamic URL reference: " + url);
					sb.setLength(0);
					sb.append(PERSISTENCE_PREFIX);
					sb.append(DYNAMIC_URLS_SUFFIX);
					sb.append(i);
					key = sb.toString();
					saveCipheredValue(context, preferences, key, url);
				}
			}
		}
	}
	
	
	/**
	 * @param key key used for storing the ciphered value in cache. It may be an URL, i.e.
	 * @return loaded data from cache associated to key (decrypted ciphered data) or null if not found.
	 */
	private byte[] loadCipheredContent(String key) {
		byte[] content = null;
		try {
			byte[] cipheredContent = diskCache.getContent(key);
			if (cipheredContent != null) {
				content = decrypt(cipheredContent);
			}
		}
		catch (Throwable t){
			logger.logThrowable(TAG, t);
		}
		return content;
	}

	
	/**
	 * @param key key used for storing the ciphered content in cache
	 * @param content content to be ciphered and stored (null stores an empty content)
	 */
	private void saveCipheredContent(String key, byte[] content) {
		try {
			// Null content is stored as an encrypted empty array.
			byte[] cipheredValue = encrypt(content != null ? content : new byte[0]);
			diskCache.putContent(key, cipheredValue);
		}
		catch (Throwable t) {
			logger.logThrowable(TAG, t);
		}
	}


	/**
	 * @param key key of the content to be removed from cache
	 */
	private void deleteCipheredContent(String key) {
		try {
			diskCache.removeContent(key);
		}
		catch (Throwable t) {
			logger.logThrowable(TAG, t);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//
	//
	//             Ciphered persistence methods  
	//   
	//
	////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * @brief Reads from persistence the value associated to key parameter specified
	 * @param context activity context for accessing persistence
	 * @param key key associated to value
	 * @return ciphered value retrieved from persistence associated to key (decrypted after retrieved from persistence) or null if not found
	 */
	public String loadCipheredValue(Context context, SharedPreferences preferences, String key) {
		String value = null;
		String cipheredText = preferences.getString(key, null);
		if (cipheredText != null) {
			byte[] cipheredValue = Base64.decode(cipheredText, Base64.DEFAULT);
			if (cipheredValue != null) {
				try {
					value = decryptValue(context, cipheredValue);
				}
				catch (Throwable t) {
					logger.logThrowable(TAG, t);
				}
			}
		}
		return value;
	}
	
	
	/**
	 * @brief Stores in persistence the ciphered value associated to key parameter.
	 * @param context
	 * @param key key associated to this value
	 * @param value value to store (it will be ciphered before storing it). It may be null, one empty will be stored instead.
	 */
	public boolean saveCipheredValue(Context context, SharedPreferences preferences, String key, String value) {
		boolean result = false;
		try {
			// Null is stored as "". encryptValue and decryptValue both trim, so surrounding
			// whitespace is lost and a stored null reads back as "".
			String cipheredValueAsText = Base64.encodeToString(encryptValue(context, value != null ? value : ""), Base64.DEFAULT);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, cipheredValueAsText);
			// commit writes synchronously, and the method returns true only if the write reached
			// storage.
			result = editor.commit();
		}
		catch (Throwable t) {
			logger.logThrowable(TAG, t);
		}
		return result;
	}


	/**
	 * @brief Returns the ciphered byte contents of the string.
	 * @param context not used
	 * @param plainValue plain value
	 * @return ciphered byte array representing the plain value
	 * @throws Exception if something goes wrong
	 */
	public byte[] encryptValue(Context context, String plainValue) throws Exception {
		byte[] content = plainValue.trim().getBytes("UTF-8");
		return encrypt(content);
	}


	/**
	 * @brief Returns the plain string contents of the ciphered bytes callee.
	 * @param context not used
	 * @param cipheredValue ciphered byte array to be decrypted
	 * @return plain string for the given ciphered value
	 * @throws Exception if something goes wrong or if the ciphered value does not result into a readable string
	 */
	public String decryptValue(Context context, byte[] cipheredValue) throws Exception {
		byte[] content = decrypt(cipheredValue);
		String plainValue = new String(content, "UTF-8");
		return plainValue.trim();
	}


	/**
	 * @brief Encryption method using AES with a PBE derived key (symmetric)
	 * @param clear array of bytes to be ciphered
	 * @return ciphered version of clear array of bytes
	 */
	private byte[] encrypt(byte[] clear) throws Exception {
		// The key is derived once per instance and then reused by encrypt and decrypt. Data
		// written under a differently derived key cannot be decrypted here; the exception is
		// caught by the callers, so the lookup yields null.
		if (rawKey == null) {
			rawKey = getRawKey();
		}
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		// Encrypt and decrypt must request the same transformation string, because each relies on
		// the provider's defaults for it.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(clear);
	}


	/**
	 * @brief Decryption method using AES with a PBE derived key (symmetric)
	 * @param encrypted ciphered array of bytes to be deciphered
	 * @return clear version of ciphered array of bytes
	 */
	private byte[] decrypt(byte[] encrypted) throws Exception {
		if (rawKey == null) {
			rawKey = getRawKey();
		}
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(encrypted);
	}
	
	
	/**
	 * @brief Method to return rawKey field used for ciphering/deciphering.
	 * @return rawKey as byte array
	 */
	private byte[] getRawKey() throws Exception {
		// Sources are tried in this order and the first non-null one wins. Changing the order or a
		// source changes the derived key, and every value stored earlier becomes unreadable.
		String deviceID = null;
		//-- 1) try IMEI/MEI
		try {
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = manager.getDeviceId();
		}
		catch (Throwable t) {
		}
		//-- 2) try android ID
		if (deviceID == null) {
			try {
				deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			}
			catch (Throwable t) {
			}
		}
		//-- 3) try serial number system property
		if (deviceID == null) {
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class, String.class);
				// The second argument is the value returned when the property is unset. This step
				// therefore yields "unknown" rather than null unless the reflective call itself
				// fails.
				deviceID = (String)(get.invoke(c, "ro.serialno", "unknown" ));
			}
			catch (Throwable t) {
			}
		}
		//-- 4) check default device id when nothing else is found
		if (deviceID == null) {
			// Reached only when every lookup above returned null or threw.
			deviceID = DEFAULT_DEVICE_ID;
		}
		//-- calculate final rawKey for ciphering/deciphering
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
		// The identifier, salt and iteration count must stay the same between runs, or previously
		// stored content and preferences no longer decrypt. KEYSIZE is the requested key length in
		// bits.
		KeySpec spec = new PBEKeySpec(deviceID.toCharArray(), KEYSALT, KEYITERATIONS, KEYSIZE);
		SecretKey secretKey = factory.generateSecret(spec);
		return secretKey.getEncoded();
	}


}
