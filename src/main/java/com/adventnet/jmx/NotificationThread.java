/*
 * Runs every handler of one notification, in vector order, on whatever thread executes it.
 */
package com.adventnet.jmx;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The task that a broadcaster schedules to deliver notifications: it runs its handlers in order.
 * The info table that it is handed is the one its handlers fill.
 */
public class NotificationThread implements Runnable {

    private Vector handlers = null;

    public NotificationThread(Vector handlers, Hashtable info) {
        this.handlers = handlers;
    }

    public void run() {
        // The size is read on each pass; an exception from one handler stops the run before the
        // later ones.
        for (int i = 0; i < handlers.size(); i++) {
            ((NotificationHandler) handlers.elementAt(i)).handleNotification();
        }
    }
}
