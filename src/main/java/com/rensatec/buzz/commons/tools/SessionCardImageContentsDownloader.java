/*
 * Downloads the cover images of one or more cards and caches them in the session. Cover URLs come
 * from CardUtils. The inherited queue drives one download at a time through doDownload, which here
 * fetches with retrieveDigitalImage, and each response notification decides success or failure
 * before moving to the next URL.
 */
package com.rensatec.buzz.commons.tools;

import android.content.Context;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.Updater;
import com.rensatec.buzz.model.Card;
import com.rensatec.buzz.model.utils.CardUtils;
import com.cybenor.blocks.xhclient.XmlHttpClient;
import com.cybenor.blocks.xhclient.io.responses.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Retrieves the cover images of the given cards from the server and caches them in the session.
 *
 */
public class SessionCardImageContentsDownloader extends SessionImageContentsDownloader 
{
	public static final String TAG = "SessionCardImageContentsDownloader";
	private static final String DOWNLOAD_NOTIFICATION = "com.rensatec.buzz.commons.tools.SessionCardImageContentsDownloader.DOWNLOAD_NOTIFICATION";

	public SessionCardImageContentsDownloader(ToolBox toolbox, Card card, SessionImageContentsDownloadListener listener)
	{
		// With a null toolbox the URL is null, and the single-URL parent constructor then queues
		// nothing.
		super(toolbox, getUrl(toolbox, card), listener);
	}

	public SessionCardImageContentsDownloader(ToolBox toolbox, List<Card> cards, SessionImageContentsDownloadListener listener)
	{
		super(toolbox, getUrls(toolbox, cards), listener);
	}

	private static String getUrl(ToolBox toolbox, Card card)
	{
		String result = null;

		if (toolbox != null)
		{
			Context context = toolbox.getApplication();
			Updater updater = toolbox.getUpdater();
			result = CardUtils.getCoverUrl(context, updater, card);
		}
		
		return result;
	}
	
	private static ArrayList<String> getUrls(ToolBox toolbox, List<Card> cards)
	{
		// Null inputs give a null list, so the queue starts empty and start() reports
		// onAllDownloadEnds at once with an empty list.
		ArrayList<String> result = null;
		
		if ((toolbox != null) && (cards != null))
		{
			Context context = toolbox.getApplication();
			Updater updater = toolbox.getUpdater();
			
			result = new ArrayList<String>();
			String url;
			
			for (Card card : cards)
			{
				url = CardUtils.getCoverUrl(context, updater, card);
				result.add(url);
			}
		}

		return result;
	}	

	@Override
	@CheckForNull
	protected XmlHttpClient.OperationInformation doDownload(String url)
	{
		XmlHttpClient.OperationInformation result = null;
		Updater updater = getUpdater();

		if ((updater != null) && (url != null))
		{
			// Returning null from here makes downloadNext report the end of all downloads.
			result = updater.retrieveDigitalImage(url, DOWNLOAD_NOTIFICATION, this);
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
				// The target URL must equal the queued string; the parent only caches or reports a
				// URL it could remove from its queue.
				String url = operation.getTargetUrl();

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
							// An empty body counts as a failure, the same as a server error.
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

}
