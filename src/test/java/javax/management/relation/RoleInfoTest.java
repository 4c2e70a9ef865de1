/*
 * Tests the relation-service role classes by building them directly, with no MBean server. It
 * checks RoleInfo's degree bounds and its class check at construction, then the Role,
 * RoleUnresolved, RoleList and RoleUnresolvedList value classes. Every case asserts either the
 * result of a valid input or the exact exception a bad input must raise. The Book class and its
 * MBean interface come from RelationServiceTest.
 */
package javax.management.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.junit.Test;

public class RoleInfoTest {

    /**
     * Has no MBean interface, so RoleInfo must refuse it as a role's referenced class.
     */
    public static class Plain {
    }

    /**
     * Implements the Book MBean interface but cannot be instantiated, and RoleInfo is expected to
     * refuse it as well.
     */
    public abstract static class Abstract implements RelationServiceTest.BookMBean {
    }

    @Test
    public void checksDegreesAndCompliance() throws Exception {
        String book = RelationServiceTest.Book.class.getName();
        // Min degree 1 and max degree 3, so the next lines expect 1 and 2 to pass the min check
        // and 0 to fail it, and 3 to pass the max check while 4 and -1 fail it.
        RoleInfo info = new RoleInfo("r", book, true, false, 1, 3, "d");
        assertTrue(info.checkMinDegree(1) && info.checkMinDegree(2));
        assertFalse(info.checkMinDegree(0));
        assertTrue(info.checkMaxDegree(3));
        assertFalse(info.checkMaxDegree(4) || info.checkMaxDegree(-1));
        // A max degree of -1 is treated as unbounded, so any count such as 100 passes.
        assertTrue(new RoleInfo("r", book, true, true, 0, -1, null).checkMaxDegree(100));
        // The copy constructor keeps the source's writable flag, which is false here.
        assertFalse(new RoleInfo(info).isWritable());
        // Each pair is min, max: min above max, a negative min, and a negative max other than -1;
        // each must throw InvalidRoleInfoException.
        int[][] badDegrees = {{2, 1}, {-1, 3}, {0, -2}};
        for (int i = 0; i < badDegrees.length; i++) {
            try {
                new RoleInfo("r", book, true, true, badDegrees[i][0], badDegrees[i][1], null);
                fail("accepted degrees " + badDegrees[i][0] + ", " + badDegrees[i][1]);
            } catch (InvalidRoleInfoException expected) {
            }
        }
        String[] notCompliant = {Plain.class.getName(), Abstract.class.getName()};
        for (int i = 0; i < notCompliant.length; i++) {
            try {
                // The two-argument constructor also runs the compliance check on the named class.
                new RoleInfo("r", notCompliant[i]);
                fail("accepted " + notCompliant[i]);
            } catch (NotCompliantMBeanException expected) {
            }
        }
        try {
            // A class name that cannot be loaded surfaces as ClassNotFoundException rather than a
            // compliance error.
            new RoleInfo("r", "no.such.Class");
            fail();
        } catch (ClassNotFoundException expected) {
        }
        try {
            new RoleInfo(null, book);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // RelationService itself passes the compliance check.
        assertEquals("r", new RoleInfo("r", RelationService.class.getName()).getName());
    }

    @Test
    public void roleClassesTakeOnlyTheirOwnElements() throws Exception {
        ArrayList value = new ArrayList(Arrays.asList(new ObjectName[] {new ObjectName("d:k=a"), new ObjectName("d:k=b")}));
        Role role = new Role("r", value);
        // toString joins the role name and the comma-separated values with a colon.
        assertEquals("r:d:k=a,d:k=b", role.toString());
        assertEquals("d:k=a,d:k=b", Role.roleValueToString(value));
        RoleUnresolved unresolved = new RoleUnresolved("r", value, RoleStatus.ROLE_NOT_READABLE);
        assertEquals(RoleStatus.ROLE_NOT_READABLE, unresolved.getProblemType());
        // With a null value list, toString shows the name alone with no colon.
        assertEquals("r", new RoleUnresolved("r", null, RoleStatus.ROLE_NOT_READABLE).toString());
        unresolved.setRoleValue(Arrays.asList(new ObjectName[] {new ObjectName("d:k=a")}));
        assertEquals("r:d:k=a", unresolved.toString());
        try {
            // 999 is not a RoleStatus code, so the constructor refuses it.
            new RoleUnresolved("r", value, 999);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new Role(null, value);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // A RoleList built from a list takes only Role elements; one RoleUnresolved in the input
        // makes the whole constructor throw.
        assertEquals(1, new RoleList(Arrays.asList(new Object[] {role})).size());
        try {
            new RoleList(Arrays.asList(new Object[] {role, unresolved}));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new RoleUnresolvedList(Arrays.asList(new Object[] {unresolved, role}));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        RoleUnresolvedList unresolvedList = new RoleUnresolvedList();
        unresolvedList.add(unresolved);
        // A clone must compare equal to the list it was taken from.
        assertEquals(unresolvedList, unresolvedList.clone());
        try {
            // Adding a null Role is refused with IllegalArgumentException, not stored.
            new RoleList().add((Role) null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
