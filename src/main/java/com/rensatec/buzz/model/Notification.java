package com.rensatec.buzz.model;

import android.graphics.drawable.Drawable;

import java.util.Vector;

/**
 * One user notification as RetrieveNotificationsJsonOperation reads it: where it shows
 * (locations), how (displayType), its text, image and actions. The drawable of the image and the
 * dismissed flag are set later on the client side.
 */
public class Notification {

	/**
	 * displayType of the notifications shown as bubbles.
	 */
	private static final String DISPLAY_TYPE_BUBBLE = "bubble";

	private String id;
	private String displayType;
	private Vector<String> locations;
	private String imageUrl;
	private String description;
	private Vector<NotificationAction> actions;

	private Drawable drawable;
	private boolean dismissed;

	public Notification(String id, String displayType, Vector<String> locations, String imageUrl,
			String description, Vector<NotificationAction> actions) {
		this.id = id;
		this.displayType = displayType;
		this.locations = locations;
		this.imageUrl = imageUrl;
		this.description = description;
		this.actions = actions;
		this.dismissed = false;
	}

	public String getId() {
		return id;
	}

	public Vector<String> getLocations() {
		return locations;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public Vector<NotificationAction> getActions() {
		return actions;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public boolean isDismissed() {
		return dismissed;
	}

	public void setDismissed(boolean dismissed) {
		this.dismissed = dismissed;
	}

	/**
	 * Whether this notification shows as a bubble (displayType "bubble", any case).
	 */
	public boolean isBubble() {
		return DISPLAY_TYPE_BUBBLE.equalsIgnoreCase(displayType);
	}

	/**
	 * A product's location ends with "/" and the product id (see ProductItem), so a notification
	 * is for the product when one of its locations ends that way.
	 */
	public boolean isNotificationForProduct(String productId) {
		boolean result = false;
		if (productId != null && locations != null) {
			String suffix = "/" + productId;
			for (int i = 0; i < locations.size() && !result; i++) {
				String location = locations.get(i);
				if (location != null && location.endsWith(suffix)) {
					result = true;
				}
			}
		}
		return result;
	}
}
