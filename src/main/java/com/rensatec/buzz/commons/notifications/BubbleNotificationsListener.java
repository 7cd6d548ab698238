package com.rensatec.buzz.commons.notifications;

import com.rensatec.buzz.model.PublicConfiguration;

import org.json.JSONObject;

/**
 * <p>
 * Listener that will be notified when a bubble action specifies a final user
 * navigation.
 * </p>
 */
public interface BubbleNotificationsListener {

    /**
     * This receives the navigation target of a bubble action. extras carries any additional JSON
     * data for that target.
     */
    void actionPerformed(final PublicConfiguration.ContentType contentType, final String location, final String subLocation, final String url, final boolean modal, final String modalTitle, final JSONObject extras);

    void allBubblesDismissed();
}
