package com.rensatec.buzz.commons.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.notifications.BubbleNotificationsListener;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.Notification;
import com.rensatec.buzz.model.NotificationAction;
import com.rensatec.buzz.model.PublicConfiguration;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Component that shows one bubble to the user for one specific notification.
 * 
 */
public class NotificationBubbleComponent extends LinearLayout {

	/**
	 * ID Tag.
	 */
	public static final String TAG = NotificationBubbleComponent.class.getName();
	
	/**
	 * Interface to report when a bubble is dismissed by the user.
	 *
	 */
	public interface BubbleDismissListener {
		/**
		 * Method called when a bubble is dismissed by the user.
		 */
		void bubbleDismissed();
	}

	/**
	 * OK action represented by a click in the bubble's text
	 */
	private NotificationAction okAction;
	
	/**
	 * Cancel action represented by a click in the bubble's close image
	 */
	private NotificationAction cancelAction;
	
	/**
	 * Interface to report some events related with bubble dismiss.
	 */
	private BubbleDismissListener listener;
	
	/**
	 * Bubble notification.
	 */
	private Notification notification;
	
	/*
	 * WidgetS
	 */
	/**
	 * Bubble notification text label.
	 */
	protected CustomTextView bubbleTextView;
	
	/**
	 * Bubble close button.
	 */
	protected ImageView closeImageView;

	/**
	 * Default constructor.
	 * @param context - Application context.
	 */
	public NotificationBubbleComponent(Context context, BubbleDismissListener listener) {
		// listener may be null, in which case dismissals are not reported to any container.
		super(context);
		this.listener = listener;
		initializeUI(context);
	}

	/**
	 * Default Constructor.
	 * @param context - Application context.
	 * @param attrs - Attributes.
	 */
	public NotificationBubbleComponent(Context context, AttributeSet attrs) {
		// Leaves listener null, so a bubble inflated from XML never reports dismissals.
		super(context, attrs);
		initializeUI(context);
	}

	/**
	 * Load Component Layout.
	 */
	protected void initializeUI(Context context) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to this view, so the views found below are children of this
		// component.
		inflater.inflate(R.layout.component_notification_bubble, this, true);

		bubbleTextView = (CustomTextView) findViewById(R.id.bubbleTextView);
		closeImageView = (ImageView) findViewById(R.id.closeImageView);
	}

	/**
	 * Set bubble notification data.
	 * @param notification - Bubble notification.
	 * @param notificationsListener
	 */
	public void setNotificationData(Notification notification, final BubbleNotificationsListener notificationsListener) {
		this.notification = notification;
		
		//if notification is null, the component is hidden
		if (notification != null) {
			
			//check to show component or not (in case of it's dismissed, it's hidden)
			if (notification.isDismissed()) {
				// A notification already marked dismissed stays hidden when it is bound again, for
				// example after the container is rebuilt.
				setVisibility(GONE);
			}
			else {
				setVisibility(VISIBLE);
			}
			
			//fill description. If it's null, set empty string. Else, interpret html inside string.
			String description = notification.getDescription();
			// Html.fromHtml interprets markup in the description; a null description becomes empty
			// text.
			bubbleTextView.setText(description == null ? "" : Html.fromHtml(description));
			
			//add drawable
			Drawable drawable = notification.getDrawable();
			if (drawable != null) {
				// Placed to the left of the text at its intrinsic size.
				bubbleTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
			
			//find ok and cancel actions inside the notification object, by checking the trigger
			// of each action
			okAction = null;
			// Both are reset before scanning so actions from a previously bound notification do
			// not linger.
			cancelAction = null;
			Vector<NotificationAction> actions = notification.getActions();
			if (actions != null) {
				for (int index = 0; index < actions.size(); index++) {
					NotificationAction actionN = actions.get(index);
					if (actionN != null) {
						String trigger = actionN.getTrigger();
						if (!TextUtils.isEmpty(trigger)) {
							// Only the first action with each trigger is used and later duplicates
							// are ignored; the comparison is case-sensitive.
							if (okAction == null && "ok".equals(trigger)) {
								okAction = actionN;
							}
							if (cancelAction == null && "cancel".equals(trigger)) {
								cancelAction = actionN;
							}
						}
					}
				}
			}

			
			//configure ok action: a click in the bubble's text
			if (okAction != null) {
				bubbleTextView.setOnClickListener(	new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reads the okAction field at click time, so binding another notification
						// changes what this listener does.
						click(okAction, notificationsListener);						
					}
				});
			}
			
			//configure cancel action: a click in the bubble's close image
			if (cancelAction != null) {
				closeImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						click(cancelAction, notificationsListener);						
					}
				});
			}
		}
		else {
			//notification is null, so the component is hidden
			setVisibility(GONE);
		}
	}

	/**
	 * Did a click in a bubble's option.
	 * @param actionSelected - Selected Action.
	 * @param notificationsListener - Notification listener.
	 */
	private void click(NotificationAction actionSelected, BubbleNotificationsListener notificationsListener) {
		if (actionSelected != null) {
			PublicConfiguration.ContentType contentType = actionSelected.getContentType();
			String url = actionSelected.getUrl();
			String appReference = actionSelected.getAppReference();
			String title = actionSelected.getTitle();
			if (TextUtils.isEmpty(title)) {
				title = "";
			}
			boolean trace = actionSelected.isTrace();
			String traceMethod = actionSelected.getTraceMethod();
			JSONObject inAppScreenData = actionSelected.getInAppScreenData();

			//report the action performed
			if (notificationsListener != null) {
				// The listener hears about the action before any dismissal; title is never null
				// here.
				notificationsListener.actionPerformed(contentType, url, title, appReference, trace, traceMethod, inAppScreenData);
			}

			//find out if the bubble needs to be dismissed
			String dismissAfterAction = actionSelected.getDismissAfterAction();
			// With no dismissAfterAction, the bubble closes only for actions without a URL.
			if (TextUtils.isEmpty(dismissAfterAction)) {
				if (TextUtils.isEmpty(url)) {
					setVisibility(GONE);
					// The dismissed flag lives on the model, so rebinding the same notification
					// keeps the bubble hidden.
					notification.setDismissed(true);
					if (listener != null) {
						listener.bubbleDismissed();
					}
				}
			} else if ("never".equals(dismissAfterAction)) {
				// never dismissed
			} else if ("always".equals(dismissAfterAction)) {
				// "always" dismisses whether or not the action has a URL.
				setVisibility(GONE);
				notification.setDismissed(true);
				if (listener != null) {
					listener.bubbleDismissed();
				}
			} else if ("afterOk".equals(dismissAfterAction)) {
				// not dismissed here
			} else if (TextUtils.isEmpty(url)) {
				// Any unrecognised value behaves like the empty case: the bubble is dismissed only
				// when there is no URL.
				setVisibility(GONE);
				notification.setDismissed(true);
				if (listener != null) {
					listener.bubbleDismissed();
				}
			}
		}
	}
}
