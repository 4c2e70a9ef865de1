/*
 * Starts an MBean server and drives two standard services through it by name: a Timer MBean that
 * sends three notifications to a listener, and a RelationService that links two Book MBeans in a
 * relation. After registration, every call goes through the server by ObjectName, and invoke needs
 * the exact parameter type names. The order matters: an MBean must be registered before it is
 * listened to, related or queried, and the relation type must exist before the relation.
 */
import java.util.ArrayList;
import java.util.Date;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.timer.Timer;
import javax.management.relation.RelationService;
import javax.management.relation.RoleInfo;
import javax.management.relation.Role;
import javax.management.relation.RoleList;

/**
 * Creates an MBean server, runs a Timer in it and keeps a relation between two MBeans.
 */
public class Example {

    public interface BookMBean {
        String getTitle();
    }

    public static class Book implements BookMBean {
        public String getTitle() {
            return "A book";
        }
    }

    public static void main(String[] args) throws Exception {
        MBeanServer server = MBeanServerFactory.createMBeanServer();

        ObjectName timer = new ObjectName("Example:type=Timer");
        server.registerMBean(new Timer(), timer);
        // The filter is null, so every notification of the timer reaches the listener, each with
        // the handback "example".
        server.addNotificationListener(timer, new NotificationListener() {
            public void handleNotification(Notification n, Object handback) {
                System.out.println("Timer sent " + n.getType() + " \"" + n.getMessage() + "\", sequence "
                    + n.getSequenceNumber() + ", handback " + handback);
            }
        }, null, "example");
        // Timer.addNotification takes type, message, userData, date, period and occurrences: the
        // first send is 200 ms from now, then one every 200 ms, three in all. The signature names
        // must match the method's parameters, with "long" for the primitive, while the values go
        // in boxed.
        server.invoke(timer, "addNotification",
            new Object[] {"example.tick", "tick", null, new Date(System.currentTimeMillis() + 200), Long.valueOf(200), Long.valueOf(3)},
            new String[] {"java.lang.String", "java.lang.String", "java.lang.Object", "java.util.Date", "long", "long"});
        server.invoke(timer, "start", null, null);
        // The three sends fall at about 200, 400 and 600 ms, so 1200 ms leaves room for all of
        // them.
        Thread.sleep(1200);
        // A timer notification with a fixed number of occurrences is dropped after its last one,
        // so the count printed is expected to be 0.
        System.out.println("Timer notifications left: " + server.getAttribute(timer, "NbNotifications"));

        ObjectName service = new ObjectName("Example:type=RelationService");
        // true asks for immediate purge: the service updates its relations as soon as a member
        // MBean is unregistered.
        server.registerMBean(new RelationService(true), service);
        ObjectName first = new ObjectName("Example:type=Book,name=first");
        ObjectName second = new ObjectName("Example:type=Book,name=second");
        server.registerMBean(new Book(), first);
        server.registerMBean(new Book(), second);
        // A RoleInfo made from a name and a class only allows exactly one MBean per role, which is
        // why each list below holds one name.
        RoleInfo original = new RoleInfo("original", Book.class.getName());
        RoleInfo translation = new RoleInfo("translation", Book.class.getName());
        server.invoke(service, "createRelationType", new Object[] {"translatedAs", new RoleInfo[] {original, translation}},
            new String[] {"java.lang.String", RoleInfo[].class.getName()});
        ArrayList<ObjectName> originals = new ArrayList<ObjectName>();
        originals.add(first);
        ArrayList<ObjectName> translations = new ArrayList<ObjectName>();
        translations.add(second);
        RoleList roles = new RoleList();
        roles.add(new Role("original", originals));
        roles.add(new Role("translation", translations));
        server.invoke(service, "createRelation", new Object[] {"rel1", "translatedAs", roles},
            new String[] {"java.lang.String", "java.lang.String", RoleList.class.getName()});
        System.out.println("Relations: " + server.getAttribute(service, "AllRelationIds"));
        System.out.println("Role translation of rel1: " + server.invoke(service, "getRole", new Object[] {"rel1", "translation"},
            new String[] {"java.lang.String", "java.lang.String"}));
        // Null type and role names mean any relation type and any role; the result maps second to
        // the list [rel1].
        System.out.println("MBeans associated with " + first + ": " + server.invoke(service, "findAssociatedMBeans",
            new Object[] {first, null, null}, new String[] {ObjectName.class.getName(), "java.lang.String", "java.lang.String"}));
        // Removing second leaves role translation with fewer MBeans than the one it requires, so
        // rel1 is expected to be dropped and the list to come back empty.
        server.unregisterMBean(second);
        Thread.sleep(200); // the service hears of the unregistration through a notification
        System.out.println("After " + second + " left the server, relations: "
            + server.getAttribute(service, "AllRelationIds"));
    }
}
