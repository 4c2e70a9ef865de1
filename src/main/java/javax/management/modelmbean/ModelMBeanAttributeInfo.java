/*
 * Adds a replaceable Descriptor to MBeanAttributeInfo and keeps all six standard attribute
 * properties. clone copies those properties through the seven-argument constructor and gives the
 * copy its own clone of the descriptor, so the two can be changed apart afterwards. toString
 * appends the descriptor's text to the superclass text.
 */
package javax.management.modelmbean;

import javax.management.Descriptor;
import javax.management.DescriptorAccess;
import javax.management.MBeanAttributeInfo;

/**
 * Attribute info that carries a Descriptor. getDescriptor returns the descriptor itself, not a
 * copy, so fields set on it stay with the attribute. It starts as an empty DescriptorSupport,
 * and the constructor taking a descriptor stores it as given.
 */
public class ModelMBeanAttributeInfo extends MBeanAttributeInfo implements DescriptorAccess, Cloneable {
    /**
     * Package-visible, so classes of this package may read or replace it directly.
     */
    Descriptor descriptor = new DescriptorSupport();

    public ModelMBeanAttributeInfo(String name, String type, String description, boolean isReadable, boolean isWritable, boolean isIs) {
        super(name, type, description, isReadable, isWritable, isIs);
    }

    /**
     * The descriptor is taken without checks; null is accepted, and clone and toString cope with
     * it.
     */
    public ModelMBeanAttributeInfo(String name, String type, String description, boolean isReadable, boolean isWritable, boolean isIs, Descriptor descriptor) {
        super(name, type, description, isReadable, isWritable, isIs);
        this.descriptor = descriptor;
    }

    /**
     * The descriptor is cloned, and a null one stays null.
     */
    public Object clone() {
        Descriptor clonedDescr = null;
        if (descriptor != null) {
            clonedDescr = (Descriptor) descriptor.clone();
        }
        // Built with new rather than super.clone, so a subclass gets a plain
        // ModelMBeanAttributeInfo back.
        return new ModelMBeanAttributeInfo(getName(), getType(), getDescription(), isReadable(), isWritable(), isIs(), clonedDescr);
    }

    public Descriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(Descriptor inDescriptor) {
        descriptor = inDescriptor;
    }

    public String toString() {
        return super.toString() + "\n Descriptor = " + descriptor;
    }
}
