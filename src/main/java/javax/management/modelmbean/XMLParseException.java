/*
 * Checked exception with one fixed message, raised for text that cannot be parsed.
 */
package javax.management.modelmbean;

/**
 * Thrown when a string cannot be parsed into a descriptor or ModelMBeanInfo.
 */
public class XMLParseException extends Exception {

    public XMLParseException() {
        super("XML Parse Exception.");
    }
}
