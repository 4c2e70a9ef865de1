/*
 * Checks NotificationBroadcasterSupport delivery and NotificationFilterSupport prefix matching,
 * using Collector listeners. Delivery happens on another thread, so each test waits with await and
 * then sleeps briefly, which gives any unwanted extra delivery time to show up before the counts
 * are checked.
 */
package javax.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NotificationBroadcasterSupportTest {

    @Test
    public void deliversToListenersThroughFiltersWithHandbacks() throws Exception {
        NotificationBroadcasterSupport broadcaster = new NotificationBroadcasterSupport();
        Collector all = new Collector();
        Collector filtered = new Collector();
        NotificationFilterSupport filter = new NotificationFilterSupport();
        // Enables the prefix app.error, so of the two notifications sent below only app.error.disk
        // passes this filter.
        filter.enableType("app.error");
        broadcaster.addNotificationListener(all, null, "all");
        broadcaster.addNotificationListener(filtered, filter, "errors");

        broadcaster.sendNotification(new Notification("app.info", this, 1));
        broadcaster.sendNotification(new Notification("app.error.disk", this, 2));

        assertEquals(2, all.await(2));
        assertEquals(1, filtered.await(1));
        // Gives a wrongly delivered app.info time to reach the filtered listener before its count
        // is checked again.
        Thread.sleep(100);
        assertEquals(1, filtered.received.size());
        assertEquals("app.error.disk", ((Notification) filtered.received.get(0)).getType());
        assertEquals("errors", filtered.handbacks.get(0));
        assertEquals(Arrays.asList(new Object[] {"all", "all"}), all.handbacks);
        // Delivery must run on a thread other than the sender's.
        assertNotSame(Thread.currentThread(), all.threads.get(0));

        // The info is built from what was sent: one entry named after the Notification class,
        // listing the two types seen.
        MBeanNotificationInfo[] info = broadcaster.getNotificationInfo();
        assertEquals(1, info.length);
        assertEquals(Notification.class.getName(), info[0].getName());
        List types = Arrays.asList(info[0].getNotifTypes());
        assertEquals(2, types.size());
        assertTrue(types.contains("app.info") && types.contains("app.error.disk"));
    }

    @Test
    public void handbacksOfOneListenerAndRemoval() throws Exception {
        NotificationBroadcasterSupport broadcaster = new NotificationBroadcasterSupport();
        Collector listener = new Collector();
        broadcaster.addNotificationListener(listener, null, "one");
        broadcaster.addNotificationListener(listener, null, "two");
        // A filter with no enabled types passes nothing, as the disableAllTypes check below shows,
        // so this third registration adds no delivery and the first send yields exactly two.
        broadcaster.addNotificationListener(listener, new NotificationFilterSupport(), "two");
        broadcaster.sendNotification(new Notification("t", this, 1));
        assertEquals(2, listener.await(2));
        assertTrue(listener.handbacks.contains("one") && listener.handbacks.contains("two"));

        // Removing by listener alone drops all three registrations. The second send therefore
        // reaches nothing, and a further removal throws.
        broadcaster.removeNotificationListener(listener);
        broadcaster.sendNotification(new Notification("t", this, 2));
        Thread.sleep(200);
        assertEquals(2, listener.received.size());
        try {
            broadcaster.removeNotificationListener(listener);
            fail();
        } catch (ListenerNotFoundException expected) {
        }
        try {
            broadcaster.addNotificationListener(null, null, null);
            fail();
        } catch (RuntimeOperationsException expected) {
        }
        // A broadcaster that has sent nothing reports an empty info array.
        assertEquals(0, new NotificationBroadcasterSupport().getNotificationInfo().length);
    }

    @Test
    public void filterEnablesTypePrefixes() {
        NotificationFilterSupport filter = new NotificationFilterSupport();
        filter.enableType("a.b");
        // a.b.c falls under the already-enabled prefix a.b, so it is not added and the list keeps
        // one entry.
        filter.enableType("a.b.c");
        assertEquals(1, filter.getEnabledTypes().size());
        // Matching ignores case: A.B.x passes a filter that holds a.b, while a.c does not match it
        // and a null notification is rejected.
        assertTrue(filter.isNotificationEnabled(new Notification("A.B.x", this, 1)));
        assertFalse(filter.isNotificationEnabled(new Notification("a.c", this, 1)));
        assertFalse(filter.isNotificationEnabled(null));
        // Enabling a shorter prefix replaces the longer one it covers, leaving only a.
        filter.enableType("a");
        assertEquals(Arrays.asList(new Object[] {"a"}), filter.getEnabledTypes());
        filter.enableType("x.y");
        // Disabling a removes that entry alone, and x.y stays.
        filter.disableType("a");
        assertEquals(Arrays.asList(new Object[] {"x.y"}), filter.getEnabledTypes());
        filter.disableAllTypes();
        assertFalse(filter.isNotificationEnabled(new Notification("x.y", this, 1)));
        try {
            filter.enableType(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
