/*
 * Exercises a RelationService against a real MBean server, with each test starting from the same
 * fixture built by setUp. That fixture holds a registered service, three Book MBeans, one Author
 * MBean and the "writes" relation type, which needs exactly one author and one or two books. Tests
 * create relations either directly or through server.invoke, then assert on role values, status
 * codes from role checks, query results, notifications and the purging that follows MBean
 * unregistration. The helpers build ObjectName lists and role lists for "writes". Because tearDown
 * releases the server after every test, no relation or type carries over between tests.
 */
package javax.management.relation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.management.Collector;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RelationServiceTest {

    /**
     * Book and BookMBean follow the standard MBean naming pattern, so Book registers with one
     * readable attribute, Title. Role infos name Book's class, so Book MBeans pass the class check
     * for a role and Author MBeans fail it.
     */
    public interface BookMBean {
        String getTitle();
    }

    public static class Book implements BookMBean {
        public String getTitle() {
            return "title";
        }
    }

    /**
     * The empty interface makes Author registrable as a standard MBean with no attributes. In the
     * tests it serves as the MBean of the wrong class for book roles and the right class for the
     * author role.
     */
    public interface AuthorMBean {
    }

    public static class Author implements AuthorMBean {
    }

    /**
     * Reassigned by setUp before every test, so these fields never hold state from an earlier
     * test.
     */
    MBeanServer server;
    ObjectName serviceName;
    RelationService service;
    /**
     * Set from the names that registration reports, not from the strings passed in.
     */
    ObjectName book1, book2, book3, author;

    /**
     * The service is registered before any relation is made, because namedErrors shows that a
     * service that was never registered refuses createRelation. The constructor argument is the
     * purge flag, which purgesRelationsOfUnregisteredMBeans later turns off with
     * setPurgeFlag(false).
     */
    @Before
    public void setUp() throws Exception {
        server = MBeanServerFactory.createMBeanServer();
        serviceName = new ObjectName("Test:type=RelationService");
        service = new RelationService(true);
        server.registerMBean(service, serviceName);
        book1 = register("Test:type=Book,n=1", new Book());
        book2 = register("Test:type=Book,n=2", new Book());
        book3 = register("Test:type=Book,n=3", new Book());
        author = register("Test:type=Author", new Author());
        // The RoleInfo arguments are name, class name, readable, writable, minimum degree, maximum
        // degree and description. "author" takes 1..1 and "books" takes 1..2, so three books are
        // above the maximum and an empty list is below the minimum.
        service.createRelationType("writes", new RoleInfo[] {
            new RoleInfo("author", Author.class.getName(), true, true, 1, 1, "the author"),
            new RoleInfo("books", Book.class.getName(), true, true, 1, 2, "the books")});
    }

    @After
    public void tearDown() {
        // Releasing the server drops the factory's reference to it, so the next setUp works
        // against a fresh server.
        MBeanServerFactory.releaseMBeanServer(server);
    }

    /**
     * Returns the name from the ObjectInstance that registration gives back.
     */
    ObjectName register(String name, Object mbean) throws Exception {
        return server.registerMBean(mbean, new ObjectName(name)).getObjectName();
    }

    /**
     * Copies into a mutable ArrayList so role values can be built and compared with assertEquals
     * against the lists the service returns.
     */
    static ArrayList names(ObjectName[] names) {
        return new ArrayList(Arrays.asList(names));
    }

    /**
     * Builds roles for the "writes" type: the single author plus the given books. Passing zero or
     * three books breaks the 1..2 degree of "books".
     */
    RoleList roles(ObjectName[] books) {
        RoleList roles = new RoleList();
        roles.add(new Role("author", names(new ObjectName[] {author})));
        roles.add(new Role("books", names(books)));
        return roles;
    }

    /**
     * Used after unregistering an MBean, so that the service has time to react before the test
     * asserts on the result.
     */
    static void await(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    /**
     * The signature strings passed to invoke must match the parameter types of createRelation and
     * getRole, or the server finds no operation to call.
     */
    @Test
    public void keepsARelationThroughTheServer() throws Exception {
        server.invoke(serviceName, "createRelation", new Object[] {"r1", "writes", roles(new ObjectName[] {book1})},
            new String[] {"java.lang.String", "java.lang.String", RoleList.class.getName()});
        // The AllRelationIds attribute comes from getAllRelationIds, read here through the server.
        assertEquals(Arrays.asList(new Object[] {"r1"}), server.getAttribute(serviceName, "AllRelationIds"));
        assertEquals(names(new ObjectName[] {book1}), server.invoke(serviceName, "getRole",
            new Object[] {"r1", "books"}, new String[] {"java.lang.String", "java.lang.String"}));
        assertEquals("writes", service.getRelationTypeName("r1"));
        assertEquals(Boolean.TRUE, service.hasRelation("r1"));
        // r1 is held inside the service with no MBean of its own, so no name is returned for it.
        // book1 is a member of a relation but not a relation itself.
        assertNull(service.isRelationMBean("r1"));
        assertNull(service.isRelation(book1));
    }

    /**
     * Covers defining, reading and removing relation types, including the rejection of duplicate
     * type names, duplicate role names and unknown names.
     */
    @Test
    public void relationTypes() throws Exception {
        RoleInfo[] infos = {new RoleInfo("a", Book.class.getName()), new RoleInfo("b", Book.class.getName())};
        // RoleInfo(name, class) is used with its default settings; the test only relies on it
        // being accepted and on both infos being counted.
        service.addRelationType(new RelationTypeSupport("pair", infos));
        assertTrue(service.getAllRelationTypeNames().containsAll(Arrays.asList(new Object[] {"writes", "pair"})));
        assertEquals(2, service.getRoleInfos("pair").size());
        assertEquals("books", service.getRoleInfo("writes", "books").getName());
        assertEquals(2, service.getRoleInfo("writes", "books").getMaxDegree());
        try {
            service.createRelationType("pair", infos);
            fail("duplicate type");
        } catch (InvalidRelationTypeException expected) {
        }
        try {
            service.createRelationType("same", new RoleInfo[] {infos[0], infos[0]});
            fail("duplicate role name");
        } catch (InvalidRelationTypeException expected) {
        }
        try {
            service.getRoleInfo("writes", "nobody");
            fail();
        } catch (RoleInfoNotFoundException expected) {
        }
        try {
            service.getRoleInfos("unknown");
            fail();
        } catch (RelationTypeNotFoundException expected) {
        }
        // Removing a type also removes every relation of that type, so r1 stops existing once
        // "writes" is gone.
        service.createRelation("r1", "writes", roles(new ObjectName[] {book1}));
        service.removeRelationType("writes");
        assertFalse(service.getAllRelationTypeNames().contains("writes"));
        assertEquals(Boolean.FALSE, service.hasRelation("r1"));
        // The type is already gone, so removing it a second time raises
        // RelationTypeNotFoundException.
        try {
            service.removeRelationType("writes");
            fail();
        } catch (RelationTypeNotFoundException expected) {
        }
    }

    /**
     * A RelationSupport MBean is first registered with the server and only then handed to
     * addRelation. From that point the service maps the id "r2" to the MBean name and the name
     * back to "r2".
     */
    @Test
    public void relationMBeanAddedToTheService() throws Exception {
        ObjectName relName = new ObjectName("Test:type=Relation,id=r2");
        RelationSupport relation = new RelationSupport("r2", serviceName, server, "writes", roles(new ObjectName[] {book1, book2}));
        server.registerMBean(relation, relName);
        service.addRelation(relName);
        assertEquals(relName, service.isRelationMBean("r2"));
        assertEquals("r2", service.isRelation(relName));
        assertEquals(Boolean.TRUE, relation.isInRelationService());
        assertEquals(new Integer(2), service.getRoleCardinality("r2", "books"));
        assertEquals(names(new ObjectName[] {book1, book2}), server.invoke(relName, "getRole",
            new Object[] {"books"}, new String[] {"java.lang.String"}));

        // Setting a role on the relation MBean updates the service's view as well. book3 becomes
        // referenced by r2, while book1 no longer is, because its only place was in "books".
        relation.setRole(new Role("books", names(new ObjectName[] {book3})));
        assertEquals(names(new ObjectName[] {book3}), service.getRole("r2", "books"));
        assertTrue(service.findReferencingRelations(book3, null, null).containsKey("r2"));
        assertFalse(service.findReferencingRelations(book1, null, null).containsKey("r2"));
        assertEquals(2, relation.getAllRoles().getRoles().size());
        try {
            // An empty list is below the minimum degree of 1 for "books".
            relation.setRole(new Role("books", new ArrayList()));
            fail("below the minimum degree");
        } catch (InvalidRoleValueException expected) {
        }
        try {
            relation.getRole("nobody");
            fail();
        } catch (RoleNotFoundException expected) {
        }

        // setRoles applies each role on its own terms. "books" with two Books is accepted, while
        // "author" holding a Book fails the class check. The result therefore lists one resolved
        // role and one unresolved role, and the cardinality of 2 shows that the valid role was
        // applied.
        RoleList toSet = new RoleList();
        toSet.add(new Role("books", names(new ObjectName[] {book1, book2})));
        toSet.add(new Role("author", names(new ObjectName[] {book1})));
        RoleResult result = (RoleResult) server.invoke(relName, "setRoles", new Object[] {toSet},
            new String[] {RoleList.class.getName()});
        assertEquals(1, result.getRoles().size());
        assertEquals(RoleStatus.REF_MBEAN_OF_INCORRECT_CLASS, ((RoleUnresolved) result.getRolesUnresolved().get(0)).getProblemType());
        assertEquals(new Integer(2), server.invoke(relName, "getRoleCardinality", new Object[] {"books"},
            new String[] {"java.lang.String"}));

        // Unregistering book2 while the purge flag is on removes it from "books". book1 is left,
        // which still meets the minimum of 1.
        server.unregisterMBean(book2);
        await(300);
        assertEquals(names(new ObjectName[] {book1}), relation.getRole("books"));

        // After removeRelation, the service drops both the id and the mapping from the MBean name
        // to the id.
        service.removeRelation("r2");
        assertFalse(service.getAllRelationIds().contains("r2"));
        assertNull(service.isRelation(relName));

        // Unregistering a relation MBean that was added to the service removes its relation from
        // the service.
        RelationSupport other = new RelationSupport("r3", serviceName, server, "writes", roles(new ObjectName[] {book1}));
        ObjectName otherName = register("Test:type=Relation,id=r3", other);
        service.addRelation(otherName);
        server.unregisterMBean(otherName);
        await(300);
        assertEquals(Boolean.FALSE, service.hasRelation("r3"));
        try {
            // book1 has none of the operations of a relation MBean, so adding it fails with
            // NoSuchMethodException.
            service.addRelation(book1);
            fail("not a relation");
        } catch (NoSuchMethodException expected) {
        }

        // loose is registered with the server but never added to the service, so the service knows
        // no relation "r4" when loose writes its roles.
        RelationSupport loose = new RelationSupport("r4", serviceName, server, "writes", roles(new ObjectName[] {book1}));
        register("Test:type=Relation,id=r4", loose);
        try {
            loose.setRoles(roles(new ObjectName[] {book3}));
            fail("relation not in the service");
        } catch (RelationNotFoundException expected) {
        }
    }

    /**
     * A minimum of 0 and a maximum of ROLE_CARDINALITY_INFINITY accept any count: here three
     * books, which "writes" would reject.
     */
    @Test
    public void unboundedRoleTakesAnyNumber() throws Exception {
        service.createRelationType("shelf", new RoleInfo[] {new RoleInfo("books", Book.class.getName(), true, true, 0,
            RoleInfo.ROLE_CARDINALITY_INFINITY, null)});
        RoleList roles = new RoleList();
        roles.add(new Role("books", names(new ObjectName[] {book1, book2, book3})));
        service.createRelation("s", "shelf", roles);
        assertEquals(new Integer(3), service.getRoleCardinality("s", "books"));
    }

    @Test
    public void rolesAreCheckedAgainstTheirInfos() throws Exception {
        service.createRelation("r1", "writes", roles(new ObjectName[] {book1}));
        // Two books lies within the 1..2 range, so the whole role is replaced and its cardinality
        // becomes 2.
        service.setRole("r1", new Role("books", names(new ObjectName[] {book1, book2})));
        assertEquals(new Integer(2), service.getRoleCardinality("r1", "books"));
        RoleResult all = service.getAllRoles("r1");
        assertEquals(2, all.getRoles().size());
        assertEquals(0, all.getRolesUnresolved().size());

        // Reading roles by name is reported per role. "books" resolves and "nobody" comes back as
        // unresolved with NO_ROLE_WITH_NAME instead of raising an exception.
        RoleResult some = service.getRoles("r1", new String[] {"books", "nobody"});
        assertEquals(1, some.getRoles().size());
        assertEquals(RoleStatus.NO_ROLE_WITH_NAME, ((RoleUnresolved) some.getRolesUnresolved().get(0)).getProblemType());

        // Each entry fails for a different reason: three books exceed the maximum of 2, "author"
        // gets a Book, and "nobody" is not a role of "writes". So nothing resolves.
        RoleList toSet = new RoleList();
        toSet.add(new Role("books", names(new ObjectName[] {book1, book2, book3})));
        toSet.add(new Role("author", names(new ObjectName[] {book1})));
        toSet.add(new Role("nobody", names(new ObjectName[] {book1})));
        RoleResult result = service.setRoles("r1", toSet);
        assertEquals(0, result.getRoles().size());
        List problems = new ArrayList();
        for (int i = 0; i < result.getRolesUnresolved().size(); i++) {
            problems.add(new Integer(((RoleUnresolved) result.getRolesUnresolved().get(i)).getProblemType()));
        }
        // The degree failure is accepted under either status code, so this check does not depend
        // on which of the two the service reports.
        assertTrue(problems.contains(new Integer(RoleStatus.LESS_THAN_MIN_ROLE_DEGREE))
            || problems.contains(new Integer(RoleStatus.MORE_THAN_MAX_ROLE_DEGREE)));
        assertTrue(problems.contains(new Integer(RoleStatus.REF_MBEAN_OF_INCORRECT_CLASS)));
        assertTrue(problems.contains(new Integer(RoleStatus.NO_ROLE_WITH_NAME)));

        // This name was never registered, so a role that refers to it is rejected when set.
        ObjectName absent = new ObjectName("Test:type=Book,n=absent");
        try {
            service.setRole("r1", new Role("books", names(new ObjectName[] {absent})));
            fail("unregistered MBean");
        } catch (InvalidRoleValueException expected) {
        }
        // Unlike setRoles, createRelation raises an exception for an invalid role instead of
        // reporting it.
        try {
            service.createRelation("r2", "writes", roles(new ObjectName[] {book1, book2, book3}));
            fail("above the maximum degree");
        } catch (InvalidRoleValueException expected) {
        }

        // The check methods return Integer 0 when the role passes and a RoleStatus code otherwise.
        // As readOnlyAndWriteOnlyRoles shows, with Boolean.FALSE the writable flag of the role
        // info is checked as well.
        assertEquals(new Integer(0), service.checkRoleReading("books", "writes"));
        assertEquals(new Integer(RoleStatus.NO_ROLE_WITH_NAME), service.checkRoleReading("nobody", "writes"));
        assertEquals(new Integer(0), service.checkRoleWriting(new Role("books", names(new ObjectName[] {book2})), "writes", Boolean.FALSE));
        assertEquals(new Integer(RoleStatus.REF_MBEAN_OF_INCORRECT_CLASS),
            service.checkRoleWriting(new Role("books", names(new ObjectName[] {author})), "writes", Boolean.FALSE));
    }

    /**
     * "shown" is readable but not writable and "hidden" is writable but not readable. Creating the
     * relation with both roles still succeeds.
     */
    @Test
    public void readOnlyAndWriteOnlyRoles() throws Exception {
        service.createRelationType("guarded", new RoleInfo[] {
            new RoleInfo("shown", Book.class.getName(), true, false, 1, 1, null),
            new RoleInfo("hidden", Book.class.getName(), false, true, 1, 1, null)});
        RoleList roles = new RoleList();
        roles.add(new Role("shown", names(new ObjectName[] {book1})));
        roles.add(new Role("hidden", names(new ObjectName[] {book2})));
        service.createRelation("g", "guarded", roles);
        assertEquals(new Integer(RoleStatus.ROLE_NOT_READABLE), service.checkRoleReading("hidden", "guarded"));
        assertEquals(new Integer(RoleStatus.ROLE_NOT_WRITABLE),
            service.checkRoleWriting(new Role("shown", names(new ObjectName[] {book3})), "guarded", Boolean.FALSE));
        try {
            // Reading an unreadable role, or writing a read-only one, raises RoleNotFoundException
            // instead of a separate access error.
            service.getRole("g", "hidden");
            fail();
        } catch (RoleNotFoundException expected) {
        }
        try {
            service.setRole("g", new Role("shown", names(new ObjectName[] {book3})));
            fail();
        } catch (RoleNotFoundException expected) {
        }
        service.setRole("g", new Role("hidden", names(new ObjectName[] {book3})));
        // getAllRoles leaves out roles that cannot be read, so only "shown" is counted.
        assertEquals(1, service.getAllRoles("g").getRoles().size());
    }

    /**
     * book1 belongs to r1 as a book and to p1 as "a", while book3 appears only in p1. These two
     * relations drive every count below.
     */
    @Test
    public void queries() throws Exception {
        service.createRelation("r1", "writes", roles(new ObjectName[] {book1, book2}));
        service.createRelationType("pair", new RoleInfo[] {new RoleInfo("a", Book.class.getName()), new RoleInfo("b", Book.class.getName())});
        RoleList pair = new RoleList();
        pair.add(new Role("a", names(new ObjectName[] {book1})));
        pair.add(new Role("b", names(new ObjectName[] {book3})));
        service.createRelation("p1", "pair", pair);

        // The map goes from relation id to the names of the roles that hold the MBean. The type
        // and role arguments each narrow the result to p1.
        Map referencing = service.findReferencingRelations(book1, null, null);
        assertEquals(2, referencing.size());
        assertEquals(Arrays.asList(new Object[] {"books"}), referencing.get("r1"));
        assertEquals(1, service.findReferencingRelations(book1, "pair", null).size());
        assertEquals(1, service.findReferencingRelations(book1, null, "a").size());

        // Associated MBeans are those that share a relation with book1: author and book2 through
        // r1, and book3 through p1. book1 itself is not counted, which gives 3.
        Map associated = service.findAssociatedMBeans(book1, null, null);
        assertEquals(3, associated.size());
        assertTrue(associated.containsKey(author) && associated.containsKey(book2) && associated.containsKey(book3));
        assertEquals(Arrays.asList(new Object[] {"p1"}), service.findRelationsOfType("pair"));

        // r1 refers to author, book1 and book2, and each of them maps to the names of the roles it
        // holds.
        Map referenced = service.getReferencedMBeans("r1");
        assertEquals(3, referenced.size());
        assertEquals(Arrays.asList(new Object[] {"author"}), referenced.get(author));
    }

    /**
     * The listener is added on the service's name, so it receives the creation, update and removal
     * notifications raised by these three calls.
     */
    @Test
    public void sendsNotificationsToListenersOfTheService() throws Exception {
        Collector collector = new Collector();
        server.addNotificationListener(serviceName, collector, null, null);
        service.createRelation("r1", "writes", roles(new ObjectName[] {book1}));
        service.setRole("r1", new Role("books", names(new ObjectName[] {book2})));
        service.removeRelation("r1");
        // The collector is expected to report 3 notifications for the three calls above.
        assertEquals(3, collector.await(3));
        List received = collector.received;
        RelationNotification created = null, updated = null, removed = null;
        // Notifications are matched by type instead of by position, so the test does not depend on
        // the order in which they arrive.
        for (int i = 0; i < 3; i++) {
            RelationNotification n = (RelationNotification) received.get(i);
            if (n.getType().equals(RelationNotification.RELATION_BASIC_CREATION)) created = n;
            if (n.getType().equals(RelationNotification.RELATION_BASIC_UPDATE)) updated = n;
            if (n.getType().equals(RelationNotification.RELATION_BASIC_REMOVAL)) removed = n;
        }
        assertEquals("r1", created.getRelationId());
        assertEquals("writes", created.getRelationTypeName());
        assertEquals("books", updated.getRoleName());
        // The update carries the role value from before the change and the value after it.
        assertEquals(names(new ObjectName[] {book1}), updated.getOldRoleValue());
        assertEquals(names(new ObjectName[] {book2}), updated.getNewRoleValue());
        assertEquals("r1", removed.getRelationId());
        assertEquals(serviceName, removed.getSource());
    }

    @Test
    public void purgesRelationsOfUnregisteredMBeans() throws Exception {
        // With the purge flag on, unregistering book2 trims it from r1 at once, and r1 survives
        // with book1.
        service.createRelation("r1", "writes", roles(new ObjectName[] {book1, book2}));
        service.createRelation("r2", "writes", roles(new ObjectName[] {book3}));
        server.unregisterMBean(book2);
        await(300);
        assertEquals(names(new ObjectName[] {book1}), service.getRole("r1", "books"));

        // With the purge flag off, unregistering book3 leaves r2 in place even though its only
        // book is gone. Only the explicit purgeRelations call removes r2, while r1 keeps its valid
        // roles.
        service.setPurgeFlag(false);
        server.unregisterMBean(book3);
        await(300);
        assertEquals(Boolean.TRUE, service.hasRelation("r2"));
        service.purgeRelations();
        assertEquals(Boolean.FALSE, service.hasRelation("r2"));
        assertEquals(Boolean.TRUE, service.hasRelation("r1"));

        // The first MBean's handling removes r1, and the second one's finds it gone.
        service.createRelation("r3", "writes", roles(new ObjectName[] {book1}));
        // Both r1 and r3 hold book1 and the author, so after these two MBeans are gone and the
        // purge runs, no relation is left.
        server.unregisterMBean(book1);
        server.unregisterMBean(author);
        await(300);
        service.purgeRelations();
        assertTrue(service.getAllRelationIds().isEmpty());
    }

    /**
     * Each call that fails raises its own exception type: a service that was never registered, an
     * unknown relation or type, a duplicate relation id, an unknown role, and a null type name
     * with null infos.
     */
    @Test
    public void namedErrors() throws Exception {
        // This service is never registered with a server, so createRelation and addRelation are
        // refused with RelationServiceNotRegisteredException.
        RelationService unregistered = new RelationService(true);
        try {
            unregistered.createRelation("x", "writes", new RoleList());
            fail();
        } catch (RelationServiceNotRegisteredException expected) {
        }
        try {
            unregistered.addRelation(new ObjectName("Test:type=Relation"));
            fail();
        } catch (RelationServiceNotRegisteredException expected) {
        }
        try {
            service.getRole("unknown", "books");
            fail();
        } catch (RelationNotFoundException expected) {
        }
        try {
            service.createRelation("x", "unknown", new RoleList());
            fail();
        } catch (RelationTypeNotFoundException expected) {
        }
        service.createRelation("r1", "writes", roles(new ObjectName[] {book1}));
        try {
            service.createRelation("r1", "writes", roles(new ObjectName[] {book1}));
            fail();
        } catch (InvalidRelationIdException expected) {
        }
        try {
            service.getRole("r1", "nobody");
            fail();
        } catch (RoleNotFoundException expected) {
        }
        try {
            service.createRelationType(null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
