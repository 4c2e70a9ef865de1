/*
 * Adds a replaceable Descriptor to MBeanNotificationInfo and keeps its types, name and
 * description. clone copies those through the four-argument constructor and gives the copy its own
 * clone of the descriptor, so the two can be changed apart afterwards. toString appends the
 * descriptor's text.
 */
package javax.management.modelmbean;

import javax.management.Descriptor;
import javax.management.DescriptorAccess;
import javax.management.MBeanNotificationInfo;

/**
 * Notification info that carries a Descriptor. getDescriptor returns the descriptor itself, not
 * a copy, so fields set on it stay with the notification. It starts as an empty
 * DescriptorSupport, and the constructor taking a descriptor stores it as given.
 */
public class ModelMBeanNotificationInfo extends MBeanNotificationInfo implements DescriptorAccess, Cloneable {
    /**
     * Package-visible, so classes of this package may read or replace it directly.
     */
    Descriptor descriptor = new DescriptorSupport();

    public ModelMBeanNotificationInfo(String[] notifTypes, String name, String description) {
        super(notifTypes, name, description);
    }

    /**
     * The descriptor is taken without checks; null is accepted, and clone and toString cope with
     * it.
     */
    public ModelMBeanNotificationInfo(String[] notifTypes, String name, String description, Descriptor descriptor) {
        super(notifTypes, name, description);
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
        // ModelMBeanNotificationInfo back.
        return new ModelMBeanNotificationInfo(getNotifTypes(), getName(), getDescription(), clonedDescr);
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
