package com.cybenor.blocks.xhclient.io;

import android.content.Context;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.cybenor.blocks.logging.LoggingSupport;
import com.rensatec.buzz.commons.tools.Tools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class HttpCacheStorage {
	
    private static final String TAG = "HttpCacheStorage";
    private static final int IO_BUFFER_SIZE = 1024;
    private static final int VERSION = 1;

    private DiskLruCache mDiskCache;
    private LoggingSupport logger;

    public HttpCacheStorage(Context context, String cacheName, int cacheSize, LoggingSupport logger) {
       this.logger = logger;
       try{
           File diskCacheDir = getDiskCacheDir(context, cacheName);
           // If the directory is null or open fails, mDiskCache stays null. Every later call then
           // throws inside its try and is logged, so the storage behaves as empty and read-only.
           if (diskCacheDir != null) {
               // Both appVersion and valueCount come from VERSION (1): each entry holds a single
               // value at index 0. DiskLruCache discards existing contents when appVersion
               // changes.
               mDiskCache = DiskLruCache.open(diskCacheDir,VERSION,VERSION,cacheSize);
           }
       }
       catch (IOException ioe) {
    	   logger.logThrowable(TAG, ioe);
       }
    }
    
    
    /**
     * @param key key/URL that will be hashed (SHA-256) and truncated to the first 32 bytes
     * @return inner key for specified key parameter
     */
    protected String getInnerKey(String key) {
		String innerKey = null;
		if (!TextUtils.isEmpty(key)) {
			byte[] keyBytes = key.getBytes();
			byte[] keyBytesDigest = Tools.getDigest(keyBytes);
		    if (keyBytesDigest != null && keyBytesDigest.length > 0) {
		    	// A SHA-256 digest is 32 bytes, giving a 64-character hex key. This branch only
		    	// trims longer output.
		    	if (keyBytesDigest.length > 32) {
			    	byte[] trimmedKeyBytesDigest = new byte[32];
		    		System.arraycopy(keyBytesDigest, 0, trimmedKeyBytesDigest, 0, 32);
		    		keyBytesDigest = trimmedKeyBytesDigest;
		    	}
		    	innerKey = Tools.toHexString(keyBytesDigest);
		    	if (!TextUtils.isEmpty(innerKey)) {
		    		// DiskLruCache accepts only a restricted lowercase character set for keys.
		    		innerKey = innerKey.toLowerCase(Locale.getDefault());
		    	}
		    }
		}
		// A null or empty url, or a failed digest, produces "". DiskLruCache rejects an empty key,
		// so the caller's get, edit or remove throws and is logged.
		if (innerKey == null) {
			//-- there was an error, use an empty key
			innerKey = "";
		}
		return innerKey;
	}


	/**
     * @brief Adds an content in cache identified by an URL.
     * @param url url to be content data identifier in cache
     * @param dataToStore data stored in cache for the given url
     */
    public void putContent(String url, byte[] dataToStore){
    	DiskLruCache.Editor editor = null;
        try {
          final String key = getInnerKey(url);
          // edit returns null while another edit of the same key is open. In that case nothing is
          // written and nothing is logged.
          editor = mDiskCache.edit(key);
          if (editor != null) {
        	  if (writeFully(dataToStore,editor)) {
        		  mDiskCache.flush();
        		  editor.commit();
        		  logger.logLine(TAG, "Successfully added to cache");
        	  }
        	  else {
        		  editor.abort();
        		  logger.logLine(TAG, "Failed adding to cache");
        	  }
          }
        }
        catch (final Throwable t) {
        	logger.logThrowable(TAG, t);
        	// Aborting releases the key's edit, so later writes to the same url are not blocked.
        	if (editor != null) {
        		try {
        			editor.abort();
        		}
        		catch (IOException ioe) {
        			logger.logThrowable(TAG, ioe);
        		}
        	}
        }
    }

    /**
     * @brief retrieves the associated content to url in cache. 
     * @param url url identifying an entity
     * @return content associated to url cache in cache or null if not found.
     */
    public byte[] getContent(final String url) {
    	byte[] result = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
        	final String key = getInnerKey(url);
            snapshot = mDiskCache.get(key);
            if (snapshot == null) {
                return null;
            }
            final InputStream inputStream = snapshot.getInputStream(0);
            if (inputStream != null) {
                result = readFully(inputStream);
            }
        }
        catch (final Throwable t) {
        	logger.logThrowable(TAG, t);
        }
        finally {
            // The snapshot must be closed to release its file streams. The early return above also
            // passes through here.
            if(snapshot!=null){
                snapshot.close();
            }
        }
        return result;
    }

    /**
     * Removes the cache object associated with url.
     * @param url url associated to the cached object
     */
    public void removeContent(final String url){
        try {
        	final String key = getInnerKey(url);
            //Remove the item from the cache
            mDiskCache.remove(key);
        }
        catch (final Throwable t) {
        	logger.logThrowable(TAG, t);
        }
    }

    /**
     * @param url url identifying an entity
     * @return true if there is content in cache identified by url
     */
    public boolean hasContent(final String url) {
        boolean result = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
        	final String key = getInnerKey(url);
            snapshot = mDiskCache.get(key);
            result = (snapshot != null);
        }
        catch (final Throwable t) {
        	logger.logThrowable(TAG, t);
        }
        finally{
            if(snapshot!=null){
                snapshot.close();
            }
        }
        return result;
    }

    /**
     * Delete all items in the cache
     */
    public void clearContents() {
        try{
            //Delete all the cache items
            File diskCacheDir = mDiskCache.getDirectory();
            long maxSize = mDiskCache.getMaxSize();
            mDiskCache.delete();
            //Reopen an empty cache in the same directory so later calls keep working
            mDiskCache = DiskLruCache.open(diskCacheDir, VERSION, VERSION, maxSize);
        }
        catch (final Throwable t) {
        	logger.logThrowable(TAG, t);
        }
    }

    private byte[] readFully(final InputStream in) throws IOException {
        ByteArrayOutputStream outStream = null;
        try {
        	outStream = new ByteArrayOutputStream();
            byte[] bRead = new byte[IO_BUFFER_SIZE];
            int len = 0;
            while ((len = in.read(bRead)) != -1) {
            	outStream.write(bRead,0,len);
            }
            return outStream.toByteArray();
        }
        finally {
            if (outStream != null) {
            	try {
            		outStream.close();
            	}
                catch (final Exception e) {
                	logger.logThrowable(TAG, e);
                }
            }
        }
    }

    private boolean writeFully(byte[] dataToStore, final DiskLruCache.Editor editor) throws IOException {
        OutputStream outStream = null;
        try {
        	outStream = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
        	outStream.write(dataToStore);
        	outStream.flush();
            return true;
        }
        finally {
            if (outStream != null) {
            	try {
            		outStream.close();
            	}
                catch (final Exception e) {
                	logger.logThrowable(TAG, e);
                }
            }
        }
    }
    
    private File getDiskCacheDir(Context context, String uniqueName) {
    	File file = null;
    	String path = null;
    	if (uniqueName != null && context != null) {
    		// Entries live under the app's files directory, not its cache directory, so their size
    		// is bounded only by cacheSize and LRU eviction.
    		File cacheDir = context.getFilesDir(); 
    		String cachePath = cacheDir!=null?cacheDir.getPath():null;
    		if (cachePath != null) {
    			path = new StringBuilder(cachePath).append(File.separator).append(uniqueName).toString();
    		}
    	}
    	if (path != null) {        	
    		file = new File(path);
    	}
    	return file;
    }

}
