/*
 * Lets a caller list a row's item names, set and remove items, and mark what changed, both per
 * item and for the whole row; how items and marks are stored is up to each implementation.
 */
package javax.jmx.openmbean;

import java.util.Enumeration;

/**
 * One row of a TabularData: named data items, which of them were modified, and what happened to
 * the row ("created", "modified" or "nochanges").
 * Values of this kind are handed in by the library's callers.
 */
public interface CompositeData {

    /** The names of the data items. */
    Enumeration enumerate();

    String getOperationType();

    void setOperationType(String operationType);

    boolean isModified(String itemName);

    void setModified(String itemName, boolean modified);

    void setDataItem(String itemName, Object value);

    /** Takes the data item out and returns its value. */
    Object deleteDataItem(String itemName);
}
