/*
 * Tests the Timer MBean both through an MBean server and by calling it directly. Before each test
 * a fresh server is made, the timer is registered under a fixed name, and a Collector is added as
 * its listener; after each test the server is released. The checks depend on wall-clock timing:
 * dates are set tens of milliseconds ahead with in(), and the test sleeps or waits on the
 * Collector before counting what arrived, so the chosen delays are the margins each assertion
 * relies on.
 */
package javax.management.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;

import javax.management.Collector;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TimerTest {

    MBeanServer server;
    ObjectName name;
    Timer timer;
    Collector collector;

    @Before
    public void register() throws Exception {
        server = MBeanServerFactory.createMBeanServer();
        name = new ObjectName("Test:type=Timer");
        timer = new Timer();
        server.registerMBean(timer, name);
        collector = new Collector();
        server.addNotificationListener(name, collector, null, null);
    }

    @After
    public void release() {
        MBeanServerFactory.releaseMBeanServer(server);
    }

    /**
     * Offsets from the current time; a negative value gives a past date, so in(-2500) is 2.5
     * seconds ago.
     */
    static Date in(long millis) {
        return new Date(System.currentTimeMillis() + millis);
    }

    @Test
    public void sendsOneShotNotificationThroughTheServer() throws Exception {
        // The signature strings pick the four-argument addNotification overload, and the returned
        // Integer is the notification's ID.
        Integer id = (Integer) server.invoke(name, "addNotification",
            new Object[] {"test.once", "hello", "data", in(100)},
            new String[] {"java.lang.String", "java.lang.String", "java.lang.Object", "java.util.Date"});
        server.invoke(name, "start", null, null);
        // The Active attribute read through the server reflects start() having been invoked.
        assertEquals(Boolean.TRUE, server.getAttribute(name, "Active"));
        assertEquals(1, collector.await(1));
        TimerNotification sent = (TimerNotification) collector.received.get(0);
        assertEquals("test.once", sent.getType());
        assertEquals("hello", sent.getMessage());
        assertEquals("data", sent.getUserData());
        assertEquals(name, sent.getSource());
        assertEquals(id, sent.getNotificationID());
        // Waiting well past the date shows a one-shot notification is sent once and then dropped,
        // leaving the timer empty.
        Thread.sleep(200);
        assertEquals(1, collector.received.size());
        assertTrue(timer.isEmpty());
    }

    @Test
    public void periodicNotificationsWithAndWithoutCount() throws Exception {
        timer.start();
        // A 50 ms period limited to 3 occurrences; over the 600 ms sleep it must stop at 3 while
        // the unlimited one keeps firing about every 50 ms.
        timer.addNotification("test.counted", null, null, in(50), 50, 3);
        Integer endless = timer.addNotification("test.endless", null, null, in(50), 50);
        Thread.sleep(600);
        int counted = 0;
        int endlessCount = 0;
        synchronized (collector) {
            for (int i = 0; i < collector.received.size(); i++) {
                if (((Notification) collector.received.get(i)).getType().equals("test.counted")) {
                    counted++;
                } else {
                    endlessCount++;
                }
            }
        }
        assertEquals(3, counted);
        assertTrue(endlessCount > 3);
        // Once the counted notification has used up its occurrences, only the endless one is left
        // registered.
        assertEquals(Arrays.asList(new Object[] {endless}), timer.getAllNotificationIDs());
        timer.removeNotification(endless);
        // The first sleep lets any send already in progress finish before the baseline count; the
        // second shows nothing more arrives after removal.
        Thread.sleep(100);
        int size = collector.received.size();
        Thread.sleep(200);
        assertEquals(size, collector.received.size());

        // A removal made while the notification is being sent stops it for good.
        Timer removing = new Timer() {
            // Removes its own notification before handing it to the parent, so the removal lands
            // while that notification is being sent; the catch covers it being gone already.
            public void sendNotification(Notification notification) {
                try {
                    removeNotification(((TimerNotification) notification).getNotificationID());
                } catch (InstanceNotFoundException alreadyRemoved) {
                }
                super.sendNotification(notification);
            }
        };
        ObjectName removingName = new ObjectName("Test:type=Timer,removes=sent");
        server.registerMBean(removing, removingName);
        Collector removed = new Collector();
        server.addNotificationListener(removingName, removed, null, null);
        // A 20 ms period with no count would repeat indefinitely unless the removal inside
        // sendNotification ends it.
        removing.addNotification("test.removed", null, null, in(20), 20);
        removing.start();
        assertEquals(1, removed.await(1));
        Thread.sleep(200);
        // Only one delivery over 200 ms despite the 20 ms period proves the in-flight removal
        // held.
        assertEquals(1, removed.received.size());
        assertTrue(removing.isEmpty());
        removing.stop();
    }

    @Test
    public void startStopAndRestart() throws Exception {
        // Added before start, so the inactive timer must send nothing during the 200 ms wait.
        timer.addNotification("test.wait", null, null, in(50), 100);
        Thread.sleep(200);
        assertEquals(0, collector.received.size());
        assertFalse(timer.isActive());
        timer.start();
        assertTrue(collector.await(1) >= 1);
        timer.stop();
        assertFalse(timer.isActive());
        Thread.sleep(100);
        int size = collector.received.size();
        Thread.sleep(300);
        assertEquals(size, collector.received.size());
        // Stopping keeps the periodic notification registered, which is why a later restart can
        // resume it.
        assertEquals(1, timer.getNbNotifications());
        timer.start();
        assertTrue(timer.isActive());
        // After restart at least two more deliveries are expected beyond those counted before the
        // stop.
        assertTrue(collector.await(size + 2) >= size + 2);
    }

    @Test
    public void queriesAndRemoval() throws Exception {
        // Dates a minute ahead keep anything from firing during this test, even across the start
        // and stop below.
        Integer a = timer.addNotification("type.a", "ma", "ua", in(60000));
        Integer b = timer.addNotification("type.b", "mb", null, in(60000), 1000, 5);
        Integer c = timer.addNotification("type.b", "mc", null, in(60000), 2000);
        assertEquals(3, timer.getNbNotifications());
        assertEquals(Arrays.asList(new Object[] {a}), timer.getNotificationIDs("type.a"));
        assertEquals(2, timer.getNotificationIDs("type.b").size());
        assertEquals("type.a", timer.getNotificationType(a));
        assertEquals("mb", timer.getNotificationMessage(b));
        assertEquals("ua", timer.getNotificationUserData(a));
        assertEquals(new Long(1000), timer.getPeriod(b));
        assertEquals(new Long(5), timer.getNbOccurences(b));
        // A notification added without an occurrence count reports 0.
        assertEquals(new Long(0), timer.getNbOccurences(c));
        assertTrue(timer.getDate(a).after(new Date()));
        // Every getter returns null for an unknown ID such as 99, while removeNotification throws
        // InstanceNotFoundException instead.
        assertNull(timer.getDate(new Integer(99)));
        assertNull(timer.getNbOccurences(new Integer(99)));
        assertNull(timer.getPeriod(new Integer(99)));
        assertNull(timer.getNotificationMessage(new Integer(99)));
        assertNull(timer.getNotificationType(new Integer(99)));
        assertNull(timer.getNotificationUserData(new Integer(99)));
        try {
            timer.removeNotification(new Integer(99));
            fail();
        } catch (InstanceNotFoundException expected) {
        }
        timer.start();
        timer.stop();
        // Removes both b and c, which share type.b; repeating it with no match left throws.
        timer.removeNotifications("type.b");
        assertEquals(Arrays.asList(new Object[] {a}), timer.getAllNotificationIDs());
        try {
            timer.removeNotifications("type.b");
            fail();
        } catch (InstanceNotFoundException expected) {
        }
        timer.addNotification("type.c", null, null, in(60000));
        timer.removeAllNotifications();
        assertTrue(timer.isEmpty());
    }

    @Test
    public void refusesBadArgumentsAndMovesPastPeriodicDates() throws Exception {
        // Rejected cases: a past date with no period; a negative period; a negative count; a null
        // date; and a past date whose occurrences all lie in the past, as with in(-2500), period
        // 1000 and count 2 or 3, where the occurrences fall at -2.5 s, -1.5 s, -0.5 s.
        Object[][] bad = {{in(-1000), new Long(0), new Long(1)}, {in(1000), new Long(-1), new Long(1)},
            {in(1000), new Long(10), new Long(-1)}, {null, new Long(0), new Long(1)},
            {in(-2500), new Long(1000), new Long(2)}, {in(-2500), new Long(1000), new Long(3)}};
        for (int i = 0; i < bad.length; i++) {
            try {
                timer.addNotification("t", null, null, (Date) bad[i][0], ((Long) bad[i][1]).longValue(),
                    ((Long) bad[i][2]).longValue());
                fail("accepted case " + i);
            } catch (IllegalArgumentException expected) {
            }
        }
        // With count 5, three occurrences are already past, so the date moves to about +0.5 s and
        // 2 occurrences remain.
        Integer counted = timer.addNotification("t", null, null, in(-2500), 1000, 5);
        assertTrue(timer.getDate(counted).after(new Date()));
        assertEquals(new Long(2), timer.getNbOccurences(counted));
        // Without a count, a past start date is likewise moved forward to the next future period.
        Integer endless = timer.addNotification("t", null, null, in(-2500), 1000);
        assertTrue(timer.getDate(endless).after(new Date()));
    }

    @Test
    public void sendsPastNotificationsOnStartWhenAsked() throws Exception {
        // The flag is cleared again before start, showing that the value at start decides: both
        // missed one-shots are dropped unsent and removed.
        timer.setSendPastNotifications(true);
        timer.addNotification("test.past", null, null, in(50));
        timer.addNotification("test.skipped", null, null, in(50));
        Thread.sleep(150);
        timer.setSendPastNotifications(false);
        timer.start();
        Thread.sleep(150);
        assertEquals(0, collector.received.size());
        assertTrue(timer.isEmpty());

        timer.stop();
        timer.addNotification("test.past", null, null, in(50));
        Thread.sleep(150);
        // With the flag set at start, the missed one-shot is delivered exactly once and then
        // removed.
        timer.setSendPastNotifications(true);
        timer.start();
        assertEquals(1, collector.await(1));
        assertEquals("test.past", ((Notification) collector.received.get(0)).getType());
        assertTrue(timer.isEmpty());

        // More periods missed than occurrences left: the count is still kept.
        timer.stop();
        // About seven periods elapse in the 400 ms sleep against only 3 occurrences; the expected
        // total of 4 is these 3 plus the earlier test.past still in the collector.
        timer.addNotification("test.counted", null, null, in(50), 50, 3);
        Thread.sleep(400);
        timer.start();
        assertEquals(4, collector.await(4));
        Thread.sleep(200);
        assertEquals(4, collector.received.size());
        assertTrue(timer.isEmpty());
    }

    @Test
    public void unregisteringStopsTheTimerAndNoNameGivesTheDefault() throws Exception {
        timer.addNotification("test.late", null, null, in(200));
        timer.start();
        // Unregistering stops the timer, so the notification due in 200 ms is never sent.
        server.unregisterMBean(name);
        assertFalse(timer.isActive());
        Thread.sleep(400);
        assertEquals(0, collector.received.size());

        Timer stopped = new Timer();
        // Registering with a null name gives the timer its default name, which the next line
        // checks.
        ObjectName defaultName = server.registerMBean(stopped, null).getObjectName();
        assertEquals(new ObjectName("Services:type=Timer"), defaultName);
        stopped.start();
        stopped.stop();
        server.unregisterMBean(defaultName);
        assertFalse(server.isRegistered(defaultName));
    }
}
