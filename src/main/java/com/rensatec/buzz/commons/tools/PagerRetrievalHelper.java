/*
 * Coalesces retrieval requests into server calls, and routes each call's response back to the UI
 * only if it still belongs to the latest request. Delayed requests go into a queue and restart a
 * one-shot timer. When the timer fires, a worker thread drains the queue through
 * doRequestRetrieval, while forced requests skip the queue and go there at once.
 * doRequestRetrieval aborts every in-flight token and empties the queue, then posts the subclass's
 * invokeRetrieval to the handler and records the returned token. processReceivedRetrieval later
 * matches a response to its token by the request data, and posts updateAfterRetrieval only for a
 * live, uncancelled match.
 */
package com.rensatec.buzz.commons.tools;

import android.os.Handler;

import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.io.BaseOperation;
import com.rensatec.buzz.io.Updater;
import com.cybenor.blocks.xhclient.XmlHttpClient;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * T1 is the data that identifies a request and is compared with equals; T2 is an optional payload
 * that rides along. Subclasses start the server call in invokeRetrieval, returning its token, and
 * apply the result in updateAfterRetrieval.
 */
public abstract class PagerRetrievalHelper<T1, T2>
{
	private static final String TAG = "PagerRetrievalHelper";					// Tag to debug messages
	private final Hashtable<String,RetrievalRequest> requestedTokens;			// To take control of all requests to the server
	private final Vector<RetrievalRequest> requestQueue;						// To manage previous requests to server
	private final Handler messageHandler;										// To execute messages over the parent activity
	private Timer retrievalTimer;												// To manage the delay to execute requests

	protected ToolBox toolbox;
	/**
	 * Passed to Timer.schedule, so it is in milliseconds.
	 */
	protected long retrievalDelay;												// Delay before the queued requests are retrieved

	private Thread retrievalThread;												// Thread to manage the current execution of requests

	/**
	 * Handy class to hold the data required to re-request retrievals.
	 *
	 */
	public class RetrievalRequest
	{
		public T1 data;
		public T2 payload;
		public boolean forcedNow;

		/**
		 * @param data
		 * @param payload
		 * @param forcedNow
		 */
		public RetrievalRequest(T1 data, T2 payload, boolean forcedNow)
		{
			this.data = data;
			this.payload = payload;
			this.forcedNow = forcedNow;
		}

		/**
		 * Only the outer helper and data take part, matching equals, so two requests with the same
		 * data but different payload or forcedNow are equal.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((data == null) ? 0 : data.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RetrievalRequest other = (RetrievalRequest)obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (data == null)
			{
				if (other.data != null)
					return false;
			}
			else if (!data.equals(other.data))
				return false;
			return true;
		}

		private PagerRetrievalHelper getOuterType()
		{
			return PagerRetrievalHelper.this;
		}

	}

	/**
	 * Timer task to process the delayed requests.
	 *
	 */
	private class RetrievalTimerTask extends TimerTask
	{
		private PagerRetrievalHelper<T1, T2> requester;
		private Timer timer;

		/**
		 * @param requester
		 */
		public RetrievalTimerTask(PagerRetrievalHelper<T1, T2> requester)
		{
			super();
			this.requester = requester;
		}

		@Override
		public void run()
		{
			Tools.logLine("com.rensatec.buzz.modules.cards.CardTransactionDetailFragment", "Timer run to retrieve queued requests");
			requester.retrieveQueuedRequests();
			// Cancelling the timer after its single run lets the timer's background thread end.
			if (timer != null)
			{
				timer.cancel();
			}
		}
	}

	public PagerRetrievalHelper(ToolBox toolbox, long retrievalDelay)
	{
		super();
		requestedTokens = new Hashtable<String, RetrievalRequest>();
		requestQueue = new Vector<RetrievalRequest>();
		// A Handler built with no arguments binds to the looper of the constructing thread, so the
		// helper must be created on a thread that has one; invokeRetrieval and
		// updateAfterRetrieval both run there.
		messageHandler = new Handler();
		retrievalTimer = null;

		this.toolbox = toolbox;
		this.retrievalDelay = retrievalDelay;
	}

	/**
	 * To request the retrieval of any needed element. As obvious, when requesting by delayed, it activates the
	 * {@link #retrievalTimer} before making any call to the server.
	 *
	 * @param data
	 */
	public void requestRetrieval(T1 data)
	{
		requestRetrieval(data, false);
	}

	public void requestRetrieval(T1 data, boolean forcedNow)
	{
		requestRetrieval(data, null, forcedNow);
	}


	public void requestRetrieval(T1 data, T2 payload, boolean forcedNow)
	{
		Tools.logLine(TAG, "Invoke retrieval ...");
		boolean delayedRequest = forcedNow == false;
		RetrievalRequest request = new RetrievalRequest(data, payload, forcedNow);

		// Delayed requests are queued and retrieved by the timer; forced ones drop the queue and are retrieved at once.
		if (delayedRequest)
		{
			Tools.logLine(TAG, "Invoke retrieval, delayed request");
			addRequestToQueue(request);
			startRetrievalTimer();
		}
		else
		{
			Tools.logLine(TAG, "Invoke retrieval, immediate request");
			removeRequestsFromQueue();
			doRequestRetrieval(request);
		}
	}

	public void cancelPreviousRequests()
	{
		abortRequestedTokens();
		removeRequestsFromQueue();
	}

	/**
	 * Called when a response arrives, with data identifying which request it answers;
	 * requestMathesData lets the caller veto the redraw.
	 */
	public void processReceivedRetrieval(BaseOperation operation, T1 data, boolean requestMathesData)
	{
		synchronized (this)
		{
			// The token is found by comparing data with the registered requests and then removed,
			// so a second response for the same data finds no request and triggers no update.
			String token = getRequestedToken(data);
			final RetrievalRequest request = removeRequestedToken(token);
			final BaseOperation operation2 = operation;
			boolean notify = false;

			// Verifies if the request in hands really needs to be processed, otherwise, does not redraw.
			if ((operation != null) && (data != null))
			{
				boolean isCancelled = operation.isCancelled();

				// See when will update the UI
				if (requestMathesData && (request != null) && ! isCancelled)
				{
					notify = true;
				}
			}

			// Update the UI if required
			if (notify)
			{
				messageHandler.post
				(
						new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									updateAfterRetrieval(request, operation2);
								}
								catch (Throwable t)
								{
									Tools.logThrowable(TAG, t);
								}
							}
						}
				);
			}
		}
	}

	private void removeRequestsFromQueue()
	{
		synchronized (requestQueue)
		{
			requestQueue.removeAllElements();
		}
	}

	/**
	 * Synchronized on the helper, as is the finally block below, so checking and creating
	 * retrievalThread cannot interleave between the timer thread and a finishing worker.
	 */
	private synchronized void retrieveQueuedRequests()
	{
		try
		{
			// Only one thread at a time processes the queued requests.
			if (retrievalThread == null)
			{
				retrievalThread = new Thread
				(
						new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									while (hasRequestsInQueue())
									{
										// The newest request is taken first, and
										// doRequestRetrieval then clears the queue; for a queue of
										// A, B, C only C is retrieved.
										RetrievalRequest item = removeCurrentRequestFromQueue();
										doRequestRetrieval(item);
									}

								}
								catch (Throwable t)
								{
									Tools.logThrowable(TAG, t);
								}
								finally
								{
									// The field is cleared before the queue is checked again, so a
									// request queued while this thread was finishing starts a
									// fresh worker instead of waiting.
									synchronized (PagerRetrievalHelper.this)
									{
										retrievalThread = null;
									}
									if (hasRequestsInQueue())
									{
										retrieveQueuedRequests();
									}
								}
							}

						}
				);
				retrievalThread.start();
			}
		}
		catch (Throwable t)
		{
			Tools.logThrowable(TAG, t);
		}
	}

	public abstract XmlHttpClient.OperationInformation invokeRetrieval(final RetrievalRequest request);
	public abstract void updateAfterRetrieval(final RetrievalRequest request, final BaseOperation operation);

	private void doRequestRetrieval(final RetrievalRequest request)
	{
		// Clean previous connections to the server
		cancelPreviousRequests();

		// Check if there is any integrity
		if (request == null)
		{
			return;
		}

		// The token is recorded only when invokeRetrieval returns information with a non-null
		// token; without one, the response cannot be matched and no update follows.
		messageHandler.post
		(
				new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							XmlHttpClient.OperationInformation operationInfo = invokeRetrieval(request);
							String token = (operationInfo != null) ? (operationInfo.getToken()) : (null);

							if (token != null)
							{
								addRequestedToken(token, request);
							}

						}
						catch (Throwable t)
						{
							Tools.logThrowable(TAG, t);
						}
					}
				}
		);
	}

	private void addRequestedToken(String token, final RetrievalRequest request)
	{
		synchronized (requestedTokens)
		{
			if (token != null && request != null)
			{
				requestedTokens.put(token, request);
			}
		}
	}

	/**
	 * Linear scan that returns the first token whose request data equals the given data; null data
	 * yields null.
	 */
	private String getRequestedToken(T1 data)
	{
		String result = null;

		if (data != null)
		{
			synchronized (requestedTokens)
			{
				Enumeration<String> keys = requestedTokens.keys();

				while ((keys.hasMoreElements()) && (result == null))
				{
					String token = keys.nextElement();

					if (token != null)
					{
						RetrievalRequest target = requestedTokens.get(token);

						if (target != null)
						{
							T1 targetData = target.data;

							if (data.equals(targetData))
							{
								result = token;
							}
						}
					}
				}

			}
		}

		return result;
	}

	private RetrievalRequest removeRequestedToken(String token)
	{
		RetrievalRequest request = null;

		synchronized (requestedTokens)
		{
			if (token != null)
			{
				request = requestedTokens.remove(token);
			}
		}

		return request;
	}

	private void abortRequestedTokens()
	{
		synchronized (requestedTokens)
		{
			if (toolbox != null)
			{
				Updater updater = toolbox.getUpdater();

				if (updater != null)
				{
					Enumeration<String> keys = requestedTokens.keys();

					while (keys.hasMoreElements())
					{
						String token = keys.nextElement();
						updater.abort(token);
					}

				}
			}

			// The map is emptied even when no updater is available to abort the calls.
			requestedTokens.clear();

		}
	}

	private boolean hasRequestsInQueue()
	{
		return (requestQueue.size() > 0);
	}

	private void addRequestToQueue(final RetrievalRequest request)
	{
		synchronized (requestQueue)
		{
			requestQueue.addElement(request);
		}
	}

	private RetrievalRequest removeCurrentRequestFromQueue()
	{
		RetrievalRequest result = null;

		synchronized (requestQueue)
		{
			int size = requestQueue.size();
			// Removes the last element, so the queue is consumed newest first.
			if (size > 0) result = requestQueue.remove(size -1);
		}

		return result;
	}


	private void startRetrievalTimer()
	{
		// Each delayed request restarts the delay. With a delay of 500 and requests at 0 and 300,
		// only one run happens, at about 800.
		stopRetrievalTimer();

		Tools.logLine(TAG, "Start new timer to retrieve requests");
		retrievalTimer = new Timer();
		RetrievalTimerTask task = new RetrievalTimerTask(this);
		task.timer = retrievalTimer;
		retrievalTimer.schedule(task, retrievalDelay);
	}

	private void stopRetrievalTimer()
	{
		if (retrievalTimer != null)
		{
			try
			{
				Tools.logLine(TAG, "Stop timer to retrieve extended details");
				retrievalTimer.cancel();
			}
			catch (Throwable t)
			{
				Tools.logThrowable(TAG, t);
			}
			retrievalTimer = null;
		}
	}


}
