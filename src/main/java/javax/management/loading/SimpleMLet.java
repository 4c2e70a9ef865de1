/*
 * A plain holder, filled by MLetParser and read once by MLet.getMBeansFromURL. A null field means
 * the tag lacked that attribute, and MLet decides by it: code comes before object, a missing
 * codebase means the file's own location, and a missing name gives no ObjectName.
 */
package javax.management.loading;

import java.util.ArrayList;
import java.util.Vector;

/**
 * One MLET tag of an MLET file, as MLetParser reads it: the class or serialized object of the
 * MBean, its archives, codebase, name, version and constructor arguments.
 */
class SimpleMLet {

    private String code = null;
    private String object = null;
    private Vector archive = null;
    private String codebase = null;
    private String name = null;
    private String version = null;
    /**
     * Both lists start empty and are returned live, not copied, so adding to a returned list
     * changes this entry. Index i of each list describes the same argument, and empty lists select
     * the no-argument constructor.
     */
    private ArrayList argTypes = new ArrayList();
    private ArrayList argValues = new ArrayList();

    String getCode() {
        return code;
    }

    void setCode(String code) {
        this.code = code;
    }

    String getObject() {
        return object;
    }

    void setObject(String object) {
        this.object = object;
    }

    /** The archive file names, a String each. */
    Vector getArchive() {
        return archive;
    }

    void setArchive(Vector archive) {
        this.archive = archive;
    }

    String getCodebase() {
        return codebase;
    }

    void setCodebase(String codebase) {
        this.codebase = codebase;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    void setVersion(String version) {
        this.version = version;
    }

    /** The class names of the constructor arguments, in order. */
    ArrayList getArgTypes() {
        return argTypes;
    }

    /** The constructor arguments, in order. */
    ArrayList getArgValues() {
        return argValues;
    }
}
