/*
 * Abstraction for posting string data to a URL with a NotificationCenter listener as callback.
 */
package com.rensatec.sumidero.io;

import com.cybenor.blocks.xhclient.notifications.NotificationCenter;

public interface HttpClient {
    void asyncPost(final String url, final String data, final NotificationCenter.NotificationListener listener);
}
