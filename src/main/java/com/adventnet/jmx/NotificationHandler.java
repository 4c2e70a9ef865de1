/*
 * Built once per registration for each notification, then run by the broadcaster's delivery task.
 * Construction records the notification in the shared info table; handleNotification applies the
 * filter and calls the listener on whichever thread runs it.
 */
package com.adventnet.jmx;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * Delivers one notification to one registration of a listener: its filter and handback.
 * It records the notification's class and type in the broadcaster's info table, which maps a
 * notification class name to the list of the types sent under it.
 */
public class NotificationHandler {

    private NotificationFilter filter = null;
    private NotificationListener listener = null;
    private Object handback = null;
    private Notification notification = null;

    public NotificationHandler(NotificationFilter filter, NotificationListener listener,
            Object handback, Notification notification, Hashtable info) {
        this.filter = filter;
        this.listener = listener;
        this.handback = handback;
        this.notification = notification;
        // Locks the table so that the get-then-put for a new class name is atomic when several
        // handlers are built at once.
        synchronized (info) {
            String className = notification.getClass().getName();
            ArrayList types = (ArrayList) info.get(className);
            if (types == null) {
                types = new ArrayList();
                info.put(className, types);
            }
            // Each type is recorded once per class: a second Notification of type a.b adds
            // nothing. Types are recorded at construction, even if the filter later drops the
            // notification.
            if (!types.contains(notification.getType())) {
                types.add(notification.getType());
            }
        }
    }

    /**
     * Hands the notification with its handback to the listener, when there is no filter or the
     * filter enables it.
     */
    public void handleNotification() {
        if (filter == null || filter.isNotificationEnabled(notification)) {
            // An exception from the listener passes to the caller.
            listener.handleNotification(notification, handback);
        }
    }
}
