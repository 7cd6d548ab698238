package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.notifications.BubbleNotificationsListener;
import com.rensatec.buzz.model.Notification;

import java.util.Vector;

/**
 * Component in charge of shown all the bubble notifications returned by the server.
 * 
 */
public class NotificationBubbleContainerComponent extends LinearLayout implements NotificationBubbleComponent.BubbleDismissListener {
	
	/**
	 * ID Tag.
	 */
	public static final String TAG = NotificationBubbleContainerComponent.class.getName();
	
	/**
	 * Application context.
	 */
	private Context context;
	
	/**
	 * BubbleNotificationsListener for getting informed about some bubble's event.
	 */
	private BubbleNotificationsListener listener;

	/**
	 * Number of bubble currently visible.
	 */
	private int countVisible;
	
	/*
	 * WIDGETS
	 */
	/**
	 * Linear layout in charge of show BubbleNotification Components.
	 */
	protected LinearLayout linearLayout;

	/**
	 * Default constructor. 
	 * @param context - Application context.
	 */
	public NotificationBubbleContainerComponent(Context context) {
		super(context);
		initializeUI(context);
	}
	
	/**
	 * Default Constructor.
	 * @param context - Application context.
	 * @param attrs - Attributes.
	 */
	public NotificationBubbleContainerComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeUI(context);
	}

	/**
	 * Load Component Layout.
	 * @param context - Application context.
	 */
	protected void initializeUI(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.component_notification_bubble_container, this, true);

		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
	}

	/**
	 * For each notification of NotificationBubbleContainerComponent add one NotificationBubbleComponent.
	 * @param notifications - Notifications.
	 * @param listener - Notifications listener.
	 * @return number of bubble components added
	 */
	public int setNotificationsData(Vector<Notification> notifications, BubbleNotificationsListener listener) {

		this.listener = listener;
		// Reset on every call because all bubble views are replaced; the count includes every
		// bubble added, whether or not it starts hidden.
		countVisible = 0;
		boolean empty = true;
		linearLayout.removeAllViews();
		
		if (notifications != null) {
			int count = notifications.size();
			for (int index = 0; index < count; index++) {
				Notification notification = notifications.elementAt(index);
				// Null entries and non-bubble notifications are skipped.
				if (notification != null && notification.isBubble()) {
					// Passing this as the dismiss listener makes each bubble's dismissal decrement
					// countVisible.
					NotificationBubbleComponent bubbleComponent = new NotificationBubbleComponent(context, this);
					bubbleComponent.setNotificationData(notification, listener);
					
					countVisible++;
						
					linearLayout.addView(bubbleComponent);
					empty = false;
				}
			}
		}
		
		//if no bubble component was added, the CONTAINER component is hidden
		setVisibility(empty ? GONE : VISIBLE);
		
		// Equals the number of bubble notifications added; 0 when the vector is null or holds
		// none.
		return countVisible; 
	}

	/* (non-Javadoc)
	 * @see com.rensatec.buzz.commons.ui.components.NotificationBubbleComponent.BubbleDismissListener#bubbleDismissed()
	 */
	@Override
	public void bubbleDismissed() {
		
		//decrement the number of visible bubbles and if it reached zero notify the listener
		countVisible--;
		// Fires once the count reaches zero; <= also covers counts that have gone below zero.
		if (countVisible <= 0 && listener != null) {
			listener.allBubblesDismissed();
		}
	}
}
