package com.cybenor.blocks.xhclient.io.impl.commons;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.SAXException;

/**
 * One instance serves concurrent callers: the connection manager is thread-safe, token() is
 * synchronized, and the request list is locked on itself.
 */
public class HttpClientBasic implements HttpClient {

	/**
	 * In seconds; setConnectionTimeout multiplies by 1000, so 120 becomes 120000 ms.
	 */
	private static final int DEFAULT_HTTP_CONNECTION_TIMEOUT = 120;
	private static final int DEFAULT_HTTP_SOCKET_TIMEOUT = 120;
	private static final String TAG 							= "HttpClientBasic";
	/**
	 * Passed to the client as ClientPNames.MAX_REDIRECTS.
	 */
	private static final int MAX_REDIRECTS  					= 5;
	/**
	 * Asset contents are always decoded as this charset, whatever the file type.
	 */
	private static final String ASSET_CONTENT_CHARSET 			= "UTF-8";
	private static final String ETAG_HEADER 					= "ETag";
	/**
	 * Sent on GET requests with the ETag the cache holds for the URL, so the server can answer
	 * 304.
	 */
	private static final String IF_NONE_MATCH_HEADER 			= "If-None-Match";
	
	
	/**
	 * Token to the request currently using it; filled in open and emptied in the finally block of
	 * retrieve and downloadResource.
	 */
	private Hashtable<String,HttpRequestBase> tokenConnections;
	/**
	 * Tokens that abort() has hit; the finally block checks this table to turn the outcome into
	 * ConnectionCancelledException.
	 */
	private Hashtable<String,HttpRequestBase> tokenCancellations;
	/**
	 * Next value token() hands out; wraps back to 0 after Long.MAX_VALUE.
	 */
	private long nextTokenId;
	/**
	 * Set by read when a SAXResponse fails to process its content; returned by
	 * getLastFailedResponse.
	 */
	private String lastFailedResponse = null;
	
	private Context 					context;
	private LoggingSupport 				logger;
	private boolean 					traceOperations;
	private BasicCookieStore 			cookieStore; 
	/**
	 * Every request created by open and not yet closed; all access locks on this Vector so
	 * abortConnections can reach requests that have no token.
	 */
	private Vector<HttpRequestBase> 	connections;
	/**
	 * Value for the Connection header when the caller's headers do not set one.
	 */
	private String 						defaultConnectionProperty;
	private DefaultHttpClient 			httpClient;
	private HttpCache 					cache;
	/**
	 * Handed to every HttpCachedEntity this class creates.
	 */
	private String 						eTagDigest;
	private boolean 					parseFailedStatusCodeResponses = false;
	/**
	 * URLs (exact string match) whose cached copy is served when the request fails with an
	 * IOException.
	 */
	private Vector<String>				onFailureReturnCachedURLs;
	
	/**
	 * Basic http client implementation
	 * 
	 * @param context Context
	 * @param logger Log
	 * @param permissiveCertificateChecking Do not check ssl certificates
	 * @param checkCertificatePinning Check the server certificates against the pinned ones
	 * @param pinnedCertificates Used to grant ssl connection with a given host (multiple allowed)
	 * @param traceOperations Prints additional log information to help track usage
	 * @param parseFailedStatusCodeResponses If true, will read response body and invoke connection handler, even when http status code is something like 500 (internal server error), 401, etc)
	 */
	public HttpClientBasic(Context context, LoggingSupport logger, boolean permissiveCertificateChecking, boolean checkCertificatePinning, Map<String,String[]> pinnedCertificates, boolean traceOperations, boolean parseFailedStatusCodeResponses){
		
		this.context = context;
		this.logger  = logger;
		this.traceOperations = traceOperations; 
		this.parseFailedStatusCodeResponses = parseFailedStatusCodeResponses;
		// The cache is created before the client so it exists even if the client setup below
		// fails.
		this.cache   = new HttpCache(context, logger);
		
		// Any Throwable in this block is swallowed and only logged when tracing, which can leave
		// httpClient and cookieStore null; setConnectionTimeout and clearCookies both check for
		// null.
		try {
			HttpParams httpParams = new BasicHttpParams();
			// Register the http and https schemes
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", new PlainSocketFactory(), 80));
			// The permissive factory takes precedence: pinning is used only when permissive
			// checking is off, and the platform default SSL factory only when both are off.
			if(permissiveCertificateChecking) {
				schemeRegistry.register(new Scheme("https", new PermissiveSocketFactory(), 443));
			} else {
				if(checkCertificatePinning) {
					schemeRegistry.register(new Scheme("https", new CertificatePinningSocketFactory(pinnedCertificates, logger, traceOperations), 443));
				} else {
					schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				}
			}
			// A thread-safe manager lets several threads execute requests on the same
			// DefaultHttpClient at once.
			ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			httpClient = new DefaultHttpClient(manager, httpParams);
			httpClient.getParams().setParameter(ClientPNames.MAX_REDIRECTS, Integer.valueOf(MAX_REDIRECTS));

			// Must run after httpClient exists, since it writes into the client's parameters.
			setConnectionTimeout(DEFAULT_HTTP_CONNECTION_TIMEOUT, DEFAULT_HTTP_SOCKET_TIMEOUT);
	
			cookieStore = new BasicCookieStore();
			httpClient.setCookieStore(cookieStore);
		} catch(Throwable t) {
			if(traceOperations) {
				this.logger.logThrowable(TAG, t);
			}
		}
	
		// Token and request tables are created outside the try, so they exist even when the client
		// setup failed.
		nextTokenId = 0;
		tokenConnections = new Hashtable<String,HttpRequestBase>();
		tokenCancellations = new Hashtable<String,HttpRequestBase>();
		connections = new Vector<HttpRequestBase>();
		onFailureReturnCachedURLs = new Vector<String>();
		
	}
	
	@Override
	public void setup(String eTagDigest,String[] cacheableUrls, String[] onFailureReturnCachedUrls) {
		this.eTagDigest = eTagDigest;
		cache.setup(cacheableUrls);
		this.onFailureReturnCachedURLs.clear();
		int len = onFailureReturnCachedUrls != null ? onFailureReturnCachedUrls.length : 0 ; 
		for(int i = 0; i < len; i++) {
			String url = onFailureReturnCachedUrls[i]; 
			useCachedContentsOnFailedURL(url);
		}
	}
	
	@Override
	public void setConnectionTimeout(int connectionTimeout, int socketTimeout) {
		
		// Zero or negative values fall back to the default; for example (0, 30) gives a 120000 ms
		// connect timeout and a 30000 ms socket timeout.
		if(connectionTimeout <= 0) {
			connectionTimeout = DEFAULT_HTTP_CONNECTION_TIMEOUT;
		}
		if(socketTimeout <= 0) {
			socketTimeout = DEFAULT_HTTP_SOCKET_TIMEOUT;
		}
		
		// Null when the constructor failed to build the client; the call then changes nothing.
		HttpParams httpParams = httpClient != null ? httpClient.getParams() : null;
		
		if(httpParams != null) {
			
			int timeout = connectionTimeout * 1000; // connection manager is provided in millisecods
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			/*
			 * set the socket timeout 
			 */
			HttpConnectionParams.setSoTimeout(httpParams, socketTimeout * 1000); 
			
		}
		
	}
	
	@Override
	public void setConnectionProperty(String value) {
		this.defaultConnectionProperty = value;
	}

	@Override
	public void addCacheableURL(String resource) {
		cache.addDynamicallyCacheableUrl(resource);
	}
	
	@Override
	public void useCachedContentsOnFailedURL(String resource) {
		
		// Duplicates are skipped, compared with String.equals.
		if(!onFailureReturnCachedURLs.contains(resource)) {
			onFailureReturnCachedURLs.add(resource);
		}
		
	}
	
	/**
	 * A null resource never matches.
	 */
	private boolean hasToUseCachedContentsOnFailedURL(String resource) {
		
		boolean result = false;
		
		if(resource != null) {
			result = onFailureReturnCachedURLs.contains(resource);
		}
		
		return result;
		
	}

	@Override
	public void clearCookies() {
		if(cookieStore != null) {
			cookieStore.clear();
		}
	 }
	
	@Override
	public synchronized String token() {
		String token = Long.toString(nextTokenId);
		if(nextTokenId == Long.MAX_VALUE) {
			nextTokenId = 0;
		} else {
			nextTokenId++;
		}
		return token;
	}

	@Override
	public String getLastFailedResponse() {
		return lastFailedResponse;
	}
	
	@Override
	public void get(String URI, boolean clearCookies, HttpResponse response, HashMap<String,String> requestHeaders, String token) throws Exception {
		invoke("GET", URI, clearCookies, null, null, response, requestHeaders, token);
	}

	@Override
	public void head(String URI, boolean clearCookies, HttpResponse response, HashMap<String,String> requestHeaders, String token) throws Exception {
		invoke("HEAD", URI, clearCookies, null, null, response, requestHeaders, token);
	}

	@Override
	public void delete(String URI, boolean clearCookies, HttpResponse response, HashMap<String,String> requestHeaders, String token) throws Exception {
		invoke("DELETE", URI, clearCookies, null,  null, response, requestHeaders, token);
	}

	@Override
	public void post(String URI, boolean clearCookies, String contentType, byte[] data, HttpResponse response, HashMap<String,String> requestHeaders, String token) throws Exception {
		invoke("POST", URI, clearCookies, contentType, data, response, requestHeaders, token);
	}

	@Override
	public void put(String URI, boolean clearCookies, String contentType, byte[] data, HttpResponse response, HashMap<String,String> requestHeaders, String token) throws Exception {
		invoke("PUT", URI, clearCookies, contentType, data, response, requestHeaders, token);
	}
	
	/**
	 * Protected so a subclass can intercept every request; here it only forwards to retrieve.
	 */
	protected void invoke(String method, String URI, boolean clearCookies, String contentType, byte[] data, HttpResponse response, HashMap<String,String> requestHeaders, String token) throws Exception {
		retrieve(method, URI, clearCookies, contentType, data, response, requestHeaders, token);
	}
	
	/**
	 * A null uri returns silently with nothing sent and the handler untouched.
	 */
	private void retrieve(String method, String uri, boolean clearCookies, String contentType, byte[] data, HttpResponse response, HashMap<String,String> requestHeaders, String token) throws Exception {
		
		if(uri != null) {
			
			if(uri.startsWith("assets://")) {
				
				int pos = uri.indexOf('?');
				if(pos >= 0) {
					uri = uri.substring(0, pos);
				}
				
				String resourceName = uri.substring(9);
				// wait a second before reading the asset
				Thread.sleep(1000);  
				InputStream stream  = open(resourceName);
				String contentType2 = getContentTypeFromResourceName(resourceName);
				String charset = ASSET_CONTENT_CHARSET;
				read(stream, contentType2, charset, response);
				
			}
			else {
				
				// cached marks that the cache entry for this uri is in play, so a failure later
				// clears it; failed stays true until a path completes without error.
				boolean cached  = false;
				boolean readRequired  = true;
				HttpRequestBase httpRequest = null;
				boolean reThrowIO = false;
				IOException ioException = null;
				boolean reThrowSAX = false;
				SAXException saxException = null;
				boolean failed = true;
				
				try {
					
					// Registers the request under the token before executing, so abort(token) can
					// reach it while execute blocks.
					httpRequest = open(uri, method, clearCookies, contentType, data, requestHeaders, token);
					
					org.apache.http.HttpResponse httpResponse = 
						httpClient.execute(httpRequest);
					if(traceOperations) {
						logger.logLine(TAG, "Waiting for response code... ");
					}
					int code = httpResponse.getStatusLine().getStatusCode();
					if(traceOperations) {
						logger.logLine(TAG, "Response code = " + code);
					}
					if(response != null) {
						response.setStatusCode(code);
					}
					
					InputStream stream = null;
					String charset = null;
					
					// A 304 tells the handler nothing changed; if it still wants the content, the
					// stored copy is read instead, and a missing copy raises IOException, which
					// the fallback list below may still answer.
					if(code == 304) {
						if(traceOperations) {
							logger.logLine(
								TAG, 
								"Content not modified, trying to use cached content... "
							);
						}
						response.setContentNotModified(true);
						if(response.isProcessRequiredIfNotModified()) {
							readRequired = true;
							cached = true;
							HttpCachedEntity cachedEntity = 
								cache.getEntity(uri);
							if(cachedEntity != null) {
								contentType = cachedEntity.getContentType();
								charset = getCharset(contentType);
								stream = cachedEntity.getContent();
							} else {
								throw new IOException("Missing cache contents");
							}
						}
						else {
							readRequired = false;
						}
					} 
					else {
						// The body is read for 200, or for any code when
						// parseFailedStatusCodeResponses is set; otherwise the code is raised as
						// HttpResponseCodeException before any header is copied.
						if(parseFailedStatusCodeResponses || code == 200) {
							
							HttpEntity httpEntity = getEntity(httpResponse);
							Header contentHeader = httpEntity != null ? httpEntity.getContentType() : null;
							contentType = contentHeader != null ? contentHeader.getValue() : null;
							charset = getCharset(contentType);
							stream = httpEntity != null ? httpEntity.getContent() : null;
							if(code == 200) {
								// Only successful GETs of cacheable URLs are stored, and only when
								// an ETag, a content type and a body are all present; the handler
								// then reads from the stored entity instead of the network stream.
								if(cache.isCacheable(uri) && 
								   HttpGet.METHOD_NAME.equals(method)) {
									Header[] eTagHeaders = httpResponse.getHeaders(ETAG_HEADER);
									if(eTagHeaders != null && eTagHeaders.length > 0) {
										// Only the first ETag header is used.
										String eTag = eTagHeaders[0].getValue();
										if( eTag != null && 
											contentType != null && 
											stream != null) {
											HttpCachedEntity cachedEntity = 
												new HttpCachedEntity(eTag, eTagDigest, contentType, stream);
											cached = true;
											cache.putEntity(uri, cachedEntity);
											stream = cachedEntity.getContent();
										}
									}
								}
							}
							
						} else {
							throw new HttpResponseCodeException(code, "Response code error");
						}
					}

					if(traceOperations) {
						logger.logLine(TAG, "Response headers = ");
					}
					// Every response header is copied to the handler, also for a 304, before its
					// content is read.
					Header[] headers = httpResponse.getAllHeaders();
					if(headers != null) {
						for(Header header : headers) {
							if(header != null) {
								String headerName  = header.getName();
								String headerValue = header.getValue();
								response.addResponseHeader(headerName, headerValue);
								if(traceOperations) {
									logger.logLine(TAG, "Received header: " + headerName + " = " + headerValue);
								}
							}
						}
					}
					// readRequired is false only for a 304 the handler does not want to process.
					if(readRequired) {
						read(stream, contentType, charset, response);
					} else {
						if(stream != null) {
							try {
								stream.close();
							} catch(Throwable t) { }
						} 
					}
					// With parseFailedStatusCodeResponses set, a 500 body is first handed to the
					// handler and only then raised as an error, so the caller sees both.
					if(parseFailedStatusCodeResponses) {
						if(code != 304 && code != 200) {
							throw new HttpResponseCodeException(code, "Response code error");
						}
						failed = false;
					} else {
						failed = false;
					}
					
				}
				catch(IOException e) {
					if(traceOperations) {
						logger.logThrowable(TAG, e);
					}
					// For a listed URL the stored copy is fed to the handler as if the request had
					// succeeded; if none is stored, or reading it fails, that error is raised
					// instead.
					if(hasToUseCachedContentsOnFailedURL(uri)) {

						try {

							HttpCachedEntity cachedEntity = cache.getEntity(uri);
							if(cachedEntity != null) {
								contentType = cachedEntity.getContentType();
								String charset = getCharset(contentType);
								InputStream stream = cachedEntity.getContent();
								read(stream, contentType, charset, response);
								failed = false;
							} else {
								reThrowIO = true;
								ioException = e;
							}							
							
						} catch(IOException e2) {
							reThrowIO = true; 
							ioException = e2;
						}
						catch(SAXException e4) {
							reThrowSAX = true;
							saxException = e4;
						}

					} else {
						reThrowIO = true; 
						ioException = e;
					}
				} catch(SAXException e3) {
					if(traceOperations) {
						logger.logThrowable(TAG, e3);
					}
					reThrowSAX = true;
					saxException = e3;
				}
				finally {
					// remove the cached "item" for the uri, as it has failed
					if(failed && cached) {
						try {
							cache.putEntity(uri, null);
						}
						catch(Throwable t4) { }
					}
					// Cancellation wins over every other outcome: if abort(token) ran,
					// ConnectionCancelledException is thrown even when the request succeeded or
					// failed for another reason.
					boolean connectionCancelled = false;
					if(token != null) {
						connectionCancelled = tokenCancellations.containsKey(token);
						tokenConnections.remove(token);
						tokenCancellations.remove(token);
					}
					// Also runs after a success; it drops the request from the open list and
					// aborts it, so the request object is not reused.
					closeConnection(httpRequest);
					if(connectionCancelled) {
						throw new ConnectionCancelledException();
					}
					else {

						if(reThrowIO) {
							throw ioException;
						} 

						if(reThrowSAX) {
							throw saxException;
						}

					}
				}

			}
		
		}
		
	}
	
	/**
	 * Returns the response entity, wrapped so its content is decompressed when it is gzip-encoded;
	 * a response with no entity gives null.
	 */
	private static HttpEntity getEntity(org.apache.http.HttpResponse httpResponse) {
	       
		HttpEntity result      = null;
        HttpEntity httpEntity  = httpResponse.getEntity();
        if(isGzipEncodedEntity(httpEntity)) {

        	result = new GzipDecompressingEntity(httpEntity);
        	
        }
        else {
        	
        	result = httpEntity;
        	
        } 
        
		return result;
        
	}

	/**
	 * True when any element of the Content-Encoding header is named gzip, ignoring case, so both
	 * "gzip" and "GZIP" match.
	 */
	private static boolean isGzipEncodedEntity(HttpEntity entity) {
		
	    boolean result = false;
	    
		if(entity != null) {
			
			Header ceheader = entity.getContentEncoding();
			if(ceheader != null) {
				HeaderElement[] codecs = ceheader.getElements();
				for (int i = 0; i < codecs.length; i++) {
					if (codecs[i].getName().equalsIgnoreCase("gzip")) {
					    result = true;
						break;
					}
				}
			}
			
		}
		
		return result;
		
	}
	
	/**
	 * Maps the file suffix to a MIME type, case-sensitively, so "a.JSON" and unknown suffixes stay
	 * application/octet-stream; a name ending in ".json" gives application/json.
	 */
	private static String getContentTypeFromResourceName(String resourceName) {
		
		String result = "application/octet-stream"; // unknown
		
		if(resourceName != null) {
		
			boolean determined = false;
			
			determined = resourceName.endsWith(".xml");
			if(determined) {
				result = "application/xml";
			}
			
			if(!determined) {
				determined = resourceName.endsWith(".json");
				if(determined) {
					result = "application/json";
				}
			}
			
			if(!determined) {
				determined = resourceName.endsWith(".txt");
				if(determined) {
					result = "text/plain";
				}
			}
			
			if(!determined) {
				determined = resourceName.endsWith(".png");
				if(determined) {
					result = "image/png";
				}
			}

			if(!determined) {
				determined = resourceName.endsWith(".jpg");
				if(determined) {
					result = "image/jpeg";
				}
			}

			if(!determined) {
				determined = resourceName.endsWith(".jpeg");
				if(determined) {
					result = "image/jpeg";
				}
			}

		}
		
		return result;
		
	}
	
	/**
	 * Builds the request for the method name, or returns null without registering anything when
	 * the method is not one of the five handled here; cookies are cleared first when asked.
	 */
	private HttpRequestBase open(String url, String method, boolean clearCookies, String contentType, byte[] data, HashMap<String,String> requestHeaders, String token) throws IOException {

		HttpRequestBase httpRequest = null;
		boolean useETag = false;
		
		if(clearCookies) {
			cookieStore.clear();
		} 
		
		if(traceOperations) {
			logger.logLine(TAG, "URL: " + url);
		}
	
		if (HttpGet.METHOD_NAME.equals(method)) { 
			httpRequest = new HttpGet(url);
			if(traceOperations) {
				logger.logLine(TAG, "Set: method = GET");
			}
			useETag = true;
		} else if (HttpHead.METHOD_NAME.equals(method)) {
			httpRequest = new HttpHead(url);
			if(traceOperations) {
				logger.logLine(TAG, "Set: method = HEAD");
			}
		} else if (HttpDelete.METHOD_NAME.equals(method)) {
			httpRequest = new HttpDelete(url);
			if(traceOperations) {
				logger.logLine(TAG, "Set: method = DELETE");
			}
		} else if (HttpPost.METHOD_NAME.equals(method)) {
			httpRequest = new HttpPost(url);
			if(traceOperations) {
				logger.logLine(TAG, "Set: method = POST");
			}
		} else if (HttpPut.METHOD_NAME.equals(method)) {
			httpRequest = new HttpPut(url);
			if(traceOperations) {
				logger.logLine(TAG, "Set: method = PUT");
			}
		}  else {
			if(traceOperations) {
				logger.logLine(TAG, "(unsupported method = " + method + ")");
			}
		}

		if(httpRequest != null) {
			
			// Tracked before headers are added so abortConnections and abort can reach it from
			// here on.
			addConnection(httpRequest);
			if(token != null) {
				tokenConnections.put(token, httpRequest);
			}
			
			// The default Connection header is added only when a header map is passed and none of
			// its names equals "connection" ignoring case; null names or values are skipped.
			if(requestHeaders != null) {
				Set<String> headers = requestHeaders.keySet();
				Iterator<String> iHeaders = headers.iterator();
				boolean foundConnectionHeaderProperty = false;
				while(iHeaders.hasNext()) {
					String 	headerName = iHeaders.next();
					String 	headerValue = requestHeaders.get(headerName);
									
					if((headerName != null) && (headerValue != null)) {
					
						if(traceOperations) {
							logger.logLine(TAG, "Add header: " + headerName + " = " + headerValue);
						}
						httpRequest.setHeader(headerName, headerValue);
					
						if("connection".equals(headerName.toLowerCase())) {
							foundConnectionHeaderProperty = true;
						}
					
					}
				}
				
				if(!foundConnectionHeaderProperty && defaultConnectionProperty != null ) {
					
					String headerName = org.apache.http.protocol.HTTP.CONN_DIRECTIVE;
					String headerValue = defaultConnectionProperty;
					
					if(traceOperations) {
						logger.logLine(TAG, "Add header: " + headerName + " = " + headerValue);
					}
					httpRequest.setHeader(headerName, headerValue);
					
				}
			}

			// Runs after the caller's headers, so a cached ETag replaces any If-None-Match the
			// caller set; only GET requests send it.
			if(useETag) {
				String eTag = cache.getETag(url);
				if(eTag != null) {
					if(traceOperations) {
						logger.logLine(TAG, "Add header: " + IF_NONE_MATCH_HEADER + " = " + eTag);
					}
					httpRequest.setHeader(IF_NONE_MATCH_HEADER, eTag);
				}
			}
			
			// Only POST and PUT carry a body, and only when data is non-null; contentType is set
			// on the body as given, even if null.
			if (httpRequest instanceof HttpEntityEnclosingRequestBase) {
			
				HttpEntityEnclosingRequestBase httpRequestWithEntity = (HttpEntityEnclosingRequestBase)httpRequest;
				
				if(data != null) {
					
					// Write the data to the connection if any.
					ByteArrayEntity entity = new ByteArrayEntity(data);
					entity.setContentType(contentType);
					httpRequestWithEntity.setEntity(entity);
					
					if(traceOperations) {
						logger.logLine(TAG, "Set header: " + org.apache.http.protocol.HTTP.CONTENT_TYPE + " = " + contentType);
						logger.logLine(TAG, "(content length: " + entity.getContentLength() + ")");
					}
					
				}
				
			}
			
		}
		
		return httpRequest;
		
	}
	
	/**
	 * Opens a bundled asset in buffered access mode; the name must not start with the scheme
	 * prefix.
	 */
	private InputStream open(String name) throws IOException {
		AssetManager assets = context.getAssets();
		return assets.open(name, AssetManager.ACCESS_BUFFER);
	}

	/**
	 * Lets the handler consume the stream; on success the stream is left to the handler, on
	 * failure it is closed here and the error rethrown.
	 */
	private void read(InputStream inputStream, String contentType, String contentEncoding, HttpResponse response) throws Exception {
		
		InputStream stream = inputStream;
		byte[] data = null;
		boolean dealtWithExceptions = true;
		
		try {
			data = response.processContent(stream, contentType, contentEncoding);
			// the stream is left open once the content has been processed
			stream = null;
		} catch(Throwable t) {
			dealtWithExceptions = false;
			throw t;
		} finally {
			if(stream != null) {
				try {
					stream.close();
				} catch(Throwable t) { }
			}
			// For a SAXResponse the failure also updates lastFailedResponse, decoded with the
			// charset SAXResponse.getCharset picks.
			if(!dealtWithExceptions) {
				if(response instanceof SAXResponse) {
					String charset = SAXResponse.getCharset(contentType, contentEncoding);
					lastFailedResponse =  data != null ? new String(data, charset) : "";
				}
			}
		}
		
	}
	
	/**
	 * Replaces each literal occurrence of target, resuming the search after the inserted text so a
	 * replacement containing target is not rescanned; replaceAll("a.b.c", ".", "--") gives
	 * "a--b--c", with from moving to 3 and then 6. An empty target returns the text as is, and
	 * null text gives "".
	 */
	public static String replaceAll(String text, String target, String replace) {
	    String result;
	    if(text != null) {
	        StringBuilder sb = new StringBuilder();
	        String s = text;
	        int from = 0;
	        while (true) {
	            int i = target.length() > 0 ? s.indexOf(target, from) : -1;
	            if (i == -1) {
	                break;
	            }
	            sb.append(s.substring(0, i));
	            sb.append(replace);
	            sb.append(s.substring(i + target.length()));
	            s = sb.toString();
	            sb.delete(0, sb.length());
	            from = i + replace.length();
	        }
	        result = s;
	    } else {
	        result = "";
	    }
	    return result;
	}

	/**
	 * Marks the token cancelled and aborts its request, which makes the blocked execute or read
	 * fail so the finally block in retrieve or downloadResource throws
	 * ConnectionCancelledException; an unknown or finished token does nothing.
	 */
	@Override
	public void abort(String token) {
		
		if(token != null) {
		
			HttpRequestBase httpRequest = tokenConnections.get(token);
			if(httpRequest != null) {
				tokenCancellations.put(token, httpRequest);
				closeConnection(httpRequest);
			}
			
		}
		
	}
	
	@Override
	public void abortConnections() {

		ArrayList<String> tokens = new ArrayList<String>();
		// Tokens are copied first because requests finishing on other threads remove entries from
		// the table.
		tokens.addAll(tokenConnections.keySet());
		int i = 0;
		int len = tokens.size();
		for(i = 0; i < len; i++) {
			String token = tokens.get(i);
			abort(token);
		}
		
		synchronized (connections) {
			
			ArrayList<HttpRequestBase> connectionsList = new ArrayList<HttpRequestBase>();
			// Iterates a copy because closeConnection removes entries from connections; the lock
			// is reentrant, so those calls do not block.
			connectionsList.addAll(connections);
			len = connectionsList.size();
			for(i = 0; i < len; i++) {
				
				HttpRequestBase conn = connectionsList.get(i);
				closeConnection(conn);
				
			}
			
		}
		
	}
	
	/**
	 * A request already in the list is not added twice.
	 */
	protected void addConnection(HttpRequestBase connection) {
		if(connection != null) {
			synchronized(connections) {
				if(!connections.contains(connection)) {
					connections.addElement(connection);
				}
			}
		}
	}
	
	/**
	 * Removes under the lock but aborts outside it; errors from abort are ignored and a null
	 * request is skipped.
	 */
	protected void closeConnection(HttpRequestBase connection) {
		
		if(connection != null) {
			synchronized (connections) {
				if(connections.contains(connection)) {
					connections.removeElement(connection);
				}
			}
			try {
				connection.abort();
			}
			catch(Throwable t) { }
		}
		
	}
	
	/**
	 * Takes the text after the first '=' that follows the first ';', so "text/html; charset=UTF-8"
	 * gives "UTF-8" and "application/json" with no ';' gives null.
	 */
	private String getCharset(String contentTypeHeaderValue) {
		
		String charset = null;
		
		if(contentTypeHeaderValue != null) {
			/*
			 * content type header values are similar to this
			 * Content-Type=text/html; charset=UTF-8
			 */
			int pos = contentTypeHeaderValue.indexOf(";");
			if(pos >= 0) {
				pos = contentTypeHeaderValue.indexOf("=", pos);
				if(pos >= 0) {
					charset = contentTypeHeaderValue.substring(pos + 1).trim();
				}
			}
		} else {
			if(traceOperations) {
				logger.logLine(TAG, "missing content type");
			}
		}
		
		if(charset == null) {
			if(traceOperations) {
				logger.logLine(TAG, "missing charset");
			}
		} else {
			if(traceOperations) {
				logger.logLine(TAG, "charset = " + charset);
			}
		}
		
		return charset;
		
	}
	
	/**
	 * GETs a resource into a file at targetPath, with no caller headers and no cookie clearing; a
	 * 304 is written from the stored copy, a 200 from the body (storing it when cacheable), and
	 * any other code returns null without an exception.
	 */
	@Override
	public File downloadResource(String URI, String  token, String targetPath) throws IOException, ConnectionCancelledException {
		
		File result = null;
				
		if(traceOperations) {
			logger.logLine(TAG, "Loading resource for: " + URI);
		}

		
		if(URI != null) {
			
			InputStream stream = null;
			boolean cached     = false;
			HttpRequestBase httpRequest = null;
					
			boolean failed = true;
			
			try {
				
				httpRequest = open(URI, "GET", false, null, null, null, token);
				
				org.apache.http.HttpResponse httpResponse = 
					httpClient.execute(httpRequest);
				if(traceOperations) {
					logger.logLine(TAG, "Waiting for response code... ");
				}
				int code = httpResponse.getStatusLine().getStatusCode();
				if(traceOperations) {
					logger.logLine(TAG, "Response code = " + code);
				}
					
				if(code == 304) {
					if(traceOperations) {
						logger.logLine(
							TAG, 
							"Content not modified, trying to use cached content... "
						);
					}
					cached = true;
					HttpCachedEntity cachedEntity = 
						cache.getEntity(URI);
					if(cachedEntity != null) {
						stream = cachedEntity.getContent();
					} else {
						throw new IOException("Missing cache contents");
					}
				} 
				else if(code == 200) {
					
					HttpEntity httpEntity = getEntity(httpResponse);
					Header contentHeader       = httpEntity != null ? httpEntity.getContentType() : null;
					String contentTypeHeader 	= contentHeader != null ? contentHeader.getValue() : null;
					
					stream = httpEntity != null ? httpEntity.getContent() : null;
					
					if( 
						cache.isCacheable(URI)
					) {
						
						if(traceOperations) {
							Header[] headers = httpResponse.getAllHeaders();
							int len = headers != null ? headers.length : 0;
							int i = 0;
							for(i = 0; i < len; i++) {
								Header header = headers[i];
								if(header != null) {
									logger.logLine(TAG, "response header = " + header.getName() + ": " + header.getValue());
								}
							}
						}
						
						Header[] eTagHeaders = 
							httpResponse.getHeaders(ETAG_HEADER);
						if(eTagHeaders != null && eTagHeaders.length > 0) {
							String eTag = eTagHeaders[0].getValue();
				
							if( eTag != null && 
								contentTypeHeader != null && 
								stream != null) {
								HttpCachedEntity cachedEntity = 
									new HttpCachedEntity(eTag, eTagDigest, contentTypeHeader, stream);
								cached = true;
								cache.putEntity(URI, cachedEntity);
								stream = cachedEntity.getContent();
							}
				
						}
				
					}
				
				}
							
				// A 200 without a body, or any code other than 200 and 304, leaves the stream null
				// and the result null.
				if(stream != null) {
					result = save(stream, targetPath);	
				}
				
				failed = false;
			}
			finally {
				// remove the cached "item" for the uri, as it has failed
				if(failed && cached) {
					try {
						cache.putEntity(URI, null);
					}
					catch(Throwable t6) { }
				}
				boolean connectionCancelled = false;
				if(token != null) {
					connectionCancelled = tokenCancellations.containsKey(token);
					tokenConnections.remove(token);
					tokenCancellations.remove(token);
				}
				closeConnection(httpRequest);
				// A cancelled download throws even when the file was already written.
				if(connectionCancelled) {
					throw new ConnectionCancelledException();
				}
			}
			
		}
		
		return result;
	}

	/**
	 * Same GET-and-cache path as downloadResource but returns the body as a string; it has no
	 * token, so only abortConnections can stop it.
	 */
	@Override
	public String getContentFromURI(String URI) throws IOException {
			
		String result = null;
				
		if(traceOperations) {
			logger.logLine(TAG, "Getting content from: " + URI);
		}

		if(URI != null) {
			
			InputStream stream = null;
			boolean cached     = false;
			HttpRequestBase httpRequest = null;
					
			boolean failed = true;
			
			try {
				
				httpRequest = open(URI, "GET", false, null, null, null, null);
				
				org.apache.http.HttpResponse httpResponse = 
					httpClient.execute(httpRequest);
				if(traceOperations) {
					logger.logLine(TAG, "Waiting for response code... ");
				}
				int code = httpResponse.getStatusLine().getStatusCode();
				if(traceOperations) {
					logger.logLine(TAG, "Response code = " + code);
				}
					
				if(code == 304) {
					if(traceOperations) {
						logger.logLine(
							TAG, 
							"Content not modified, trying to use cached content... "
						);
					}
					cached = true;
					HttpCachedEntity cachedEntity = 
						cache.getEntity(URI);
					if(cachedEntity != null) {
						stream = cachedEntity.getContent();
					} else {
						throw new IOException("Missing cache contents");
					}
				} 
				else if(code == 200) {
					
					HttpEntity httpEntity = getEntity(httpResponse);
					Header contentHeader       = httpEntity != null ? httpEntity.getContentType() : null;
					String contentTypeHeader 	= contentHeader != null ? contentHeader.getValue() : null;
					
					stream = httpEntity != null ? httpEntity.getContent() : null;
					
					if( 
						cache.isCacheable(URI)
					) {
						
						if(traceOperations) {
							Header[] headers = httpResponse.getAllHeaders();
							int len = headers != null ? headers.length : 0;
							int i = 0;
							for(i = 0; i < len; i++) {
								Header header = headers[i];
								if(header != null) {
									logger.logLine(TAG, "response header = " + header.getName() + ": " + header.getValue());
								}
							}
						}
						
						Header[] eTagHeaders = 
							httpResponse.getHeaders(ETAG_HEADER);
						if(eTagHeaders != null && eTagHeaders.length > 0) {
							String eTag = eTagHeaders[0].getValue();
				
							if( eTag != null && 
								contentTypeHeader != null && 
								stream != null) {
								HttpCachedEntity cachedEntity = 
									new HttpCachedEntity(eTag, eTagDigest, contentTypeHeader, stream);
								cached = true;
								cache.putEntity(URI, cachedEntity);
								stream = cachedEntity.getContent();
							}
				
						}
				
					}
				
				}

				if(stream != null) {
											
				    ByteArrayOutputStream bos = new ByteArrayOutputStream();
				    byte[] data = new byte[1024];
					// Reads in 1024-byte chunks until read returns -1.
					for (int count; (count = stream.read(data)) >= 0; ) {
					    bos.write(data, 0, count);
					}
					try {
						bos.close();
					} catch (Exception e) { }
					
					// Decoded with the platform's default charset, not the charset from
					// Content-Type.
					result = bos.toString();
					
				}
				
				failed = false;
			}
			finally {
				// remove the cached "item" for the uri, as it has failed
				if(failed && cached) {
					try {
						cache.putEntity(URI, null);
					}
					catch(Throwable t6) { }
				}
				closeConnection(httpRequest);
			}
			
		}
		
		return result;
	}
	
	/**
	 * Saves the downloaded content into a file
	 * 
	 * @param stream Input stream
	 * @param targetPath Destination
	 * @return File
	 * @throws IOException Error
	 */
	private File save(InputStream stream, String targetPath) throws IOException {
		
		// Creates or truncates the file at targetPath; the input stream is not closed here, only
		// the file stream.
		File result = null;

		if(stream != null) {
			
			result = new File(targetPath);
			FileOutputStream fos = new FileOutputStream(result);
			try {
					
		    byte[] data = new byte[1024];
			
			for (int count; (count = stream.read(data)) >= 0; ) {
			   fos.write(data, 0, count);
			}
			
			} finally {
			try {
				fos.close();
			} catch (Exception e) { }	
			}
			
		}
		
		return result;
		
	}
	
	/**
	 * Simple class to wrap a Gzip'ed stream so that the InputStream that supplies
	 * the uncompressed data is returned
	 *
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {
	    
		
		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		/**
		 * Each call wraps a fresh GZIPInputStream around the wrapped entity's content;
		 * GZIPInputStream reads the gzip header at construction, so content without a valid header
		 * fails here with IOException.
		 */
		@Override
		public InputStream getContent() throws IOException, IllegalStateException {
	        // the wrapped entity's getContent() decides about repeatability
	        InputStream wrappedin = 
	        	wrappedEntity.getContent();
	        return new GZIPInputStream(wrappedin);
		}

		/**
		 * -1 is the HttpEntity convention for an unknown length, since the compressed length says
		 * nothing about the decompressed one.
		 */
		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}
		
	}
	
}
