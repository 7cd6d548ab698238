/*
 * Routes named notifications to listeners, keyed by notification name and then by a token string,
 * with "" as the default token. registry maps notification, then token, to a list of targets,
 * where a target is either a NotificationListener or a String store id. postNotification calls the
 * listeners directly and records the posted object in store under each store id. registerStorage
 * swaps a listener for its store id so that posts are held back. Afterwards
 * postStoredNotifications replays them to a listener, or unregisterStorage drops them and puts the
 * listener back. All registry and store access happens inside methods synchronized on the
 * instance, and listener callbacks run while that lock is held.
 */
package com.cybenor.blocks.xhclient.notifications;

import com.cybenor.blocks.logging.LoggingSupport;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NotificationCenter {

    /**
     * Callbacks receive the notification name and the posted object, but not the token under which
     * it was posted.
     */
    public interface NotificationListener {
        public void notificationPosted(String notification, Object postedObject);
    }

    /**
     * notification, then token, to the targets: NotificationListener objects or store-id Strings.
     * Unregistering empties these vectors but never removes a token or notification key.
     */
    private Hashtable<String, Hashtable<String, Vector<Object>>> registry;

    /**
     * storeId, then notification, then token, to the last object posted there. There is one slot
     * per pair, so a later post to the same pair replaces the earlier one.
     */
    private Hashtable<String, Hashtable<String, Hashtable<String, Object>>> store;
    
    private LoggingSupport logger;
    
    private static final String TAG = "NotificationCenter";

    /**
     * Hashtable refuses null values, so a null posted object is kept as this sentinel and turned
     * back into null on replay.
     */
    private static final Object NULL_OBJECT = new Object();
    
    public NotificationCenter(LoggingSupport logger) {
        this.logger = logger;
        this.registry = new Hashtable<String, Hashtable<String, Vector<Object>>>();
        this.store = new Hashtable<String, Hashtable<String, Hashtable<String, Object>>>();
    }
    
    /**
     * Empties the target list under this token for every notification, listeners and store ids
     * alike; a null token does nothing.
     */
    public void clearNotifications(String token) {
        this.unregisterTarget(null, token, null);
    }

    public void registerListener(String notification, NotificationListener listener) {
        this.registerListener(notification, "", listener);
    }

    /**
     * Any null argument makes this a no-op. contains uses equals, so a listener equal to one
     * already under the pair is not added again, and the vector keeps registration order, which is
     * the delivery order.
     */
    public synchronized void registerListener(String notification, String token, NotificationListener listener) {

        Vector<Object> listeners;
        Hashtable<String, Vector<Object>> tokens;

        if (notification != null && token != null && listener != null) {

            tokens = this.registry.get(notification);
            if (tokens != null) {
                listeners = tokens.get(token);
                if (listeners != null) {
                    if (!listeners.contains(listener)) {
                        listeners.addElement(listener);
                    }
                } else {
                    listeners = new Vector<Object>();
                    listeners.addElement(listener);
                    tokens.put(token, listeners);
                }
            } else {
                tokens = new Hashtable<String, Vector<Object>>();
                listeners = new Vector<Object>();
                listeners.addElement(listener);
                tokens.put(token, listeners);
                this.registry.put(notification, tokens);
            }
        }
    }

    public void unregisterListener(NotificationListener listener) {
        // remove listener for the default token and any notification
        this.unregisterTarget(null, "", listener);
    }
    
    public void unregisterListener(String notification, NotificationListener listener) {
        // remove listener for the default token and a specific notification
        this.unregisterTarget(notification, "", listener);
    }
    
    public void unregisterListener(String notification, String token, NotificationListener listener) {
        // remove listener for a specific token and a specific notification
        this.unregisterTarget(notification, token, listener);
    }

    /**
     * Shared removal for every unregister path. A null token does nothing, a null notification
     * applies the removal to all notifications, and a null target clears the whole list instead of
     * one entry. removeElement drops only the first equal entry.
     */
    private synchronized void unregisterTarget(String notification, String token, Object target) {

        Vector<Object> listeners;
        Hashtable<String, Vector<Object>> tokens;

        if (token != null) {
            if (notification != null) {
                tokens = this.registry.get(notification);
                if (tokens != null) {
                    listeners = tokens.get(token);
                    if (listeners != null) {                        
                        if (target != null) {
                            if (listeners.contains(target)) {
                                listeners.removeElement(target);
                            }
                        } else {
                            listeners.removeAllElements();
                        }
                    }
                }
            } else {
                // Only the vectors change inside this loop, never the registry keys being
                // enumerated.
                Enumeration<String> notifications = this.registry.keys();
                String registeredNotification;
                while (notifications.hasMoreElements()) {

                    registeredNotification = notifications.nextElement();
                    tokens = this.registry.get(registeredNotification);

                    if (tokens != null) {
                        listeners = tokens.get(token);
                        if (listeners != null) {
                            if (target != null) {
                                if (listeners.contains(target)) {
                                    listeners.removeElement(target);
                                }
                            } else {
                                listeners.removeAllElements();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists each token whose target list holds the listener, once for each notification where that
     * happens: a listener under token "a" for two notifications yields ["a", "a"]. With
     * exclusively set, a token counts only where the listener is its sole target, and a null
     * listener yields an empty list.
     */
    public synchronized ArrayList<String> getRegisteredTokens(NotificationListener listener, boolean exclusively) {

        logger.logLine(TAG, "getRegisteredTokens");

        ArrayList<String> result = new ArrayList<String>();

        Hashtable<String, Vector<Object>> tokens;
        Vector<Object> listeners;
        String token;
        String notification;

        if (listener != null) {

            Enumeration<String> notifications = this.registry.keys();

            while (notifications.hasMoreElements()) {
                notification = notifications.nextElement();
                tokens = this.registry.get(notification);
                if (tokens != null) {

                    Enumeration<String> enumeration = tokens.keys();
                    while (enumeration.hasMoreElements()) {
                        token = enumeration.nextElement();
                        listeners = tokens.get(token);
                        if (listeners != null && listeners.contains(listener)) {
                            if (exclusively) {
                                if (listeners.size() == 1) {
                                    result.add(token);
                                }
                            } else {
                                result.add(token);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Replaces every occurrence of the listener in registry by its store id, so later posts to
     * those notification/token pairs are recorded in store instead of delivered. Returns that id,
     * which postStoredNotifications and unregisterStorage take. Returns null when the listener was
     * null or registered nowhere.
     */
    public synchronized String registerStorage(NotificationListener listener) {

        logger.logLine(TAG, "registerStorage");

        boolean storeIdAdded = false;

        String storeId = getStoreId(listener);

        if (listener != null) {

            Hashtable<String, Vector<Object>> tokens;
            Vector<Object> listeners;
            String token;
            String notification;

            Enumeration<String> notifications = this.registry.keys();
            while (notifications.hasMoreElements()) {

                notification = notifications.nextElement();
                tokens = this.registry.get(notification);

                if (tokens != null) {

                    Enumeration<String> enumeration = tokens.keys();
                    while (enumeration.hasMoreElements()) {

                        token = enumeration.nextElement();
                        listeners = tokens.get(token);
                        if (listeners != null && listeners.contains(listener)) {

                            logger.logLine(TAG, "registerStorage requires store id, " +
                                    "notification = " + notification + " , " +
                                    "token = " + token + " , " +
                                    "listener = " + listener.toString() + ", " +
                                    "storeId = " + storeId
                            );

                            // replace the listener with its store id
                            listeners.remove(listener);
                            // remove(Object) drops the first equal entry, and registerListener
                            // never adds an equal listener twice to one vector, so that entry is
                            // the listener's only one there.
                            listeners.add(storeId);
                            storeIdAdded = true;
                        }
                    }
                }
            }
        }

        // The id is computed before the scan but handed out only if something was actually
        // replaced.
        if (!storeIdAdded) storeId = null;

        return storeId;
    }

    /**
     * Built from class name and hash code, so a listener of class a.B with hash 42 gives
     * "com.cybenor.blocks.xhclient.notifications.storeid.a.B.42". Two listeners equal in both
     * share one id.
     */
    private String getStoreId(NotificationListener listener) {

        String storeId = null;

        if (listener != null) {
            String className = listener.getClass().getName();
            int hashCode = listener.hashCode();
            storeId = "com.cybenor.blocks.xhclient.notifications.storeid." + className + "." + hashCode;
        }

        return storeId;
    }

    public void postStoredNotifications(String storeId, NotificationListener listener) {
        this.postStoredNotifications(storeId, listener, true);
    }

    /**
     * Delivers each stored object to the listener, one call per notification/token pair, in
     * Hashtable enumeration order rather than posting order. Posts A then B to the same pair
     * replay only B. With unregister set, each replayed pair loses both the listener and the store
     * id from registry, while pairs that got no post while stored keep their store id. A null id
     * or listener does nothing.
     */
    public synchronized void postStoredNotifications(String storeId, NotificationListener listener, boolean unregister) {

        if (storeId != null && listener !=  null) {

            Hashtable<String, Hashtable<String, Object>> notifications = this.store.get(storeId);

            if (notifications != null) {
                Enumeration<String> notificationKeys = notifications.keys();
                Hashtable<String, Object> tokens;
                Object info;
                String token, notification;

                while (notificationKeys.hasMoreElements()) {

                    notification = notificationKeys.nextElement();
                    tokens = notifications.get(notification);

                    Enumeration<String> tokenKeys = tokens.keys();

                    while (tokenKeys.hasMoreElements()) {
                        token = tokenKeys.nextElement();
                        info = tokens.get(token);
                        // Undoes the sentinel so the listener sees the null that was posted.
                        if (info == NULL_OBJECT) info = null;
                        doPostNotification(notification, token, info, listener,  storeId, unregister);
                    }
                }
            }

            // Removed even when unregister is false, so a held post is replayed only once; a store
            // id left in registry starts collecting new posts in a fresh entry.
            this.store.remove(storeId);
        }
    }

    /**
     * Same as the two-argument form with no listener to restore: the store id leaves registry and
     * its held posts are discarded.
     */
    public synchronized void unregisterStorage(String storeId) {
        this.unregisterStorage(storeId, null);
    }

    /**
     * Undoes registerStorage without replaying anything. Each pair holding the store id loses it
     * and, when a listener is given, gets that listener back through registerListener; the held
     * posts are then dropped.
     */
    public synchronized void unregisterStorage(String storeId, NotificationListener listener) {

        if (storeId != null) {

            // Pairs are collected first and changed afterwards, so no target vector is modified
            // while it is being scanned. Both vectors stay index-aligned, one entry per target
            // equal to storeId.
            Vector<String> registeredNotifications = new Vector<String>();
            Vector<String> registeredTokens = new Vector<String>();

            Enumeration<String> notificationKeys = this.registry.keys();
            String notification, token;

            while (notificationKeys.hasMoreElements()) {
                notification = notificationKeys.nextElement();
                Hashtable<String, Vector<Object>> tokens = this.registry.get(notification);
                if (tokens != null) {
                    Enumeration<String> tokenKeys = tokens.keys();
                    while (tokenKeys.hasMoreElements()) {
                        token = tokenKeys.nextElement();
                        Vector<Object> targets = tokens.get(token);
                        if (targets != null) {
                            int size = targets.size();
                            for (int i = 0; i < size; i++) {
                                Object target = targets.get(i);
                                // Matched with equals, so each copy of the id in a list adds its
                                // own pair entry.
                                if (storeId.equals(target)) {
                                    registeredNotifications.add(notification);
                                    registeredTokens.add(token);
                                }
                            }
                        }
                    }
                }
            }

            int size = registeredNotifications.size();

            // unregisterTarget removes one copy per call, so a pair listed twice is cleared twice,
            // while registerListener adds the listener only once.
            for (int i = 0; i < size; i++) {
                notification = registeredNotifications.get(i);
                token = registeredTokens.get(i);
                this.unregisterTarget(notification, token, storeId);
                if (listener != null) this.registerListener(notification, token, listener);
            }

            this.store.remove(storeId);
        }
    }
    
    /**
     * Uses the default token "" and keeps listeners registered after delivery.
     */
    public void postNotification(String notification, Object postedObject) {
        this.postNotification(notification, postedObject, false);
    }
    public void postNotification(String notification, Object postedObject, boolean unregisterAfterPost) {
        this.postNotification(notification, "", postedObject, unregisterAfterPost);
    }

    /**
     * A null notification or token does nothing. Listeners under the pair are called first, in
     * registration order, and then the object is recorded for each store id under the pair.
     * Targets of any other type are ignored.
     */
    public synchronized void postNotification(String notification, String token, Object postedObject, boolean unregisterAfterPost) {

        logger.logLine(TAG, "Trying to post notification: " + notification + ", token: " + token);

        Hashtable<String, Vector<Object>> tokens;
        Vector<Object> targets;

        if (notification != null && token != null) {

            tokens = this.registry.get(notification);

            if (tokens != null) {
                targets = tokens.get(token);

                if (targets != null) {
                    Object target;
                    NotificationListener listener;
                    // Targets are copied into separate lists first because delivery with
                    // unregisterAfterPost removes entries from the live vector, which would shift
                    // indexes under a loop over it. The copy also keeps the loop steady when a
                    // callback registers or unregisters on this thread.
                    Vector<NotificationListener> listeners = new Vector<NotificationListener>();
                    Vector<String> storeIds = new Vector<String>();
                    String storeId;
                    int size = targets.size();

                    // split targets into listeners and store ids
                    for (int i = 0; i < size; i++){
                        target = targets.get(i);
                        logger.logLine(TAG, "Registered target: " + target);
                        if (target instanceof NotificationListener) {
                            listener = (NotificationListener)target;
                            listeners.addElement(listener);
                        } else if (target instanceof String) {
                            storeId = (String)target;
                            storeIds.addElement(storeId);
                        }
                    }

                    // post notification to listeners
                    int listenerCount = listeners.size();
                    if (listenerCount > 0) {
                        for (int i = 0; i < listenerCount; i++) {
                            listener = listeners.elementAt(i);
                            // With unregisterAfterPost, each listener leaves this pair right after
                            // its callback, which makes the subscription one-shot.
                            doPostNotification(notification, token, postedObject, listener, unregisterAfterPost);
                        }
                    } else {
                        logger.logLine(TAG, "No listeners registered to post notification");
                    }

                    // store notification for future use in stores
                    int storeCount = storeIds.size();
                    if (storeCount > 0) {
                        for (int i = 0; i < storeCount; i++) {
                            storeId = storeIds.elementAt(i);
                            // Only the store keeps the object; nothing reaches the listener behind
                            // this id until postStoredNotifications.
                            doStoreNotification(storeId, notification, token, postedObject);
                        }
                    } else {
                        logger.logLine(TAG, "No stores registered to store notification");
                    }

                } else {
                    logger.logLine(TAG, "No targets registered for token: " + token);
                }
            } else {
                logger.logLine(TAG, "No tokens registered for notification: " + notification);
            }
        }
    }

    private void doPostNotification(String notification, String token, Object postedObject, NotificationListener listener, boolean unregisterAfterPost) {

        logger.logLine(TAG, "Posting notification: " + notification + ", token: " + token + ", for listener: " + listener);

        if (notification != null && token != null && listener != null) {
            listener.notificationPosted(notification, postedObject);
            // Removal covers only this notification/token pair, and the listener stays registered
            // under any others.
            if (unregisterAfterPost) {
                this.unregisterTarget(notification, token, listener);
            }
        }
    }

    /**
     * Replay variant: with unregisterAfterPost it removes both the listener and the store id from
     * the pair, so that pair neither delivers to this listener nor stores for this id again.
     */
    private void doPostNotification(String notification, String token, Object postedObject, NotificationListener listener, String storeId, boolean unregisterAfterPost) {

        logger.logLine(TAG, "Posting notification: " + notification + ", token: " + token + ", for listener: " + listener + ", from storeId: " + storeId);

        if (notification != null && token != null && listener != null) {
            listener.notificationPosted(notification, postedObject);
            if (unregisterAfterPost) {
                this.unregisterTarget(notification, token, listener);
                this.unregisterTarget(notification, token, storeId);
            }
        }
    }

    private void doStoreNotification(String storeId, String notification, String token, Object postedObject) {

        logger.logLine(TAG, "Storing notification for storeId: " + storeId + ", notification: " + notification + ", token: " + token);

        Hashtable<String, Hashtable<String,Object>> notifications;
        Hashtable<String, Object> tokens;

        // A null object is swapped for NULL_OBJECT, and any object stored earlier for the same id,
        // notification and token is overwritten.
        if (storeId != null && notification != null && token != null) {
            if (postedObject == null) postedObject = NULL_OBJECT;
            notifications = this.store.get(storeId);
            if (notifications != null) {
                tokens = notifications.get(notification);
                if (tokens != null) {
                    tokens.put(token, postedObject);
                } else {
                    tokens = new Hashtable<String, Object>();
                    tokens.put(token, postedObject);
                    notifications.put(notification, tokens);
                }
            } else {
                notifications = new Hashtable<String, Hashtable<String, Object>>();
                tokens = new Hashtable<String, Object>();
                tokens.put(token, postedObject);
                notifications.put(notification, tokens);
                this.store.put(storeId, notifications);
            }
        }
    }
}
