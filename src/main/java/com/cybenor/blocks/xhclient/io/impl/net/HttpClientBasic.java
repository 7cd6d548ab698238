package com.cybenor.blocks.xhclient.io.impl.net;

import android.content.Context;
import android.content.res.AssetManager;

import com.cybenor.blocks.logging.LoggingSupport;
import com.cybenor.blocks.xhclient.io.HttpCache;
import com.cybenor.blocks.xhclient.io.HttpCachedEntity;
import com.cybenor.blocks.xhclient.io.HttpClient;
import com.cybenor.blocks.xhclient.io.errors.ConnectionCancelledException;
import com.cybenor.blocks.xhclient.io.errors.HttpResponseCodeException;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;
import com.cybenor.blocks.xhclient.io.responses.SAXResponse;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.xml.sax.SAXException;

// HttpClient implementation that performs its HTTP calls through HttpURLConnection.

public class HttpClientBasic implements HttpClient
{
	// ------------------- Constants and static stuff

	// GET method name
	private static final String GET_METHOD_NAME = "GET";

	// HEAD method name
	private static final String HEAD_METHOD_NAME = "HEAD";

	// DELETE method name
	private static final String DELETE_METHOD_NAME = "DELETE";

	// POST method name
	private static final String POST_METHOD_NAME = "POST";

	// PUT method name
	private static final String PUT_METHOD_NAME = "PUT";

	// Class tag
	private static final String TAG = "HttpClientBasic";

	// UTF-8 constant
	private static final String ASSET_CONTENT_CHARSET = "UTF-8";

	// Default http connection timeout (seconds)
	private static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 120;

	// Default http socket timeout (seconds)
	private static final int DEFAULT_HTTP_SOCKET_TIMEOUT = 120;

	// Maximum number of redirects allowed
	private static final int MAX_REDIRECTS = 5;

	// Content-Type header
	private static final String CONTENT_TYPE_HEADER = "Content-Type";

	// If-None-Match (ETag) header
	private static final String IF_NONE_MATCH_HEADER = "If-None-Match";

	// ETag header
	private static final String ETAG_HEADER = "ETag";

	// Failed response
	private String lastFailedResponse = null;

	/**
	 * When true, non-200 responses are read and handed to the handler before the status is
	 * reported as an HttpResponseCodeException.
	 */
	private boolean parseFailedStatusCodeResponses = false;
	
	// ------------------- Custom SSL socket factory public API

	public interface CustomSSLSocketFactory
	{
		/**
		 * Called for every HTTPS connection with the URL's host. If it returns null, the
		 * connection keeps the platform's default factory.
		 */
		SSLSocketFactory getSocketFactory(String host) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException;
	}

	// ------------------- Data

	// Operation context
	private Context context;

	// SSL socket factory helper
	private CustomSSLSocketFactory sslSocketFactoryHelper;

	// Custom hostname verifier (platform default is used when null)
	private HostnameVerifier hostnameVerifier;

	// Cookie manager
	private CookieManager cookieManager;

	// Next operation token
	private long nextTokenId;

	// Tokens to http connection mappings
	private Hashtable<String, HttpURLConnection> tokenConnections;

	// Token to cancelled connection mappings
	private Hashtable<String, HttpURLConnection> tokenCancellations;

	// Currently available connections
	private Vector<HttpURLConnection> connections;

	// Logging support
	private LoggingSupport logger;

	// Whether to trace the operation in the application log or not
	private boolean traceOperations;

	// Connection timeout (milliseconds)
	private int connectionTimeout;

	// Socket timeout (milliseconds)
	private int socketTimeout;

	// Default connection header meta-property
	private String defaultConnectionProperty;

	// Http cache (has knowledge of cacheable response URIs)
	private HttpCache cache;

	// Digest of current client version eTag (useful for invalidating all cached contents for a specific client version)
	private String eTagDigest;

	// Requests to these URLs will cause the response content to be read from cache when they fail
	private Vector<String> onFailureReturnCachedURLs;

	// ------------------- Operations

	public HttpClientBasic(Context context, LoggingSupport logger, boolean trustAllCertificates, boolean enableCertificatePinning, Map<String, String[]> pinnedCertificates, boolean traceOperations, boolean parseFailedStatusCodeResponses)
	{
		super();

		// Store basic stuff
		this.context = context;
		this.logger = logger;
		this.traceOperations = traceOperations;

		// Store options
		this.parseFailedStatusCodeResponses = parseFailedStatusCodeResponses;

		// Create cache
		cache = new HttpCache(context, logger);

		// Any throw here is logged and construction goes on with the later steps undone. For
		// example, cookieManager can stay null, which clearCookies() allows for.
		try
		{
			// Set maximum number of redirects
			System.setProperty("http.maxRedirects", Integer.toString(MAX_REDIRECTS));

			// Set default connection timeout
			setConnectionTimeout(DEFAULT_HTTP_CONNECTION_TIMEOUT, DEFAULT_HTTP_SOCKET_TIMEOUT);

			// Certificates and host names are verified by the platform defaults
			if (enableCertificatePinning)
			{
				// Create certificate pinning SSL socket factory
				sslSocketFactoryHelper = new CertificatePinningSocketFactory(pinnedCertificates, logger, traceOperations);
			}

			// Create cookie manager
			cookieManager = new CookieManager();
			// This becomes the process-wide default, so every HttpURLConnection in the process
			// shares these cookies, and the most recently constructed client's manager wins.
			CookieHandler.setDefault(cookieManager);
		}
		catch (final Throwable e)
		{
			// Log
			this.logger.logThrowable(TAG, e);        		
		}

		// Clear next token id
		nextTokenId = 0;

		// Create tokens to http connection mappings
		tokenConnections = new Hashtable<String, HttpURLConnection>();

		// Create empty token to cancelled connection mappings
		tokenCancellations = new Hashtable<String, HttpURLConnection>();

		// Create empty connections
		connections = new Vector<HttpURLConnection>();

		// Create empty on failure return cached URLs
		onFailureReturnCachedURLs = new Vector<String>();
	}

	/**
	 * Replaces the whole on-failure list. A null array leaves it empty, and duplicates are kept
	 * once.
	 */
	@Override
	public void setup(String eTagDigest, String[] cacheableURLs, String[] onFailureReturnCachedURLs)
	{
		// Setup http cache
		this.eTagDigest = eTagDigest;
		cache.setup(cacheableURLs);

		// Remove all current on failure URLs
		this.onFailureReturnCachedURLs.clear();

		// Add each on failure return cached URL
		int n = (onFailureReturnCachedURLs != null ? onFailureReturnCachedURLs.length : 0);
		for (int i = 0; i < n; i++)
		{
			String url = onFailureReturnCachedURLs[i];

			// Add it
			useCachedContentsOnFailedURL(url);
		}
	}

	/**
	 * Arguments are in seconds and stored in milliseconds. Zero or a negative value means 120, so
	 * 30 becomes 30000 and 0 becomes 120000. The product must fit an int, so inputs stay at or
	 * below 2147483.
	 */
	@Override
	public void setConnectionTimeout(int connectionTimeout, int socketTimeout)
	{
		// Set connection timeout
		if (connectionTimeout <= 0)
			connectionTimeout = DEFAULT_HTTP_CONNECTION_TIMEOUT;

		// Set it as milliseconds
		this.connectionTimeout = connectionTimeout * 1000;

		// Set socket timeout
		if (socketTimeout <= 0)
			socketTimeout = DEFAULT_HTTP_SOCKET_TIMEOUT;
		this.socketTimeout = socketTimeout * 1000;
	}

	/**
	 * Applied only to requests that pass a headers map without their own Connection header.
	 */
	@Override
	public void setConnectionProperty(String connectionProperty)
	{
		// Set it
		this.defaultConnectionProperty = connectionProperty;
	}

	// Adds a dynamically cacheable URL
	@Override
	public void addCacheableURL(String url)
	{		
		// Add it
		cache.addDynamicallyCacheableUrl(url);
	}

	// Adds a dynamically failable URL
	@Override
	public void useCachedContentsOnFailedURL(String url)
	{
		// Add it if absent
		if (!onFailureReturnCachedURLs.contains(url))
			onFailureReturnCachedURLs.add(url);
    }

	// Check if can use cached contents on failed URL
	private boolean hasToUseCachedContentsOnFailedURL(String url)
	{
		// Return if has it
		boolean result = false;
		// A null url never uses the cached fallback.
		if (url != null)
			result = onFailureReturnCachedURLs.contains(url);
		
		return result;
	}

	// Clear cookies
	@Override
	public void clearCookies()
	{
		if (cookieManager != null)
		{
			CookieStore cookieStore = cookieManager.getCookieStore();
			if (cookieStore != null)
				cookieStore.removeAll();
		}
	}

	// Generate a new token
	@Override
	public synchronized String token()
	{
		// Generate a new token
		String token = Long.toString(nextTokenId);

		// Increase next token id turning it around if needed
		nextTokenId = (nextTokenId == Long.MAX_VALUE ? 0 : nextTokenId + 1);

		// Returned before the increment, so the first token is "0". After Long.MAX_VALUE the
		// counter wraps to 0. The method is synchronized, so concurrent callers get distinct
		// values.
		return token;
	}

	@Override
	public String getLastFailedResponse()
	{
		// Assigned only when a SAXResponse fails to process. It keeps that value until another
		// such failure.
		return lastFailedResponse;
	}

	// Perform a GET request on the specified URI. If clearCookies is passed as true, current cookies are cleared before executing the operation.
	// The handler is used to process the response.
	@Override
	public void get(String uri, boolean clearCookies, HttpResponse handler, HashMap<String, String> headers, String token) throws Exception
	{
		// Perform request
		invoke(GET_METHOD_NAME, uri, clearCookies, null, null, handler, headers, token);
	}

	// Perform a HEAD request
	@Override
	public void head(String uri, boolean clearCookies, HttpResponse handler, HashMap<String, String> headers, String token) throws Exception
	{
		// Perform request
		invoke(HEAD_METHOD_NAME, uri, clearCookies, null, null, handler, headers, token);
	}

	// Perform a DELETE request on the specified URI. If clearCookies is passed as true, current cookies are cleared before executing the operation.
	// The handler is used to process the response.
	@Override
	public void delete(String uri, boolean clearCookies, HttpResponse handler, HashMap<String, String> headers, String token) throws Exception
	{
		// Perform request
		invoke(DELETE_METHOD_NAME, uri, clearCookies, null, null, handler, headers, token);
	}

	// Perform a POST request sending the given body with the given content type
	@Override
	public void post(String uri, boolean clearCookies, String contentType, byte[] body, HttpResponse handler, HashMap<String, String> headers, String token) throws Exception
	{
		// Perform request
		invoke(POST_METHOD_NAME, uri, clearCookies, contentType, body, handler, headers, token);
	}

	// Perform a PUT request sending the given body with the given content type
	@Override
	public void put(String uri, boolean clearCookies, String contentType, byte[] body, HttpResponse handler, HashMap<String, String> headers, String token) throws Exception
	{
		// Perform request
		invoke(PUT_METHOD_NAME, uri, clearCookies, contentType, body, handler, headers, token);
	}

	/**
	 * Protected so that subclasses can intercept every request. All five verbs pass through here.
	 */
	protected void invoke(String method, String uri, boolean clearCookies, String contentType, byte[] body, HttpResponse handler, HashMap<String, String> headers, String token) throws Exception
	{
		// Retrieve content
		retrieve(method, uri, clearCookies, contentType, body, handler, headers, token);
	}

	/**
	 * A null uri does nothing and throws nothing, and the handler is not touched. Exceptions are
	 * held in the flags below and rethrown only from finally, after the token is released and the
	 * connection is disconnected. If the token was aborted, ConnectionCancelledException replaces
	 * any other pending exception.
	 */
	private void retrieve(String method, String uri, boolean clearCookies, String contentType, byte[] body, HttpResponse handler, HashMap<String, String> headers, String token) throws Exception
	{
		if (uri != null)
		{
			// Handle contents directly from asset
			if (uri.startsWith("assets://"))
			{
				// Fix relative
				String asset = uri.substring(9);
				int paramPos = asset.indexOf('?');
				if (paramPos >= 0)
					asset = asset.substring(0, paramPos);

				// Sleep a little
				Thread.sleep(1000);

				// Open
				InputStream stream = open(asset);

				// Read
				contentType = getContentTypeFromResourceName(asset);
				// Assets are always decoded as UTF-8, with the content type taken from the file
				// extension.
				String charset = ASSET_CONTENT_CHARSET;
				read(stream, contentType, charset, handler);
			}
			else
			{
				// Try to open URI
				HttpURLConnection connection = null;
				InputStream stream = null;
				// Stays true until the request completes or the cached fallback succeeds.
				boolean error = true;
				// True once this request has read from or written to the cache for uri. Together
				// with error, it decides whether finally removes the cached entry.
				boolean cacheably_closed = false;
				boolean process_content = true;
				boolean thrownIOException = false;
				IOException ioException = null;
				boolean thrownSAXException = false;
				SAXException saxException = null;

				try
				{
					// Open
					connection = open(uri, method, clearCookies, contentType, body, headers, token);

					// Get response code
					if (traceOperations)
						logger.logLine(TAG, "Waiting for response code... ");
					// This blocks until the status line arrives, within the read timeout. If
					// abort() disconnects the connection from another thread, whatever this
					// throws, the finally block reports ConnectionCancelledException instead.
					int responseCode = connection.getResponseCode();
					if (traceOperations)
						logger.logLine(TAG, "Response code = " + responseCode);

					// Set in response if present
					if (handler != null)
						handler.setStatusCode(responseCode);

					// Use connection
					String charset = null;
					// A 304 only comes back because open sends the cached ETag as If-None-Match on
					// GET requests. The entry can still be gone by now, which is why a missing
					// entity is an IOException.
					if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
					{
						// Log
						if (traceOperations)
							logger.logLine(TAG, "Content not modified, trying to use cached content... ");

						// Flag content not modified
						handler.setContentNotModified(true);

						// Skip processing only if parser doesn't want to require processing a NOT_MODIFIED result, in which case we use cached content
						if (handler.isProcessRequiredIfNotModified())
						{
							// Get input stream from cache
							process_content = true;
							// Set before the lookup, so any failure from here on, including a
							// missing entry, removes this uri's cached entry in finally.
							cacheably_closed = true;
							HttpCachedEntity entity = cache.getEntity(uri);
							if (entity == null)
								throw new IOException("Missing cache contents");

							// Use cached DTO contents
							contentType = entity.getContentType();
							charset = getCharset(contentType);
							stream = entity.getContent();
						}
						else
						{
							// Avoid processing
							process_content = false;
						}
					}
					else
					{
						// Fail on non-OK responses unless failed responses are to be parsed
						if 	(
							!parseFailedStatusCodeResponses &&
							responseCode != HttpURLConnection.HTTP_OK
							)
						{
							throw new HttpResponseCodeException(responseCode, "Response code error");
				  		}

						// Get the content type
						contentType = connection.getContentType();
						charset = getCharset(contentType);

						// Get the input stream
						stream = getInputStream(connection);

						// Verify if we should cache
						if (responseCode == HttpURLConnection.HTTP_OK && cache.isCacheable(uri) && GET_METHOD_NAME.equals(method))
						{
							// Get eTag
							String eTag = connection.getHeaderField(ETAG_HEADER);
							// Only 200 GET responses to cacheable URIs that carry an ETag and a
							// content type are stored. A response without an ETag is never cached,
							// so later GETs send no If-None-Match for it.
							if (eTag != null && contentType != null && stream != null)
							{
								// Put entity in cache and replace stream with deferred loaded
								HttpCachedEntity entity = new HttpCachedEntity(eTag, eTagDigest, contentType, stream);
								// Set before storing, so a failure during header handling or
								// parsing removes the entry just stored.
								cacheably_closed = true;
								cache.putEntity(uri, entity);

								// Replace stream with cached content
								stream = entity.getContent();
							}
						}
					}

					// Get headers
					if (traceOperations)
						logger.logLine(TAG, "Response headers = ");
					Map<String, List<String>>headerFields = connection.getHeaderFields();
					if (headerFields != null)
					{
						// Log received headers and add them to response
						Set<Map.Entry<String, List<String>>> s = headerFields.entrySet();
						Iterator<Map.Entry<String, List<String>>> iterator = s.iterator();
						while (iterator.hasNext())
						{
							// Get next entry
							Map.Entry<String, List<String>> me = iterator.next();
							if (me != null)
							{
								// Get key and value
								String key = me.getKey();
								// HttpURLConnection reports the status line under a null key, and
								// the null check below skips it.
								List<String> value = me.getValue();

								// If any of them is null, ignore
								if (key != null && value != null)
								{
									// Process each value
									int n = value.size();
									// Each value of a repeated header is passed to the handler
									// separately, in the order received.
									for(int i = 0; i < n; i++)
									{
										// Get string value
										String stringValue = value.get(i);
										if (stringValue == null)
											stringValue = "";

										// Add response header
										handler.addResponseHeader(key, stringValue);

										// Print to log
										if (traceOperations)
											logger.logLine(TAG, "Received header: " + key + " = " + stringValue);
									}
								}
							}
						}				        	    	
					}

					// Process content?
					if (process_content)
						read(stream, contentType, charset, handler);
					else
						if (stream != null)
						{
							// Close the stream  
							try
							{
								stream.close();
							}
							catch (Throwable e)
							{
								// Ignore
							}
						}

					// When failed status code responses are parsed, anything other than 200 or 304 is still an error
					if (parseFailedStatusCodeResponses)
					{
						// This check runs after read(), so any body that was read has already
						// reached the handler before the HttpResponseCodeException. In this mode
						// only 200 and 304 count as success.
						if 	(
							responseCode == HttpURLConnection.HTTP_NOT_MODIFIED ||
							responseCode == HttpURLConnection.HTTP_OK
							)
							error = false;
			  			else
			  			{
			  				error = true;
			  				throw new HttpResponseCodeException(responseCode, "Response code error");
			  			}
						}
					else
						error = false;
				}
				catch (IOException ioe)
				{
					// Catch, log and throw
					logger.logThrowable(TAG, ioe);

					// Check if we should use cached contents
					if (hasToUseCachedContentsOnFailedURL(uri))
					{
						// This is used only for URLs registered through setup() or
						// useCachedContentsOnFailedURL(), and only on IOException. A SAXException
						// never falls back to the cache.
						try
						{
							// Locate cached entity by uri
							HttpCachedEntity entity = cache.getEntity(uri);
							if (entity != null)
							{
								// Retrieve cached content
								String charset = null;
								contentType = entity.getContentType();
								charset = getCharset(contentType);
								stream = entity.getContent();

								// Perform read operation from cache
								read(stream, contentType, charset, handler);

								// We react with success so clear error flag so it doesn't get deleted from cache
								error = false;

								// Cached contents were used, so no exception is thrown
								thrownIOException = false;
								thrownSAXException = false;
							}
							else
							{
								// Throw original collected exception
								thrownIOException = true;
								ioException = ioe;
							}
						}
						catch (IOException ioe2)
						{
							// Throw this exception instead
							thrownIOException = true;
							// A failure while reading the cached copy replaces the original
							// network exception.
							ioException = ioe2;
						}
						catch (SAXException saxe2)
						{
							// Throw this exception instead
							thrownSAXException = true;
							saxException = saxe2;
						}
					}
					else
					{
						// Throw original collected exception
						thrownIOException = true;
						ioException = ioe;
					}
				}
				catch (SAXException saxe)
				{
					// Catch, log and throw
					logger.logThrowable(TAG, saxe);

					// Throw this exception
					thrownSAXException = true;
					saxException = saxe;
				}
				finally
				{
					// On error, delete the cached entity
					if (error && cacheably_closed)
						try
						{
							// Failures are swallowed, so the token cleanup and disconnect below
							// always run.
							cache.putEntity(uri, null);
						}
						catch (Throwable e)
						{
							// Nothing to do here
						}

					// Lookup operation from pending list for finalize logic
					boolean aborted = false;
					// Without a token, a request can only be stopped by abortConnections(), and it
					// is never reported as cancelled.
					if (token != null)
					{
						// Check if it has been aborted
						aborted = tokenCancellations.containsKey(token);

						// Remove from connections and cancellations lists
						tokenConnections.remove(token);
						// Both maps are cleared here, so a later request that reuses this token
						// string starts with no stale cancellation.
						tokenCancellations.remove(token);
					}

					// Close connection (disconnect)
					closeConnection(connection);

					// Check if it was aborted or not to either throw or not
					if (aborted)
						throw new ConnectionCancelledException();

					// Check if we have to rethrow an exception
					if (thrownIOException)
						throw ioException;
					else
						if (thrownSAXException)
							throw saxException;
				}
			}
		}
	}

	/**
	 * The stream is wrapped only when the server declares gzip Content-Encoding. Any other
	 * encoding is passed through as sent.
	 */
	private static InputStream getInputStream(HttpURLConnection connection) throws IOException
	{
		// Initialize
		InputStream stream = null;

		// If we have connection
		if (connection != null)
		{
			// Retrieve base input stream
			stream = connection.getInputStream();

			// Check if gzip encoded
			if (isGzipEncodedConnection(connection))
				stream = new GZIPInputStream(stream);
		}

		// Return input stream
		return stream;
	}


	/**
	 * A null content encoding compares as not gzip.
	 */
	private static boolean isGzipEncodedConnection(HttpURLConnection connection)
	{
		// Initialize
		boolean result = false;

		// If we have connection
		if (connection != null)
		{
			// Check content encoding
			String contentEncoding = connection.getContentEncoding();
			if ("gzip".equalsIgnoreCase(contentEncoding))
				result = true;
		}

		// Return result
		return result;
	}

	/**
	 * The extension match is case-sensitive, so "logo.PNG" maps to application/octet-stream.
	 */
	private static String getContentTypeFromResourceName(String resourceName)
	{
		// By default octet stream
		String result = "application/octet-stream";

		// If file has extension, set it according to it
		if (resourceName != null)
			if (resourceName.endsWith(".xml"))
				result = "application/xml";
			else
				if (resourceName.endsWith(".json"))
					result = "application/json";
				else
					if (resourceName.endsWith(".txt"))
						result = "text/plain";
					else
						if (resourceName.endsWith(".png"))
							result = "image/png";
						else
							if (resourceName.endsWith(".jpg"))
								result = "image/jpeg";
							else
								if (resourceName.endsWith(".jpeg"))
									result = "image/jpeg";

		return result;
	}

	/**
	 * Opens and fully prepares a connection, including sending any request body. The connection is
	 * registered in connections and, with a token, in tokenConnections before headers and body are
	 * written, so abort() and abortConnections() can also cancel an upload in progress.
	 * Content-Type and If-None-Match are set after the caller's headers, so they replace any
	 * caller value of the same name.
	 */
	private HttpURLConnection open(String uri, String method, boolean clearCookies, String contentType, byte[] body, HashMap<String, String> headers, String token) throws IOException
	{
		// Initialize
		HttpURLConnection connection = null;

		// ETag enable flag
		boolean copyETag = false;

		// Clear cookies if indicated
		if (clearCookies == true)
			clearCookies();

		try
		{
			// Log
			if (traceOperations)
				logger.logLine(TAG, "URL: " + uri);

			// Create URL to connect to
			URL url = new URL(uri);

			// Open connection
			connection = (HttpURLConnection)url.openConnection();

			// If we have a connection
			if (connection != null)
			{
				// Set timeouts
				connection.setConnectTimeout(connectionTimeout);
				connection.setReadTimeout(socketTimeout);

				// If it is an HTTPs connection we may have to use a custom SSL socket factory for it...
				if (connection instanceof HttpsURLConnection)
				{
					// Cast connection to HTTPs
					HttpsURLConnection httpsConnection = (HttpsURLConnection)connection;

					// If we have a custom SSL socket factory
					if (sslSocketFactoryHelper != null)
					{
						// Log
						if (traceOperations)
							logger.logLine(TAG, "Using SSL Socket factory");

						// Use it
						SSLSocketFactory socketFactory = null;
						try
						{
							// Get host
							String host = url.getHost();

							// Get socket factory
							socketFactory = sslSocketFactoryHelper.getSocketFactory(host);
						}
						catch (KeyManagementException ke)
						{
							// Log throwable
							logger.logThrowable(TAG, ke);
						} catch (NoSuchAlgorithmException nsae)
						{
							// Log throwable
							logger.logThrowable(TAG, nsae);
						} catch (KeyStoreException kse)
						{
							// Log throwable
							logger.logThrowable(TAG, kse);
						}

						// If the socket factory was created
						if (socketFactory != null)
							httpsConnection.setSSLSocketFactory(socketFactory);
					}

					// If we have a custom hostname verifier
					if (hostnameVerifier != null)
					{
						// Log
						if (traceOperations)
							logger.logLine(TAG, "Using custom Hostname verifier");

						// Use it
						httpsConnection.setHostnameVerifier(hostnameVerifier);
					}
				}

				// Set method
				if (GET_METHOD_NAME.equals(method))
				{
					// GET method: ask for ETag if available
					connection.setRequestMethod(GET_METHOD_NAME);
					connection.setDoInput(true);
					connection.setDoOutput(false);

					// Log
					if (traceOperations)
						logger.logLine(TAG, "Set: method = GET");

					// Include ETag if available
					copyETag = true;
				}
				else
					if (HEAD_METHOD_NAME.equals(method))
					{
						// Set method to HEAD
						connection.setRequestMethod(HEAD_METHOD_NAME);

						// Lets avoid connection content compression for HEAD requests
						connection.setRequestProperty("Accept-Encoding","");

						// Set different configuration
						connection.setDoInput(true);
						connection.setDoOutput(false);

						// Log
						if (traceOperations)
							logger.logLine(TAG, "Set: method = HEAD");
					}
					else
						if (DELETE_METHOD_NAME.equals(method))
						{
							// Use DELETE method
							connection.setRequestMethod(DELETE_METHOD_NAME);
							connection.setDoInput(true);
							connection.setDoOutput(false);

							// Log
							if (traceOperations)
								logger.logLine(TAG, "Set: method = DELETE");
						}
						else
							if (POST_METHOD_NAME.equals(method))
							{
								// Use POST method
								connection.setRequestMethod(POST_METHOD_NAME);
								connection.setDoInput(true);
								// With a null body, doOutput stays false, so no body and no
								// Content-Type are sent.
								connection.setDoOutput(body != null);

								// Log
								if (traceOperations)
									logger.logLine(TAG, "Set: method = POST");
							}
							else
								if (PUT_METHOD_NAME.equals(method))
								{
									// Use PUT method
									connection.setRequestMethod(PUT_METHOD_NAME);
									connection.setDoInput(true);
									connection.setDoOutput(body != null);

									// Log
									if (traceOperations)
										logger.logLine(TAG, "Set: method = PUT");
								}
								else
								{
									// Log
									if (traceOperations)
										logger.logLine(TAG, "(unsupported method = " + method + ")");
								}

				// Set connection
				addConnection(connection);

				// Add asynch token
				if (token != null)
					tokenConnections.put(token, connection);

				// Add custom headers
				boolean connectionStatePresent = false;
				// The default Connection header is added only inside this block, so a request with
				// a null headers map never gets it. The name is matched case-insensitively.
				if (headers != null)
				{
					// Set custom headers
					Set<String> keySet = headers.keySet();
					Iterator<String> it = keySet.iterator();
					while (it.hasNext())
					{
						// Get next key
						String key = it.next();

						// Obtain value
						String value = headers.get(key);

						// If not null, add it to request
						if (key != null && value != null)
						{
							// Log
							if (traceOperations)
								logger.logLine(TAG, "Add header: " + key + " = " + value);

							// Add it
							connection.setRequestProperty(key, value);

							// Check if we have the connection header
							if ("connection".equals(key.toLowerCase()))
								connectionStatePresent = true;
						}
					}

					// Set connection header if missing and if a default was provided
					if (!connectionStatePresent && defaultConnectionProperty != null)
					{
						// Set it
						String key = "Connection";
						String value = defaultConnectionProperty;

						// Log
						if (traceOperations)
							logger.logLine(TAG, "Add header: " + key + " = " + value);

						// Add it
						connection.setRequestProperty(key, value);
					}
				}

				// Copy ETag header if include flag on
				if (copyETag)
				{
					// Check if we have a cached ETag for this URI
					String eTag = cache.getETag(uri);

					// If it is not null, set it as If-None-Match header
					if (eTag != null)
					{
						// Log
						if (traceOperations)
							logger.logLine(TAG, "Add header: " + IF_NONE_MATCH_HEADER + " = " + eTag);

						// Add it
						connection.setRequestProperty(IF_NONE_MATCH_HEADER, eTag);
					}
				}

				// If we have to use doOutput
				if (connection.getDoOutput())
				{
					// Send the body
					if (body != null)
					{
						// Set content type
						if (traceOperations)
							logger.logLine(TAG, "Set header: " + CONTENT_TYPE_HEADER + " = " + contentType);
						connection.setRequestProperty(CONTENT_TYPE_HEADER, contentType);

						// Log contents
						if (traceOperations)
						{
							logger.logLine(TAG, "Sending body " + "(content length: " + body.length + ")");
						}

						// Write body to outgoing buffer
						OutputStream out = new BufferedOutputStream(connection.getOutputStream());
						// The body is written here, before the response code is requested. An
						// IOException here disconnects the connection in the catch below.
						out.write(body);
						out.flush();
						out.close();
					}
				}
			}

			return connection;
		}
		catch (IOException pe)
		{
			// Close connection (disconnect)
			closeConnection(connection);

			// Rethrow exception
			throw pe;
		}
	}

	// Open an asset in buffer access mode
	private InputStream open(String uri) throws IOException
	{
		// Obtain asset manager
		AssetManager assets = context.getAssets();

		// Open asset
		InputStream stream = assets.open(uri, AssetManager.ACCESS_BUFFER);

		return stream;
	}
	
	/**
	 * On success the handler owns the stream. On failure the stream is closed here, and for a
	 * SAXResponse lastFailedResponse is set.
	 */
	private void read(InputStream inputStream, String contentType, String charset, HttpResponse response) throws Exception
	{
		// Process the entity
		boolean processSucceeded = false;
		byte[] data = null;
		InputStream stream = inputStream;
		try
		{
			// Do not filter the response to produce. Just be nice and send the full thing to the parser
			data = response.processContent(stream, contentType, charset);

			// The stream is only closed here when processing fails
			stream = null;
			
			// Flag as successful processing
			processSucceeded = true;
		}
		finally
		{
			// Close the stream 
			if (stream != null)
				try
				{
					stream.close();
				}
				catch (Throwable e)
				{
					// Ignore
					;
				}
			
			// If the produced response is an XML, and the process didn't succeed, set the failed response string so that it can be used to
			// report the malformed contents to the application layer.
			if (!processSucceeded && response instanceof SAXResponse)
			{
				// Translate data
				String charsetToUse = SAXResponse.getCharset(contentType, charset);
				lastFailedResponse = (data != null ? new String(data, charsetToUse) : "");
			}
		}		
	}

	// Encode URL
	public static String encode(String s)
	{
		// Initialize
		String encodedToPlus = s;

		// If contents is not null, obtain encoded URL
		if (s != null)
		{
			// Initialize
			encodedToPlus = null;

			// Try to encode as UTF-8
			try
			{
				// "a b+c" encodes to "a+b%2Bc" and then becomes "a%20b%2Bc". A literal plus is
				// already %2B, so only spaces turn into %20. A null input, or a failed encoding,
				// gives "".
				encodedToPlus = URLEncoder.encode(s, "UTF-8");
			}
			catch (Exception e)
			{
				// Ignore
			}
		}

		// Replace plus sign by %20
		return replaceAll(encodedToPlus, "+", "%20");
	}

	// Replace all occurrences of pattern by replacement in source
	public static String replaceAll(String source, String pattern, String replacement)
	{
		// If the source is not null, substitute the pattern by the replacement
		if (source != null)
		{
			// Create result
			StringBuilder result = new StringBuilder();

			// Process the source
			String target = source;
			int from = 0;
			// The search goes on in the rebuilt string after the last replacement. For example,
			// "a+b+c" with "+" to "%20" becomes "a%20b+c", then "a%20b%20c". An empty pattern
			// replaces nothing.
			while(true)
			{
				// Find starting position of pattern
				int pos = pattern.length() > 0 ? target.indexOf(pattern, from) : -1;

				// If not found, append the remaining part to the result and exit
				if (pos == -1)
				{
					result.append(target);
					break;
				}

				// If found, replace target with what happened before the pattern + replacement + what happened after the pattern
				result.append(target.substring(0, pos));
				result.append(replacement);
				result.append(target.substring((pos + pattern.length())));
				target = result.toString();
				result.delete(0, result.length());
				from = pos + replacement.length();
			}
			// A null source gives "", not null.
			return target;
		}
		else
			return "";        
	}

	// Abort http connection associated with the provided token
	@Override
	public void abort(String token)
	{
		// Unknown tokens, and tokens whose request has already finished, are ignored. The token is
		// marked as cancelled before the disconnect, so the request's finally block sees the mark.
		if (token != null)
		{
			// Lookup connection and close it if present
			HttpURLConnection existingConnection = tokenConnections.get(token);
			if (existingConnection != null)
			{
				// Add to cancellations map
				tokenCancellations.put(token, existingConnection);

				// Close it (disconnect)
				closeConnection(existingConnection);
			}
		}
	}

	// Close all pending connections
	@Override
	public void abortConnections()
	{
		// Close any asynchronously held connections
		ArrayList<String> tokens = new ArrayList<String>();
		// Snapshot of the tokens, so request threads that remove their tokens in finally blocks do
		// not disturb this loop.
		Set<String> keys = tokenConnections.keySet();
		tokens.addAll(keys);
		int n = tokens.size();
		for (int i = 0; i < n; i++)
		{
			String token = tokens.get(i);
			abort(token);
		}

		// Close all pending connections
		synchronized(connections)
		{
			// Create array of connections to close
			ArrayList<HttpURLConnection> connectionsToClose = new ArrayList<HttpURLConnection>();
			// Copied first because closeConnection() removes from connections. The lock is
			// reentrant, so the loop would otherwise change the Vector it walks. This pass also
			// closes requests that have no token, such as getContentFromURI().
			connectionsToClose.addAll(connections);
			
			// Close them
			n = connectionsToClose.size();
			for (int i = 0; i < n; i++)
			{
				// Get next connection
				HttpURLConnection connectionToClose = connectionsToClose.get(i);

				// Close it
				if (connectionToClose != null)
					closeConnection(connectionToClose);
			}
		}
	}

	// Add a connection to the connections set
	protected void addConnection(HttpURLConnection connection)
	{
		// If the connection is not null, add it to the set of open connections
		if (connection != null)
		{
			// Add it to the set
			synchronized(connections)
			{
				// If the connection is not current in the collection, add it
				if (!connections.contains(connection))
					connections.addElement(connection);
			}
		}
	}

	// Close a connection, removing it from the connections set
	protected void closeConnection(HttpURLConnection connection)
	{
		// If the connection is not null, close it
		if (connection != null)
		{
			// Remove it from the connections set
			synchronized(connections)
			{
				// If the connection is in the collection, remove it
				if (connections.contains(connection))
					connections.removeElement(connection);
			}

			// Disconnect connection
			try
			{
				// Errors are swallowed because a connection can be closed twice, first by abort()
				// and then by the request's own finally block.
				connection.disconnect();
			}
			catch (Throwable e)
			{
				// Ignore
				;
			}
		}
	}

	/**
	 * "text/xml; charset=UTF-8" gives "UTF-8". The result is null when the value has no ';' or no
	 * '=' after it.
	 */
	private String getCharset(String contentType)
	{
		// Calcuate charset
		String charset = null;
		if (contentType != null)
		{
			// Locate parameter contents
			int pos = contentType.indexOf(";");
			if (pos >= 0)
			{
				// COpy parameter contents from pos onwards
				pos = contentType.indexOf("=", pos);
				if (pos >= 0)
					charset = contentType.substring(pos + 1).trim();
			}
		}
		else
			if (traceOperations)
				logger.logLine(TAG, "missing content type");
		if (charset == null)
		{
			if (traceOperations)
				logger.logLine(TAG, "missing charset");
		}
		else
			if (traceOperations)
				logger.logLine(TAG, "charset = " + charset);

		return charset;
	}

	/**
	 * Differs from retrieve(): a status other than 200 or 304 returns null without throwing and
	 * writes no file. There is no cached fallback on failure, and no caller headers are sent.
	 */
	@Override
	public File downloadResource(String uri, String token, String filePath) throws IOException, ConnectionCancelledException
	{
		if (traceOperations)
			logger.logLine(TAG, "Loading resource for: " + uri);

		// Initialize result
		File result = null;

		// If URI is not null, download it
		if (uri != null)
		{
			HttpURLConnection connection = null;
			InputStream stream = null;
			boolean error = true;
			boolean cacheably_closed = false;
			try
			{
				// Fetch content
				connection = open(uri, GET_METHOD_NAME, false, null, null, null, token);

				// Get response code
				if (traceOperations)
					logger.logLine(TAG, "Waiting for response code... ");
				int responseCode = connection.getResponseCode();
				if (traceOperations)
					logger.logLine(TAG, "Response code = " + responseCode);

				// Use connection
				if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
				{
					// Log
					if (traceOperations)
						logger.logLine(TAG, "Content not modified, trying to use cached content... ");

					// Get input stream from cache
					cacheably_closed = true;
					// A 304 always uses the cached copy. There is no handler here to decline
					// processing.
					HttpCachedEntity entity = cache.getEntity(uri);
					if (entity == null)
						throw new IOException("Missing cache contents");

					// Get cached contents
					stream = entity.getContent();
				}
				else
					if (responseCode == HttpURLConnection.HTTP_OK)
			  		{
			  			// Get the content type
			  			String contentType = connection.getContentType();

			  			// Get the input stream
			  			stream = getInputStream(connection);

			  			// Verify if we should cache
			  			if (cache.isCacheable(uri))
			  			{
							// Log
							if (traceOperations)
							{
								// Get headers
								Map<String, List<String>>headerFields = connection.getHeaderFields();
								if (headerFields != null)
								{
									// Log received headers
									Set<Map.Entry<String, List<String>>> s = headerFields.entrySet();
									Iterator<Map.Entry<String, List<String>>> iterator = s.iterator();
									while (iterator.hasNext())
									{
										// Get next entry
										Map.Entry<String, List<String>> me = iterator.next();
										if (me != null)
										{
											// Get key and value
											String key = me.getKey();
											List<String> value = me.getValue();

											// If any of them is null, ignore
											if (key != null && value != null)
											{
												// Process each value
												int n = value.size();
												for(int i = 0; i < n; i++)
												{
													// Get string value
													String stringValue = value.get(i);
													if (stringValue == null)
														stringValue = "";

													// Log it
													logger.logLine(TAG, "Received header: " + key + " = " + stringValue);
												}
											}
										}
									}				        	    	
								}
							}

			  				// Get eTag
			  				String eTag = connection.getHeaderField(ETAG_HEADER);
			  				if (eTag != null && contentType != null && stream != null)
			  				{
			  					// Put entity in cache and replace stream with deferred loaded
			  					HttpCachedEntity entity = new HttpCachedEntity(eTag, eTagDigest, contentType, stream);
			  					cacheably_closed = true;
			  					cache.putEntity(uri, entity);

			  					// Replace stream with cached content
			  					stream = entity.getContent();
			  				}
			  			}
			  		}

				// Save file
				if (stream != null)
					result = save(stream, filePath);

				// Flag success
				error = false;
			}
			finally
			{
				// On error, delete the cached entity
				if (error && cacheably_closed)
					try
					{
						cache.putEntity(uri, null);
					}
					catch (Throwable e)
					{
						// Nothing to do here
					}

				// Lookup operation from pending list for finalize logic
				boolean aborted = false;
				if (token != null)
				{
					// Check if it has been aborted
					aborted = tokenCancellations.containsKey(token);

					// Remove from connections and cancellations lists
					tokenConnections.remove(token);
					tokenCancellations.remove(token);
				}

				// Close connection (disconnect)
				closeConnection(connection);

				// Check if it was aborted or not to either commit or not
				if (aborted)
					throw new ConnectionCancelledException();
			}
		}

		return result;
	}

	/**
	 * Called without a token, so only abortConnections() can stop it, and it never reports
	 * cancellation. A status other than 200 or 304 returns null.
	 */
	@Override
	public String getContentFromURI(String uri) throws IOException
	{
		if (traceOperations)
			logger.logLine(TAG, "Getting content from: " + uri);

		// Initialize result
		String result = null;

		// If URI is not null, download it
		if (uri != null)
		{
			HttpURLConnection connection = null;
			InputStream stream = null;
			boolean error = true;
			boolean cacheably_closed = false;
			try
			{
				// Fetch content
				connection = open(uri, GET_METHOD_NAME, false, null, null, null, null);

				// Get response code
				if (traceOperations)
					logger.logLine(TAG, "Waiting for response code... ");
				int responseCode = connection.getResponseCode();
				if (traceOperations)
					logger.logLine(TAG, "Response code = " + responseCode);

				// Use connection
				if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
				{
					// Log
					if (traceOperations)
						logger.logLine(TAG, "Content not modified, trying to use cached content... ");

					// Get input stream from cache
					cacheably_closed = true;
					HttpCachedEntity entity = cache.getEntity(uri);
					if (entity == null)
						throw new IOException("Missing cache contents");

					// Get cached contents
					stream = entity.getContent();
				}
				else
					if (responseCode == HttpURLConnection.HTTP_OK)
			  		{
			  			// Get the content type
			  			String contentType = connection.getContentType();

			  			// Get the input stream
			  			stream = getInputStream(connection);

			  			// Verify if we should cache
			  			if (cache.isCacheable(uri))
			  			{
							// Log
							if (traceOperations)
							{
								// Get headers
								Map<String, List<String>>headerFields = connection.getHeaderFields();
								if (headerFields != null)
								{
									// Log received headers
									Set<Map.Entry<String, List<String>>> s = headerFields.entrySet();
									Iterator<Map.Entry<String, List<String>>> iterator = s.iterator();
									while (iterator.hasNext())
									{
										// Get next entry
										Map.Entry<String, List<String>> me = iterator.next();
										if (me != null)
										{
											// Get key and value
											String key = me.getKey();
											List<String> value = me.getValue();

											// If any of them is null, ignore
											if (key != null && value != null)
											{
												// Process each value
												int n = value.size();
												for(int i = 0; i < n; i++)
												{
													// Get string value
													String stringValue = value.get(i);
													if (stringValue == null)
														stringValue = "";

													// Log it
													logger.logLine(TAG, "Received header: " + key + " = " + stringValue);
												}
											}
										}
									}				        	    	
								}
							}

			  				// Get eTag
			  				String eTag = connection.getHeaderField(ETAG_HEADER);
			  				if (eTag != null && contentType != null && stream != null)
			  				{
			  					// Put entity in cache and replace stream with deferred loaded
			  					HttpCachedEntity entity = new HttpCachedEntity(eTag, eTagDigest, contentType, stream);
			  					cacheably_closed = true;
			  					cache.putEntity(uri, entity);

			  					// Replace stream with cached content
			  					stream = entity.getContent();
			  				}
			  			}
			  		}

				// Read contents into byte array output stream
				if (stream != null)
				{
					// Read from stream
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte [] buffer = new byte[1024];
					while (true)
					{
						// Read some bytes
						int length = stream.read(buffer);

						// If reached end of file, exit
						if (length < 0)
							break;

						// Otherwise write them
						bos.write(buffer, 0, length);
					}

					// Close output stream
					try
					{
						bos.close();
					}
					catch (Exception e)
					{
						// Ignore this exception
					}

					// Decode the bytes read with the platform default charset
					result = bos.toString();
				}

				// Flag success
				error = false;
			}
			finally
			{
				// On error, delete the cached entity
				if (error && cacheably_closed)
					try
					{
						cache.putEntity(uri, null);
					}
					catch (Throwable e)
					{
						// Nothing to do here
					}

				// Close connection (disconnect)
				closeConnection(connection);
			}
		}

		return result;
	}

	private File save(InputStream stream, String filePath) throws IOException
	{
		// Saved result
		File result = null;

		// If we have an open stream
		if (stream != null)
		{
			// Open destination
			result = new File(filePath);
			// FileOutputStream truncates any existing file at filePath.
			FileOutputStream fos = new FileOutputStream(result);
			try
			{

			// Read from stream
			byte [] buffer = new byte[1024];
			while (true)
			{
				// Read some bytes
				int length = stream.read(buffer);

				// If reached end of file, exit
				if (length < 0)
					break;

				// Otherwise write them
				fos.write(buffer, 0, length);
			}

			}
			finally
			{
			// Close output stream
			try
			{
				fos.close();
			}
			catch (Exception e)
			{
				// Ignore this exception
			}
			}
		}

		return result;
	}
}
