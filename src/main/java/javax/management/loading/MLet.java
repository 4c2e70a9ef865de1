/*
 * Acts both as a URLClassLoader and as a registered MBean. preRegister and postRegister record the
 * server and name and put the loader in the DefaultLoaderRepository; deregistration takes it out.
 * getMBeansFromURL parses an MLET file, grows the loader's URL list with each entry's archives and
 * asks the server to create or register each MBean, with this loader named as its class loader.
 * Both loadClass methods look in the URLs and the parent first, and fall back to a repository only
 * on ClassNotFoundException.
 */
package javax.management.loading;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ServiceNotFoundException;

/**
 * A class loader that is an MBean: it loads the MBeans that an MLET file describes, from the
 * archives that the file names, and registers them in its MBean server. A class that neither its
 * URLs nor its parent have is looked up in the DefaultLoaderRepository, unless the repository
 * itself is asking (setUseDefaultLoader).
 */
public class MLet extends URLClassLoader implements MLetMBean, MBeanRegistration {

    /**
     * Set in preRegister; until then getMBeansFromURL fails each entry with a
     * NullPointerException, which lands in its result set.
     */
    private MBeanServer server = null;
    /**
     * Passed to createMBean as the loader name, so the server loads each MBean class through this
     * MLet.
     */
    private ObjectName objectName = null;
    /**
     * Only stored and returned here.
     */
    private String libraryDirectory = null;
    private boolean useDefaultLoader = false;

    public MLet() {
        // Starts with no URLs; the parent is the system class loader, as URLClassLoader's
        // one-argument constructor gives.
        super(new URL[0]);
    }

    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        this.server = server;
        this.objectName = name;
        // Keeps the name the caller chose.
        return name;
    }

    public void postRegister(Boolean registrationDone) {
        // Only a registration that succeeded makes the loader visible to the repository.
        if (registrationDone.booleanValue()) {
            DefaultLoaderRepository.loaders.addElement(this);
        }
    }

    public void preDeregister() throws Exception {
    }

    public void postDeregister() {
        DefaultLoaderRepository.loaders.removeElement(this);
    }

    /**
     * With true, classes are loaded from this loader's URLs and its parent only.
     */
    public void setUseDefaultLoader(boolean useDefaultLoader) {
        this.useDefaultLoader = useDefaultLoader;
    }

    protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        try {
            // This path also serves the class references that the JVM resolves for classes this
            // loader defined, so those can reach the repository too.
            return super.loadClass(name, resolve);
        } catch (ClassNotFoundException e) {
            if (useDefaultLoader) {
                throw e;
            }
            return DefaultLoaderRepository.loadClass(name);
        }
    }

    /**
     * Loads the class from this loader's URLs and its parent, then from the repository when one
     * is given. The MBean server calls this for the MBeans that an MLet loads.
     */
    public Class loadClass(String name, ClassLoaderRepository repository) throws ClassNotFoundException {
        try {
            return super.loadClass(name, false);
        } catch (ClassNotFoundException e) {
            if (repository == null) {
                throw e;
            }
            // loadClassWithout skips this loader, which has just been asked.
            return repository.loadClassWithout(this, name);
        }
    }

    /**
     * Public so callers can add archives directly; URLClassLoader declares addURL protected.
     */
    public void addURL(URL url) {
        super.addURL(url);
    }

    public void addURL(String url) throws ServiceNotFoundException {
        try {
            addURL(new URL(url));
        } catch (MalformedURLException e) {
            // Only the message of the MalformedURLException is kept.
            throw new ServiceNotFoundException(e.getMessage());
        }
    }

    public String getLibraryDirectory() {
        return libraryDirectory;
    }

    public void setLibraryDirectory(String libraryDirectory) {
        this.libraryDirectory = libraryDirectory;
    }

    public Set getMBeansFromURL(String url) throws ServiceNotFoundException {
        try {
            return getMBeansFromURL(new URL(url));
        } catch (MalformedURLException e) {
            throw new ServiceNotFoundException(e.getMessage());
        }
    }

    /**
     * Reads the MLET file at the URL and, for each of its entries, adds the entry's archives to
     * this loader and creates the MBean in the server under the entry's name.
     *
     * @return For each entry, the ObjectInstance of its MBean or the Throwable that stopped it.
     * @exception ServiceNotFoundException The file cannot be read or does not parse.
     */
    public Set getMBeansFromURL(URL url) throws ServiceNotFoundException {
        Vector entries = null;
        try {
            // The whole file is parsed before any MBean is created, so a read or parse error ends
            // the call with nothing created.
            entries = new MLetParser(new InputStreamReader(url.openStream())).getMLetVector();
        } catch (Exception e) {
            throw new ServiceNotFoundException(e.getMessage());
        }
        Set result = new HashSet();
        for (int i = 0; i < entries.size(); i++) {
            SimpleMLet entry = (SimpleMLet) entries.elementAt(i);
            try {
                URL base = url;
                if (entry.getCodebase() != null) {
                    String codebase = entry.getCodebase();
                    // Resolved against the file's URL, with a slash added so the codebase counts
                    // as a directory: for a file at base/dir/m.txt, codebase lib gives
                    // base/dir/lib/ and archive a.jar becomes base/dir/lib/a.jar, where without
                    // the slash it would be base/dir/a.jar.
                    base = new URL(url, codebase.endsWith("/") ? codebase : codebase + "/");
                }
                Vector archives = entry.getArchive();
                for (int j = 0; j < archives.size(); j++) {
                    // Trimmed so that blanks around a name do not enter the URL; the URLs added
                    // stay on the loader even if the entry fails later.
                    addURL(new URL(base, ((String) archives.elementAt(j)).trim()));
                }
                // An entry without a name gives a null ObjectName, which leaves the name to the
                // MBean's preRegister.
                ObjectName name = (entry.getName() == null) ? null : new ObjectName(entry.getName());
                if (entry.getCode() != null) {
                    ArrayList types = entry.getArgTypes();
                    // Argument values and type names match by position.
                    result.add(server.createMBean(entry.getCode(), name, objectName,
                        entry.getArgValues().toArray(), (String[]) types.toArray(new String[types.size()])));
                } else {
                    // An entry without a class name gives a serialized object, which is read
                    // through this loader and registered as it is.
                    result.add(server.registerMBean(readObject(entry.getObject()), name));
                }
            } catch (Throwable t) {
                // The failure takes the place of the ObjectInstance, so the set mixes both kinds
                // and later entries still run.
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Reads a serialized object from this loader's resources, resolving its classes here.
     */
    private Object readObject(String resource) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(getResourceAsStream(resource)) {
            protected Class resolveClass(ObjectStreamClass desc) throws ClassNotFoundException {
                // Resolves through this loader, so classes found only in its archives can be read.
                return Class.forName(desc.getName(), false, MLet.this);
            }
        };
        try {
            return in.readObject();
        } finally {
            // Closed on success and on failure alike.
            in.close();
        }
    }
}
