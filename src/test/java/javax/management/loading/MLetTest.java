/*
 * Checks that an MLet reads an MLET text file, loads MBean classes and serialized objects from the
 * archives it names, and registers them in the server. It also checks that the parser refuses
 * malformed tags. archive writes a jar whose class files, entry names and serialized object all
 * use Greetex in place of Greeter. Each test gets a fresh server with the MLet registered under
 * Test:type=MLet, and the server is released afterwards.
 */
package javax.management.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ServiceNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MLetTest {

    /**
     * Present only inside the generated archives, and the first test checks that the class path
     * cannot load it.
     */
    static final String CLASS = "javax.management.loading.Greetex";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    MBeanServer server;
    ObjectName mletName;
    MLet mlet;

    @Before
    public void setUp() throws Exception {
        server = MBeanServerFactory.createMBeanServer();
        mletName = new ObjectName("Test:type=MLet");
        mlet = new MLet();
        server.registerMBean(mlet, mletName);
    }

    @After
    public void tearDown() throws Exception {
        server.unregisterMBean(mletName);
        MBeanServerFactory.releaseMBeanServer(server);
    }

    /** Greeter's bytes with its name changed to Greetex, a class that only the archive holds. */
    static byte[] renamed(byte[] bytes) {
        // Scans every offset for the ASCII bytes of Greeter and overwrites the last matching byte
        // with x in place, so GreeterMBean becomes GreetexMBean as well. Because each name keeps
        // its length, the length prefixes stored ahead of names in class files and serialization
        // streams stay correct.
        byte[] from = "Greeter".getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i + from.length <= bytes.length; i++) {
            int j = 0;
            while (j < from.length && bytes[i + j] == from[j]) {
                j++;
            }
            if (j == from.length) {
                bytes[i + from.length - 1] = 'x';
            }
        }
        return bytes;
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until end of stream and then closes it, so the caller hands the stream over.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    File archive(File dir) throws Exception {
        dir.mkdirs();
        File jar = new File(dir, "greeter.jar");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
        String[] names = {"Greeter", "GreeterMBean"};
        for (int i = 0; i < names.length; i++) {
            // The entry names pass through renamed too, giving Greetex.class and
            // GreetexMBean.class under the package directory.
            zip.putNextEntry(new ZipEntry("javax/management/loading/" + new String(renamed(names[i].getBytes())) + ".class"));
            zip.write(renamed(read(getClass().getResourceAsStream(names[i] + ".class"))));
        }
        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(serialized);
        // Stored object built with ("hi", 2), so its greeting is hi hi; the second MLET entry
        // reads it back.
        out.writeObject(new Greeter("hi", new Integer(2)));
        out.close();
        zip.putNextEntry(new ZipEntry("greeter.ser"));
        // Renaming the stream makes it describe Greetex. serialVersionUID is declared as 1 in the
        // class, so the renamed class still matches the stored stream.
        zip.write(renamed(serialized.toByteArray()));
        zip.close();
        return jar;
    }

    String mletFile(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return file.toURI().toString();
    }

    @Test
    public void loadsTheMBeansOfAnMLetFileIntoTheServer() throws Exception {
        // Writes the jar twice: at the root for the first entry, and under lib for the second
        // entry, whose CODEBASE is lib.
        archive(folder.getRoot());
        archive(new File(folder.getRoot(), "lib"));
        // The first entry builds Greetex through its (String, Integer) constructor with bonjour
        // and 3. The second reads greeter.ser from the jar and also carries a VERSION.
        String url = mletFile(
            "<MLET CODE=\"" + CLASS + "\" ARCHIVE=\"greeter.jar\" NAME=\"Test:type=Greeter,n=1\" >\n"
            + "<ARG TYPE=\"java.lang.String\" VALUE=\"bonjour\">\n"
            + "<ARG TYPE=\"java.lang.Integer\" VALUE=\"3\">\n"
            + "</MLET>\n"
            + "<MLET OBJECT=\"greeter.ser\" ARCHIVE=\"greeter.jar\" CODEBASE=\"lib\" NAME=\"Test:type=Greeter,n=2\" VERSION=\"1.0\" >\n"
            + "</MLET>\n");
        try {
            Class.forName(CLASS);
            fail("the class is on the test class path");
        } catch (ClassNotFoundException expected) {
        }

        // Invoked through the server by operation name with a String signature. The returned set
        // holds one ObjectInstance per entry.
        Set result = (Set) server.invoke(mletName, "getMBeansFromURL", new Object[] {url}, new String[] {"java.lang.String"});
        assertEquals(2, result.size());
        for (Iterator i = result.iterator(); i.hasNext(); ) {
            assertEquals(CLASS, ((ObjectInstance) i.next()).getClassName());
        }
        ObjectName first = new ObjectName("Test:type=Greeter,n=1");
        ObjectName second = new ObjectName("Test:type=Greeter,n=2");
        // Three repeats from the ARG values give bonjour bonjour bonjour, and the deserialized
        // object keeps hi hi.
        assertEquals("bonjour bonjour bonjour", server.getAttribute(first, "Greeting"));
        assertEquals("hi hi", server.getAttribute(second, "Greeting"));
        assertEquals(2, mlet.getURLs().length);
    }

    @Test
    public void repositoryLoadsThroughRegisteredMLets() throws Exception {
        MLet other = new MLet();
        ObjectName otherName = new ObjectName("Test:type=MLet,n=2");
        server.registerMBean(other, otherName);
        other.addURL(archive(folder.getRoot()).toURI().toURL());
        // The repository finds the class through the registered MLet named other, the only one
        // whose URLs hold the archive.
        assertEquals(other, DefaultLoaderRepository.loadClass(CLASS).getClassLoader());
        try {
            DefaultLoaderRepository.loadClassWithout(other, CLASS);
            fail();
        } catch (ClassNotFoundException expected) {
        }
        try {
            DefaultLoaderRepository.loadClass("no.such.Class");
            fail();
        } catch (ClassNotFoundException expected) {
        }
        // The first MLet lacks the URL but still resolves the class through the other registered
        // MLet.
        assertEquals(other, mlet.loadClass(CLASS).getClassLoader());
        server.unregisterMBean(otherName);
        try {
            // Once other is unregistered, an MLet that is not registered anywhere cannot find the
            // class.
            new MLet().loadClass(CLASS);
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }

    @Test
    public void reportsWhatStoppedAnEntry() throws Exception {
        String url = mletFile("<MLET CODE=\"no.such.Class\" ARCHIVE=\"missing.jar\" NAME=\"Test:type=None\" >\n</MLET>\n");
        // An entry whose archive cannot be loaded appears as a Throwable in the result instead of
        // failing the whole call.
        Set result = mlet.getMBeansFromURL(url);
        assertEquals(1, result.size());
        assertTrue(result.iterator().next() instanceof Throwable);
        try {
            // The tag that the parser refuses below, CODE without ARCHIVE, makes the call itself
            // throw ServiceNotFoundException.
            mlet.getMBeansFromURL(mletFile("<MLET CODE=\"a.B\" >\n</MLET>\n"));
            fail();
        } catch (ServiceNotFoundException expected) {
        }
        try {
            mlet.addURL("not a url");
            fail();
        } catch (ServiceNotFoundException expected) {
        }
    }

    @Test
    public void parserRefusesMalformedTags() throws Exception {
        // Each must raise ParseException: an entry without CODE, one without ARCHIVE, a second
        // MLET opened before the first closes, a negative VERSION, and an unquoted ARCHIVE value.
        String[] bad = {
            "<MLET ARCHIVE=\"a.jar\" >\n</MLET>",
            "<MLET CODE=\"a.B\" >\n</MLET>",
            "<MLET CODE=\"a.B\" ARCHIVE=\"a.jar\" >\n<MLET CODE=\"a.C\" ARCHIVE=\"a.jar\" >\n</MLET>",
            "<MLET CODE=\"a.B\" ARCHIVE=\"a.jar\" VERSION=\"-1\" >\n</MLET>",
            "<MLET CODE=\"a.B\" ARCHIVE=a.jar >\n</MLET>"};
        for (int i = 0; i < bad.length; i++) {
            try {
                new MLetParser(new StringReader(bad[i]));
                fail("parsed " + bad[i]);
            } catch (ParseException expected) {
            }
        }
        try {
            // A file that does not exist is reported as ParseException as well.
            new MLetParser(new File(folder.getRoot(), "missing.mlet").getPath());
            fail("parsed a missing file");
        } catch (ParseException expected) {
        }
        // CODE loses its trailing .class, ARCHIVE splits on the comma into two names, and the int
        // ARG becomes an Integer. Its unquoted VALUE is accepted.
        SimpleMLet entry = (SimpleMLet) new MLetParser(new StringReader(
            "<MLET CODE=\"a.B.class\" ARCHIVE=\"a.jar,b.jar\" >\n<ARG TYPE=\"int\" VALUE=5>\n</MLET>")).getMLetVector().get(0);
        assertEquals("a.B", entry.getCode());
        assertEquals(2, entry.getArchive().size());
        assertEquals(new Integer(5), entry.getArgValues().get(0));
    }
}
