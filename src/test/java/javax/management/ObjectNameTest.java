/*
 * Checks ObjectName parsing, canonical ordering, equality, patterns, default-domain display and
 * serialization, as well as ObjectInstance equality. roundTrip, which ModelMBeanInfoSupportTest
 * reuses, copies an object through an in-memory object stream. The default-domain test first
 * releases every server that MBeanServerFactory knows of, because the domain that toString shows
 * depends on which servers exist.
 */
package javax.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import org.junit.Test;

public class ObjectNameTest {

    /**
     * Returns a new instance rebuilt from the serialized bytes, so equality checks made after it
     * compare two distinct objects.
     */
    public static Object roundTrip(Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void parsesNameIntoDomainAndSortedKeys() throws Exception {
        // Fails first unless ObjectName is loaded from a code source whose path ends in classes/.
        assertTrue("ObjectName comes from the project's classes",
            ObjectName.class.getProtectionDomain().getCodeSource().getLocation().getPath().endsWith("classes/"));
        ObjectName name = new ObjectName("d:type=t,name=n,a=1");
        assertEquals("d", name.getDomain());
        assertEquals("n", name.getKeyProperty("name"));
        // The key property list string keeps the given order, while both canonical forms sort the
        // keys: type,name,a becomes a,name,type.
        assertEquals("type=t,name=n,a=1", name.getKeyPropertyListString());
        assertEquals("d:a=1,name=n,type=t", name.getCanonicalName());
        assertEquals("a=1,name=n,type=t", name.getCanonicalKeyPropertyListString());
        // Equality and hash code follow the canonical name, so key order does not matter but every
        // value does.
        assertEquals(new ObjectName("d:a=1,type=t,name=n"), name);
        assertEquals(new ObjectName("d:a=1,type=t,name=n").hashCode(), name.hashCode());
        assertNotEquals(new ObjectName("d:a=2,type=t,name=n"), name);
        assertFalse(name.equals(null));
        // A String holding the same text is still not equal to the ObjectName.
        assertFalse(name.equals(name.toString()));
        assertFalse(name.isPattern());
    }

    @Test
    public void otherConstructorsAndPatterns() throws Exception {
        assertEquals("d:k=v", new ObjectName("d", "k", "v").toString());
        Hashtable table = new Hashtable();
        table.put("b", "2");
        table.put("a", "1");
        // Hashtable order does not matter: b=2 and a=1 come out as a=1,b=2.
        assertEquals("d:a=1,b=2", new ObjectName("d", table).getCanonicalName());
        ObjectName pattern = new ObjectName("d:k=v,*");
        assertTrue(pattern.isPattern());
        assertTrue(pattern.isPropertyPattern());
        // A property pattern keeps its trailing ,* in canonical form.
        assertEquals("d:k=v,*", pattern.getCanonicalName());
        assertTrue(new ObjectName("*:*").isPattern());
        // The empty string parses as a pattern, and a domain followed by no keys prints as d:*.
        assertTrue(new ObjectName("").isPattern());
        assertEquals("d:*", new ObjectName("d:").toString());
    }

    @Test
    public void rejectsMalformedNames() {
        // Each entry must throw MalformedObjectNameException: a missing colon, key or value, an
        // empty key, a doubled = or comma, a trailing comma, a repeated key, a second colon, a
        // comma or = in the domain, and null.
        String[] bad = {"nodomain", "d:k", "d:k=", "d:=v", "d:k==v", "d:k=v=w", "d:k=v,,l=w", "d:k=v,",
            "d:k=v,k=w", "a:b:c", "d,x:k=v", "d=x:k=v", null};
        for (int i = 0; i < bad.length; i++) {
            try {
                new ObjectName(bad[i]);
                fail("accepted " + bad[i]);
            } catch (MalformedObjectNameException expected) {
            }
        }
        try {
            new ObjectName("d", new Hashtable());
            fail("accepted an empty table");
        } catch (MalformedObjectNameException expected) {
        }
        try {
            new ObjectName("d", "k", "");
            fail("accepted an empty value");
        } catch (MalformedObjectNameException expected) {
        }
    }

    @Test
    public void takesDefaultDomainFromFirstMBeanServer() throws Exception {
        Object[] servers = MBeanServerFactory.findMBeanServer(null).toArray();
        for (int i = 0; i < servers.length; i++) {
            MBeanServerFactory.releaseMBeanServer((MBeanServer) servers[i]);
        }
        // With no servers left, the empty domain prints as DefaultDomain.
        assertEquals("DefaultDomain:k=v", new ObjectName(":k=v").toString());
        MBeanServer server = MBeanServerFactory.createMBeanServer("TestDomain");
        try {
            ObjectName name = new ObjectName(":k=v");
            // Once a server with domain TestDomain exists, toString shows that domain, yet
            // getDomain and the canonical name keep the empty domain as it was written.
            assertEquals("TestDomain:k=v", name.toString());
            assertEquals("", name.getDomain());
            assertEquals(":k=v", name.getCanonicalName());
        } finally {
            // Released in finally so that a failed assertion leaves no server behind to change the
            // default domain for other tests.
            MBeanServerFactory.releaseMBeanServer(server);
        }
    }

    @Test
    public void survivesSerialization() throws Exception {
        ObjectName name = new ObjectName("d:type=t,name=n");
        ObjectName copy = (ObjectName) roundTrip(name);
        assertEquals(name, copy);
        assertEquals("d:name=n,type=t", copy.getCanonicalName());
        assertEquals("n", copy.getKeyProperty("name"));
        ObjectName pattern = (ObjectName) roundTrip(new ObjectName("d:k=v,*"));
        assertTrue(pattern.isPropertyPattern());
        assertEquals("d:k=v,*", pattern.getCanonicalName());
        assertEquals("d:*", roundTrip(new ObjectName("d:")).toString());
        // A value containing * survives serialization and stays equal to a freshly parsed name.
        assertEquals(new ObjectName("d:k=a*b"), roundTrip(new ObjectName("d:k=a*b")));
    }

    @Test
    public void objectInstanceComparesByName() throws Exception {
        ObjectInstance instance = new ObjectInstance("d:k=v", "a.B");
        assertEquals(new ObjectName("d:k=v"), instance.getObjectName());
        assertEquals("a.B", instance.getClassName());
        assertEquals(new ObjectInstance(new ObjectName("d:k=v"), "a.B"), instance);
        assertNotEquals(new ObjectInstance("d:k=w", "a.B"), instance);
        // Two equal instances collapse to one in a HashSet, so hashCode agrees with equals.
        assertEquals(1, new java.util.HashSet(java.util.Arrays.asList(instance, new ObjectInstance("d:k=v", "a.B"))).size());
        ObjectInstance copy = (ObjectInstance) roundTrip(instance);
        assertEquals(instance, copy);
        assertEquals("a.B", copy.getClassName());
        try {
            // A null name string is reported as MalformedObjectNameException.
            new ObjectInstance((String) null, "a.B");
            fail();
        } catch (MalformedObjectNameException expected) {
        }
    }
}
