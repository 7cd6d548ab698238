package com.rensatec.buzz.commons.tools;

import android.content.Context;
import android.support.v4.util.LruCache;

import javax.annotation.Nonnull;

/**
 * Simple LRU cache of byte arrays that uses both a memory LRU cache and a
 * disk LRU cache (see {@link ByteArrayDiskLruCache}).
 *
 * Content from the disk cache will be encrypted when being saved and decrypted when being read.
 * To perform this operations a context is needed in places where otherwise wouldn't have.
 *
 * This cache uses disk and memory simultaneously and is conceived as a quick and temporary
 * storage for small amounts of data like strings and byte arrays.
 */
@SuppressWarnings("WeakerAccess")
public class SimpleByteArrayLruCache {

	/**
	 * Tag passed to Tools.logThrowable for the cache errors that are caught and swallowed below.
	 */
	private static final String TAG = "SimpleByteArrayLruCache";

	private LruCache<String, byte[]> memoryCache;

	private ByteArrayDiskLruCache diskCache;

	/**
	 * Constructs a new SimpleByteArrayLruCache instance.
	 * @param context the context that will be used.
	 * @param memoryCacheSize maximum memory cache size expressed in bytes.
	 * @param diskCacheName the directory name for the disk
	 * cache like "mydatacache" (do not use slash like in "/mydatacache").
	 * @param diskCacheSize maximum disk cache size.
	 */
	public SimpleByteArrayLruCache(final Context context, final int memoryCacheSize,
			final String diskCacheName, final int diskCacheSize) {
		super();

		// The memory cache holds plain bytes, while the disk cache only ever receives encrypted
		// bytes.
		memoryCache = new LruCache<String, byte[]>(memoryCacheSize) {
			@Override
			protected int sizeOf(@Nonnull final String key, @Nonnull final byte[] value) {
				// The cache size is measured in bytes rather than number of items
				return value.length;
			}
		};
		// memoryCacheSize is a byte budget because sizeOf returns the array length; with 1024,
		// eight 200-byte entries fit and a sixth 200-byte put already evicts the oldest entry.
		diskCache = new ByteArrayDiskLruCache(context, diskCacheName, diskCacheSize);
	}



	/**
	 * Puts the content to the specified caches.
	 * @param context the context.
	 * @param key the key to identify the data.
	 * @param data the byte array with the content to be cached.
	 * @param memory if this content will be saved to the memory cache.
	 * @param disk if this content will be saved to the disk cache.
	 */
	public void putContent(final Context context, final String key, final byte[] data,
			final boolean memory, final boolean disk) {

		// The memory put happens first, so a disk or encryption failure still leaves the content
		// readable from memory for this process.
		if (memory) {
			memoryCache.put(key, data);
		}
		if (disk) {
			// Any failure, including one from Crypto, is only logged. The caller gets no signal
			// that the disk copy is missing.
			try {
				final byte[] encrypted = Crypto.encrypt(context, data);
				diskCache.putContent(key, encrypted);
			} catch (Throwable t) {
				Tools.logThrowable(TAG, t);
			}
		}
	}



	/**
	 * Class that represents the content found in the caches.
	 */
	public static class CachedContent {
		/** if the content came from the memory cache. */
		public boolean fromMemory;
		/** the key of the content. */
		public String key;
		/** the byte array that is contained in the content. */
		public byte[] value;

		/**
		 * When fromMemory is false, value holds the bytes decrypted from disk, not the stored
		 * encrypted bytes.
		 */
		public CachedContent(final boolean fromMemory, final String key, final byte[] value) {
			super();
			this.fromMemory = fromMemory;
			this.key = key;
			this.value = value;
		}
	}



	/**
	 * Searches in the memory first, and then on the disk (first decrypting the content),
	 * returning the item if it has been found; <code>null</code> will be returned otherwise.
	 * @param context the context.
	 * @param key the key that identifies the content to be returned.
	 * @return if the content was found an instance of {@link CachedContent}. Otherwise {@code null}.
	 */
	public CachedContent getContent(final Context context, final String key) {
		CachedContent result = null;
		byte[] content = memoryCache.get(key);

		if (content != null) {
			result = new CachedContent(true, key, content);
		} else {
			// A decryption or disk failure is logged and yields null, the same result as a miss.
			try {
				content = diskCache.getContent(key);
				if (content != null) {
					final byte[] decrypted = Crypto.decrypt(context, content);
					result = new CachedContent(false, key, decrypted);
				}
			} catch (Throwable t) {
				Tools.logThrowable(TAG, t);
			}
		}

		return result;
	}



	/**
	 * Searches in both caches to check if there is a content with the provided <code>key</code>.
	 * @param key the content key.
	 * @return {@code true} if the content was found. {@code false} otherwise.
	 */
	public boolean hasContent(final String key) {
		// The disk check does not decrypt, so true here does not guarantee that getContent will
		// return a value.
		final byte[] result = memoryCache.get(key);
		return result != null ? true : diskCache.hasContent(key);
	}



	/**
	 * Disk entries are kept, so later getContent calls fall back to disk and report fromMemory
	 * false.
	 */
	public void clearMemoryContents() {
		memoryCache.evictAll();
	}



	public void clearContents() {
		memoryCache.evictAll();
		diskCache.clearContents();
	}

}
