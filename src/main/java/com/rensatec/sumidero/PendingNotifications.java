/*
 * Bounded buffer for notifications posted before Sumidero is initialized. add silently ignores
 * anything past the capacity given to the constructor, and getNotifications returns a read-only
 * view of the live list.
 */
package com.rensatec.sumidero;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PendingNotifications {

	private List<SumideroNotification> list = new ArrayList<SumideroNotification>();
	private int maxPendingNotificationsBeforeInitialization;

	public PendingNotifications(int maxPendingNotificationsBeforeInitialization) {
		this.maxPendingNotificationsBeforeInitialization = maxPendingNotificationsBeforeInitialization;
	}
	
	public Collection<SumideroNotification> getNotifications() {
		return Collections.unmodifiableCollection(this.list);
	}
	
	public void add(SumideroNotification notification) {
		// With capacity 2, a third add is ignored, so the earliest notifications are the ones
		// kept.
		if (this.list.size() < this.maxPendingNotificationsBeforeInitialization) {
			this.list.add(notification);
		}
	}

	public void clear() {
		this.list.clear();
	}

	public boolean isEmpty() {
		return this.list.isEmpty();
	}

}
