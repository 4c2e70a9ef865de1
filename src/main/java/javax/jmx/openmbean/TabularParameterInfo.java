package javax.jmx.openmbean;

/**
 * Describes a TabularData.
 */
public interface TabularParameterInfo {

    /** The names of the items that index the rows. */
    String[] getIndexNames();
}
