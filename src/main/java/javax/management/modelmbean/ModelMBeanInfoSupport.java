/*
 * Holds the metadata of a model MBean: arrays of attribute, constructor, operation and
 * notification info, plus one MBean-level descriptor. The copying constructor clones each element
 * of another ModelMBeanInfo. The other constructors store the given arrays and then fill in
 * missing default fields of the MBean descriptor through appendWithDefaultDescriptors. The
 * descriptor methods find members by kind and by the "name" field of each member's descriptor.
 * setMBeanDescriptor copies selected MBean-level fields into member descriptors that lack them.
 * Custom readObject and writeObject move the state through named stream fields.
 */
package javax.management.modelmbean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.Vector;

import javax.management.Descriptor;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.RuntimeOperationsException;

/**
 * The superclass gets the same values through super(...), but every method here reads the fields
 * declared below. Keep both in step when changing a constructor.
 */
public class ModelMBeanInfoSupport extends MBeanInfo
	implements ModelMBeanInfo, Serializable {
    /**
     * A null array means the MBean has no members of that kind. The getters turn null into an
     * empty array, while the descriptor lookups skip a null array or fall through to their
     * exception.
     */
    ModelMBeanAttributeInfo[] attributes = null;
    ModelMBeanConstructorInfo[] constructors = null;
    ModelMBeanOperationInfo[] operations = null;
    ModelMBeanNotificationInfo[] notifications = null;
    /**
     * This initial instance never survives construction: each constructor assigns the field,
     * either directly or inside appendWithDefaultDescriptors.
     */
    Descriptor descriptor = new DescriptorSupport();
    String className = null;
    String description = null;
    /**
     * Fixed so that streams written by earlier builds of this class still deserialize after edits
     * that change the computed UID.
     */
    private static final long serialVersionUID = -3944083498453227709L;

    /**
     * These stream names, not the Java field names, are what readObject and writeObject read and
     * write, so a rename on either side must change all three places together.
     */
    private static final java.io.ObjectStreamField[] serialPersistentFields =
    {
	new java.io.ObjectStreamField("modelMBeanDescriptor", Descriptor.class), //$NON-NLS-1$
	new java.io.ObjectStreamField("mmbAttributes", ModelMBeanAttributeInfo[].class), //$NON-NLS-1$
	new java.io.ObjectStreamField("mmbConstructors", MBeanConstructorInfo.class), //$NON-NLS-1$
	new java.io.ObjectStreamField("mmbNotifications" , MBeanNotificationInfo.class), //$NON-NLS-1$
	new java.io.ObjectStreamField("mmbOperations", MBeanOperationInfo.class), //$NON-NLS-1$
	new java.io.ObjectStreamField("currClass", String.class), //$NON-NLS-1$
	};

    /**
     * Makes an independent copy of mbi by cloning each array element and the MBean descriptor.
     * Unlike the other constructors, it adds no default descriptor fields, so a null source
     * descriptor stays null here.
     */
    public ModelMBeanInfoSupport(final ModelMBeanInfo mbi) {
	super(mbi.getClassName(), mbi.getDescription(), mbi.getAttributes(), mbi.getConstructors(), mbi.getOperations(), mbi.getNotifications());
	ModelMBeanAttributeInfo[] attrs = null;
	ModelMBeanConstructorInfo[] constrs =  null;
	ModelMBeanOperationInfo[] opers = null;
	ModelMBeanNotificationInfo[] notifs = null;
	Descriptor descr = null;

	// The casts require mbi to return the model arrays. A plain MBeanAttributeInfo[] from another
	// implementation fails here with ClassCastException.
	if (mbi.getAttributes() != null) {
	    ModelMBeanAttributeInfo[] srcAttrs = 
		(ModelMBeanAttributeInfo[])(mbi.getAttributes());
	    attrs = new ModelMBeanAttributeInfo[srcAttrs.length];
	    for (int i=0; i < srcAttrs.length; i++) attrs[i]=(ModelMBeanAttributeInfo)(srcAttrs[i].clone());
	}
	if (mbi.getConstructors() != null) {
	    ModelMBeanConstructorInfo[] srcConstrs =  
		(ModelMBeanConstructorInfo[])(mbi.getConstructors());
	    constrs = new ModelMBeanConstructorInfo[srcConstrs.length];	
	    for (int i=0; i < srcConstrs.length; i++) constrs[i]=(ModelMBeanConstructorInfo)(srcConstrs[i].clone());	    
	}
	if (mbi.getOperations() != null) {
	    ModelMBeanOperationInfo[] srcOpers = 
		(ModelMBeanOperationInfo[])(mbi.getOperations());
	    opers = new ModelMBeanOperationInfo[srcOpers.length];
	    for (int i=0; i < srcOpers.length; i++) opers[i]=(ModelMBeanOperationInfo)(srcOpers[i].clone());	    
	}
	if (mbi.getNotifications() != null) {
	    ModelMBeanNotificationInfo[] srcNotifs = 
		(ModelMBeanNotificationInfo[])(mbi.getNotifications());
	    notifs = new ModelMBeanNotificationInfo[srcNotifs.length];
	    for (int i=0; i < srcNotifs.length; i++) notifs[i]=(ModelMBeanNotificationInfo)(srcNotifs[i].clone());	    
	}

	// getMBeanDescriptor declares checked exceptions that a constructor cannot pass on. A runtime
	// exception is rethrown unchanged, and anything else becomes a bare RuntimeException without
	// the cause.
	try {
	    if (mbi.getMBeanDescriptor() != null) {
		descr = (Descriptor)(mbi.getMBeanDescriptor().clone());
	    }
	} catch (Exception e) {
	    if (e instanceof RuntimeException) 
		throw (RuntimeException) e;
	    throw new RuntimeException();
	}
	// The fields are assigned only after every copy has succeeded, so a failure above leaves no
	// partly built instance in use.
	className = mbi.getClassName();
	description = mbi.getDescription();
	attributes = attrs;
	constructors = constrs;
	operations = opers;
	notifications = notifs;
	descriptor = descr;
    }

    /**
     * Stores the caller's arrays themselves, not copies, so later changes to those arrays show
     * through this object. The MBean descriptor is a new one holding only defaults.
     */
    public ModelMBeanInfoSupport(final String className, 
				 final String description, 
				 final ModelMBeanAttributeInfo[] attributes, 
				 final ModelMBeanConstructorInfo[] constructors, 
				 final ModelMBeanOperationInfo[] operations, 
				 final ModelMBeanNotificationInfo[] notifications) {
	super(className, description, attributes, constructors, operations, notifications);
	this.attributes = attributes;
	this.constructors = constructors;
	this.operations = operations;
	this.notifications = notifications;
	this.className = className;
	this.description = description;
	// Passing null makes appendWithDefaultDescriptors create the descriptor and assign it to the
	// field.
	appendWithDefaultDescriptors(null);
    }

    public ModelMBeanInfoSupport(final String className, 
				 final String description, 
				 final ModelMBeanAttributeInfo[] attributes, 
				 final ModelMBeanConstructorInfo[] constructors, 
				 final ModelMBeanOperationInfo[] operations, 
				 final ModelMBeanNotificationInfo[] notifications,
				 final Descriptor mbeandescriptor) {
	super(className, description, attributes, constructors, operations, notifications);
	this.attributes = attributes;
	this.constructors = constructors;
	this.operations = operations;
	this.notifications = notifications;
	this.className = className;
	this.description = description;
	// Assigned before the defaults are appended, so the stored descriptor is the same object that
	// receives the missing default fields. A null argument gets a new descriptor of defaults.
	descriptor = mbeandescriptor;
	appendWithDefaultDescriptors(mbeandescriptor);
    }

    /**
     * These return the values stored here. After deserialization, className comes from the
     * "currClass" stream field and description from the superclass.
     */
    public String getClassName () { return className; }
    public String getDescription() { return description; }

    /**
     * Clones each member and the descriptor, then goes through the seven-argument constructor. The
     * copy therefore also gets default values for any descriptor fields that are missing, and a
     * null descriptor becomes a new one holding defaults.
     */
    public Object clone() {
	ModelMBeanAttributeInfo[] attrs = null;	
	ModelMBeanConstructorInfo[] constrs =  null;	
	ModelMBeanOperationInfo[] opers = null;	
	ModelMBeanNotificationInfo[] notifs = null;	
	Descriptor descr = null;

	if (attributes != null) {
	    ModelMBeanAttributeInfo[] srcAttrs = attributes;
	    attrs = new ModelMBeanAttributeInfo[srcAttrs.length];
	    for (int i=0; i < srcAttrs.length; i++) attrs[i]=(ModelMBeanAttributeInfo)(srcAttrs[i].clone());
	}
	if (constructors != null) {
	    ModelMBeanConstructorInfo[] srcConstrs =  constructors;
	    constrs = new ModelMBeanConstructorInfo[srcConstrs.length];	
	    for (int i=0; i < srcConstrs.length; i++) constrs[i]=(ModelMBeanConstructorInfo)(srcConstrs[i].clone());	    
	}
	if (operations != null) {
	    ModelMBeanOperationInfo[] srcOpers = operations;
	    opers = new ModelMBeanOperationInfo[srcOpers.length];
	    for (int i=0; i < srcOpers.length; i++) opers[i]=(ModelMBeanOperationInfo)(srcOpers[i].clone());
	}
	if (notifications != null) {
	    ModelMBeanNotificationInfo[] srcNotifs = notifications;
	    notifs = new ModelMBeanNotificationInfo[srcNotifs.length];
	    for (int i=0; i < srcNotifs.length; i++) notifs[i]=(ModelMBeanNotificationInfo)(srcNotifs[i].clone());	    
	}
	if (descriptor != null) {
	    descr = (Descriptor)(descriptor.clone());	
	}
	// getClassName() and getDescription() supply the values used by the new instance's superclass
	// as well as its own fields.
	return new ModelMBeanInfoSupport(getClassName(), 
					 getDescription(), 
					 attrs,
					 constrs,
					 opers,
					 notifs,
					 descr);
    }

    /**
     * Returns the stored array itself, not a copy. A new empty array is returned only when the
     * field is null, so callers never get null.
     */
    public MBeanAttributeInfo[] getAttributes() { 
	if (attributes == null)  return new ModelMBeanAttributeInfo[0];
	else return attributes; 
    }

    public MBeanConstructorInfo[] getConstructors() {
	if (constructors == null)  return new ModelMBeanConstructorInfo[0];
	else return constructors; 
    }

    public MBeanNotificationInfo[] getNotifications() { 
	if (notifications == null)  return new ModelMBeanNotificationInfo[0];
	else return notifications; 
    }
    
    public MBeanOperationInfo[] getOperations() { 
	if (operations == null)  return new ModelMBeanOperationInfo[0];
	else return operations; 
    }

    /**
     * Collects the descriptor of every member of the requested kind, in array order. The type
     * "mbean" always gives a one-element array holding the MBean descriptor, even when that
     * descriptor is null.
     */
    public Descriptor[] getDescriptors(final String inDescriptorType) 
	throws MBeanException, RuntimeOperationsException { 	
	Descriptor[] toRet = null;

	if (inDescriptorType == null) throw new RuntimeOperationsException(new RuntimeException("invalid method param")); //$NON-NLS-1$

	// The type strings are matched exactly and are case-sensitive, so "MBean" falls through to the
	// exception.
	if (inDescriptorType.equals("mbean")) { //$NON-NLS-1$
	    return new Descriptor[] {
		descriptor
	    };
	} else if (inDescriptorType.equals("attribute") && attributes != null) { //$NON-NLS-1$
	    toRet = new Descriptor[attributes.length];
	    for (int i=0; i<attributes.length; i++) {
		toRet[i] = attributes[i].getDescriptor();
	    }
	    return toRet;
	} else if (inDescriptorType.equals("operation") && operations != null) { //$NON-NLS-1$
	    toRet = new Descriptor[operations.length];
	    for (int i=0; i<operations.length; i++) {
		toRet[i] = operations[i].getDescriptor();
	    }
	    return toRet;
	} else if (inDescriptorType.equals("constructor") && constructors != null) { //$NON-NLS-1$
	    toRet = new Descriptor[constructors.length];
	    for (int i=0; i<constructors.length; i++) {
		toRet[i] = constructors[i].getDescriptor();
	    }
	    return toRet;
	} else if (inDescriptorType.equals("notification") && notifications != null) { //$NON-NLS-1$
	    toRet = new Descriptor[notifications.length];
	    for (int i=0; i<notifications.length; i++) {
		toRet[i] = notifications[i].getDescriptor();
	    }
	    return toRet;
	} else if (inDescriptorType.equals("all")) { //$NON-NLS-1$
	    // For "all", the order is attributes, then constructors, operations and notifications.
	    // Null arrays add nothing, and the MBean descriptor itself is not included. Example: two
	    // attributes and one operation give an array of three.
	    Vector descVec = new Vector();
	    if (attributes != null) {
		for (int i=0; i < attributes.length; i++) descVec.add(attributes[i].getDescriptor());
	    }
	    if (constructors != null) {
		for (int i=0; i < constructors.length; i++) descVec.add(constructors[i].getDescriptor());
	    }
	    if (operations != null) {
		for (int i=0; i < operations.length; i++) descVec.add(operations[i].getDescriptor());
	    }
	    if (notifications != null) {
		for (int i=0; i < notifications.length; i++) descVec.add(notifications[i].getDescriptor());
	    }
	    int size = descVec.size();
	    toRet = new Descriptor[size];
	    for (int i=0; i < size; i++) {
		toRet[i]=(Descriptor)descVec.get(i);
	    }
	    return toRet;
	}
	
	// This is reached for an unknown type, and also for a known member kind whose array is null.
	// For example, "attribute" with no attributes set throws here instead of returning an empty
	// array.
	throw new RuntimeOperationsException(new RuntimeException("invalid method param")); //$NON-NLS-1$
    }

    /**
     * Each descriptor is applied on its own with a null type, so its own "descriptorType" field
     * picks the kind. An invalid descriptor throws partway through, after the earlier ones have
     * already been applied.
     */
    public void setDescriptors(Descriptor[] inDescriptors) 
	throws MBeanException, RuntimeOperationsException { 
	if (inDescriptors == null) throw new RuntimeOperationsException(new RuntimeException("invalid method param")); //$NON-NLS-1$
	
	for (int i=0; i< inDescriptors.length; i++) {
	    setDescriptor(inDescriptors[i], null);
	}
    }

    /**
     * Searches the kinds in the order mbean, attribute, operation, notification and returns the
     * first descriptor whose "name" matches. This method does not search constructors. The
     * two-argument form throws when a kind's array is null, and that exception is passed on from
     * here.
     */
    public Descriptor getDescriptor(final String inDescriptorName) throws MBeanException, RuntimeOperationsException { 
	Descriptor descr = null;
	if((descr = getDescriptor(inDescriptorName, "mbean")) != null) return descr; //$NON-NLS-1$
	if((descr = getDescriptor(inDescriptorName, "attribute")) != null) return descr; //$NON-NLS-1$
	if((descr = getDescriptor(inDescriptorName, "operation")) != null) return descr; //$NON-NLS-1$
	if((descr = getDescriptor(inDescriptorName, "notification")) != null) return descr; //$NON-NLS-1$
	return null;
    }

    /**
     * Returns null when the kind is valid and present but no name matches. A null argument, an
     * unknown type, or a member kind with a null array throws RuntimeOperationsException.
     */
    public Descriptor getDescriptor(final String inDescriptorName, final String inDescriptorType)
	throws MBeanException, RuntimeOperationsException {
	if (inDescriptorName == null || inDescriptorType == null) throw new RuntimeOperationsException(new RuntimeException("invalid method param")); //$NON-NLS-1$
	if (inDescriptorType.equals("mbean")) { //$NON-NLS-1$
	    // For "mbean", the name is compared with the descriptor's "name" field, which
	    // appendWithDefaultDescriptors sets to "mbeanName" when none was given.
	    if (descriptor != null && inDescriptorName.equals(descriptor.getFieldValue("name"))) return descriptor; //$NON-NLS-1$
	    return null;
	} else if (inDescriptorType.equals("attribute") && attributes != null) { //$NON-NLS-1$
	    for (int i=0; i< attributes.length; i++) {
		// Matches on the member descriptor's "name" field, not on getName(), and returns the first
		// match in array order.
		if (attributes[i].getDescriptor().getFieldValue("name").equals(inDescriptorName)) //$NON-NLS-1$
		    return attributes[i].getDescriptor();
	    }
	    return null;
	} else if (inDescriptorType.equals("operation") && operations != null) { //$NON-NLS-1$
	    for (int i=0; i< operations.length; i++) {
		if (operations[i].getDescriptor().getFieldValue("name").equals(inDescriptorName)) //$NON-NLS-1$
		    return operations[i].getDescriptor();
	    }
	    return null;
	} else if (inDescriptorType.equals("constructor") && constructors != null) { //$NON-NLS-1$
	    for (int i=0; i< constructors.length; i++) {
		if (constructors[i].getDescriptor().getFieldValue("name").equals(inDescriptorName)) //$NON-NLS-1$
		    return constructors[i].getDescriptor();
	    }
	    return null;
	} else if (inDescriptorType.equals("notification") && notifications != null) { //$NON-NLS-1$
	    for (int i=0; i< notifications.length; i++) {
		if (notifications[i].getDescriptor().getFieldValue("name").equals(inDescriptorName)) //$NON-NLS-1$
		    return notifications[i].getDescriptor();
	    }
	    return null;
	}

	throw new RuntimeOperationsException(new RuntimeException("invalid method param")); //$NON-NLS-1$
    }

    /**
     * Routes a descriptor to the MBean or to members of one kind, matched by the descriptor's
     * "name" field. Both "name" and "descriptorType" must be present, or it throws before anything
     * changes.
     */
    public void setDescriptor(Descriptor inDescriptor, String inDescriptorType)
	throws MBeanException, RuntimeOperationsException {
	if (inDescriptor == null  || inDescriptor.getFieldValue("name") == null || inDescriptor.getFieldValue("descriptorType") == null) //$NON-NLS-1$ //$NON-NLS-2$
	    throw new RuntimeOperationsException(new RuntimeException("invalid method param. May be name|descriptorType is absent")); //$NON-NLS-1$
	String name = (String)inDescriptor.getFieldValue("name"); //$NON-NLS-1$
	// An explicit type argument takes precedence over the descriptor's own "descriptorType" field.
	if (inDescriptorType == null)  inDescriptorType = (String)inDescriptor.getFieldValue("descriptorType"); //$NON-NLS-1$

	if (inDescriptorType.equals("mbean")) { //$NON-NLS-1$
	    setMBeanDescriptor(inDescriptor);
	} else if (inDescriptorType.equals("attribute") && attributes != null) { //$NON-NLS-1$
	    // The loop does not stop at the first hit, so every member with that name gets the same
	    // descriptor object. If nothing matches, nothing changes and no error is raised.
	    for (int i = 0; i < attributes.length; i++) {
		if(((String)attributes[i].getDescriptor().getFieldValue("name")).equals(name)) { //$NON-NLS-1$
		    attributes[i].setDescriptor(inDescriptor);
		}
	    }
	} else if (inDescriptorType.equals("operation") && operations != null) { //$NON-NLS-1$
	    for (int i = 0; i < operations.length; i++) {
		if(((String)operations[i].getDescriptor().getFieldValue("name")).equals(name)) { //$NON-NLS-1$
		    operations[i].setDescriptor(inDescriptor);
		}
	    }
	} else if (inDescriptorType.equals("constructor") && constructors != null) { //$NON-NLS-1$
	    for (int i = 0; i < constructors.length; i++) {
		if(((String)constructors[i].getDescriptor().getFieldValue("name")).equals(name)) { //$NON-NLS-1$
		    constructors[i].setDescriptor(inDescriptor);
		}
	    }
	} else if (inDescriptorType.equals("notification") && notifications != null) { //$NON-NLS-1$
	    for (int i = 0; i < notifications.length; i++) {
		if(((String)notifications[i].getDescriptor().getFieldValue("name")).equals(name)) { //$NON-NLS-1$
		    notifications[i].setDescriptor(inDescriptor);
		}
	    }
	} else {
	    // Also reached when the kind is known but its array is null, so such a call throws
	    // "invalid descriptorType".
	    throw new RuntimeOperationsException(new RuntimeException("invalid descriptorType")); //$NON-NLS-1$
	}
    }

    public Descriptor getMBeanDescriptor()
	throws MBeanException, RuntimeOperationsException  {
	return descriptor;
    }

    /**
     * Replaces the MBean descriptor, then copies some of its fields down into member descriptors.
     * Validation runs before the assignment, so a rejected descriptor leaves the old one in place.
     */
    public void setMBeanDescriptor(Descriptor inDescriptor)
	throws MBeanException, RuntimeOperationsException  {

	if (inDescriptor == null) throw new RuntimeOperationsException(new RuntimeException("invalid null Descriptor ")); //$NON-NLS-1$
	if (!inDescriptor.isValid()) throw new RuntimeOperationsException(new RuntimeException("invalid Descriptor ")); //$NON-NLS-1$
	// The inheritance loops below read from this new descriptor, so it must be stored first.
	descriptor = inDescriptor;
	
	// Attributes can inherit five fields: persist policy, persist period, currency time limit,
	// visibility and presentation string. A field is copied only if the member lacks it and the
	// MBean has it. Example: MBean visibility "1" gives visibility "1" to an attribute that has
	// none, while an attribute with "4" keeps "4".
	if (attributes != null) {
	    for (int i=0; i< attributes.length; i++) {
		if (attributes[i].getDescriptor().getFieldValue(DescriptorSupport.PERSIST_POLICY) == null) {
		    if( descriptor.getFieldValue(DescriptorSupport.PERSIST_POLICY) != null ) {
			attributes[i].getDescriptor().setField(DescriptorSupport.PERSIST_POLICY, descriptor.getFieldValue(DescriptorSupport.PERSIST_POLICY));
		    }
		}
		if (attributes[i].getDescriptor().getFieldValue(DescriptorSupport.PERSIST_PERIOD) == null) {
		    if (descriptor.getFieldValue(DescriptorSupport.PERSIST_PERIOD) != null) {
			attributes[i].getDescriptor().setField(DescriptorSupport.PERSIST_PERIOD, descriptor.getFieldValue(DescriptorSupport.PERSIST_PERIOD));
		    }
		}
		if (attributes[i].getDescriptor().getFieldValue(DescriptorSupport.CURRENCY_TIME_LIMIT) == null) {
		    if (descriptor.getFieldValue(DescriptorSupport.CURRENCY_TIME_LIMIT) != null) {
			attributes[i].getDescriptor().setField(DescriptorSupport.CURRENCY_TIME_LIMIT, descriptor.getFieldValue(DescriptorSupport.CURRENCY_TIME_LIMIT));
		    }
		}
		if (attributes[i].getDescriptor().getFieldValue(DescriptorSupport.VISIBILITY) == null) {
		    if (descriptor.getFieldValue(DescriptorSupport.VISIBILITY) != null) {
			attributes[i].getDescriptor().setField(DescriptorSupport.VISIBILITY, descriptor.getFieldValue(DescriptorSupport.VISIBILITY));
		    }
		}
		if (attributes[i].getDescriptor().getFieldValue(DescriptorSupport.PRESENTATION_STRING) == null) {
		    if (descriptor.getFieldValue(DescriptorSupport.PRESENTATION_STRING) != null) {
			attributes[i].getDescriptor().setField(DescriptorSupport.PRESENTATION_STRING, descriptor.getFieldValue(DescriptorSupport.PRESENTATION_STRING));
		    }
		}
	    }
	}
 
	// Operations inherit only currency time limit, visibility and presentation string, with the
	// same rule: fill only what is missing.
	if (operations != null) {
	    for (int i=0; i< operations.length; i++) {
		if (operations[i].getDescriptor().getFieldValue(DescriptorSupport.CURRENCY_TIME_LIMIT) == null) {
		    if( descriptor.getFieldValue(DescriptorSupport.CURRENCY_TIME_LIMIT) != null) {
			operations[i].getDescriptor().setField(DescriptorSupport.CURRENCY_TIME_LIMIT, descriptor.getFieldValue(DescriptorSupport.CURRENCY_TIME_LIMIT));
		    }
		}
		if (operations[i].getDescriptor().getFieldValue(DescriptorSupport.VISIBILITY) == null) {
		    if (descriptor.getFieldValue(DescriptorSupport.VISIBILITY) != null) {
			operations[i].getDescriptor().setField(DescriptorSupport.VISIBILITY, descriptor.getFieldValue(DescriptorSupport.VISIBILITY));
		    }
		}
		if (operations[i].getDescriptor().getFieldValue(DescriptorSupport.PRESENTATION_STRING) == null) {
		    if (descriptor.getFieldValue(DescriptorSupport.PRESENTATION_STRING) != null) {
			operations[i].getDescriptor().setField(DescriptorSupport.PRESENTATION_STRING, descriptor.getFieldValue(DescriptorSupport.PRESENTATION_STRING));
		    }
		}
	    }
	}
	
	// Constructors inherit only visibility and presentation string.
	if (constructors != null) {
	    for (int i=0; i< constructors.length; i++) {
		if (constructors[i].getDescriptor().getFieldValue(DescriptorSupport.VISIBILITY) == null) {
		    if (descriptor.getFieldValue(DescriptorSupport.VISIBILITY) != null) {
			constructors[i].getDescriptor().setField(DescriptorSupport.VISIBILITY, descriptor.getFieldValue(DescriptorSupport.VISIBILITY));
		    }
		}
		if ((constructors[i].getDescriptor().getFieldValue(DescriptorSupport.PRESENTATION_STRING) == null)) {
		    if (descriptor.getFieldValue(DescriptorSupport.PRESENTATION_STRING) != null) {
			constructors[i].getDescriptor().setField(DescriptorSupport.PRESENTATION_STRING, descriptor.getFieldValue(DescriptorSupport.PRESENTATION_STRING));
		    }
		}
	    }
	}

	// Notifications inherit log, log file, visibility and presentation string. The MBean's "log"
	// default of "F" from appendWithDefaultDescriptors reaches here when a notification has no log
	// field.
	if (notifications != null) {
	    for (int i=0; i< notifications.length; i++) {
		if (notifications[i].getDescriptor().getFieldValue(DescriptorSupport.LOG) == null) {
		    if( descriptor.getFieldValue(DescriptorSupport.LOG) != null) {
			notifications[i].getDescriptor().setField(DescriptorSupport.LOG, descriptor.getFieldValue(DescriptorSupport.LOG));
		    }
		}
		if (notifications[i].getDescriptor().getFieldValue(DescriptorSupport.LOG_FILE) == null) {
		    if (descriptor.getFieldValue(DescriptorSupport.LOG_FILE) != null) {
			notifications[i].getDescriptor().setField(DescriptorSupport.LOG_FILE, descriptor.getFieldValue(DescriptorSupport.LOG_FILE));
		    }
		}
		if (notifications[i].getDescriptor().getFieldValue(DescriptorSupport.VISIBILITY) == null) {
		    if (descriptor.getFieldValue(DescriptorSupport.VISIBILITY) != null) {
			notifications[i].getDescriptor().setField(DescriptorSupport.VISIBILITY, descriptor.getFieldValue(DescriptorSupport.VISIBILITY));
		    }
		}
		if (notifications[i].getDescriptor().getFieldValue(DescriptorSupport.PRESENTATION_STRING) == null) {
		    if (descriptor.getFieldValue(DescriptorSupport.PRESENTATION_STRING) != null) {
			notifications[i].getDescriptor().setField(DescriptorSupport.PRESENTATION_STRING, descriptor.getFieldValue(DescriptorSupport.PRESENTATION_STRING));
		    }
		}
	    }
	}
    }
  
    /**
     * Matches on getName() and returns the first match in array order. Here a missing array or no
     * match gives null instead of an exception; only a null name throws. The three methods that
     * follow work the same way.
     */
    public ModelMBeanAttributeInfo getAttribute(final String inName)
	throws MBeanException, RuntimeOperationsException {
	if (inName == null) throw new RuntimeOperationsException(new RuntimeException("invalid method param.")); //$NON-NLS-1$
	if (attributes != null) {
	    for (int i=0; i< attributes.length; i++) {
		if (attributes[i].getName().equals(inName)) return attributes[i];
	    }
	    return null;
	}
	return null;
    }

    public ModelMBeanOperationInfo getOperation(final String inName)
	throws MBeanException, RuntimeOperationsException {
	if (inName == null) throw new RuntimeOperationsException(new RuntimeException("invalid method param.")); //$NON-NLS-1$
	if (operations != null) {
	    for (int i=0; i< operations.length; i++) {
		if (operations[i].getName().equals(inName)) return operations[i];
	    }
	    return null;
	}
	return null;
    }

    public ModelMBeanConstructorInfo getConstructor(final String inName)
	throws MBeanException, RuntimeOperationsException {
	if (inName == null) throw new RuntimeOperationsException(new RuntimeException("invalid method param.")); //$NON-NLS-1$
	if (constructors != null) {
	    for (int i=0; i< constructors.length; i++) {
		if (constructors[i].getName().equals(inName)) return constructors[i];
	    }
	    return null;
	}
	return null;
    }

    public ModelMBeanNotificationInfo getNotification(final String inName) 
	throws MBeanException, RuntimeOperationsException {
	if (inName == null) throw new RuntimeOperationsException(new RuntimeException("invalid method param.")); //$NON-NLS-1$
	if (notifications != null) {
	    for (int i=0; i< notifications.length; i++) {
		if (notifications[i].getName().equals(inName)) return notifications[i];
	    }
	    return null;
	}
	return null;
    }

    /**
     * The parameter shadows the field. Defaults go into the object passed in. When it is null they
     * go into a new DescriptorSupport that becomes this MBean descriptor.
     */
    private void appendWithDefaultDescriptors(Descriptor descriptor) {
	// After this line, the local descriptor refers to the object that receives the defaults. With
	// a null argument, that object is also assigned to this.descriptor.
	if (descriptor != null) descriptor.isValid();
	else descriptor = this.descriptor = new DescriptorSupport();	
	// Each default is written only when the field is absent, so caller values win. Example: a
	// descriptor with only "log"="T" keeps "T" and gains name "mbeanName", descriptorType "mbean",
	// displayName set to the class name, persistPolicy "never", export "F" and visibility "1".
	if (descriptor.getFieldValue("name") == null) descriptor.setField("name", "mbeanName"); //$NON-NLS-1$$ //$NON-NLS-2$
	if (descriptor.getFieldValue("descriptorType") == null) descriptor.setField("descriptorType", "mbean"); //$NON-NLS-1$$ //$NON-NLS-2$
	if (descriptor.getFieldValue("displayName") == null) descriptor.setField("displayName", getClassName()); //$NON-NLS-1$$ //$NON-NLS-2$
	if (descriptor.getFieldValue("persistPolicy") == null) descriptor.setField("persistPolicy", "never"); //$NON-NLS-1$$ //$NON-NLS-2$
	if (descriptor.getFieldValue("log") == null) descriptor.setField("log", "F"); //$NON-NLS-1$$ //$NON-NLS-2$
	if (descriptor.getFieldValue("export") == null) descriptor.setField("export", "F"); //$NON-NLS-1$$ //$NON-NLS-2$
	if (descriptor.getFieldValue("visibility") == null) descriptor.setField("visibility", "1"); //$NON-NLS-1$$ //$NON-NLS-2$
    }
	
    /**
     * An absent stream array falls back to the superclass's own copy. className defaults to ""
     * when "currClass" is missing. description is the superclass's, which it serializes.
     */
    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
	try {
	    // readFields consumes this class's part of the stream at once. Every value below is then
	    // taken from that snapshot by its stream name.
	    java.io.ObjectInputStream.GetField fields = in.readFields();

	    descriptor = (Descriptor)fields.get("modelMBeanDescriptor", null); //$NON-NLS-1$

	    attributes = (ModelMBeanAttributeInfo[])fields.get("mmbAttributes", null); //$NON-NLS-1$
	    if (attributes == null) attributes = (ModelMBeanAttributeInfo[])super.getAttributes();

	    constructors = (ModelMBeanConstructorInfo[])fields.get("mmbConstructors", null); //$NON-NLS-1$
	    if (constructors == null) constructors = (ModelMBeanConstructorInfo[])super.getConstructors();

	    notifications = (ModelMBeanNotificationInfo[])fields.get("mmbNotifications", null); //$NON-NLS-1$
	    if (notifications == null) notifications = (ModelMBeanNotificationInfo[])super.getNotifications();

	    operations = (ModelMBeanOperationInfo[])fields.get("mmbOperations", null); //$NON-NLS-1$ 
	    if (operations == null) operations = (ModelMBeanOperationInfo[])super.getOperations();

	    className = (String)fields.get("currClass", ""); //$NON-NLS-1$
	    description = super.getDescription();

	} catch (Exception exception) {
	    exception.printStackTrace();
	    // Any failure, including a failed cast of a stream value, is printed and then reported as
	    // an IOException that carries only the message text.
	    throw new IOException(exception.toString());
	}
    }
			
    /**
     * description is written by the superclass. Only the six fields declared in
     * serialPersistentFields go into the stream from here.
     */
    private void writeObject(ObjectOutputStream out)
	throws IOException 	{
	// The PutField values are buffered and go into the stream only when writeFields runs at the
	// end, so each put must come before that call.
	java.io.ObjectOutputStream.PutField putField = out.putFields();
	putField.put("modelMBeanDescriptor", descriptor); //$NON-NLS-1$
	putField.put("mmbAttributes", attributes); //$NON-NLS-1$
	putField.put("mmbConstructors", constructors); //$NON-NLS-1$
	putField.put("mmbNotifications", notifications); //$NON-NLS-1$
	putField.put("mmbOperations", operations); //$NON-NLS-1$
	putField.put("currClass", className); //$NON-NLS-1$
	out.writeFields();
    }
}
