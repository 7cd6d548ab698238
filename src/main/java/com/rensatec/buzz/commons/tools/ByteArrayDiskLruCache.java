/*
 * Stores byte arrays in a disk LRU cache kept in a named folder under the app's private files
 * directory, with a single value per entry. Caller keys are never used directly: getInnerKey
 * digests each one, so the same key always maps to the same entry. putContent streams the bytes
 * through an editor and commits them, getContent and hasContent open a snapshot that is closed
 * afterwards, and clearContents wipes the folder and reopens an empty cache. Each public method
 * catches and logs its own errors instead of throwing.
 */
package com.rensatec.buzz.commons.tools;

import android.content.Context;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.jakewharton.disklrucache.DiskLruCache.Editor;
import com.jakewharton.disklrucache.DiskLruCache.Snapshot;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayDiskLruCache {

	/**
	 * Chunk size used by both the read loop and the write buffer.
	 */
	private static final int IO_BUFFER_SIZE = 1024;
	/**
	 * Stays null when the directory could not be resolved or opening failed, so later calls throw
	 * inside their try blocks and only log.
	 */
	private DiskLruCache mDiskCache;
	/**
	 * Passed to DiskLruCache as the app version; opening with a different value discards the
	 * stored entries.
	 */
	private static final int VERSION = 1;
	private static final String TAG = "ByteArrayDiskLruCache";

	public ByteArrayDiskLruCache(Context context, String uniqueName, int diskCacheSize) {
		try {
			File diskCacheDir = getDiskCacheDir(context, uniqueName);
			if (diskCacheDir != null) {
				// One value per entry, so every read and write uses index 0; diskCacheSize is the
				// byte limit above which least recently used entries are evicted.
				mDiskCache = DiskLruCache.open(diskCacheDir, VERSION, 1, diskCacheSize);
			}		
		} catch (IOException e) {
			Tools.logThrowable(TAG, e);
		}
	}
	
	/**
	 * Derives the on-disk key from a digest of the caller's key, lowercased with the locale from
	 * Tools.
	 */
	protected String getInnerKey(String key) {
		String ret = null;
		if (TextUtils.isEmpty(key) == false) {
			byte[] keyBytes = key.getBytes();
			byte[] keyBytesDigest = Tools.getDigest(keyBytes);
			if (keyBytesDigest != null && keyBytesDigest.length > 0) {
				// Only the first 32 digest bytes are kept, so a 64-byte digest is cut in half
				// before conversion and the key stays bounded.
				if (keyBytesDigest.length > 32) {
					byte[] trimmedKeyBytesDigest = new byte[32];
					System.arraycopy(keyBytesDigest, 0, trimmedKeyBytesDigest, 0, 32);
					keyBytesDigest = trimmedKeyBytesDigest;
				}
				ret = Tools.toHexString(keyBytesDigest);
				if (TextUtils.isEmpty(ret) == false) {
					ret = ret.toLowerCase(Tools.getStringCaseComparisonLocale());
				}
			}
		}
		// A null or empty key, or a digest that fails, yields the empty string rather than null.
		if (ret == null) {
			ret = "";
		}
		return ret;
	}

	public void putContent(String key, byte[] data) {
		Editor editor = null;
		try {
			String cacheKey = getInnerKey(key);
			// edit returns null while another edit of the same entry is open, and then nothing is
			// written.
			editor = mDiskCache.edit(cacheKey);
			
			if(editor != null) {
				if (writeFully(data, editor)) {
					// The journal is flushed before the commit of this entry.
					mDiskCache.flush();
					editor.commit();
					Tools.logLine(TAG, "Successfully added to cache");
				} else {
					editor.abort();
					Tools.logLine(TAG, "Failed adding to cache");
				}
			}
			
		} catch (Throwable t) {
			Tools.logThrowable(TAG, t);
			// Aborting releases the entry so a later edit of the same key can proceed.
			if (editor != null) {
				try {
					editor.abort();
				} catch (IOException e) {
					Tools.logThrowable(TAG, e);
				}
			}
		}
	}
	
	public byte[] getContent(String key) {
		byte[] ret = null;
		Snapshot snapshot = null;
		try {
			String cacheKey = getInnerKey(key);
			// get returns null for a key that was never stored or has been evicted.
			snapshot = mDiskCache.get(cacheKey);
			if (snapshot == null) {
				return null;
			}
			InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				ret = readFully(in);
			}

		} catch (Throwable t) {
			Tools.logThrowable(TAG, t);
		} finally {
			if (snapshot != null) {
				// Closing the snapshot releases the entry's file stream opened above.
				snapshot.close();
			}
		}
		return ret;
	}
	
	public boolean hasContent(String key) {
		boolean ret = false;
		Snapshot snapshot = null;
		try {
			String cacheKey = getInnerKey(key);
			// Opening a snapshot is the existence test; any error reports false.
			snapshot = mDiskCache.get(cacheKey);
			
			ret = snapshot != null ? true : false;
			
		} catch (Throwable t) {
			Tools.logThrowable(TAG, t);
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
		return ret;
	}
	
	public void clearContents() {
		try {	
			// delete() closes the cache as well as removing its files, so an empty cache is
			// opened again in the same directory for later calls.
			File diskCacheDir = mDiskCache.getDirectory();
			long maxSize = mDiskCache.getMaxSize();
			mDiskCache.delete();			
			mDiskCache = DiskLruCache.open(diskCacheDir, VERSION, 1, maxSize);
		} catch (Throwable t) {
			Tools.logThrowable(TAG, t);
		}
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until end of stream; an empty stream gives an empty
	 * array. The input stream is left open for getContent to close through its snapshot.
	 */
	private static byte[] readFully(InputStream stream) throws IOException {
		ByteArrayOutputStream baos = null;

		try {
			baos = new ByteArrayOutputStream();
			
			byte[] buffer = new byte[IO_BUFFER_SIZE];
			int bufferSize = 0;
			while ((bufferSize = stream.read(buffer)) != -1) {
				baos.write(buffer, 0, bufferSize);
			}

			return baos.toByteArray();

		} finally {
			if (baos != null) {
				try {
					baos.close();

				} catch (Exception e2) {
					Tools.logThrowable(TAG, e2);
				}
			}
		}
	}
	
	/**
	 * Returns true only after the bytes are written and flushed; an IOException propagates so
	 * putContent's catch aborts the edit. Closing the buffered stream also closes the editor's
	 * stream.
	 */
	private boolean writeFully(byte[] data, Editor editor) throws IOException {
		OutputStream out = null;
		boolean success = false;
		
		try {		
			out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
			out.write(data);
			out.flush();
			
			success = true;		
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					Tools.logThrowable(TAG, e);
				}
			}	
		}		
		return success;
	}
	
	/**
	 * Returns null when the context or name is null, or the files directory is unavailable, which
	 * leaves the cache unopened.
	 */
	private File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (uniqueName != null && context != null) {
			String cachePath = null;
			File internalCacheDir = context.getFilesDir();
			String internalCachePath = internalCacheDir != null ? internalCacheDir.getPath() : null;
			if (internalCachePath != null) {
				cachePath = new StringBuilder(internalCachePath).append(File.separator).append(uniqueName).toString();
				if (cachePath != null) {
					cacheDir = new File(cachePath);
				}
			}
		}
		return cacheDir;
	}
	
}
