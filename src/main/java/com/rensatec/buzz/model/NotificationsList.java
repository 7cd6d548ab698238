package com.rensatec.buzz.model;

import java.util.List;
import java.util.Vector;

import javax.annotation.CheckForNull;

/**
 * Notifications in insertion order. addNotification drops nulls.
 */
public class NotificationsList {

	protected Vector<Notification> notifications;

	public NotificationsList() {
		notifications = new Vector<Notification>();
	}

	public int getCount() {
		return notifications.size();
	}

	/**
	 * Positions at or past the end give null. A negative position throws from Vector.elementAt.
	 */
	@CheckForNull
	public Notification elementAt(int position) {
		Notification notification = null;
		if (position < notifications.size()) {
			notification = notifications.elementAt(position);
		}
		return notification;
	}

	public int getPosition(Notification notification) {
		return notifications.indexOf(notification);
	}

	public void addNotification(Notification notification) {
		if (notification != null) {
			notifications.addElement(notification);
		}
	}

	public void clearData() {
		notifications.removeAllElements();
	}

	/**
	 * Returns the backing Vector itself, not a copy.
	 */
	public List<Notification> getNotifications() {
		return this.notifications;
	}

	/**
	 * Unlike the location queries, this one also returns dismissed notifications. Matching is left
	 * to isNotificationForProduct. Always returns a new Vector, which is empty when nothing
	 * matches.
	 */
	public Vector<Notification> getNotificationsFromProductId(
			String productId) {
		Vector<Notification> notificationsResult = new Vector<Notification>();
		// The count is read once, so the list must not shrink while the loop runs.
		int size = getCount();

		if (this.notifications != null) {
			for (int i = 0; i < size; i++) {
				Notification notification = notifications.elementAt(i);
				if ((notification != null)
						&& notification.isNotificationForProduct(productId)) {
					notificationsResult.add(notification);
				}
			}
		}

		return notificationsResult;
	}

	/**
	 * Returns the non-dismissed notifications having a location that ends
	 * with the given one.
	 * 
	 * @param location end part of the location to match
	 * @return The Vector with the matching notifications.
	 */
	public Vector<Notification> getNotificationsFromLocationEndPart(
			String location) {
		Vector<Notification> notificationsResult = new Vector<Notification>();
		int size = getCount();

		if (this.notifications != null) {
			for (int i = 0; i < size; i++) {
				Notification notification = notifications.elementAt(i);
				if ((notification != null) && !notification.isDismissed()) {
					Vector<String> locations = notification.getLocations();
					if ((locations != null) && (locations.size() > 0)) {
						boolean endLoop = false;
						// Stops at the first matching location, so a notification is added at most
						// once even when several of its locations match.
						for (int j = 0; (j < locations.size()) && !endLoop; j++) {
							String locationNotif = locations.get(j);
							// A suffix match with no separator required: "detail" matches both
							// "accounts/detail" and "accountsdetail". A null location throws, and
							// so does a null entry in the list.
							if (locationNotif.endsWith(location)) {
								endLoop = true;
								notificationsResult.add(notification);
							}
						}
					}
				}
			}
		}

		return notificationsResult;
	}

	/**
	 * Returns the non-dismissed notifications having a location equal to the
	 * given one.
	 * 
	 * @param location full location to match
	 * @return The Vector with the matching notifications.
	 */
	public Vector<Notification> getNotificationsFromFullLocation(
			String location) {
		Vector<Notification> notificationsResult = new Vector<Notification>();
		int size = getCount();

		if (this.notifications != null) {
			for (int i = 0; i < size; i++) {
				Notification notification = notifications.elementAt(i);
				if ((notification != null) && !notification.isDismissed()) {
					Vector<String> locations = notification.getLocations();
					if ((locations != null) && (locations.size() > 0)) {
						boolean endLoop = false;
						for (int j = 0; (j < locations.size()) && !endLoop; j++) {
							String locationNotif = locations.get(j);
							// Exact, case-sensitive match. A null location matches nothing, but a
							// null entry in the list throws.
							if (locationNotif.equals(location)) {
								endLoop = true;
								notificationsResult.add(notification);
							}
						}
					}
				}
			}
		}

		return notificationsResult;
	}

	/**
	 * Returns the non-dismissed bubble notifications having a location that
	 * ends with the given one.
	 * 
	 * @param location end part of the location to match
	 * @return The Vector with the matching notifications.
	 */
	public Vector<Notification> getBubbleNotificationsFromLocationEndPart(
			String location) {
		Vector<Notification> notificationsResult = new Vector<Notification>();
		int size = getCount();

		if (this.notifications != null) {
			for (int i = 0; i < size; i++) {
				Notification notification = notifications.elementAt(i);
				// Same as the location-end query, except it also requires isBubble.
				if ((notification != null) && notification.isBubble()
						&& !notification.isDismissed()) {
					Vector<String> locations = notification.getLocations();
					if ((locations != null) && (locations.size() > 0)) {
						boolean endLoop = false;
						for (int j = 0; (j < locations.size()) && !endLoop; j++) {
							String locationNotif = locations.get(j);
							if (locationNotif.endsWith(location)) {
								endLoop = true;
								notificationsResult.add(notification);
							}
						}
					}
				}
			}
		}

		return notificationsResult;
	}

	/**
	 * Returns the non-dismissed bubble notifications having a location equal
	 * to the given one.
	 * 
	 * @param location full location to match
	 * @return The Vector with the matching notifications.
	 */
	public Vector<Notification> getBubbleNotificationsFromFullLocation(
			String location) {
		Vector<Notification> notificationsResult = new Vector<Notification>();
		int size = getCount();

		if (this.notifications != null) {
			for (int i = 0; i < size; i++) {
				Notification notification = notifications.elementAt(i);
				if ((notification != null) && notification.isBubble()
						&& !notification.isDismissed()) {
					Vector<String> locations = notification.getLocations();
					if ((locations != null) && (locations.size() > 0)) {
						boolean endLoop = false;
						for (int j = 0; (j < locations.size()) && !endLoop; j++) {
							String locationNotif = locations.get(j);
							if (locationNotif.equals(location)) {
								endLoop = true;
								notificationsResult.add(notification);
							}
						}
					}
				}
			}
		}

		return notificationsResult;
	}
}
