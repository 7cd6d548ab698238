package com.rensatec.sl.ar.android.sslpinning;

import android.content.Context;

import com.rensatec.proguarded.android.sslpinning.ReflectionUtils;
import com.rensatec.proguarded.android.sslpinning.SslCheckerImpl;
import com.rensatec.proguarded.android.sslpinning.SslEstablishedChecker;
import com.rensatec.proguarded.android.sslpinning.SslPinningConfig;
import com.rensatec.sl.ar.android.sslpinning.exception.InitializationException;
import com.rensatec.sl.ar.android.sslpinning.result.ErrorInfo;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * Utility class that provides an entry point to access all certificate pinning-enhanced functions
 * of the library.
 *
 */
public class SSLPinning {
	
	/**
	 * Name and java package reverse organization 
	 */
	private static final Logger logger = Logger.getLogger(SSLPinning.class.getName());
		
	/**
	 * Cache with the last instance generated
	 */
	private static SSLPinning instance = null;
	
	/**
	 * Reference to the checker implementation 
	 */
	private SSLChecker checker = null;
	
	/**
	 * Reference to the singleton core object 
	 */
	private SslPinningConfig core = null;
	
	/**
	 * Reference to the class that implements {@link SSLChecker} 
	 */
	private static final Class<?> implementationClass = SslEstablishedChecker.class;
	
	/**
	 * Object used for synchronization 
	 */
	private static final Object lock = new Object();
	
	
	/**
	 * 	Private constructor with {@link Context} and force parameter
	 * @param		ctx		Application context to search resources
	 * @param		resId	Resource id of the settings
	 * @param		force	Force the parsing of settings files
	 * @throws InitializationException 
	 */
	private SSLPinning(Context ctx, int resId, boolean force) throws InitializationException {
		// Initialize
		logger.info("Initializing SSLPinning library...");
		
		// The config is built first because its settings choose the checker class and supply the
		// checker's timeouts; force is passed through so a forced reparse starts from fresh
		// settings.
		core = new SslPinningConfig(ctx, resId, force);
		// SslPinningConfig is used through the Properties API here, so settings keys are plain
		// property names.
		Properties properties = core;
		logger.fine("Loading checker ...");
		
		// The implementation class may be overridden in the settings
		String canonicalName = SslCheckerImpl.class.getCanonicalName();
		Object checkerInstance;
		// The settings can name a different checker class under a key equal to SslCheckerImpl's
		// canonical name; without that key SslEstablishedChecker is created.
		if (properties != null && properties.containsKey(canonicalName)) {
			checkerInstance = ReflectionUtils.newInstanceOf(properties.getProperty(canonicalName));
		} else {
			ReflectionUtils.LOGGER.finer("Implementation class not found in params for class: "
					.concat(String.valueOf(canonicalName)));
			checkerInstance = ReflectionUtils.newInstanceOf(implementationClass.getCanonicalName());
		}
		
		// This cast throws ClassCastException if the configured class does not extend
		// SslCheckerImpl.
		SslCheckerImpl checkerImpl = (SslCheckerImpl) checkerInstance;
		checkerImpl.catalogRepository = core.getCatalogRepository();
		checkerImpl.catalog = core.getCatalog();
		// The checker's current field values are passed alongside each settings key as its
		// defaults.
		checkerImpl.connectionTimeout = core.getInt("com.rensatec.sl.ar.sslpinning.pinning.conntimeout",
				checkerImpl.connectionTimeout);
		checkerImpl.readTimeout = core.getInt("com.rensatec.sl.ar.sslpinning.pinning.readtimeout",
				checkerImpl.readTimeout);
		checkerImpl.useCaches = core.getBoolean("com.rensatec.sl.ar.sslpinning.pinning.usecaches",
				checkerImpl.useCaches);
		// The checker is published only after every field has been set from the config.
		checker = checkerImpl;
	}
		
	/**
	 * Obtain the default instance for the library. This methods reads the properties from the already 
	 * parsed file and it should be the most efficient way to access the library. If the user wants 
	 * to force the re-parsing of properties, he should use the {@link #getInstance(Context, int, boolean)} method.
	 *
	 * @return	The default library instance
	 * @throws 	InitializationException If nothing went ok on initialization process
	 */
	public static SSLPinning getInstance(Context context, int resId) throws InitializationException {
		return getInstance(context, resId, false);
	}

	/**
	 * Obtain an instance for the library. If the <code>forceReparse</code> parameter is <code>true</code>, 
	 * the library forces the parse of settings files and it reads the properties again. This methods 
	 * should be used when the settings file of the library changes. It dumps the current settings, 
	 * forces the library to behave as if its first execution and reads the settings again.
	 *
	 * @param forceReparse	<code>true</code> if the user wants to force a parsing of properties 
	 * 						files. <code>false</code> to use the default instance of {@link #getInstance(Context, int)}.
	 * @return	The library instance with settings current if forceParse was <code>false</code>
	 * @throws 	InitializationException If nothing went ok on initialization process
	 */
	public static SSLPinning getInstance(Context context, int resId, boolean forceReparse) throws InitializationException {
		logger.info("Getting SSLPinning instance");
		
		// One static lock covers creation and the catalog update, so concurrent callers cannot
		// build two instances or update a catalog while it is being replaced.
		synchronized (lock) {
			
			// Already computed?
			if (instance == null || forceReparse) {
				instance = new SSLPinning(context, resId, forceReparse);
			}
			
			// The catalog update runs on every call, including when the cached instance is
			// returned.
			instance.updateCatalog();
			
			// Return
			return instance;
		}
	}	
	
	
	/**
	 * Obtain the SSLChecker implementation. 
	 */
	public SSLChecker getChecker() {
		
		return checker;
	}
	
	/**
	 * Obtain the last update catalog error
	 */
	public ErrorInfo getLastUpdateError() {
		return core.errorInfo;
	}
	
	/**
	 * Updates the SslChecker catalog 
	 */
	public void updateCatalog() {
		
		core.checkForUpdate(checker);
	}
}
