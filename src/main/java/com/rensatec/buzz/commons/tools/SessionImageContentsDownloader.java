package com.rensatec.buzz.commons.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;
import com.cybenor.blocks.xhclient.notifications.NotificationCenter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The user can use vertical or horizontal scrolling views that can contain many graphic elements, which should be cached in the Session
 * to enhance the performance. Each element consists of a HTTP/HTTPS URL to retrieve the corresponding image file, and this service 
 * gives that opportunity.
 *
 */
public class SessionImageContentsDownloader implements NotificationCenter.NotificationListener
{
	public static final String TAG = "SessionImageContentsDownloader";
	private static final String DOWNLOAD_NOTIFICATION = "com.rensatec.buzz.commons.tools.SessionImageContentsDownloader.notification";
	/**
	 * The lock is static, so queue handling is serialized across all instances, not just within
	 * one.
	 */
	private static final Object lock = new Object();
	
	private ArrayList<String> sourceUrlList = new ArrayList<String>();			// Queue of remaining URL's to process
	private ArrayList<String> downloadedUrlList = new ArrayList<String>();		// Items processed properly
	
	private ToolBox toolbox;													// Tool's repository
	
	private SessionImageContentsDownloadListener listener;						// Contract to notify events
	private Integer forceResize;												// Re-size contents before store in cache
	
	
	public SessionImageContentsDownloader(ToolBox toolbox, String url, SessionImageContentsDownloadListener listener)
	{
	    // The cast selects the ArrayList constructor. A null url leaves the queue empty, so start
	    // reports completion at once.
	    this(toolbox, (ArrayList<String>) null, listener);
		if (url != null) sourceUrlList.add(url);
	    
	}
	
	
	public SessionImageContentsDownloader(ToolBox toolbox, ArrayList<String> urlList, SessionImageContentsDownloadListener listener)
	{
		this(toolbox, urlList, null, listener);
	}
	
	
	public SessionImageContentsDownloader(ToolBox toolbox, ArrayList<String> urlList, Integer forceResize, SessionImageContentsDownloadListener listener)
	{
		if (urlList != null)
		{
			sourceUrlList.addAll(urlList);
		}
		
		this.forceResize = forceResize;
		this.toolbox = toolbox;
		this.listener = listener;
	}
	
	public void start()
	{
		downloadNext();
	}

	protected Context getContext()
	{
		return (toolbox != null) ? (toolbox.getApplication()) : (null);
	}
	
	private Session getSession()
	{
		return (toolbox != null) ? (toolbox.getSession()) : (null);
	}
	
	protected Updater getUpdater()
	{
		return (toolbox != null) ? (toolbox.getUpdater()) : (null);
	}

	/**
	 * It downloads the first element in the queue and invokes the listener's
	 * {@link SessionImageContentsDownloadListener#onAllDownloadEnds(SessionImageContentsDownloader, ArrayList)} method if no download was started.
	 * 
	 * Being this service uses an embeded repeated querying about the front element of the {@link #sourceUrlList}, it must be synchronized.
	 */
	void downloadNext()
	{
		// The head URL stays queued until a result handler removes it. An empty queue, a null
		// updater or a failed request all end the run with onAllDownloadEnds, even if URLs remain
		// queued.
		synchronized (lock) 
		{
			String url = null;
			
			// Retrieve the next element in the queue 
			if (sourceUrlList.size() > 0)
			{
				url = sourceUrlList.get(0);
			}
			
			XmlHttpClient.OperationInformation result = doDownload(url);
			
			// Notify the listener when no request could be made, either because of an error or because there are no more elements.
			if ((result == null) && (listener != null))
			{
				listener.onAllDownloadEnds(this, downloadedUrlList);
			}
		}
	}
	
	protected XmlHttpClient.OperationInformation doDownload(String url)
	{
		XmlHttpClient.OperationInformation result = null;
		Updater updater = getUpdater();
		
		if ((updater != null) && (url != null))
		{
            result = updater.retrieveCacheableResource(url, 1, DOWNLOAD_NOTIFICATION, null, null, this);
		}	
		
		return result;
	}

	@Override
	public void notificationPosted(String notification, Object info)
	{
		// Register event from the server
		if (DOWNLOAD_NOTIFICATION.equals(notification))
		{
			if (info instanceof XmlHttpClient.OperationInformation)
			{
				XmlHttpClient.OperationInformation operation = (XmlHttpClient.OperationInformation)info;
				HttpResponse response = operation.getServerResponse();
				String url = operation.getUrl();

				if (response != null)
				{
					if (! response.hasError())
					{
						byte[] data = response.getContent();
						
						if ((data != null) && (data.length > 0))
						{
							onReceivedUrlContents(url, data);
						}
						else
						{
							onReceivedUrlFailed(url);
						}
					}
					else
					{
						onReceivedUrlFailed(url);
						Tools.logLine(TAG, "Error receiving image file contents!");
					}
				}
				else
				{
					onReceivedUrlFailed(url);
				}
			}
		}
		
		// Go for next item
		downloadNext();
	}
	
	protected void onReceivedUrlFailed(String url)
	{
		synchronized (lock) 
		{
			// remove drops only the first equal entry, so a duplicated URL is downloaded once per
			// occurrence.
			boolean removed = sourceUrlList.remove(url);
			
			// Notify failed download
			if (removed && (listener != null))
			{
				listener.onDownloadFailed(this, url);
			}
		}
	}

	protected synchronized void onReceivedUrlContents(String url, byte[] data)
	{
		synchronized (lock) 
		{
			boolean removed = sourceUrlList.remove(url);
			
			// Only process correctly different elements between them, just to avoid unnecessary repetitions
			if (removed)
			{
				Session session = getSession();
				Context context = getContext();
				
				// Without a session or context, the URL leaves the queue but is not cached, and
				// the listener is not told.
				if ((session != null) && (context != null))
				{
					byte[] result = data;
					
					// Force re-size just in the case it is demanded
					if (forceResize != null)
					{
						try
						{
							// On any failure, result keeps the original bytes, so the unresized
							// image is cached. A successful resize is stored as JPEG at quality
							// 90.
							Bitmap bmp = Tools.createBitmapBoundTo(data, forceResize);
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
							bmp.recycle();
							
							result = stream.toByteArray();
						}
						catch (Throwable e) 
						{
							Tools.logThrowable(TAG, e);
						}
					}
					
					session.cacheImageContent(context, url, result, true, true);
					downloadedUrlList.add(url);
					
					// Notify successful download
					if (listener != null)
					{
						listener.onDownloadEnds(this, url);
					}
				}
			}			
		}
	}

	public interface SessionImageContentsDownloadListener
	{
		/**
		 * Invoked just after one service downloads a succesfull file's contents. When an error occurs during the download, it never 
		 * gets involved, even though it goes for the next element in the list.  
		 * 
		 * @param service
		 * @param url
		 */
		void onDownloadEnds(SessionImageContentsDownloader service, String url);
		
		/**
		 * Invoked just after the entire queue ends. This invocation will ever occur, even though any kind of internal error occurs when 
		 * accessing to download files.  
		 * 
		 * @param service
		 * @param downloadedUrlList
		 */
		void onAllDownloadEnds(SessionImageContentsDownloader service, ArrayList<String> downloadedUrlList);
		
		/**
		 * Invoked when a file contents could not be loaded, because to internal server error.
		 * 
		 * @param service
		 * @param url
		 */
		void onDownloadFailed(SessionImageContentsDownloader service, String url);
	}	
}
