/*
 * Stores the site catalog and arbitrary string values in the private SharedPreferences file
 * SSLPINNING_PREFS, passing each value through Base642 on write and back on read. initialize must
 * run before any load or save, since it is the only place preferences is assigned; with force set
 * it first empties the whole file. Every load and save holds both the instance monitor and the
 * static lock, so access from all instances is serialized. A key that was never saved loads as
 * null rather than failing.
 */
package com.rensatec.sl.ar.android.sslpinning.repo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.rensatec.proguarded.android.sslpinning.Base642;
import com.rensatec.proguarded.android.sslpinning.CatalogRepository;
import com.rensatec.proguarded.android.sslpinning.HttpsCatalogFetcher;
import com.rensatec.proguarded.android.sslpinning.SiteCatalog;
import com.rensatec.proguarded.android.sslpinning.SslPinningConfig;
import com.rensatec.sl.ar.android.sslpinning.exception.InitializationException;
import com.rensatec.sl.ar.android.sslpinning.exception.RepositoryException;

import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

/**
 * Repository to store catalog and data
 * 
 *
 */
public class SharedPreferencesRepository implements CatalogRepository {
	
	/**
	 * Name and java package reverse organization 
	 */
	private static final Logger logger = Logger.getLogger(HttpsCatalogFetcher.class.getName());
	
	/**
	 * Preferences instance
	 */
	private SharedPreferences preferences;
	

	/**
	 * Object used for synchronization 
	 */
	private static Object lock = new Object();

	
	@Override
	public final synchronized SiteCatalog loadCatalog(PublicKey serverKey) 
			throws RepositoryException {
		
		// Synchronization
		synchronized (lock) {
			try {		
				
				// Load site catalog
				SiteCatalog catalog = null;
				if (preferences.contains("__PROTECTED_SITECATALOG__")) {
					String digest = preferences.getString("__PROTECTED_SITECATALOG__", null);
					// The catalog is rebuilt from the decoded text together with serverKey; a
					// failure there surfaces as InitializationException and is rewrapped below as
					// RepositoryException.
					catalog = SiteCatalog.fromString(Base642.decode(digest), serverKey);
				}
				
				return catalog;
				
			} catch (UnsupportedEncodingException uee) {
				
				throw new RepositoryException("Error loading catalog from secure element", uee);
			} catch (InitializationException e) {
				
				throw new RepositoryException("Error building catalog from stored data", e);
			}
		}
	}
		
	@Override
	public final synchronized String loadValue(String key) throws RepositoryException {
						
		// Synchronization
		synchronized (lock) {
			try {		
				
				String result = null;
				// A key absent from preferences returns null without calling Base642 at all.
				if (preferences.contains(key)) {
					String digest = preferences.getString(key, null);
					result = Base642.decode(digest);
					
					
				}
				
				return result;
			} catch (UnsupportedEncodingException uee) {
				
				throw new RepositoryException("Error loading data from secure element", uee);
			}
		}
	}	
		
	@Override
	public final void initialize(SslPinningConfig core, boolean force) {
		
		logger.info("Initializing Shared Preferences...");
		
		preferences = core.context.getSharedPreferences("SSLPINNING_PREFS", Context.MODE_PRIVATE);
		// force wipes every entry in the file, including the stored catalog and all saved values,
		// and commit writes that change synchronously before initialize returns.
		if (force) {
			// Delete content
			Editor editor = preferences.edit();
			editor.clear();
			editor.commit();
		}
	}
	
	@Override
	public final synchronized void saveCatalog(SiteCatalog catalog) 
			throws RepositoryException {
		
		// Synchronization
		synchronized (lock) {
			// A null catalog is refused with code HttpsURLConnection.HTTP_FORBIDDEN (403) instead
			// of being stored.
			if (catalog == null)
				throw new RepositoryException(HttpsURLConnection.HTTP_FORBIDDEN, 
						"Error saving catalog to secure element: null catalog");
			
			// Encode
			String digest = Base642.encode(catalog.digest);
			
			// Save on shared preferences
			Editor editor = preferences.edit();
			// Only catalog.digest is persisted, under the same key loadCatalog reads, so each save
			// replaces any earlier catalog.
			editor.putString("__PROTECTED_SITECATALOG__", digest);
			editor.commit();
		}
	}
	
	@Override
	public final synchronized void saveValue(String key, String data) 
			throws RepositoryException {

		// Synchronization
		synchronized (lock) {
			// A null value is refused with code 403 rather than being stored, so loadValue only
			// returns null for keys never saved.
			if (data == null)
				throw new RepositoryException(HttpsURLConnection.HTTP_FORBIDDEN, 
						"Error saving data to secure element: null value");
			
			// Base64 encode
			String encoded = Base642.encode(data);
			
			// Save on shared preferences
			Editor editor = preferences.edit();
			// Values share the file with the catalog, so saving under the key
			// __PROTECTED_SITECATALOG__ would replace the stored catalog.
			editor.putString(key, encoded);
			editor.commit();
		}		
	}
}
