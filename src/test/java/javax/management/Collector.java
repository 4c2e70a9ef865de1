/*
 * Test listener that records each notification, its handback and the thread that delivered it in
 * three parallel lists, so that index i of each list describes the same delivery. Both methods
 * synchronize on the listener, which lets await sleep on its monitor and be woken by each
 * delivery.
 */
package javax.management;

import java.util.ArrayList;
import java.util.List;

/**
 * A listener for the tests: it keeps each notification with its handback and the thread it came on.
 */
public class Collector implements NotificationListener {
    public final List received = new ArrayList();
    public final List handbacks = new ArrayList();
    public final List threads = new ArrayList();

    public synchronized void handleNotification(Notification notification, Object handback) {
        received.add(notification);
        handbacks.add(handback);
        threads.add(Thread.currentThread());
        // Wakes any thread in await so it checks the count now rather than after its 20 ms wait.
        notifyAll();
    }

    /** Waits up to five seconds for count notifications in all and returns how many came. */
    public synchronized int await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (received.size() < count && System.currentTimeMillis() < end) {
            wait(20);
        }
        return received.size();
    }
}
