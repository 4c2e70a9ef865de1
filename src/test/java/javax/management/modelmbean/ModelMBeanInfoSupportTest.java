/*
 * Checks how ModelMBeanInfoSupport looks up and replaces descriptors, the MBean descriptor
 * defaults it fills in, deep copying and serialization. It also checks DescriptorSupport field
 * rules and its XML form. info builds a fresh fixture each time because several tests change
 * descriptors in place: two attributes, one operation, one constructor and one notification. Each
 * carries its own name and descriptorType, and an MBean descriptor is added as well.
 */
package javax.management.modelmbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;

import javax.management.Descriptor;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ObjectNameTest;
import javax.management.RuntimeOperationsException;

import org.junit.Test;

public class ModelMBeanInfoSupportTest {

    /**
     * Attribute A sets persistPolicy=Never itself while B sets none, which the defaults test
     * relies on.
     */
    static ModelMBeanInfoSupport info() {
        ModelMBeanAttributeInfo[] attributes = {
            new ModelMBeanAttributeInfo("A", "java.lang.String", "a", true, true, false,
                new DescriptorSupport(new String[] {"name=A", "descriptorType=attribute", "persistPolicy=Never"})),
            new ModelMBeanAttributeInfo("B", "java.lang.String", "b", true, false, false,
                new DescriptorSupport(new String[] {"name=B", "descriptorType=attribute"}))};
        ModelMBeanOperationInfo[] operations = {new ModelMBeanOperationInfo("op", "an operation", new MBeanParameterInfo[0],
            "void", MBeanOperationInfo.ACTION, new DescriptorSupport(new String[] {"name=op", "descriptorType=operation"}))};
        ModelMBeanConstructorInfo[] constructors = {new ModelMBeanConstructorInfo("Thing", "a constructor",
            new MBeanParameterInfo[0], new DescriptorSupport(new String[] {"name=Thing", "descriptorType=constructor"}))};
        ModelMBeanNotificationInfo[] notifications = {new ModelMBeanNotificationInfo(new String[] {"n.t"}, "N", "a notification",
            new DescriptorSupport(new String[] {"name=N", "descriptorType=notification"}))};
        return new ModelMBeanInfoSupport("a.Thing", "a thing", attributes, constructors, operations, notifications,
            new DescriptorSupport(new String[] {"name=Thing", "descriptorType=mbean"}));
    }

    @Test
    public void looksUpDescriptorsByNameAndType() throws Exception {
        ModelMBeanInfoSupport info = info();
        assertEquals("A", info.getDescriptor("A", "attribute").getFieldValue("name"));
        // Lookup by name alone returns the very descriptor object the operation holds.
        assertSame(info.getDescriptor("op"), info.getOperation("op").getDescriptor());
        assertEquals("N", info.getDescriptor("N", "notification").getFieldValue("name"));
        assertEquals("Thing", info.getDescriptor("Thing", "constructor").getFieldValue("name"));
        // By name alone, Thing resolves to the MBean descriptor, even though the constructor has
        // the same name.
        assertSame(info.getMBeanDescriptor(), info.getDescriptor("Thing"));
        assertNull(info.getDescriptor("missing", "attribute"));
        assertEquals(2, info.getDescriptors("attribute").length);
        assertEquals(5, info.getDescriptors("all").length);
        // The MBean descriptor gains values it was not given: persistPolicy never, in lower case,
        // and displayName set to the class name.
        assertEquals("never", info.getMBeanDescriptor().getFieldValue("persistPolicy"));
        assertEquals("a.Thing", info.getMBeanDescriptor().getFieldValue("displayName"));
        try {
            // A descriptor type outside the known ones raises RuntimeOperationsException.
            info.getDescriptors("other");
            fail();
        } catch (RuntimeOperationsException expected) {
        }
        // The constructor without an MBean descriptor builds a default one, again with the class
        // name as displayName.
        ModelMBeanInfoSupport plain = new ModelMBeanInfoSupport("a.Plain", "plain", null, null, null, null);
        assertEquals("a.Plain", plain.getMBeanDescriptor().getFieldValue("displayName"));
        info.getMBeanDescriptor().removeField("name");
        // With name removed from the MBean descriptor, a lookup by name A still finds the
        // attribute.
        assertEquals("A", info.getDescriptor("A").getFieldValue("name"));

        Descriptor replacement = new DescriptorSupport(new String[] {"name=B", "descriptorType=attribute", "displayName=bee"});
        // With a null type, the descriptor's own descriptorType selects the attribute, and B now
        // holds this exact object.
        info.setDescriptor(replacement, null);
        assertSame(replacement, info.getAttribute("B").getDescriptor());
        // Replaces the op operation's descriptor, found by its name and descriptorType fields.
        info.setDescriptors(new Descriptor[] {new DescriptorSupport(new String[] {"name=op", "descriptorType=operation", "role=operation"})});
        assertEquals("operation", info.getDescriptor("op", "operation").getFieldValue("role"));
        try {
            // With no descriptorType field and no type given, setDescriptor raises
            // RuntimeOperationsException.
            info.setDescriptor(new DescriptorSupport(new String[] {"name=x"}), null);
            fail();
        } catch (RuntimeOperationsException expected) {
        }
    }

    @Test
    public void handsMBeanDefaultsToElementsThatLackThem() throws Exception {
        ModelMBeanInfoSupport info = info();
        // Replacing the MBean descriptor hands its persistPolicy, currencyTimeLimit and log to
        // elements whose descriptors lack those fields.
        info.setMBeanDescriptor(new DescriptorSupport(new String[] {"name=Thing", "descriptorType=mbean",
            "persistPolicy=OnUpdate", "currencyTimeLimit=5", "log=T"}));
        // A keeps its own Never, while B, which had none, takes OnUpdate.
        assertEquals("Never", info.getDescriptor("A", "attribute").getFieldValue("persistPolicy"));
        assertEquals("OnUpdate", info.getDescriptor("B", "attribute").getFieldValue("persistPolicy"));
        assertEquals("5", info.getDescriptor("op", "operation").getFieldValue("currencyTimeLimit"));
        assertEquals("T", info.getDescriptor("N", "notification").getFieldValue("log"));
        try {
            // An unknown persistPolicy in an MBean descriptor is refused.
            info.setMBeanDescriptor(new DescriptorSupport(new String[] {"persistPolicy=Sometimes"}));
            fail();
        } catch (RuntimeOperationsException expected) {
        }
    }

    @Test
    public void copiesAreDeep() throws Exception {
        ModelMBeanInfoSupport info = info();
        // Both clone and the copy constructor must give copies that share no element or descriptor
        // with the original.
        ModelMBeanInfoSupport[] copies = {(ModelMBeanInfoSupport) info.clone(), new ModelMBeanInfoSupport(info)};
        for (int i = 0; i < copies.length; i++) {
            ModelMBeanInfoSupport copy = copies[i];
            assertEquals("a.Thing", copy.getClassName());
            assertEquals(2, copy.getAttributes().length);
            assertNotSame(info.getAttribute("A"), copy.getAttribute("A"));
            // Changing a descriptor in the copy leaves the original's descriptor without
            // displayName.
            copy.getDescriptor("A", "attribute").setField("displayName", "changed");
            assertNull(info.getDescriptor("A", "attribute").getFieldValue("displayName"));
            assertEquals("Thing", copy.getMBeanDescriptor().getFieldValue("name"));
        }
    }

    @Test
    public void survivesSerialization() throws Exception {
        // Serialized and read back; every part of the fixture must come back, down to notification
        // types and descriptor fields.
        ModelMBeanInfoSupport copy = (ModelMBeanInfoSupport) ObjectNameTest.roundTrip(info());
        assertEquals("a.Thing", copy.getClassName());
        assertEquals("a thing", copy.getDescription());
        assertEquals("Never", copy.getDescriptor("A", "attribute").getFieldValue("persistPolicy"));
        assertEquals("op", copy.getOperation("op").getName());
        assertEquals(1, copy.getConstructors().length);
        assertEquals(Arrays.asList(new String[] {"n.t"}), Arrays.asList(copy.getNotification("N").getNotifTypes()));
        assertEquals("Thing", copy.getMBeanDescriptor().getFieldValue("name"));
    }

    @Test
    public void descriptorFieldsAndRules() throws Exception {
        // Field names are stored in lower case and matched without regard to case: Name is read as
        // NAME and listed as name.
        DescriptorSupport descriptor = new DescriptorSupport(new String[] {"Name", "CurrencyTimeLimit"}, new Object[] {"x", "10"});
        assertEquals("x", descriptor.getFieldValue("NAME"));
        assertEquals(new HashSet(Arrays.asList(new String[] {"name", "currencytimelimit"})),
            new HashSet(Arrays.asList(descriptor.getFieldNames())));
        descriptor.setField("persistPeriod", new Integer(10));
        // getFields renders a non-String value in parentheses, so Integer 10 becomes
        // persistperiod=(10).
        assertTrue(Arrays.asList(descriptor.getFields()).contains("persistperiod=(10)"));
        assertTrue(descriptor.toString().indexOf("name=x") >= 0);
        assertTrue(descriptor.isValid());
        descriptor.removeField("persistPeriod");
        assertNull(descriptor.getFieldValue("persistperiod"));

        // A cloned descriptor has its own fields, so changing the copy leaves the original at x.
        Descriptor copy = (Descriptor) descriptor.clone();
        copy.setField("name", "y");
        assertEquals("x", descriptor.getFieldValue("name"));

        // Each pair names a field and a value the rules refuse: a foreign descriptorType, a
        // non-numeric time limit, visibility 5, severity 0, log yes, role boss, and an unknown
        // persist policy or target type. The try covers both construction and isValid, so either
        // one may throw.
        String[][] invalid = {{"descriptorType", "other"}, {"currencyTimeLimit", "soon"}, {"visibility", "5"},
            {"severity", "0"}, {"log", "yes"}, {"role", "boss"}, {"persistPolicy", "Sometimes"}, {"targetObjectType", "Pointer"}};
        for (int i = 0; i < invalid.length; i++) {
            try {
                new DescriptorSupport(new String[] {invalid[i][0] + "=" + invalid[i][1]}).isValid();
                fail("valid " + invalid[i][0]);
            } catch (RuntimeOperationsException expected) {
            }
        }
        try {
            // A null field value is refused at construction.
            new DescriptorSupport(new String[] {"a"}, new Object[] {null});
            fail();
        } catch (RuntimeOperationsException expected) {
        }
        try {
            // A name=value string with an empty value is refused too.
            new DescriptorSupport(new String[] {"novalue="});
            fail();
        } catch (RuntimeOperationsException expected) {
        }
    }

    @Test
    public void descriptorXmlAndSerialForms() throws Exception {
        DescriptorSupport descriptor = new DescriptorSupport(new String[] {"name=x", "descriptorType=attribute", "default=7"});
        String xml = descriptor.toXMLString();
        // The XML form wraps field elements in a Descriptor element, and parsing it back yields
        // the same field strings.
        assertTrue(xml, xml.startsWith("<Descriptor><field name=") && xml.endsWith("</Descriptor>"));
        DescriptorSupport parsed = new DescriptorSupport(xml);
        assertEquals(new HashSet(Arrays.asList(descriptor.getFields())), new HashSet(Arrays.asList(parsed.getFields())));
        // An unterminated element, a different root element and plain text all raise
        // XMLParseException.
        String[] malformed = {"<Descriptor><field name=\"a\"", "<Other/>", "plain text"};
        for (int i = 0; i < malformed.length; i++) {
            try {
                new DescriptorSupport(malformed[i]);
                fail("parsed " + malformed[i]);
            } catch (XMLParseException expected) {
            }
        }
        // Serialization keeps all three fields and their values.
        DescriptorSupport copy = (DescriptorSupport) ObjectNameTest.roundTrip(descriptor);
        assertEquals("7", copy.getFieldValue("default"));
        assertEquals(3, copy.getFieldNames().length);
    }
}
