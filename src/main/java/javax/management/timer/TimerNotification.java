/*
 * A notification that pairs a timer's integer identifier with its due time in milliseconds. Both
 * values are set once by the constructor and are never changed afterwards.
 */
package javax.management.timer;

import java.util.Date;

import javax.management.Notification;
import javax.management.ObjectName;

/**
 * The notification that a Timer sends. Its timestamp starts as the date it is due at, which the
 * timer keeps in date.
 */
public class TimerNotification extends Notification {

    private Integer notificationID = null;

    /** The date, in milliseconds, that the notification was added for. */
    long date = 0;

    public TimerNotification(Integer id, String type, ObjectName source, String message,
            Object userData, Date date) {
        // The date must be non-null because getTime is called on it, and the sequence number
        // passed on is always 0.
        super(type, source, 0, date.getTime(), message);
        setUserData(userData);
        this.notificationID = id;
        this.date = date.getTime();
    }

    public Integer getNotificationID() {
        return notificationID;
    }
}
