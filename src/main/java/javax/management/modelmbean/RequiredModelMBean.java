/*
 * Exposes one managed resource as a model MBean whose attributes, operations and notifications
 * come from a ModelMBeanInfo. Reads go through getAttribute. It serves the cached value from
 * adsValueTable or the descriptor's value field while currencyTimeLimit allows; otherwise it calls
 * the getter operation on the resource by reflection. Writes go through setAttribute, which calls
 * the setter, sends an attribute change notification and then calls store. store applies the
 * attribute's persistPolicy and serializes the ModelMBeanInfo, followed by name/value pairs, to a
 * file that load reads back when the object is built. setManagedResource sets object and clazz and
 * creates the shared scheduler, so operations on the resource and OnTimer persistence need it to
 * run first.
 */
package javax.management.modelmbean;

import com.adventnet.agent.logging.Log;
import com.adventnet.agent.logging.LogFactory;
import com.adventnet.agent.utilities.scheduler.Scheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.jmx.openmbean.CompositeData;
import javax.jmx.openmbean.TabularData;
import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeChangeNotificationFilter;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.Descriptor;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;
import javax.management.ServiceNotFoundException;

/**
 *
 * Class that implements a <i>mandatory</i> interface, the <CODE>ModelMBean</CODE>
 * interface, and is instantiated for each managed resource. The <CODE>ModelMBean</CODE>
 * class has several implementations of implied subinterfaces and is typically used to
 * represent a resource. The <CODE>required</CODE> management interface differentiates
 * the base function that must be implemented from that which is implied.
 * <p>
 * The <CODE>RequiredModelMBean</CODE> class is a pluggable component that provides
 * the capability to manage any application.
 * <p>
 * Any standard agent or connector included in a communications solution understands how
 * to use reflection to dynamically query the <CODE>MBean</CODE> and discover its attributes,
 * operations, and behavior. It can make intelligent choices based on this knowledge. Any
 * time an <CODE>MBean</CODE> is registered with an agent or connector, this information is
 * examined and assimilated.
 * <p>
 * The same is true when using a <CODE>ModelMBean</CODE>. In fact, a <CODE>ModelMBean</CODE>
 * is no more than a <CODE>DynamicMBean</CODE>, although it has extended semantics. Agents
 * or connectors do not need special knowledge about a <CODE>modelmbean</CODE> especially
 * to manage it. However, a <CODE>ModelMBean</CODE> must be defined before it can be used.
 * <p>
 * Because <CODE>RequiredModelMBean</CODE> implements the <CODE>ModelMBean</CODE> interface,
 * a developer can assemble the appropriate <CODE>DynamicMBean</CODE> descriptor,
 * set that descriptor into a <CODE>RequiredModelMBean</CODE> instance, and load it
 * into the server.
 *
 * <P>
 * A <CODE>ModelMBean</CODE> can be used to create a <CODE>DynamicMBean</CODE>
 * in a program.
 * The advantage is that the program can receive a <CODE>ManagedResource</CODE>
 * instance from a remote operation and locally create a <CODE>ModelMBean</CODE>.
 * This capability is very useful when first creating an instrumentation.
 *
 * <P>
 * For more information about a <CODE>ModelMBean</CODE>,
 * see the
 * section titled "The Model MBean" in the JMX API Specification.
 *
 */
public class RequiredModelMBean implements ModelMBean {

    /**
     * Stores the <CODE>ModelMBeanInfo</CODE> instance for the current MBEan.
     * By default, the <CODE>ModelMBeanInfo</CODE> is null.
     * <P>
     * Value: Current <CODE>ModelMBeanInfo</CODE> for the <CODE>ModelMBean</CODE>.
     * Type: <CODE>ModelMBeanInfo</CODE>
     *
     */
    ModelMBeanInfo mbeanInfo = null;
    /**
     * Stores the object corresponding to the implementation of the managed
     * resource; this object is the target of any operations
     * defined on this <CODE>ModelMBean</CODE> instance.
     *
     * Value: Java object instance. Type: Object
     */
    Object object = null;
    /**
     * Stores the handle type for the the managed resource. Currently.
     * <code> "ObjectReference"</code> is the only supported type.
     *
     * Value: Must be <code> "ObjectReference"</code>.
     * Type: String
     *
     */
    String objectType = null;
    /**
     * Stores the <code>Class</CODE> instance corresponding to the
     * implementation of the managed resource.
     * By default, it is set to <CODE>null</CODE>.
     *
     * Value: Java class instance. Type: Class
     */
    Class clazz = null;

    private ObjectName objectName = null;
    /**
     * Set by createLogger, which both constructors call before anything else; every method that
     * traces or reports errors writes through this log.
     */
    private Log log;
    /**
     * Stores the reference for the <code>ObjectReference</code>.
     *
     * Value: <code>"ObjectReference".</code>
     * Type: <code>String</code>
     */
    private static final String OBJECT_REFERENCE = "ObjectReference";
    /**
     * Stores the reference for the handle.
     *
     * Value: <code>"Handle"</code>
     * Type: <code>String</code>
     */
    private static final String HANDLE = "Handle";
    /**
     * Stores the <code>IOR</code>  (Interoperable Object Reference).
     *
     * Value: <code>"IOR"</code>
     * Type: <code>String</code>
     */
    private static final String IOR = "IOR";
    /**
     * Stores the handle reference to the EJB.
     *
     * Value: <code>"EJBHandle"</code>
     * Type: <code>String</code>
     */
    private static final String EJB_HANDLE = "EJBHandle";
    /**
     * Stores the reference to RMI.
     *
     * Value: <code>"RMIReference"</code>
     * Type: <code>String</code>
     */
    private static final String RMI_REFERENCE = "RMIReference";
    /**
     * Stores the directory name in which the default location of
     * persistence file is specified.
     *
     * Value: <code>".</code>+<code>File.separator</code>+<code>jmxstore"</code>
     * Type: <code>String</code>
     */
    private static final String direcName = "." + File.separator + "jmxstore";
    /**
     * Stores the file name to which persistence is needed.
     *
     * Value: <code>"JMXObjects.conf"</code>
     * Type: <code>String</code>
     */
    String confFileName = "JMXObjects.conf";
    /**
     * Stores the name of the directory for persistence.
     *
     * Value: <code>direcName</code>
     * Type: <code>String</code>
     */
    String confDirName = direcName;
    /**
     * Stores the complete path of persistence file name.
     *
     * Value: <code>confDirName + File.separator + confFileName</code>
     * Type: <code>String</code>
     */
    String confFile = confDirName + File.separator + confFileName;
    private String storageDirName = null;
    private String storageFileName = null;
    /**
     * Stores the name of the Location where the persistence must happen.
     *
     * Type: <code>String</code>
     */
    private String persistLocation = null;
    /**
     * Stores the name of the persistence file.
     *
     * Type: <code>String</code>
     */
    private String persistName = null;
    /**
     * Stores the names in the AttributeDescriptors to be set into the
     * persistence file.
     *
     * Type: <code>Vector</code>
     */
    private Vector nameVec = null;
    /**
     * Stores the values of the names set at the <code>AttributeDescriptor</code>.
     *
     * Type: <code>Vector</code>
     */
    private Vector valueVec = null;
    /**
     * Flags if the persistence needs to be enabled or not.
     * By default it is set to <code>true</code>.
     *
     * Type: <code>boolean</code>
     */
    private boolean enableStorage = true;
    /**
     * Flags whether attribute values may be written to the persistence file.
     *
     * Type: <code>boolean</code>
     */
    private boolean storageAllowed = true;
    /**
     * Stores the attribute currently being stored.
     *
     * Type: <code>ModelMBeanAttributeInfo</code>
     */
    private ModelMBeanAttributeInfo currentAttrInfo = null;
    private Date nomoreoftentimer = null;
    private boolean firstPacket = true;
    private String fieldSeparator = " \t\n\r";
    Hashtable confFileTable = new Hashtable();
    /**
     * Stores the <code>Scheduler</code> instance used to run the
     * periodic persistence of attributes with the OnTimer policy.
     *
     * Type: <code>Scheduler</code>
     */
    private static Scheduler scheduler = null;
    /**
     * Stores the cached values for the attribute descriptors.
     *
     * Value: Keyed by the attribute descriptor.
     * Type: <code>Hashtabel</code>
     */
    Hashtable adsValueTable = new Hashtable();
    /**
     * Stream to which logged notifications are written.
     *
     * Type: <code>PrintStream</code>
     */
    PrintStream prints = null;
    /**
     * Notifies the MBeans broadcaster.
     * THe <code>sendNotification</code> messages to be sent from the
     * <code>ModelMBean</code>.
     *
     * Type: <code>NotificationBroadcasterSupport</code>
     */
    NotificationBroadcasterSupport notifbroadcaster = null;
    /**
     * Notifies the MBeans broadcaster.
     * Any <code>sendAttributeChangeNotification</code> method calls
     * to be sent from the <code>ModelMBean</code>.
     *
     * Type: <code>NotificationBroadcasterSupport</code>
     */
    NotificationBroadcasterSupport attrbroadcaster = null;
    /**
     * Stores the <code>AttributeChangeNotificationFilter</code> of each listener and handback.
     *
     * Type: <code>Hashtable</code>
     */
    Hashtable attrFilterMapTable = new Hashtable();
    /**
     * Stores the descriptors of the attributes whose OnTimer persistence is scheduled.
     *
     * Type: <code>Vector</code>
     */
    Vector timedDescriptors = new Vector();
    /**
     * Stores the Strings for the description name for the JMX-General notification.
     *
     * Type: <code>String</code>
     */
    String[] generalNotifFields = {"name=General",
        "descriptorType=notification",
        "severity=5", "log=T",
        "displayName=jmx general"};
    /**
     * Stores the Strings for the description name for the
     * attribute change notification.
     *
     * Type: <code>String</code>
     */
    String[] attrChangeNotifFields = {"name=AttributeChange",
        "descriptorType=notification",
        "severity=5", "log=T",
        "displayName=jmx attribute change"};
    /**
     * Stores the count of the threads to be run for the JMX.
     * This is system property and of default value four.
     *
     * Type: <code>int</code>
     */
    private static int MAX_THREADS = 4;
    /**
     * Stores the value of the attribute caching flag.
     *
     * Type: <code>boolean</code>
     */
    private static boolean modelMBeansCaching = true;
    /**
     * Flags whether attribute values may be persisted.
     *
     * Type: <code>boolean</code>
     */
    private static boolean modelMBeansStorage = true;

    /**
     * Creates and instance of <CODE>RequiredModelMBean</CODE>.
     * Calls the <CODE>load()</CODE> function to read the persistent value from the
     * persistence file.
     */
    public RequiredModelMBean() throws MBeanException, RuntimeOperationsException {
        // The ModelMBeanInfo is still null here, so load keeps whatever persistLocation and
        // persistName currently hold. Any exception, including one from a failed load, is printed
        // and swallowed, so the object is always returned.
        try {
            createLogger();
            log.trace("Before calling load method");
            load();
            log.trace("load called successfully");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an instance of <CODE>RequiredModelMBean</CODE> using the specified
     * <CODE>ModelMBeanInfo</CODE>.
     * <P>
     * @param mbeanInfo The <CODE>ModelMBeanInfo</CODE>.
     * <P>
     * @exception RuntimeOperationsException If the supplied
     * <CODE>ModelMBeanInfo</CODE> is <CODE>null</CODE>.
     */
    public RequiredModelMBean(ModelMBeanInfo mbeanInfo)
            throws MBeanException, RuntimeOperationsException {
        // The logger is created first so that the null check and load can already write through
        // log.
        createLogger();
        if (mbeanInfo == null) {
            throw new RuntimeOperationsException(new IllegalArgumentException("mbi"));
        }
        // mbeanInfo is stored before load, because load reads persistLocation and persistName from
        // its MBean descriptor. If a persistence file exists there, the stored ModelMBeanInfo
        // replaces the one passed in.
        this.mbeanInfo = mbeanInfo;
        try {
            log.trace("Before calling load method");
            load();
            log.trace("load called successfully");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the instance handle of the object against which the management
     * operations are invoked. Used to set both the type and resource for
     * the <CODE>ModelMBean</CODE> to access.
     * <P>
     * @param object The managed resource to be set.
     * @param objectType The type of reference for the managed resource.
     * Only <CODE>ObjectReference</CODE> is supported.
     * <P>
     * @exception RuntimeOperationsException Wraps an
     * <CODE>IllegalArgumentException</CODE> when the managed resource or its
     * type is <CODE>null</CODE>.
     * @exception InvalidTargetObjectTypeException The managed resource type is
     * not supported.
     */
    public void setManagedResource(Object object, String objectType)
            throws MBeanException, RuntimeOperationsException,
            InstanceNotFoundException, InvalidTargetObjectTypeException {
        // Both arguments must be non-null; otherwise the else branch at the end throws
        // RuntimeOperationsException wrapping IllegalArgumentException.
        if (object != null &&
                objectType != null) {
            // The comparison ignores case, so "objectreference" is accepted as well; any other
            // handle type is rejected before any field is changed.
            if (!objectType.equalsIgnoreCase(OBJECT_REFERENCE)) {
                throw new InvalidTargetObjectTypeException("Unsupported mr_tpe");
            }
            this.object = object;
            this.objectType = objectType;
            // clazz is taken from the runtime class of the resource, and its name becomes the
            // default "class" field of the constructor and operation descriptors below.
            this.clazz = this.object.getClass();

            // scheduler is static, so all instances share it. The first instance given a resource
            // creates and starts it with MAX_THREADS threads, and later instances reuse it.
            // store's OnTimer branch depends on it existing.
            if(scheduler == null)
                {
                    scheduler = Scheduler.createScheduler("JMX",MAX_THREADS);
                    scheduler.start();
                    log.trace("JMX Scheduler instantiated successfully");
                }

            // assign default values for constructor and operation descriptors class field
            if(mbeanInfo != null)
                {
                    // The casts assume that mbeanInfo holds ModelMBean*Info arrays; other element
                    // types would raise ClassCastException here.
                    ModelMBeanConstructorInfo[] c = (ModelMBeanConstructorInfo[])mbeanInfo.getConstructors();
                    ModelMBeanOperationInfo[] o = (ModelMBeanOperationInfo[])mbeanInfo.getOperations();
                    if(c != null)
                        {
                            for(int i=0;i<c.length;i++)
                                {
                                    // Only descriptors without a "class" field get one, so a class
                                    // set explicitly in a descriptor is kept.
                                    if(c[i].getDescriptor().getFieldValue("class") == null)
                                        c[i].getDescriptor().setField("class",clazz.getName());
                                }
                        }
                    if(o != null)
                        {
                            for(int i=0;i<o.length;i++)
                                {
                                    if(o[i].getDescriptor().getFieldValue("class") == null)
                                        o[i].getDescriptor().setField("class",clazz.getName());
                                }
                        }

                    // Each call restamps lastUpdatedTimeStamp on every attribute descriptor, which
                    // resets both the currency window used by getAttribute and the NoMoreOftenThan
                    // window used by store.
                    initializeAttributeDescriptorsField((ModelMBeanAttributeInfo[])mbeanInfo.getAttributes());
                    log.trace("Attribute Descriptors Initialized");
                }

        } else {
            throw new RuntimeOperationsException(new IllegalArgumentException("Invalid mr or mr_type"));
        }
    }

    /**
     * Sets the <CODE>modelMBeaanInfo</CODE> descriptor. This allows the
     * <CODE>ModelMBean</CODE> implementation to have its meta data set by
     * an external source.
     * <P>
     * @param mbeanInfo A <CODE>ModelMBeanInfo</CODE> instance that
     * contains the new <CODE>ModelMBeanInfo</CODE> descriptor for
     * the <CODE>ModelMBean</CODE> object.
     * <P>
     * @exception RuntimeOperationsException Wraps an
     * <CODE>IllegalArgumentException</CODE>.
     * The <CODE>ModelMBeanInfo</CODE> object passed in
     * parameter is <CODE>null</CODE>.
     */
    public void setModelMBeanInfo(ModelMBeanInfo mbeanInfo)
            throws MBeanException, RuntimeOperationsException {
        // Unlike load and setManagedResource, this only swaps the reference. The new attribute
        // descriptors keep whatever lastUpdatedTimeStamp and currencyTimeLimit fields they already
        // carry.
        if (mbeanInfo == null) {
            throw new RuntimeOperationsException(new IllegalArgumentException("mbi"));
        }
        this.mbeanInfo = mbeanInfo;
    }

    /**
     * Loads the <CODE>ModelMBeanInfo</CODE> and the stored attribute values
     * from the persistence file, if one exists, and sets each stored value
     * as an attribute of this <CODE>ModelMBean</CODE>.
     * <P>
     * @exception MBeanException The persistence file could not be opened or
     * its <CODE>ModelMBeanInfo</CODE> could not be read.
     */
    public void load()
            throws MBeanException, RuntimeOperationsException, InstanceNotFoundException {
        // With no mbeanInfo, the persistence fields keep their previous values, and the file path
        // is built from them as they are.
        if (mbeanInfo != null) {
            persistLocation = (String) mbeanInfo.getMBeanDescriptor().getFieldValue("persistLocation");
            persistName = (String) mbeanInfo.getMBeanDescriptor().getFieldValue("persistName");
        }
        if (findPersistent()) {
            // The file holds one serialized ModelMBeanInfo followed by alternating String name and
            // Object value records, written by writeIntoFile or writeBackIntoFile. Both streams
            // are closed by the try-with-resources.
            try (FileInputStream fileIn = new FileInputStream(persistLocation + File.separator + persistName);
                 ObjectInputStream objIn = new ObjectInputStream(fileIn)) {
                // The stored ModelMBeanInfo replaces the current one entirely, and its attribute
                // descriptors are then restamped.
                mbeanInfo = (ModelMBeanInfo) objIn.readObject();
                initializeAttributeDescriptorsField((ModelMBeanAttributeInfo[])mbeanInfo.getAttributes());
                // The pair loop has no count. It ends on the first exception, whether that is the
                // end of the stream or a setAttribute that fails. Every pair after that point is
                // skipped without notice.
                try {
                    while (true) {
                        String pair = (String) objIn.readObject();
                        Object value = objIn.readObject();
                        // Each row of a stored TabularData is marked "created" with every item
                        // flagged as modified. setAttribute then passes the whole table to the
                        // setter instead of stripping rows marked "nochanges" or unmodified items.
                        if (value instanceof TabularData && value != null) {
                            TabularData td = (TabularData) value;
                            Enumeration events = td.enumerate();
                            while (events.hasMoreElements()) {
                                CompositeData row = td.getRow((Object[]) events.nextElement());
                                row.setOperationType("created");
                                Enumeration e = row.enumerate();
                                while (e.hasMoreElements()) {
                                    row.setModified((String) e.nextElement(), true);
                                }
                            }
                        }

                        log.debug("load(): Going to set " + value);
                        // Each restored value goes through the full setAttribute path: setter
                        // invocation, change notification and store according to the persist
                        // policy.
                        setAttribute(new Attribute(pair, value));
                    }
                } catch (Exception e) {
                    // end of the stored name/value pairs, or a value that could not be set
                }
            } catch (Exception e) {
                // Failures opening the file or reading the ModelMBeanInfo are wrapped in
                // MBeanException; both constructors catch and print it.
                throw new MBeanException(e);
            }
        } else {
            log.info("NO PERSISTENT DATA FOUND");
        }
    }

    /**
     * Persists the value of the current attribute according to its
     * <CODE>persistPolicy</CODE> (<CODE>Never</CODE>, <CODE>OnTimer</CODE>,
     * <CODE>OnUpdate</CODE> or <CODE>NoMoreOftenThan</CODE>). The location
     * and the file name are taken from the <CODE>persistLocation</CODE> and
     * <CODE>persistName</CODE> fields of the MBean descriptor.
     * <P>
     * @exception MBeanException Wraps any exception occurred while storing.
     */
    public void store()
            throws MBeanException, RuntimeOperationsException, InstanceNotFoundException {
        // mbeanInfo must be set, and currentAttrInfo must name the attribute to persist.
        // setAttribute assigns currentAttrInfo just before calling store. Any exception, including
        // a null pointer from a missing value, is rethrown as MBeanException.
        try {

            Descriptor mbeanDescriptor = mbeanInfo.getMBeanDescriptor();
            // The location and name are read again from the MBean descriptor on every store, so a
            // changed descriptor affects the next write.
            persistLocation = (String) mbeanDescriptor.getFieldValue("persistLocation");
            persistName = (String) mbeanDescriptor.getFieldValue("persistName");
            log.trace("Location=" + persistLocation + " persistName=" + persistName);
            // Once the static switch is false, storageAllowed for this instance is set false as
            // well. Nothing shown sets it back, so storage stays off for this instance.
            if (!modelMBeansStorage)
                {
                    storageAllowed = modelMBeansStorage;
                }
            if (!storageAllowed) {    // No Cache file
                return;
            }
            Descriptor des = currentAttrInfo.getDescriptor();
            String persistPolicy = (String) des.getFieldValue(DescriptorSupport.PERSIST_POLICY);
            // Read-only attributes and attributes without a persistPolicy are never written.
            if ((currentAttrInfo.isWritable() == false) ||
                    (persistPolicy == null)) {
                log.trace("attribute is not writable or persist policy is null");
                return;
            }
            if (persistPolicy.equalsIgnoreCase("Never")) {
                log.trace(" persist policy is never");
                return;
            }
            // persistPeriod is parsed as milliseconds and must be present, or parseLong throws.
            // For example, with period "5000" at time 1,000,000, the first UpdateTimer runs at
            // 1,005,000 and then reschedules itself every 5000.
            if (persistPolicy.equalsIgnoreCase("OnTimer")) {
                log.trace(" persist policy is OnTimer");
                String persistPeriod = (String) des.getFieldValue(DescriptorSupport.PERSIST_PERIOD);
                long millsec = Long.parseLong(persistPeriod);
                long currTime = new Date().getTime();
                Date d = new Date(currTime + millsec);
                // One timer per attribute: it persists the current value every period.
                if (!timedDescriptors.contains(des)) {
                    timedDescriptors.add(des);
                    scheduler.scheduleTask(new UpdateTimer(this, des, (d.getTime()), millsec), d);
                }
            } else if (persistPolicy.equalsIgnoreCase("OnUpdate")) {
                log.trace(" persist policy is OnUpdate");
                // OnUpdate writes the attribute's current value to the file right away on every
                // set.
                OnUpdate(des);
            } else if (persistPolicy.equalsIgnoreCase("NoMoreOftenThan")) {
                // A write happens only when at least persistPeriod milliseconds have passed since
                // lastUpdatedTimeStamp. With last 10,000 and period 3000, a store at 12,500 does
                // nothing and one at 13,000 writes. The write then restamps the descriptor and
                // restarts the window.
                log.trace(" persist policy is NoMoreOftenThan");
                String persistPeriod = (String) des.getFieldValue(DescriptorSupport.PERSIST_PERIOD);
                long millsec = Long.parseLong(persistPeriod);
                log.trace("Persist Period="+millsec);
                String lastTimeUpdatedStr = (String) des.getFieldValue(DescriptorSupport.LAST_UPDATED_TIMESTAMP);
                // lastUpdatedTimeStamp must hold a millisecond count as a string.
                // initializeAttributeDescriptorsField sets it for each attribute, backdated so
                // that the first store always writes.
                Date d = new Date(Long.parseLong(lastTimeUpdatedStr));
                long lastTimeUpdated = d.getTime();
                log.trace("Last Updated Time="+lastTimeUpdated);
                long currTime = new Date().getTime();
                log.trace("Current Time="+currTime);
                if (currTime >= lastTimeUpdated + millsec) {
                    log.trace("currTime is greater than (lastUpdatedTime+persistPeriod)");
                    OnUpdate(des);
                }

            }
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new MBeanException(e);
        }
    }

    /**
     * This method returns the <CODE>modelMBeanInfo</CODE> consisting of meta data
     * for this <CODE>ModelMBean</CODE> which includes
     * <CODE>ModelMBeanAttributeInfos</CODE>,
     * <CODE>ModelMBeanOperationInfos</CODE>,
     * <CODE>ModelMBeanConstructorInfos</CODE>,
     * <CODE>ModelMBeanNotificationInfos</CODE> and
     * <CODE>ModelMBeanDescriptors</CODE>.
     * If none has been set, a default one is created.
     * <P>
     * @return The ModelMBeanInfo for the <CODE>ModelMBean</CODE>.
     */
    public MBeanInfo getMBeanInfo() {
        // The default info is created once and kept, so later calls and setAttribute or
        // getAttribute see the same object. It describes only this class's public constructors,
        // with no attributes or operations.
        if (mbeanInfo == null) {
            log.debug("MBeanInfo is null");
            mbeanInfo = createDefaultModelMBeanInfo();
            log.debug("Default Model Mbean Created");
        }
        return (MBeanInfo) mbeanInfo;
    }

    /**
     * Returns the value of a specific attribute of this model MBean.
     * The value is taken from the cache, or refreshed through the getter
     * operation depending on the <CODE>currencyTimeLimit</CODE> of the
     * attribute Descriptor.
     * <P>
     * @param attrName The name of the attribute to be retrieved.
     * <P>
     * @return The value of the attribute.
     * <P>
     * @exception AttributeNotFoundException The specified attribute is not
     * accessible in this <CODE>ModelMBean</CODE>.
     * @exception MBeanException The value could not be obtained or converted.
     * @exception ReflectionException Wraps a <CODE>java.lang.Exception</CODE> thrown
     * while trying to invoke the getter.
     *
     */
    public Object getAttribute(String attrName)
            throws AttributeNotFoundException, MBeanException, ReflectionException {
        // The public read always passes true, so a value fetched from the getter stamps
        // lastUpdatedTimeStamp and starts a new currency window.
        return getAttribute(attrName, true);
    }

    /**
     * Provides values of the attributes specified by attributeNames param.
     * <P>
     * @param attributes An array of the names attribyutes to be retrieved.
     *
     * @return The array of the retrieved attributes.
     *
     */
    public AttributeList getAttributes(String[] attributes) {
        // Names whose read throws are left out without notice, so the list may be shorter than the
        // request. It keeps the requested order among the names that succeeded.
        AttributeList alist = null;
        if (attributes == null) {
            throw new RuntimeOperationsException(new RuntimeException("invalid method param"));
        }

        alist = new AttributeList();
        for (int i = 0; i < attributes.length; i++) {
            Attribute attribute = null;
            try {
                attribute = new Attribute(attributes[i], getAttribute(attributes[i]));
                alist.add(attribute);
            } catch (Exception e) {
            }
        }
        return alist;
    }

    /**
     * Invokes an operation. Methods of this class that are declared as operations
     * are invoked directly; a setter of a declared attribute is handled as a <CODE>setAttribute</CODE>;
     * other operations must be declared in the <CODE>ModelMBeanInfo</CODE>.
     * <P>
     * @param operationName The name of the operation.
     * @param params The parameters of the operation.
     * @param signature The type names of the parameters.
     *
     * @return The result of the operation.
     *
     */
    public Object invoke(String operationName, Object[] params, String[] signature)
            throws MBeanException, ReflectionException {
        // Dispatch has three stages. First, a public method of this class with the same name and
        // signature that is also declared as an operation runs on this object. Next, a
        // one-argument "set" plus attribute name becomes setAttribute. Finally, a declared
        // operation with an identical signature runs on its target object or on the managed
        // resource.
        if (signature == null) {
            signature = new String[0];
        }
    boolean action =true;
    try{
        Method met =null;
        // Each type name is resolved first through the context class loader. If that fails,
        // getProperClass handles primitives and primitive arrays, so "int" becomes int.class. If
        // that also fails, the loader of the matching argument's class is used.
        Class[] types  =new Class[signature.length];
        for(int i=0;i<signature.length;i++){
            try{types[i] = Thread.currentThread().getContextClassLoader().loadClass(signature[i]);
            }catch(Exception ex){
                types[i] = getProperClass(signature[i]);
                if(types[i]== null && params[i] != null){
                       types[i] = params[i].getClass().getClassLoader().loadClass(signature[i]);
                }
            }
        }
        // Any failure to resolve a type or find the method leaves action false, and dispatch moves
        // on to the later stages.
        met = this.getClass().getMethod(operationName,types);
        if(met ==null){
            action=false;
        }
     }catch(Exception ex){
         action =false;
     }
     // Running on this object requires both a public method of that shape and an operation with
     // the same name declared in mbeanInfo. This lets declared operations such as sendNotification
     // reach the model MBean itself.
     if(action && mbeanInfo.getOperation(operationName) != null){
         return invoke(operationName,params,signature,true);
     }


     // The setter shortcut needs an exact, case-sensitive name match and an exact type-string
     // match. For example, attribute "Count" of type "java.lang.Integer", called as "setCount"
     // with {"java.lang.Integer"}, becomes setAttribute(Count, params[0]) and returns null. A type
     // mismatch falls through to the operation search.
     if (signature.length == 1) {
            ModelMBeanAttributeInfo[] attrs = (ModelMBeanAttributeInfo[]) mbeanInfo.getAttributes();
            for (int i = 0; i < attrs.length; i++) {
                ModelMBeanAttributeInfo attr = attrs[i];
                String method = "set" + attr.getName();
                if (method.equals(operationName) == true) {
                   if (attr.getType().equals(signature[0]) != false) {
                        try {
                            setAttribute(new Attribute(attr.getName(), params[0]));
                            return null;
                        } catch (AttributeNotFoundException ae) {
                            throw new MBeanException(ae);
                        } catch (InvalidAttributeValueException av) {
                            throw new MBeanException(av);
                        }
                    }
                }
            }
     }
      log.debug("action name="+operationName);
     ModelMBeanOperationInfo info = null;
     boolean matched = false;
     MBeanOperationInfo[] operInfos = mbeanInfo.getOperations();
     // The first declared operation whose name matches and whose parameter type strings equal the
     // signature in order wins. Types are compared as strings only, so "int" never matches
     // "java.lang.Integer".
     for (int i = 0; i < operInfos.length; i++) {
         info = (ModelMBeanOperationInfo) operInfos[i];
         if ((info.getName().equals(operationName))) {
                MBeanParameterInfo[] opSignature = info.getSignature();
                if(opSignature.length ==signature.length){
                    int matchCount =0;
                    boolean sameTypes = true;
                    for(int l=0;l<opSignature.length && sameTypes;l++){
                        if(opSignature[l].getType().equals(signature[l])){
                          matchCount++;
                        }else{
                            sameTypes =false;
                        }
                    }
                    if(matchCount==opSignature.length){
                        matched =true;
                        break;
                    }
                  }
         }
      }
        // No declared operation matched, so the call fails with MBeanException wrapping
        // ServiceNotFoundException.
        if(matched== false){
                throw new MBeanException(new ServiceNotFoundException("Exception during invokation of operation : "
                                                                      + operationName));
        }

        Descriptor desc = info.getDescriptor();
        // An operation descriptor that carries a targetObject with targetType ObjectReference
        // (case ignored) is run on that object through invokeFriend instead of on the managed
        // resource.
        if(desc.getFieldValue(DescriptorSupport.TARGET_OBJECT) != null  &&
           desc.getFieldValue(DescriptorSupport.TARGET_TYPE) != null &&
           ((String)desc.getFieldValue(DescriptorSupport.TARGET_TYPE)).equalsIgnoreCase(OBJECT_REFERENCE)){
            return invokeFriend(operationName, params, signature,desc.getFieldValue(DescriptorSupport.TARGET_OBJECT));
        }

        // All other declared operations run on the managed resource. If none has been set, the
        // failing reflection surfaces as ReflectionException.
        return invoke(operationName, params, signature, false);
    }

    /**
     * Sets the value of a specific attribute of this MBean.
     * <P>
     */
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
            InvalidAttributeValueException, MBeanException, ReflectionException {
        // The attribute is matched by its descriptor name, case-sensitive here, while getAttribute
        // ignores case. The setter is the declared operation whose descriptor name equals the
        // attribute's setMethod field.
        log.trace("setAttribute() entering");
        ModelMBeanAttributeInfo[] attrInfos = (ModelMBeanAttributeInfo[]) mbeanInfo.getAttributes();
        ModelMBeanOperationInfo[] operInfos = (ModelMBeanOperationInfo[]) mbeanInfo.getOperations();
        ModelMBeanAttributeInfo foundAttrInfo = null;
        ModelMBeanOperationInfo foundOperInfo = null;
        Descriptor foundDesc = null, foundoperDesc = null;
        for (int i = 0; i < attrInfos.length; i++) {
            foundAttrInfo = attrInfos[i];
            foundDesc = foundAttrInfo.getDescriptor();
            if (foundDesc.getFieldValue(DescriptorSupport.NAME).equals(attribute.getName())) {
                for (int j = 0; j < operInfos.length; j++) {
                    foundOperInfo = operInfos[j];
                    foundoperDesc = foundOperInfo.getDescriptor();
                    if (((String) foundoperDesc.getFieldValue(DescriptorSupport.NAME)).equals(foundDesc.getFieldValue(DescriptorSupport.SET_METHOD))) {
                        break;
                    }
                    // The found variables are reset on every miss, so after the loops a null
                    // foundoperDesc means no setter operation is declared, and a null foundDesc
                    // means no attribute matched.
                    foundOperInfo = null;
                    foundoperDesc = null;
                }
                break;
            }
            foundAttrInfo = null;
            foundDesc = null;
        }
        Object response = null;

        // Setter path. The cache and the descriptor's value field are updated first. If the setter
        // fails they are rolled back, so reads during the call already see the new value.
        if (foundoperDesc != null) {
            Object newValue = attribute.getValue();
            // The old value comes from adsValueTable, not from the resource. An attribute that was
            // never cached reports null as its old value in the notification.
            Attribute oldAttr = new Attribute(attribute.getName(), adsValueTable.get(foundDesc));
            Object prevValue = adsValueTable.get(foundDesc);
            log.trace("before value");
            log.trace("DD" + DescriptorSupport.VALUE);

            log.trace("ads=" + foundDesc);
            // The previous value string is kept so that a failed setter can put the field back, or
            // remove it when it was absent.
            Object fieldValue = foundDesc.getFieldValue(DescriptorSupport.VALUE);
            String fieldValueStr=null;
            if(fieldValue !=null)
              fieldValueStr = fieldValue.toString();
            log.trace("after value");
            adsValueTable.put(foundDesc, newValue);
            // newValue must be non-null, because its string form is written into the value field.
            foundDesc.setField(DescriptorSupport.VALUE, newValue.toString());

            // rows and items that are unchanged are taken out before the setter is
            // invoked and put back afterwards
            Hashtable tabDataTable = new Hashtable();
            int createCount = 0;
            if (newValue instanceof TabularData)
                {
                    TabularData td = (TabularData) newValue;
                    String[] keysNames = td.getTabularParameterInfo().getIndexNames();
                    Enumeration eTD = td.enumerate();
                    while (eTD.hasMoreElements())
                        {
                            Object[] keyValue = (Object[]) eTD.nextElement();
                            CompositeData row = td.getRow(keyValue);
                            // Unchanged rows are deleted from the table the caller passed in. They
                            // are reinserted on both the success path and the failure paths.
                            if (row.getOperationType().equals("nochanges"))
                                {
                                    tabDataTable.put(keyValue, td.deleteRow(keyValue));
                                }
                            else if (row.getOperationType().equals("modified") ||
                                     row.getOperationType().equals("created"))
                                {
                                    if (row.getOperationType().equals("created"))
                                        {
                                            createCount++;
                                        }
                                    Enumeration items = row.enumerate();
                                    while (items.hasMoreElements())
                                        {
                                            String itemName = (String) items.nextElement();
                                            // Index items are never removed, so each trimmed row
                                            // stays addressable by its key.
                                            if ((row.isModified(itemName)) == false && (isInArray(keysNames, itemName)) == false)
                                                {
                                                    Hashtable tdHt = (Hashtable) tabDataTable.get(keyValue);
                                                    if (tdHt == null)
                                                        {
                                                            tdHt = new Hashtable();
                                                        }
                                                    tdHt.put(itemName, row.deleteDataItem(itemName));
                                                    tabDataTable.put(keyValue, tdHt);
                                                }
                                        }
                                }
                        }
                }
            try {
                // The setter runs on the managed resource, with the first parameter type declared
                // in the setter operation's signature as its type string.
                invoke((String) foundoperDesc.getFieldValue(DescriptorSupport.NAME),
                       new Object[]{newValue}, new String[]{foundOperInfo.getSignature()[0].getType()},
                       false);
                // The change notification is sent only after the setter returned without an
                // exception.
                sendAttributeChangeNotification(oldAttr, new Attribute(attribute.getName(), newValue));
            } catch (IllegalArgumentException iae) {
                throw new InvalidAttributeValueException(iae.getMessage());
            } catch (MBeanException me) {
                // On failure the table, the cache entry and the value field are all restored to
                // their earlier state before the exception is rethrown.
                restoreTabularData(newValue,tabDataTable);
                if (prevValue != null) {
                    adsValueTable.put(foundDesc, prevValue);
                } else adsValueTable.remove(foundDesc);
                if(fieldValueStr != null)
                     foundDesc.setField(DescriptorSupport.VALUE,fieldValueStr);
                else foundDesc.removeField(DescriptorSupport.VALUE);
                throw me;
            } catch (ReflectionException re) {
                restoreTabularData(newValue,tabDataTable);
                if (prevValue != null) {
                    adsValueTable.put(foundDesc, prevValue);
                } else adsValueTable.remove(foundDesc);
                if(fieldValueStr != null)
                      foundDesc.setField(DescriptorSupport.VALUE,fieldValueStr);
                else foundDesc.removeField(DescriptorSupport.VALUE);
                {
                    // A setter missing on the resource surfaces as NoSuchMethodException inside
                    // the ReflectionException and is reported as AttributeNotFoundException.
                    if (re.getTargetException() instanceof NoSuchMethodException) {
                        throw new AttributeNotFoundException(attribute.getName());
                    }
                }
                throw re;
            }
            // On success the removed rows and items go back into the caller's table, so the object
            // it passed in is whole again.
            restoreTabularData(newValue,tabDataTable);

           String prevTime = null;
            if (enableStorage) {
                // store takes no arguments and works on currentAttrInfo, so the field is set to
                // this attribute right before the call. A store failure becomes MBeanException
                // even though the setter already ran and the notification went out.
                currentAttrInfo = foundAttrInfo;
                try {
                    store();
                    // Read after store, so it holds the stamp that a write may just have set.
                    prevTime = (String)foundDesc.getFieldValue(DescriptorSupport.LAST_UPDATED_TIMESTAMP);
                } catch (Exception e) {
                    throw new MBeanException(e);
                }
            }

            // For tables, lastUpdatedTimeStamp is backdated past currencyTimeLimit to force a
            // fresh read from the getter. For example, limit "10" becomes 10000 ms and the stamp
            // becomes now minus 10001. If the limit is absent, parsing "null000" fails; the error
            // is printed and the stamp is left unchanged.
            if(newValue instanceof TabularData) {
                 String cttimestamps =
                        (String)foundDesc.getFieldValue(DescriptorSupport.CURRENCY_TIME_LIMIT);
                 cttimestamps =cttimestamps+"000";
              try {
                    long ct = Long.parseLong(cttimestamps);
                    foundDesc.setField(DescriptorSupport.LAST_UPDATED_TIMESTAMP,
                                   ""+ ((new Date().getTime())-ct-1));
              } catch(Exception e) {
                e.printStackTrace();
              }
              // Passing false keeps getAttribute from stamping. The stamp saved after store is
              // then put back, so only the cached table is refreshed.
              getAttribute(attribute.getName(), false);
              if(prevTime != null)
                foundDesc.setField(DescriptorSupport.LAST_UPDATED_TIMESTAMP, ""+prevTime);
            }
         }
        else {
            // Without a setter operation the attribute must still exist, and the new value is kept
            // only in the descriptor and cache. No notification is sent and store is not called.
            if (foundDesc == null) {
                throw new AttributeNotFoundException("Attribute \"" + attribute.getName() + "\" not found");
            }
            // If a value field exists, both the cache and the field take the new value object as
            // it is, not its string form.
            if ((response = foundDesc.getFieldValue(DescriptorSupport.VALUE)) != null) {
                adsValueTable.put(foundDesc, attribute.getValue());
                foundDesc.setField(DescriptorSupport.VALUE, attribute.getValue());
            }
             else {
                // Otherwise the default field must exist, and it is overwritten with the new
                // value's string. getAttribute keeps reading the default while no value field is
                // present.
                String defaultVal = (String) foundDesc.getFieldValue(DescriptorSupport.DEFAULT);
                if (defaultVal == null) {
                    throw new AttributeNotFoundException("Attribute has no default value" + foundDesc.getFieldValue(DescriptorSupport.NAME));
                }
                foundDesc.setField(DescriptorSupport.DEFAULT, (attribute.getValue()).toString());
            }
        }
    }

    /**
     * This is to set the list of values of the attribute.
     * <P>
     * @param attrs  The list of attributes to be set.
     *
     * @return  The list of the attributes that were set.
     *
     */
    public AttributeList setAttributes(AttributeList attrs) {
        // A null list returns null. Elements that are not Attribute, and attributes whose
        // setAttribute throws, are skipped without notice. The returned list holds only the
        // attributes that were set.
        log.trace("setAttributes");
        if (attrs == null) {
            return null;
        }
        Object[] attrArray = attrs.toArray();
        if (attrArray == null) {
            return attrs;
        }
        AttributeList set = new AttributeList();
        for (int i = 0; i < attrArray.length; i++) {
            Attribute attr = null;
            try {
                attr = (Attribute) attrArray[i];
            } catch (ClassCastException c) {
                continue;
            }
            try {
                setAttribute(attr);
                set.add(attr);
            } catch (Exception e) {
            }
        }
        return set;
    }

    /**
     * Registers an object which implements the <CODE>NotificationListener</CODE>
     * interface as a listener. This listener's <CODE>handleNotification()</CODE>
     * method is invoked for all <CODE>Notifications</CODE> sent through
     * <CODE>sendNotification</CODE> of this <CODE>ModelMBean</CODE>.
     * <P>
     * @param  listener A <CODE>NotificationListener</CODE> object which will handle
     * the notifications emitted by the registered MBean.
     * @param filter The <CODE>NotificationFilter</CODE> to be used.
     * @param handBack A <CODE>handback</CODE> object to be sent to the listener along with
     * the notification.
     * <P>
     * @exception IllegalArgumentException Listener parameter is <CODE>null</CODE>.
     *
     */
    public void addNotificationListener(NotificationListener listener, NotificationFilter filter,
                                        Object handBack) throws IllegalArgumentException {
        // The general broadcaster is created by the first listener. Until then, sendNotification
        // drops notifications after logging a trace.
        log.trace("add Notification Listener");
        if (listener == null) {
            throw new IllegalArgumentException("Notif Listener is null");
        }
        if (notifbroadcaster == null) {
            notifbroadcaster = new NotificationBroadcasterSupport();
        }
        notifbroadcaster.addNotificationListener(listener, filter, handBack);
    }

    /**
     * Removes an MBean as a listener. You can use this method to clear any registrations for notifications.
     * <P>
     * @param listener The listener class.
     * <P>
     * @exception ListenerNotFoundException This is thrown when listener is not
     * registered in modelMBean.
     *
     */
    public void removeNotificationListener(NotificationListener listener)
            throws ListenerNotFoundException {
        // NotificationBroadcasterSupport removes every registration of this listener, whatever its
        // filter or handback.
        log.trace("remove Notification Listener");
        if ((listener == null) ||
                (notifbroadcaster == null)) {
            throw new ListenerNotFoundException("Notif Listener is null");
        }
        notifbroadcaster.removeNotificationListener(listener);
    }

    /**
     * This returns list of notification associated with the MBean.
     * <P>
     *
     * @return     The general and attribute change notifications followed
     *             by the notifications of the <CODE>ModelMBeanInfo</CODE>.
     */
    public MBeanNotificationInfo[] getNotificationInfo() {
        // A new array is built on every call. Index 0 holds the built-in General notification and
        // index 1 the AttributeChange notification; the notifications declared in mbeanInfo follow
        // from index 2.
        MBeanNotificationInfo[] mbeanNotifInfos = mbeanInfo.getNotifications();
        MBeanNotificationInfo[] notifInfoTab = null;
        if (mbeanNotifInfos == null) {
            notifInfoTab = new ModelMBeanNotificationInfo[2];
        } else {
            notifInfoTab = new ModelMBeanNotificationInfo[mbeanNotifInfos.length + 2];
        }
        // The descriptors are rebuilt from the field arrays each time. Their log default of "T"
        // and their logFile therefore always reflect the MBean descriptor as it is now.
        Descriptor generalNotifDesc = new DescriptorSupport(generalNotifFields);
        Descriptor attrChangeNotifDesc = new DescriptorSupport(attrChangeNotifFields);
        Descriptor mbeandesc=null ;
        try{
         mbeandesc=mbeanInfo.getMBeanDescriptor();
        }catch(Exception err){
        }
        // The built-in field arrays carry no logFile, so the MBean descriptor's logFile is copied
        // whenever it has one, and the log field overrides the default "T".
        if(generalNotifDesc.getFieldValue(DescriptorSupport.LOG_FILE) == null &&
           mbeandesc.getFieldValue(DescriptorSupport.LOG_FILE) != null){
           generalNotifDesc.setField(DescriptorSupport.LOG_FILE,mbeandesc.getFieldValue(DescriptorSupport.LOG_FILE));
        }
        if(attrChangeNotifDesc.getFieldValue(DescriptorSupport.LOG_FILE) == null &&
           mbeandesc.getFieldValue(DescriptorSupport.LOG_FILE) != null){
           attrChangeNotifDesc.setField(DescriptorSupport.LOG_FILE,mbeandesc.getFieldValue(DescriptorSupport.LOG_FILE));
        }
        if(mbeandesc.getFieldValue(DescriptorSupport.LOG) !=null ){
            generalNotifDesc.setField(DescriptorSupport.LOG,mbeandesc.getFieldValue(DescriptorSupport.LOG));
        }
        if(mbeandesc.getFieldValue(DescriptorSupport.LOG) != null ){
            attrChangeNotifDesc.setField(DescriptorSupport.LOG,mbeandesc.getFieldValue(DescriptorSupport.LOG));
        }
        String[] generalNotifTypes = {"jmx.modelmbean.general"};
        notifInfoTab[0] = new ModelMBeanNotificationInfo(generalNotifTypes,
                "General",
                "general notification",
                generalNotifDesc);
        String[] attrChangeNotifTypes = {"jmx.attribute.change"};
        notifInfoTab[1] = new ModelMBeanNotificationInfo(attrChangeNotifTypes,
                "AttributeChange",
                "attribute change notification",
                attrChangeNotifDesc);
        if (mbeanNotifInfos != null) {
            int j = 2;
            for (int i = 0; i < mbeanNotifInfos.length; i++, j++) {
                // Every declared notification must be a ModelMBeanNotificationInfo, or this cast
                // throws.
                notifInfoTab[j] = (ModelMBeanNotificationInfo) mbeanNotifInfos[i];
            }
            return notifInfoTab;
        } else {
            return notifInfoTab;

        }
    }

    /**
     * Adds Attribute listener to the MBean.THis is useful for drawing the graphs, monitoring the attribute.
     * <P>
     * @param listener  the listener who listens to the specified attributes.
     * @param name  the attribute name for the listening notifications.
     * @param handback  the handback object passed to the listener.
     *
     * @exception  IllegalArgumentException if the listener is null.
     *
     */
    public void addAttributeChangeNotificationListener(NotificationListener listener,
                                                       String name,
                                                       Object handback)
            throws MBeanException, RuntimeOperationsException,
            IllegalArgumentException {
        // A listener is registered once per call with attrbroadcaster, using a filter shared by
        // every registration with the same listener and handback pair.
        log.trace("addAttributeChangeNotificationListener");
        if (listener == null) {
            throw new IllegalArgumentException("Attr Notif Listener is null");
        }
        if (attrbroadcaster == null) {
            attrbroadcaster = new NotificationBroadcasterSupport();
        }
        // One filter per listener and handback, so each registration hears only its attributes.
        List key = Arrays.asList(new Object[] {listener, handback});
        // Arrays.asList compares element by element, so a second call with the same listener and
        // handback finds the existing filter and adds the new attribute name to it.
        AttributeChangeNotificationFilter attrFilter =
                (AttributeChangeNotificationFilter) (this.attrFilterMapTable.get(key));
        if (attrFilter == null) {
            attrFilter = new AttributeChangeNotificationFilter();
            attrFilterMapTable.put(key, attrFilter);
        }
        // The name is enabled on the shared filter, so every registration that uses this filter
        // starts receiving changes of this attribute.
        attrFilter.enableAttribute(name);
        attrbroadcaster.addNotificationListener(listener, attrFilter, handback);
    }

    /**
     * Stops a listener from receiving change notifications of an attribute.
     * <P>
     * @param listener  the listener of the object to be removed.
     * @param attrName  the name of the attribute that was initially
     * set to listen to it.
     * @exception ListenerNotFoundException if the listener is null or no
     * attribute change listener was added.
     *
     */
    public void removeAttributeChangeNotificationListener(NotificationListener listener, String attrName) throws MBeanException,
            RuntimeOperationsException,
            ListenerNotFoundException {
        // Throws if the listener is null or no attribute listener was ever added.
        log.trace("removeAttributeChangeNotificationListener");
        if ((listener == null) ||
                (attrbroadcaster == null)) {
            throw new ListenerNotFoundException("Notif Listener is null");
        }
        boolean found = false;
        // The attribute is disabled in every filter registered for this listener, whatever the
        // handback. The listener itself stays registered. For example, with "A" and "B" enabled,
        // removing "A" leaves it receiving only B changes.
        for (Enumeration e = attrFilterMapTable.keys(); e.hasMoreElements(); ) {
            List key = (List) e.nextElement();
            if (key.get(0).equals(listener)) {
                ((AttributeChangeNotificationFilter) attrFilterMapTable.get(key)).disableAttribute(attrName);
                found = true;
            }
        }
        // Listeners with no filter entry were never added through
        // addAttributeChangeNotificationListener and are rejected.
        if (!found) {
            throw new ListenerNotFoundException("Notif Listener was not added");
        }
    }

    /**
     * Send an <CODE>Notification</CODE> to registered listeners. By default, the
     * <CODE>ModelMBean</CODE> base service uses the <CODE>NotificationBroadcasterSupport</CODE>
     * class to manage listeners and send notifications. This method forwards a notification to the
     * <CODE>NotificationBroadcaster</CODE> to send the notification.
     * <P>
     * @param  notif The <CODE>notification</CODE> to be sent.
     * <P>
     * @exception RuntimeOperationsException Wraps an
     * <CODE>IllegalArgumentException</CODE> when the notification parameter is
     * <CODE>null</CODE>.
     * <P>
     */
    public void sendNotification(Notification notif) throws MBeanException,
            RuntimeOperationsException {
        log.trace("Sending Notification [" + notif + "]");

        if (notif == null) {
            throw new RuntimeOperationsException(new IllegalArgumentException(
                    "notif object is null"));
        }
        // Without a general listener the notification is discarded, even before any logging to
        // file.
        if (notifbroadcaster == null) {
            log.trace("Notification broadcaster is NULL and hence not sending notification [" + notif + "]");
            return;
        }

        MBeanNotificationInfo mbeanNotifInfo = null;
        // Only types found in getNotificationInfo are written to the log file. Unknown types are
        // still sent to listeners, just not logged.
        if ((mbeanNotifInfo = getNotifInfo(notif)) != null)
            logTheNotification(notif, mbeanNotifInfo);
        log.trace("$$$ Before sending [" + notif + "] using notification broadcaster");
        notifbroadcaster.sendNotification(notif);
        log.trace("$$$$ AFTER sent [" + notif + "] using notification broadcaster");
    }

    /**
     * Sends a simple text notification of type <CODE>jmx.modelmbean.general</CODE>
     * to all registered listeners.
     * <P>
     * @param message The text message to be sent.
     * <P>
     * @exception RuntimeOperationsException Wraps an
     * <CODE>IllegalArgumentException</CODE> when the text is null.
     *
     */

    public void sendNotification(String message)
            throws MBeanException, RuntimeOperationsException {
        if (message == null) {
            throw new RuntimeOperationsException(new IllegalArgumentException(
                    "Notification message should not be empty or null"),
                    "Exception occured trying to send a text notification from a ModelMBean");
        }
        // The sequence number is always 1, and the source is this model MBean.
        Notification tdo = new Notification("jmx.modelmbean.general",
                this,
                1,
                new Date().getTime(),
                message);
        log.trace("$$$$ Notification is " + tdo);
        sendNotification(tdo);
        log.trace("$$$ Sent Notification is " + tdo);
    }

    /**
     * Sends an attribute change notification to all registered
     * listeners by forwarding it to their broadcaster.
     * <P>
     * @param notif A fully populated <CODE>Notification</CODE> object to be sent.
     * <P>
     * @exception RuntimeOperationsException Wraps an
     * <CODE>IllegalArgumentException</CODE> when the notification parameter is
     * <CODE>null</CODE> or its type is not defined in the model MBean.
     *
     */
    public void sendAttributeChangeNotification(AttributeChangeNotification notif)
            throws MBeanException, RuntimeOperationsException {
        if (notif == null)
            throw new RuntimeOperationsException(new IllegalArgumentException(
                    "notif object is null"));

        // Without any attribute listener, the method returns before the type check, so an
        // undefined type is rejected only once a listener exists.
        if (attrbroadcaster == null)
            return;
        MBeanNotificationInfo notifInfo = null;
        // The type must appear in getNotificationInfo. "jmx.attribute.change" always does, because
        // it is built in at index 1.
        if ((notifInfo = getNotifInfo(notif)) == null)
                throw new RuntimeOperationsException(
                        new IllegalArgumentException(
                                "Notification undefined in the model mbean"));
        logTheNotification(notif, notifInfo);
        attrbroadcaster.sendNotification(notif);
    }

    /**
     * Constructs an AttributeChangeNotification for this attribute
     *  and sends it to all AttributeChangeNotificationListeners
     * Default Implementation.
     * <P>
     * @param oldAttribute The attribute with its original value
     * @param newAttribute The attribute with its new value
     * <P>
     * @exception RuntimeOperationsException if either attribute is null
     *
     */
    public void sendAttributeChangeNotification(Attribute oldAttribute,
                                                Attribute newAttribute)
            throws MBeanException, RuntimeOperationsException {
        if (oldAttribute == null || newAttribute == null) {
            throw new RuntimeOperationsException(
                    new IllegalArgumentException("param is null"));
        }
        // The attribute type is taken from the runtime class of the old value, not from the
        // declared type. A null old value, as on a first set with an empty cache, gives a null
        // type.
        String attrName = oldAttribute.getName();
        String attrType = null;
        if (oldAttribute.getValue() != null) {
            attrType = oldAttribute.getValue().getClass().getName();
        }
        sendAttributeChangeNotification(
                new AttributeChangeNotification(this,
                        1,
                        new Date().getTime(),
                        "Attribute changed...",
                        attrName,
                        attrType,
                        oldAttribute.getValue(),
                        newAttribute.getValue()));
    }

    /**
     * Scheduled task that persists one attribute and reschedules itself
     * after the persist period.
     *
     */
    class UpdateTimer implements Runnable
    {
     /**
      * The model MBean, attribute descriptor, planned run time in milliseconds and period that
      * this scheduled run works on. The run passes them on unchanged to the next task it
      * schedules.
      */
     RequiredModelMBean rmm = null;
     Descriptor attrDesc = null;
     long when = 0;
     long persistPeriod = 0;
        /**
        * Creates the task.
        * <P>
        * @param rmm           The model MBean owning the attribute.
        * @param attrDesc      The descriptor of the attribute.
        * @param when          The time the task is scheduled at.
        * @param persistPeriod The period between two runs.
        * <P>
        *
        */
     UpdateTimer(RequiredModelMBean rmm,
                                    Descriptor attrDesc, long when, long persistPeriod)
     {
      this.rmm = rmm;
      this.attrDesc = attrDesc;
      this.when = when;
      this.persistPeriod = persistPeriod;
     }
    /**
     * Runs this timer task.
     * <P>
        * <P>
        *
        */
     public void run()
     {
      // Persists the attribute, then schedules a new task at the planned time plus the period
      // rather than at the actual time, so lateness does not add up. A task planned at 1,005,000
      // with period 5000 schedules the next at 1,010,000. log, scheduler and timedDescriptors are
      // those of the enclosing instance and class.
      log.trace(Thread.currentThread().getName());
      try{
           rmm.OnUpdate(attrDesc);
       scheduler.scheduleTask( new UpdateTimer(rmm, attrDesc,
                                       (new Date(when+persistPeriod)).getTime(),
                                       persistPeriod), new Date(when+persistPeriod));
      log.info("SCHEDULER scheduled Task at"+new Date(when+persistPeriod));
        }catch(Exception e)
        {
      log.error(e.getMessage());
      // The chain ends here, so the next set of the attribute starts a new one.
      timedDescriptors.remove(attrDesc);
        }
     }
    }

    /**
     * Returns the value of the specified attribute or getAttribute
     * without updating TimeStamp.
     * <P>
     * @param attrName  the identification of the object to be set
     * @param updateTimeStamp  the boolean to set Time stamp
     * <P>
     * @return The attribute values for getAttribute
     * <P>
     * @exception AttributeNotFoundException if no attribute is matched <CODE>attrName</CODE>.
     * @exception MBeanException if in get method exception occurs at
     * the time invoking the method.
     * @exception ReflectionException if the Exception occurs in the
     * get method return an exception.
     *
     */
    Object getAttribute(final String attrName, boolean updateTimeStamp) throws AttributeNotFoundException, MBeanException, ReflectionException {
        // The attribute and its getter operation are both matched ignoring case. The value comes
        // from one of three sources: the getter with caching, then the descriptor's value field,
        // then its default field.
        log.trace("getAttribute called in RMB ******");
        ModelMBeanAttributeInfo[] attrInfos = (ModelMBeanAttributeInfo[]) mbeanInfo.getAttributes();
        ModelMBeanOperationInfo[] operInfos = (ModelMBeanOperationInfo[]) mbeanInfo.getOperations();
        ModelMBeanAttributeInfo foundAttrInfo = null;
        Descriptor foundDesc = null, foundoperDesc = null;
        for (int i = 0; i < attrInfos.length; i++) {
            foundAttrInfo = attrInfos[i];
            foundDesc = foundAttrInfo.getDescriptor();
            if (((String) foundDesc.getFieldValue(DescriptorSupport.NAME)).equalsIgnoreCase(attrName)) {
                for (int j = 0; j < operInfos.length; j++) {
                    foundoperDesc = operInfos[j].getDescriptor();
                    if (((String) foundoperDesc.getFieldValue(DescriptorSupport.NAME)).equalsIgnoreCase((String) foundDesc.getFieldValue(DescriptorSupport.GET_METHOD))) {
                        break;
                    }
                    foundoperDesc = null;
                }
                break;
            }
            foundAttrInfo = null;
            foundDesc = null;
        }
        if (foundDesc == null) {
            throw new AttributeNotFoundException(attrName);
        }
        Object response = null;
        try {
            if (foundoperDesc != null) {
                // currencyTimeLimit is in seconds, and appending "000" turns it into milliseconds,
                // so "5" becomes 5000. "-1" and an absent field both leave ct at -1, meaning never
                // stale. "0" gives 0, which always calls the getter.
                String cttimestamps = (String) (foundDesc.getFieldValue(DescriptorSupport.CURRENCY_TIME_LIMIT));
                if (cttimestamps != null && !cttimestamps.equals("-1")) cttimestamps = cttimestamps + "000";
                String lastUpdatedTime = (String) ((foundDesc.getFieldValue(DescriptorSupport.LAST_UPDATED_TIMESTAMP)));
                long ct = -1, lt = -1;
                if (cttimestamps != null) {
                    ct = Long.parseLong(cttimestamps);
                }
                try {
                    // A timestamp that cannot be parsed is logged, and lt stays -1, which sends
                    // the read to the getter.
                    if (lastUpdatedTime != null) {
                        lt = Long.parseLong(lastUpdatedTime);
                    }
                } catch (NumberFormatException e) {
                    log.error("NumberFormatException:", e);
                }
                if (((ct > 0) || (ct == -1)) && lt != -1) {
                    long currTime = new Date().getTime();
                    log.debug("currTime = " + currTime);
                    // The cache is fresh while now is before lt plus ct. With lt 100,000 and ct
                    // 5000, a read at 104,999 uses the cache and one at 105,000 calls the getter.
                    if (((currTime < lt + ct) || (ct == -1))) {
                        Object attrCacheValue = adsValueTable.get(foundDesc);
                        String stringValue = null;
                        if (attrCacheValue != null) {
                            stringValue = attrCacheValue.toString();
                        }
                        try {
                            // The cached value is converted by its string form to the declared
                            // type. A type returnDefaultValue does not know yields null, and the
                            // getter is then called.
                            if (stringValue != null) {
                                attrCacheValue = returnDefaultValue(attrCacheValue, foundAttrInfo.getType());
                            }
                        } catch (Exception e) {
                            throw new MBeanException(e);
                        }
                        // Object array types are always re-read from the getter, because the
                        // conversion above can only produce a one-element array. This refresh does
                        // not touch the timestamp, and a null result is an error here.
                        if ((attrCacheValue == null || (foundAttrInfo.getType().startsWith("[L") && foundAttrInfo.getType().endsWith(";")))) {
                            attrCacheValue = invoke((String) (foundoperDesc.getFieldValue(DescriptorSupport.NAME)), new Object[0], null, false);
                            if (attrCacheValue == null) {
                                throw new MBeanException((new Exception("value is null")));
                            }
                            foundDesc.setField(DescriptorSupport.VALUE, attrCacheValue.toString());
                            adsValueTable.put(foundDesc, attrCacheValue);
                            log.debug("# Value = " + attrCacheValue.toString());
                        }
                        return attrCacheValue;
                    }
                }
                // Stale or uncacheable value: the getter is called with no arguments on the
                // managed resource. A null result is returned as it is, without touching the
                // cache.
                Object newObject = invoke((String) (foundoperDesc.getFieldValue(DescriptorSupport.NAME)), new Object[0], null, false);
                if (newObject == null) {
                    return null;
                }
                adsValueTable.put(foundDesc, newObject);
                foundDesc.setField(DescriptorSupport.VALUE, newObject.toString());
                // Only public reads stamp the time. Internal reads from setAttribute and
                // persistence pass false, so they do not restart the currency window.
                if (updateTimeStamp) {
                    foundDesc.setField(DescriptorSupport.LAST_UPDATED_TIMESTAMP, "" + new Date().getTime());
                }
                return newObject;
            } else if ((response = foundDesc.getFieldValue(DescriptorSupport.VALUE)) != null) {
                adsValueTable.put(foundDesc, response);
                try {

                    response = returnDefaultValue(response, foundAttrInfo.getType());
                } catch (Exception e) {
                    throw new MBeanException(e);
                }
                return response;
            } else {
                // With neither a getter nor a value field, the default string is converted.
                // Without a default, the attribute is reported as not found.
                String defVal = (String) (foundDesc.getFieldValue(DescriptorSupport.DEFAULT));
                if (defVal == null) {
                    throw new AttributeNotFoundException("Attribute has no default value");
                }
                try {
                    return returnDefaultValue(defVal, foundAttrInfo.getType());
                } catch (Exception e) {
                    throw new MBeanException(e);
                }
            }
        } catch (NullPointerException ne) {
            log.debug("Attribute = " + attrName);
            log.debug("Object = " + object.getClass().getName());
            throw ne;
        }
    }

    private static void setModelMBeansStorage(boolean storage){
      modelMBeansStorage  = storage;
    }
    private static void setModelMBeansCaching(boolean caching){
      modelMBeansCaching = caching;
    }
    /**
     * Initialize the AttributeDescriptor specific to some rmm attributes.
     * <P>
     * @param attrInfos the list to be initialize the description filed of the attributeInfo.
     */
    private void initializeAttributeDescriptorsField(ModelMBeanAttributeInfo[] attrInfos) {
        // Without persistPeriod the stamp is now. With one, the stamp is now minus the period
        // minus 1, so a first NoMoreOftenThan store writes at once. With period 3000 at 50,000 the
        // stamp is 46,999, and a store at 50,000 passes since 50,000 is at least 49,999.
        for (int i = 0; i < attrInfos.length; i++) {
            ModelMBeanAttributeInfo attrInfo = attrInfos[i];
            Descriptor attrDesc = attrInfo.getDescriptor();
            String persistPeriod = (String) attrDesc.getFieldValue(DescriptorSupport.PERSIST_PERIOD);
            if (persistPeriod == null)
            {
                attrDesc.setField(DescriptorSupport.LAST_UPDATED_TIMESTAMP, "" + new Date().getTime());
            }
            else {
                long sec = Long.parseLong(persistPeriod);
                attrDesc.setField(DescriptorSupport.LAST_UPDATED_TIMESTAMP, "" + (new Date().getTime() - sec - 1));
            }
            // With caching off globally, currencyTimeLimit "0" becomes a ct of 0 in getAttribute,
            // so every read goes to the getter.
            if (!modelMBeansCaching)
                {
                  attrDesc.setField(DescriptorSupport.CURRENCY_TIME_LIMIT,"0");
                }
        }
    }

    /**
     * Persists the attribute of the given descriptor. If the persistence file
     * already exists, the stored record for that attribute is replaced by its
     * current value; otherwise a new file is written.
     */
    private synchronized void OnUpdate(Descriptor attrDesc) throws Exception {
        // Synchronized on this instance, so writes from setAttribute and from scheduler threads do
        // not interleave. If the file exists, all pairs are read, this attribute's pair is
        // replaced and the whole file is rewritten; otherwise a new file holding just this pair is
        // written.
        if (findPersistent()) {
            log.trace("//readDataIntoCache");

            readDataIntoCache();

            log.trace("//removeUpdatedValueFromCache");
            updateCache(attrDesc);

            log.trace("//write Data Back into file");
            writeBackIntoFile(attrDesc);
        } else {
            log.trace("//write Data into file");
            writeIntoFile(attrDesc);
        }
    }

    /**
     * This checks for the existence of the persistence file in
     * the persistence directory.
     */
    private boolean findPersistent() {
        // Tests for the file by opening it for reading. Any failure, including a missing directory
        // or a null name, counts as no file, and the stream is always closed.
        FileInputStream fis = null;
        try {

            fis = new FileInputStream(persistLocation + File.separator + persistName);

        } catch (Exception ert) {
            return false;
        }
        finally{
          try{
            if(fis != null)
              fis.close();
          } catch (Exception ect) {
              log.error("Couldnt Close the File",ect);
          }
        }
        return true;
    }

    /**
     * This is readDataIntoCache it reads the data of persistence file into cache
     * file.
     */
    private void readDataIntoCache() throws Exception {
        // The stored ModelMBeanInfo is read and discarded. nameVec and valueVec are rebuilt from
        // scratch on every call, and the first exception while reading pairs is taken as the end
        // of the data.
        InputStream is = null;
        try {
            is = new FileInputStream(persistLocation + File.separator + persistName);
            ObjectInputStream objIn = new ObjectInputStream(is);
            log.trace("Read MBeanInfo");
            objIn.readObject();
            nameVec = new Vector();
            valueVec = new Vector();
            while (true) {
                try {
                    String name = (String) objIn.readObject();
                    log.debug("add " + name + "to Name Vector");
                    nameVec.addElement(name);

                    Object value = objIn.readObject();
                    log.debug("add " + value + " to Value Vector");
                    valueVec.addElement(value);

                } catch (Exception eot) {
                    log.debug("read from file over");
                    objIn.close();
                    is.close();
                    return;
                }
            }
        } catch (Exception e) {
            if (is != null) is.close();
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Updates the old cache value with the specified new cache value.
     */
    private void updateCache(Descriptor attrDesc) throws Exception {
        // The current value is fetched through getAttribute with no stamping, which may call the
        // getter. The first pair with the same name is removed and the new pair appended, so
        // updating A in A,B,C leaves B,C,A.
        try {
            String name = (String) attrDesc.getFieldValue(DescriptorSupport.NAME);
            Object value = getAttribute(name, false);
            log.debug("Size=" + nameVec.size() + ":" + valueVec.size());

            if (nameVec == null) {
                return;
            } else {
                for (int i = 0; i < nameVec.size(); i++) {
                    String crName = (String) (nameVec.elementAt(i));

                    if (crName.equals(name)) {

                        log.debug("Gonna Remove" + valueVec.get(i));
                        nameVec.remove(i);
                        valueVec.remove(i);
                        break;
                    }
                }

                log.debug("adding " + name + " and " + value + "to Vector");
                nameVec.addElement(name);
                valueVec.addElement(value);
                log.debug("Size=" + nameVec.size() + ":" + valueVec.size());
                return;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Writes the <CODE>ModelMBeanInfo</CODE> and all cached name/value pairs
     * back into the persistence file.
     */
    private void writeBackIntoFile(Descriptor attrDesc) throws Exception {
        // The file is truncated and rewritten with the current mbeanInfo rather than the stored
        // one, so descriptor changes since load are persisted too. The descriptor is stamped only
        // after both streams have closed.
        OutputStream os = null;
        try {
            os = new FileOutputStream(persistLocation + File.separator + persistName);
            ObjectOutputStream oos = new ObjectOutputStream(os);

            oos.writeObject(mbeanInfo);
            if (nameVec != null) {
                for (int i = 0; i < nameVec.size(); i++) {
                    log.debug("writeObject " + nameVec.elementAt(i) + "into file");
                    oos.writeObject(nameVec.elementAt(i));

                    log.debug("writeObject " + valueVec.elementAt(i) + "into file");
                    oos.writeObject(valueVec.elementAt(i));
                }
            }

            oos.close();
            os.close();

            log.debug("SET LAST UPDATED TIME");
            attrDesc.setField(DescriptorSupport.LAST_UPDATED_TIMESTAMP, "" + new Date().getTime());
        } catch (Exception e) {
            if (os != null) os.close();
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     *Writes into the specified file for persistence store.
     */
    private void writeIntoFile(Descriptor attrDesc) throws Exception {
        // mkdir creates only the last directory level. When persistLocation is null nothing is
        // written, yet the descriptor is still stamped as updated.
        FileOutputStream fos = null;
        try {
            String name = (String) (attrDesc.getFieldValue(DescriptorSupport.NAME));
            Object value = getAttribute(name, false);

            if (persistLocation != null) {
                File storageDir = new File(persistLocation);
                if (!storageDir.exists()) {
                    storageDir.mkdir();
                }
                fos = new FileOutputStream(storageDir + File.separator + persistName);
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                // write ModelMBeanInfo
                oos.writeObject(mbeanInfo);
                oos.writeObject(name);
                oos.writeObject(value);
                oos.close();
                fos.close();

            }
            attrDesc.setField(DescriptorSupport.LAST_UPDATED_TIMESTAMP, "" + new Date().getTime());
        } catch (Exception e) {
            if (fos != null) fos.close();
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * This creates default model MBean.
     * <P>
     * @return  new ModelMBeanInfoSupport description for default modalMbean
     *
     */
    private ModelMBeanInfo createDefaultModelMBeanInfo() {
        // Only the public constructors of this class's runtime class are described. The info has
        // no attributes, operations or notifications, so getAttribute and setAttribute find
        // nothing.
        Constructor[] constructors = this.getClass().getConstructors();
        ModelMBeanConstructorInfo[] mbeanConstructorInfos = new ModelMBeanConstructorInfo[constructors.length];
        for (int i = 0; i < constructors.length; i++) {
            mbeanConstructorInfos[i] = new ModelMBeanConstructorInfo("Constructors", constructors[i]);
        }
        return new ModelMBeanInfoSupport(this.getClass().getName(),
                "Default ModelMBean",
                null,
                mbeanConstructorInfos,
                null,
                null);

    }

    /**
     * Converts a value to the wrapper type, or a one element array of it,
     * named by the given type.
     * <P>
     * @param value The value to be converted.
     * @param type  The name of the type to convert it to.
     * <P>
     * @return The converted value, or null for an unknown type.
     * <P>
     * @exception Exception
     *
     */
    private Object returnDefaultValue(Object value, String type) throws Exception {
        // Tabular values pass through unchanged. Every other value goes through its string form,
        // so a cached "42" for type "java.lang.Long" becomes Long 42.
        if (type.indexOf("TabularData") != -1) {
            return value;
        }
        String str = value.toString();
        // Types are matched by substring in this order, and the first hit wins. A "[L...;" name
        // yields a one-element array, so "[Ljava.lang.Integer;" with "7" gives {7}. Primitive
        // names such as "int" match none and give null, and unparsable text throws to the caller.
        if (type.indexOf("String") != -1) {
            if (type.startsWith("[L") && type.endsWith(";")) {
                String[] a = new String[1];
                a[0] = str;
                return a;
            }
            return str;
        } else if (type.indexOf("Integer") != -1) {
            if (type.startsWith("[L") && type.endsWith(";")) {
                Integer[] a = new Integer[1];
                a[0] = new Integer(str);
                return a;
            }
            return new Integer(str);
        } else if (type.indexOf("Long") != -1) {
            if (type.startsWith("[L") && type.endsWith(";")) {
                Long[] a = new Long[1];
                a[0] = new Long(str);
                return a;
            }
            return new Long(str);
        } else if (type.indexOf("Boolean") != -1) {
            if (type.startsWith("[L") && type.endsWith(";")) {
                Boolean[] a = new Boolean[1];
                a[0] = new Boolean(str);
                return a;
            }
            return new Boolean(str);
        } else if (type.indexOf("Float") != -1) {
            if (type.startsWith("[L") && type.endsWith(";")) {
                Float[] a = new Float[1];
                a[0] = new Float(str);
                return a;
            }
            return new Float(str);
        } else if (type.indexOf("Double") != -1) {
            if (type.startsWith("[L") && type.endsWith(";")) {
                Double[] a = new Double[1];
                a[0] = new Double(str);
                return a;
            }
            return new Double(str);
        } else if (type.indexOf("Byte") != -1) {
            if (type.startsWith("[L") && type.endsWith(";")) {
                Byte[] a = new Byte[1];
                a[0] = new Byte(str);
                return a;
            }
            return new Byte(str);
        } else if (type.indexOf("Character") != -1) {
            if (type.startsWith("[L") && type.endsWith(";")) {
                Character[] a = new Character[1];
                // Only the first character is kept, so an empty string throws
                // StringIndexOutOfBoundsException, which callers wrap in MBeanException.
                a[0] = new Character(str.charAt(0));
                return a;
            }
            return new Character(str.charAt(0));
        } else if (type.indexOf("Short") != -1) {
            if (type.startsWith("[L") && type.endsWith(";")) {
                Short[] a = new Short[1];
                a[0] = new Short(str);
                return a;
            }
            return new Short(str);
        } else {
            return null;
        }
    }

    /**
     * Invokes an operation on the target object given in the operation descriptor.
     * <P>
     * @param   actionName to define an operation.
     * @param   params Parameters to be overrided.
     * @param     signature Parameter of the method definition.
     * @param  target the object on which the operation is invoked.
     * <P>
     * @return   the result of the operation.
     * <P>
     * @exception ReflectionException in case of undefined methods, etc.
     *
     */
    private Object invokeFriend(String actionName, Object[] params, String[] signature, Object target)
            throws MBeanException, ReflectionException {
        // Type resolution here falls back only to getProperClass, not to the argument's class
        // loader. The method must be public, since getMethod is used. Exceptions thrown by the
        // method are unwrapped from InvocationTargetException and rewrapped in
        // ReflectionException.
        try {
            Class cls = target.getClass();
            if (signature == null) {
                signature = new String[0];
            }
            Class[] types = new Class[signature.length];
            for (int i = 0; i < signature.length; i++) {
                try {
                    types[i] = Thread.currentThread().getContextClassLoader().loadClass(signature[i]);
                } catch (ClassNotFoundException ex) {
                    types[i] = getProperClass(signature[i]);
                }
            }
            Method meth = cls.getMethod(actionName, types);
            return meth.invoke(target, params);
        } catch (Exception ex) {
            if (ex instanceof InvocationTargetException) {
                Exception targetEx = (Exception) ((InvocationTargetException) ex).getTargetException();
                throw new ReflectionException(targetEx);
            } else {
                throw new ReflectionException(ex);
            }
        }
    }

    /**
     * Invokes an operation on this object or on the managed resource.
     * <P>
     * @param   actionName to define an operation.
     * @param   params Parameters to be overrided.
     * @param     signature Parameter of the method definition.
     * @param  onSelf true to invoke on this object, false for the managed resource.
     * <P>
     * @return   the result of the operation.
     * <P>
     * @exception ReflectionException in case of undefined methods, etc.
     *
     */
    private Object invoke(String actionName, Object[] params, String[] signature, boolean onSelf)
            throws MBeanException, ReflectionException {
        // onSelf chooses this model MBean as the target; otherwise the managed resource is used.
        // Type resolution matches the public invoke, including the fallback to the argument's
        // class loader.
        try {
            Object target = null;
            if (onSelf) {
                target = this;
            } else {
                target = object;
            }
            Class refClass = target.getClass();
            if (signature == null) {
                signature = new String[0];
            }
            Class[] types = new Class[signature.length];
            for (int i = 0; i < signature.length; i++) {
                try {
                    types[i] = Thread.currentThread().getContextClassLoader().loadClass(signature[i]);
                }catch(Exception ex){
                   types[i] = getProperClass(signature[i]);
                   if(types[i] == null && params[i] != null){
                        types[i] = params[i].getClass().getClassLoader().loadClass(signature[i]);
                   }
                }
            }
             Method meth = refClass.getMethod(actionName, types);
            return meth.invoke(target, params);
       } catch (Exception ex) {
            // The exception thrown inside the called method is unwrapped, so MBeanException
            // callers see the real cause inside ReflectionException.
            if (ex instanceof InvocationTargetException) {
                Exception targetEx = (Exception) ((InvocationTargetException) ex).getTargetException();
                throw new ReflectionException(targetEx);
            } else {
                throw new ReflectionException(ex);
            }
        }
    }

    private void restoreTabularData(Object value , Hashtable tabularData)
    {
        // A whole CompositeData is re-added as a row under its original key array. A Hashtable
        // holds single items that are set back into the row still in the table. Non-tabular values
        // are left alone.
        if( value instanceof TabularData)
        {
            TabularData td = (TabularData) value;
            Enumeration e = tabularData.keys();
            while ( e.hasMoreElements())
            {
                Object[] key = (Object[])e.nextElement();
                Object v = tabularData.get(key);
                if ( v instanceof CompositeData )
                {
                    td.addRow(key,(CompositeData)v);
                }else if ( v instanceof Hashtable)
                {
                    CompositeData cd = td.getRow(key);
                    Hashtable ht = (Hashtable)v;
                    Enumeration en = ht.keys();
                    while(en.hasMoreElements())
                    {
                        String itemName = (String)en.nextElement();
                        cd.setDataItem(itemName,ht.get(itemName));
                    }
                }
            }
        }
    }

    /**
     * Checks whether an item name is present in the given list of names.
     */

    private boolean isInArray(String[] str, String item) {
        for (int i = 0; i < str.length; i++) {
            if (str[i].equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns ModelMBeanNotificationInfo corresponding to a particular notification.
     */

    private MBeanNotificationInfo getNotifInfo(Notification notif) {
        // The array is rebuilt through getNotificationInfo on each call. The first info whose type
        // list contains the notification's type exactly is returned, and null means the type is
        // undefined.
        MBeanNotificationInfo[] notifs = getNotificationInfo();
        for (int i = 0; i < notifs.length; i++) {
            String[] nts = notifs[i].getNotifTypes();
            for (int j = 0; j < nts.length; j++) {
                if (nts[j].equals(notif.getType())) {
                    return notifs[i];
                }
            }
        }
        return null;
    }

    /**
     * Creates the <CODE>Log</CODE> used by this class.
     */
    private void createLogger() {
        try {
            // If LogFactory throws, the error is printed and log stays null.
            log = LogFactory.getInstance("JMX");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Class getProperClass(String type)
    {
        // Reached only after class loading fails. Array forms are checked before the scalar names,
        // and both "int[]" and "[I" give the int array class. The scalar checks match by suffix,
        // so "int" gives int.class.
        if ((type.endsWith("int[]")) || (type.endsWith("[I")))
        {
            return (new int[0]).getClass();
        }
        else if ((type.endsWith("long[]")) || (type.endsWith("[J")))
        {
            return (new long[0]).getClass();
        }
        else if ((type.endsWith("byte[]")) || (type.endsWith("[B")))
        {
            return (new byte[0]).getClass();
        }
        else if ((type.endsWith("float[]")) || (type.endsWith("[F")))
        {
            return (new float[0]).getClass();
        }
        else if ((type.endsWith("char[]")) || (type.endsWith("[C")))
        {
            return (new char[0]).getClass();
        }
        else if ((type.endsWith("short[]")) || (type.endsWith("[S")))
        {
            return (new short[0]).getClass();
        }
        else if ((type.endsWith("double[]")) || (type.endsWith("[D")))
        {
            return (new double[0]).getClass();
        }
        else if ((type.endsWith("boolean[]")) || (type.endsWith("[Z")))
        {
            return (new boolean[0]).getClass();
        }
        else if (type.endsWith("int"))
        {
            return int.class;
        }
        else if (type.endsWith("long"))
        {
            return long.class;
        }
        else if (type.endsWith("byte"))
        {
            return byte.class;
        }
        else if (type.endsWith("float"))
        {
            return float.class;
        }
        else if (type.endsWith("char"))
        {
            return char.class;
        }
        else if (type.endsWith("short"))
        {
            return short.class;
        }
        else if (type.endsWith("double"))
        {
            return double.class;
        }
        else if (type.endsWith("boolean"))
        {
            return boolean.class;
        }
        else {
            return null;
        }
    }

    private void logTheNotification(Notification notif, MBeanNotificationInfo notifInfo) {
        ModelMBeanNotificationInfo notifObj = (ModelMBeanNotificationInfo) notifInfo;
        Descriptor notifDescriptor = notifObj.getDescriptor();
        // Logging goes ahead when the log field is absent or equals "t" ignoring case; any other
        // value skips the file entirely.
        if (!(notifDescriptor.getFieldValue(DescriptorSupport.LOG) == null || ((String) notifDescriptor.getFieldValue(DescriptorSupport.LOG)).toLowerCase().equals("t")))
        {
            return;
        }

        String filename = (String) notifDescriptor.getFieldValue(DescriptorSupport.LOG_FILE);
        try {
            // The stream is opened once, in append mode, with the first logFile seen. Later
            // notifications go to that same stream even if their descriptor names another file. An
            // open failure is ignored and nothing is written.
            if (prints == null && filename != null) {
                FileOutputStream fos = new FileOutputStream(filename, true);
                prints = new PrintStream(fos);
            }
        } catch (Exception e) {
        }
        if (prints != null) {
            prints.println("*** NOTIFICATION ***");
            prints.println("time     = " + (new Date(notif.getTimeStamp())).toString());
            prints.println("type     = " + notif.getType());
            prints.println("message  = " + notif.getMessage());
            if (notif instanceof AttributeChangeNotification) {
                prints.println("oldvalue = " + ((AttributeChangeNotification) notif).getOldValue());
                prints.println("newvalue = " + ((AttributeChangeNotification) notif).getNewValue());
            }
            prints.println("");
        }
    }

    static {
        // Read once when the class initializes, before any scheduler exists. "8" gives 8 threads,
        // while a missing or non-numeric property falls back to 4.
        String threads = System.getProperty("jmx.modelmbean.threads");
        int count = 4;
        try{
               count = Integer.parseInt(threads);
        }catch(Exception ex){
               count = 4;
        }
        MAX_THREADS = count;

    }
}
