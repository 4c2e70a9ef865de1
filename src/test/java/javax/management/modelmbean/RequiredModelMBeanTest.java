/*
 * Checks RequiredModelMBean against a Counter resource. It covers attribute access through getter
 * and setter operations, caching by currencyTimeLimit, attribute-change and logged notifications,
 * and invocation, including an operation aimed at a separate target object. It also covers
 * persistence policies and a table attribute of which only the changed parts reach the resource.
 * info builds the model with a chosen time limit and an optional MBean descriptor. register
 * attaches the shared counter and registers the model under Test:type=Model; each test gets its
 * own server, released afterwards.
 */
package javax.management.modelmbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jmx.openmbean.CompositeData;
import javax.jmx.openmbean.TabularData;
import javax.jmx.openmbean.TabularParameterInfo;
import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.Collector;
import javax.management.Descriptor;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.ServiceNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RequiredModelMBeanTest {

    /** The managed resource. */
    public static class Counter {
        /**
         * Starts at 5, which several tests read back; reads counts getter calls so that caching
         * can be observed.
         */
        int value = 5;
        int reads = 0;

        public Integer getValue() {
            reads++;
            return new Integer(value);
        }

        public void setValue(Integer value) {
            this.value = value.intValue();
        }

        /**
         * Adds to the stored value and returns the new total: 7 plus 3 gives 10.
         */
        public Integer add(Integer amount) {
            value += amount.intValue();
            return new Integer(value);
        }
    }

    /** An object that operations can name as their target. */
    public static class Helper implements java.io.Serializable {
        /**
         * Appends times exclamation marks: ("you", 2) gives hello you!!.
         */
        public String greet(String name, int times) {
            return "hello " + name + "!".repeat(times);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    MBeanServer server;
    ObjectName name;
    Counter counter;

    @Before
    public void setUp() throws Exception {
        server = MBeanServerFactory.createMBeanServer();
        name = new ObjectName("Test:type=Model");
        counter = new Counter();
    }

    @After
    public void tearDown() {
        MBeanServerFactory.releaseMBeanServer(server);
    }

    static Descriptor descriptor(String[] fields) {
        return new DescriptorSupport(fields);
    }

    /**
     * Uses the name as the description too, and declares every operation as ACTION.
     */
    static ModelMBeanOperationInfo operation(String name, String type, MBeanParameterInfo[] signature, String[] fields) {
        return new ModelMBeanOperationInfo(name, name, signature, type, MBeanOperationInfo.ACTION, descriptor(fields));
    }

    /** Value through getValue/setValue, Label from its descriptor, and add, greet and setValue. */
    static ModelMBeanInfoSupport info(String currencyTimeLimit, Descriptor mbeanDescriptor) throws Exception {
        // The time limit is spliced in as text, so "10" gives currencyTimeLimit=10, "0" reads
        // afresh each time, and "-1" keeps the first value.
        ModelMBeanAttributeInfo value = new ModelMBeanAttributeInfo("Value", "java.lang.Integer", "the value", true, true, false,
            descriptor(new String[] {"name=Value", "descriptorType=attribute", "getMethod=getValue", "setMethod=setValue",
                "currencyTimeLimit=" + currencyTimeLimit}));
        // With no getMethod or setMethod, reads of Label fall back to default=none until a value
        // is stored.
        ModelMBeanAttributeInfo label = new ModelMBeanAttributeInfo("Label", "java.lang.String", "a label", true, true, false,
            descriptor(new String[] {"name=Label", "descriptorType=attribute", "default=none"}));
        MBeanParameterInfo[] integer = {new MBeanParameterInfo("value", "java.lang.Integer", "")};
        ModelMBeanOperationInfo[] operations = {
            operation("getValue", "java.lang.Integer", new MBeanParameterInfo[0], new String[] {"name=getValue", "descriptorType=operation", "role=getter"}),
            operation("setValue", "void", integer, new String[] {"name=setValue", "descriptorType=operation", "role=setter"}),
            operation("add", "java.lang.Integer", integer, new String[] {"name=add", "descriptorType=operation"}),
            operation("greet", "java.lang.String", new MBeanParameterInfo[] {new MBeanParameterInfo("name", "java.lang.String", ""),
                new MBeanParameterInfo("times", "int", "")},
                new String[] {"name=greet", "descriptorType=operation"})};
        // greet is to run on a Helper named in its own descriptor rather than on the managed
        // Counter.
        operations[3].getDescriptor().setField("targetObject", new Helper());
        operations[3].getDescriptor().setField("targetObjectType", "ObjectReference");
        ModelMBeanNotificationInfo[] notifications = {new ModelMBeanNotificationInfo(new String[] {"test.alarm"}, "Alarm", "an alarm",
            descriptor(new String[] {"name=Alarm", "descriptorType=notification"}))};
        ModelMBeanInfoSupport info = new ModelMBeanInfoSupport(Counter.class.getName(), "a counter",
            new ModelMBeanAttributeInfo[] {value, label}, null, operations, notifications);
        // A null argument keeps the MBean descriptor the constructor made.
        if (mbeanDescriptor != null) {
            info.setMBeanDescriptor(mbeanDescriptor);
        }
        return info;
    }

    RequiredModelMBean register(ModelMBeanInfo info) throws Exception {
        RequiredModelMBean mbean = new RequiredModelMBean(info);
        // Every model built here shares the test's counter, so tests inspect its fields directly.
        mbean.setManagedResource(counter, "ObjectReference");
        server.registerMBean(mbean, name);
        return mbean;
    }

    @Test
    public void managesAResourceThroughTheServer() throws Exception {
        register(info("0", null));
        // Read through getValue, which gives the initial 5.
        assertEquals(new Integer(5), server.getAttribute(name, "Value"));
        server.setAttribute(name, new Attribute("Value", new Integer(7)));
        assertEquals(7, counter.value);
        // add runs on the counter after the set to 7, so 7 plus 3 returns 10.
        assertEquals(new Integer(10), server.invoke(name, "add", new Object[] {new Integer(3)}, new String[] {"java.lang.Integer"}));
        // greet reaches Helper with an Integer passed for an int parameter and returns hello
        // you!!.
        assertEquals("hello you!!", server.invoke(name, "greet", new Object[] {"you", new Integer(2)},
            new String[] {"java.lang.String", "int"}));
        // Label has no getter, so it answers with its descriptor default.
        assertEquals("none", server.getAttribute(name, "Label"));
    }

    @Test
    public void cachesGetterValuesWhileCurrent() throws Exception {
        // A limit of 10 seconds keeps the first read current. The change to 6 is not seen, and
        // getValue runs only once.
        register(info("10", null));
        assertEquals(new Integer(5), server.getAttribute(name, "Value"));
        counter.value = 6;
        assertEquals(new Integer(5), server.getAttribute(name, "Value"));
        assertEquals(1, counter.reads);

        // With limit 0 every read calls the getter, so 6 and then 8 are seen.
        RequiredModelMBean uncached = new RequiredModelMBean(info("0", null));
        uncached.setManagedResource(counter, "ObjectReference");
        assertEquals(new Integer(6), uncached.getAttribute("Value"));
        counter.value = 8;
        assertEquals(new Integer(8), uncached.getAttribute("Value"));

        ModelMBeanInfoSupport noLimit = info("0", null);
        // Without any currencyTimeLimit field, the read still reaches the getter and sees 8.
        noLimit.getDescriptor("Value", "attribute").removeField("currencyTimeLimit");
        RequiredModelMBean plain = new RequiredModelMBean(noLimit);
        plain.setManagedResource(counter, "ObjectReference");
        assertEquals(new Integer(8), plain.getAttribute("Value"));

        // A limit of -1 keeps the first value read: 8 is still returned after the change to 9.
        RequiredModelMBean neverStale = new RequiredModelMBean(info("-1", null));
        neverStale.setManagedResource(counter, "ObjectReference");
        assertEquals(new Integer(8), neverStale.getAttribute("Value"));
        counter.value = 9;
        assertEquals(new Integer(8), neverStale.getAttribute("Value"));
    }

    @Test
    public void attributeErrorsAndLists() throws Exception {
        RequiredModelMBean mbean = register(info("0", null));
        try {
            // An undeclared attribute name raises AttributeNotFoundException through the server.
            server.getAttribute(name, "Missing");
            fail();
        } catch (AttributeNotFoundException expected) {
        }
        // The values come back in the order the names were requested.
        AttributeList list = mbean.getAttributes(new String[] {"Value", "Label"});
        assertEquals(new Attribute("Value", new Integer(5)), list.get(0));
        assertEquals(new Attribute("Label", "none"), list.get(1));
        AttributeList toSet = new AttributeList();
        toSet.add(new Attribute("Value", new Integer(9)));
        mbean.setAttributes(toSet);
        assertEquals(9, counter.value);

        // Label has no setMethod, so its value lives in the descriptor. setAttribute stores it
        // there, a value field written directly into the descriptor is what the next read returns,
        // and a later setAttribute overrides that again.
        mbean.setAttribute(new Attribute("Label", "first"));
        assertEquals("first", mbean.getAttribute("Label"));
        ((ModelMBeanInfo) mbean.getMBeanInfo()).getDescriptor("Label", "attribute").setField("value", "second");
        assertEquals("second", mbean.getAttribute("Label"));
        mbean.setAttribute(new Attribute("Label", "third"));
        assertEquals("third", mbean.getAttribute("Label"));
    }

    @Test
    public void sendsAttributeChangeNotificationsToListenersOfThatAttribute() throws Exception {
        RequiredModelMBean mbean = register(info("0", null));
        Collector collector = new Collector();
        // Registers for Value changes only, with a null handback.
        mbean.addAttributeChangeNotificationListener(collector, "Value", null);
        // A read sends no change notification, so only the set below is counted.
        server.getAttribute(name, "Value");
        server.setAttribute(name, new Attribute("Value", new Integer(7)));
        collector.await(1);
        assertEquals(1, collector.received.size());
        AttributeChangeNotification change = (AttributeChangeNotification) collector.received.get(0);
        assertEquals("Value", change.getAttributeName());
        // The notification carries the old value 5 and the new value 7.
        assertEquals(new Integer(5), change.getOldValue());
        assertEquals(new Integer(7), change.getNewValue());

        // A second attribute under another handback brings no second copy of a Value change.
        mbean.addAttributeChangeNotificationListener(collector, "Label", "label");
        server.setAttribute(name, new Attribute("Value", new Integer(6)));
        collector.await(2);
        // Sleeps so that a duplicate delivery would have time to arrive before the count is
        // checked.
        Thread.sleep(200);
        assertEquals(2, collector.received.size());

        // After removal for Value, a Value change reaches the collector through neither
        // registration.
        mbean.removeAttributeChangeNotificationListener(collector, "Value");
        server.setAttribute(name, new Attribute("Value", new Integer(8)));
        Thread.sleep(200);
        assertEquals(2, collector.received.size());
    }

    @Test
    public void invokeErrors() throws Exception {
        register(info("0", null));
        try {
            // An operation absent from the model info fails as MBeanException wrapping
            // ServiceNotFoundException.
            server.invoke(name, "undeclared", null, null);
            fail();
        } catch (MBeanException expected) {
            assertTrue(expected.getTargetException() instanceof ServiceNotFoundException);
        }
        try {
            // setManagedResource is a method of RequiredModelMBean itself but not a declared
            // operation, so invoke refuses it too.
            server.invoke(name, "setManagedResource", new Object[] {new Counter(), "ObjectReference"},
                new String[] {"java.lang.Object", "java.lang.String"});
            fail("an undeclared method of the model MBean");
        } catch (MBeanException expected) {
        }
        // The failed calls left the counter at 5, so add 1 gives 6.
        assertEquals(new Integer(6), server.invoke(name, "add", new Object[] {new Integer(1)}, new String[] {"java.lang.Integer"}));
        try {
            // A resource type other than ObjectReference, here IOR, is rejected with
            // InvalidTargetObjectTypeException.
            new RequiredModelMBean(info("0", null)).setManagedResource(counter, "IOR");
            fail();
        } catch (InvalidTargetObjectTypeException expected) {
        }
    }

    @Test
    public void sendsAndLogsNotifications() throws Exception {
        File log = new File(folder.getRoot(), "notifications.log");
        RequiredModelMBean mbean = register(info("0", null));
        Collector collector = new Collector();
        // Listens through the server with no filter, so both notifications below arrive.
        server.addNotificationListener(name, collector, null, null);
        // Index 2 is Alarm; the first two entries are the general and attribute-change infos
        // checked at the end.
        ModelMBeanNotificationInfo alarm = (ModelMBeanNotificationInfo) mbean.getNotificationInfo()[2];
        // Turning on log with a logfile for Alarm makes each test.alarm notification also be
        // written to that file.
        alarm.getDescriptor().setField("log", "T");
        alarm.getDescriptor().setField("logfile", log.getPath());

        // A plain string is sent as a notification that carries it as its message.
        mbean.sendNotification("general news");
        mbean.sendNotification(new Notification("test.alarm", name, 1, "fire"));
        assertEquals(2, collector.await(2));
        Set messages = new HashSet();
        for (int i = 0; i < 2; i++) {
            messages.add(((Notification) collector.received.get(i)).getMessage());
        }
        assertEquals(new HashSet(Arrays.asList(new String[] {"general news", "fire"})), messages);
        String logged = new String(Files.readAllBytes(log.toPath()));
        // The log holds labelled lines whose names are padded to one width, such as type and
        // message.
        assertTrue(logged, logged.indexOf("type     = test.alarm") >= 0);
        assertTrue(logged.indexOf("message  = fire") >= 0);

        MBeanNotificationInfo[] infos = mbean.getNotificationInfo();
        // Ahead of the declared Alarm, the info lists a general entry and an attribute-change
        // entry.
        assertEquals(3, infos.length);
        assertEquals("jmx.modelmbean.general", infos[0].getNotifTypes()[0]);
        assertEquals("jmx.attribute.change", infos[1].getNotifTypes()[0]);
        assertEquals("Alarm", infos[2].getName());
    }

    /**
     * MBean descriptor that sends persistence to counter.ser in the temporary folder under the
     * given policy. persistPeriod is added only when period is not null.
     */
    Descriptor persisted(String policy, String period) {
        Descriptor mbeanDescriptor = descriptor(new String[] {"name=Counter", "descriptorType=mbean",
            "persistLocation=" + folder.getRoot().getPath(), "persistName=counter.ser", "persistPolicy=" + policy});
        if (period != null) {
            mbeanDescriptor.setField("persistPeriod", period);
        }
        return mbeanDescriptor;
    }

    File store() {
        return new File(folder.getRoot(), "counter.ser");
    }

    @Test
    public void persistsOnUpdateAndLoads() throws Exception {
        RequiredModelMBean mbean = register(info("0", persisted("OnUpdate", null)));
        // Under OnUpdate, a set writes the store at once.
        mbean.setAttribute(new Attribute("Value", new Integer(42)));
        assertTrue(store().exists());

        Counter other = new Counter();
        RequiredModelMBean restored = new RequiredModelMBean(info("0", persisted("OnUpdate", null)));
        restored.setManagedResource(other, "ObjectReference");
        // load reads the stored values into the new resource, giving other the 42 written above.
        restored.load();
        assertEquals(42, other.value);
    }

    @Test
    public void persistenceFollowsItsPolicy() throws Exception {
        RequiredModelMBean never = register(info("0", persisted("Never", null)));
        // Under Never, an update writes nothing.
        never.setAttribute(new Attribute("Value", new Integer(1)));
        assertTrue(!store().exists());
        // Unregistered so the next model can take the same name.
        server.unregisterMBean(name);

        // NoMoreOftenThan with 500 ms writes on the first set and then skips any set made within
        // 500 ms of the last write.
        RequiredModelMBean limited = register(info("0", persisted("NoMoreOftenThan", "500")));
        limited.setAttribute(new Attribute("Value", new Integer(2)));
        assertTrue(store().exists());
        store().delete();
        limited.setAttribute(new Attribute("Value", new Integer(3)));
        assertTrue(!store().exists());
        // 600 ms is more than the period, so the next set writes again.
        Thread.sleep(600);
        limited.setAttribute(new Attribute("Value", new Integer(4)));
        assertTrue(store().exists());
        server.unregisterMBean(name);
        store().delete();

        // Under OnTimer with 1000 ms, a set writes nothing at once; the first set starts a timer
        // that writes when the period ends.
        RequiredModelMBean timed = register(info("0", persisted("OnTimer", "1000")));
        timed.setAttribute(new Attribute("Value", new Integer(5)));
        assertTrue(!store().exists());
        Thread.sleep(300);
        timed.setAttribute(new Attribute("Value", new Integer(6)));
        // Polls every 50 ms for up to three seconds, well beyond the 1000 ms period that began
        // with the first set.
        for (int i = 0; i < 60 && !store().exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(store().exists());
        // The second set started no timer of its own, so nothing is written for a period.
        store().delete();
        Thread.sleep(600);
        assertTrue(!store().exists());
    }

    /**
     * Minimal CompositeData for the table test: items keep insertion order, modified holds the
     * names of changed items, and operationType is the row state given by the caller.
     */
    static class Row implements CompositeData {
        final Map items = new LinkedHashMap();
        final Set modified = new HashSet();
        String operationType;

        /**
         * names and values are parallel arrays, so each name maps to the value at the same index.
         */
        Row(String operationType, String[] names, Object[] values) {
            this.operationType = operationType;
            for (int i = 0; i < names.length; i++) {
                items.put(names[i], values[i]);
            }
        }

        /**
         * Enumerates a snapshot of the item names in insertion order.
         */
        public Enumeration enumerate() {
            return Collections.enumeration(new ArrayList(items.keySet()));
        }

        public String getOperationType() {
            return operationType;
        }

        public void setOperationType(String operationType) {
            this.operationType = operationType;
        }

        public boolean isModified(String itemName) {
            return modified.contains(itemName);
        }

        public void setModified(String itemName, boolean isModified) {
            if (isModified) {
                modified.add(itemName);
            } else {
                modified.remove(itemName);
            }
        }

        public void setDataItem(String itemName, Object value) {
            items.put(itemName, value);
        }

        public Object deleteDataItem(String itemName) {
            return items.remove(itemName);
        }
    }

    /**
     * A TabularData that serves as its own parameter info, indexed by the single column id. keys
     * and rows are parallel lists, and each key is an Object array compared by content.
     */
    static class Table implements TabularData, TabularParameterInfo {
        final List keys = new ArrayList();
        final List rows = new ArrayList();

        public TabularParameterInfo getTabularParameterInfo() {
            return this;
        }

        public String[] getIndexNames() {
            return new String[] {"id"};
        }

        public Enumeration enumerate() {
            return Collections.enumeration(new ArrayList(keys));
        }

        /**
         * Linear search with Arrays.equals; returns -1 when no key matches.
         */
        int indexOf(Object[] key) {
            for (int i = 0; i < keys.size(); i++) {
                if (Arrays.equals((Object[]) keys.get(i), key)) {
                    return i;
                }
            }
            return -1;
        }

        public CompositeData getRow(Object[] key) {
            return (CompositeData) rows.get(indexOf(key));
        }

        /**
         * Appends without looking for an existing key, so a repeated key gives two entries and
         * indexOf finds the first.
         */
        public void addRow(Object[] key, CompositeData row) {
            keys.add(key);
            rows.add(row);
        }

        public Object deleteRow(Object[] key) {
            int index = indexOf(key);
            keys.remove(index);
            return rows.remove(index);
        }
    }

    /** A resource whose setter records what it is handed. */
    public static class TableHolder {
        TabularData table;
        List seenKeys = new ArrayList();
        List seenItems = new ArrayList();

        public TabularData getTable() {
            return table;
        }

        /**
         * Walks the table it is handed in key order, recording each row's id and its item names,
         * so the test sees exactly which rows and items arrived.
         */
        public void setTable(TabularData table) {
            this.table = table;
            for (Enumeration e = table.enumerate(); e.hasMoreElements(); ) {
                Object[] key = (Object[]) e.nextElement();
                seenKeys.add(key[0]);
                seenItems.add(Collections.list(table.getRow(key).enumerate()));
            }
        }
    }

    @Test
    public void setsOnlyTheChangedPartsOfATable() throws Exception {
        String type = TabularData.class.getName();
        ModelMBeanAttributeInfo attribute = new ModelMBeanAttributeInfo("Table", type, "a table", true, true, false,
            descriptor(new String[] {"name=Table", "descriptorType=attribute", "getMethod=getTable", "setMethod=setTable",
                "currencyTimeLimit=0"}));
        ModelMBeanOperationInfo[] operations = {
            operation("getTable", type, new MBeanParameterInfo[0], new String[] {"name=getTable", "descriptorType=operation"}),
            operation("setTable", "void", new MBeanParameterInfo[] {new MBeanParameterInfo("table", type, "")},
                new String[] {"name=setTable", "descriptorType=operation"})};
        RequiredModelMBean mbean = new RequiredModelMBean(new ModelMBeanInfoSupport(TableHolder.class.getName(), "tables",
            new ModelMBeanAttributeInfo[] {attribute}, null, operations, null));
        TableHolder holder = new TableHolder();
        mbean.setManagedResource(holder, "ObjectReference");

        Table table = new Table();
        // Row a is marked nochanges. Row b is marked modified with only x flagged, while y holds 3
        // but is not flagged.
        Row unchanged = new Row("nochanges", new String[] {"id", "x"}, new Object[] {"a", "1"});
        Row changed = new Row("modified", new String[] {"id", "x", "y"}, new Object[] {"b", "2", "3"});
        changed.setModified("x", true);
        table.addRow(new Object[] {"a"}, unchanged);
        table.addRow(new Object[] {"b"}, changed);
        // The holder must receive row b only, and within it only id, the index column, and x, the
        // one flagged item. The nochanges row and the unflagged y are left out.
        mbean.setAttribute(new Attribute("Table", table));

        assertEquals(Arrays.asList(new Object[] {"b"}), holder.seenKeys);
        assertEquals(Arrays.asList(new Object[] {Arrays.asList(new Object[] {"id", "x"})}), holder.seenItems);
        // The caller's table is left whole: both rows remain, and y keeps 3.
        assertEquals(2, table.rows.size());
        assertEquals("3", changed.items.get("y"));
        assertTrue(table.rows.contains(unchanged));
    }
}
