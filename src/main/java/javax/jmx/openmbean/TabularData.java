/*
 * Rows are stored and found by Object[] keys built from index item values; how two keys with equal
 * contents match is up to each implementation.
 */
package javax.jmx.openmbean;

import java.util.Enumeration;

/**
 * A table of CompositeData rows, each found by the values of its index items.
 * Values of this kind are handed in by the library's callers.
 */
public interface TabularData {

    /** Describes the table: its index names among others. */
    TabularParameterInfo getTabularParameterInfo();

    /** The keys (Object[] index values) of the rows. */
    Enumeration enumerate();

    CompositeData getRow(Object[] key);

    void addRow(Object[] key, CompositeData row);

    /** Takes the row out and returns it. */
    Object deleteRow(Object[] key);
}
