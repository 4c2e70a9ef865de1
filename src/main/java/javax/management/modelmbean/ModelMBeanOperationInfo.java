/*
 * Adds a replaceable Descriptor to MBeanOperationInfo and keeps its name, description, signature,
 * return type and impact. clone copies those through the six-argument constructor and gives the
 * copy its own clone of the descriptor, so the two can be changed apart afterwards. toString
 * appends the descriptor's text to the superclass text.
 */
package javax.management.modelmbean;

import javax.management.Descriptor;
import javax.management.DescriptorAccess;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

/**
 * Operation info that carries a Descriptor. getDescriptor returns the descriptor itself, not a
 * copy, so fields set on it stay with the operation. It starts as an empty DescriptorSupport,
 * and the constructor taking a descriptor stores it as given.
 */
public class ModelMBeanOperationInfo extends MBeanOperationInfo implements DescriptorAccess, Cloneable {
    /**
     * Package-visible, so classes of this package may read or replace it directly.
     */
    Descriptor descriptor = new DescriptorSupport();

    public ModelMBeanOperationInfo(String name, String description, MBeanParameterInfo[] signature, String type, int impact) {
        super(name, description, signature, type, impact);
    }

    /**
     * The descriptor is taken without checks; null is accepted, and clone and toString cope with
     * it.
     */
    public ModelMBeanOperationInfo(String name, String description, MBeanParameterInfo[] signature, String type, int impact, Descriptor descriptor) {
        super(name, description, signature, type, impact);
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
        // ModelMBeanOperationInfo back.
        return new ModelMBeanOperationInfo(getName(), getDescription(), getSignature(), getReturnType(), getImpact(), clonedDescr);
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
