package javax.management.relation;

import com.adventnet.jmx.DefaultDynamicMBean;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.NotCompliantMBeanException;

/**
 *
 * <P>Contains zero or more role information. Applications can use this information to control the
 * values of the roles (for example, whether they are readable or writable). The characteristics
 * contained in a role information are:</P>
 * <UL><LI>The <b>name</b> of the role.</LI>
 * <LI>A <b>reading mode</b> that indicates if the role is readable.</LI>
 * <LI>A <b>writing mode</b> that indicates if the role is writable.</LI>
 * <LI>A <b>description</b> of the role.</LI>
 * <LI>The <b>minimum</b> degree (that is, minimum number of references to MBeans for this role).</LI>
 * <LI>The <b>maximum</b> degree (that is, maximum number of references to MBeans for this role).</LI>
 * <LI>The full <b>class name of the referenced MBeans</b>.</LI></UL>
 */
public class RoleInfo implements Serializable {
    
    /**
     * Constant value declaring the RoleCardinality as infinity.
     */
    public static int ROLE_CARDINALITY_INFINITY = -1;
    
    /**
     * Primary String of Role Info.
     */
    String roleName=null;
    
    /**
     * Full ClassName of the MBean.
     */
    String refMBeanClassName=null;
    
    /**
     * Description of the Role Info Object.
     */
    String description=null;
    
    /**
     * Whether Roleinfo is readable.
     */
    boolean isReadable = true;
    
    /**
     * Whether the defined RoleInfo is writable.
     */
    boolean isWritable = true;
    
    /**
     * Minimum Degree of RoleInfo.
     */
    int minDegree = 1;
    
    /**
     * Maximum Degree of RoleInfo.
     */
    int maxDegree = 1;
    
    
    /**
     * Constructor.
     * Constructs an RoleInfo Object with same values of the input RoleInfo.
     *
     * @param theRoleInfo RoleInfo considered to copy the values.
     */
    public RoleInfo(RoleInfo theRoleInfo) throws IllegalArgumentException {
        if(theRoleInfo == null){
            throw new IllegalArgumentException("Cannot create RoleInfo for null values");
        }
        if (!(theRoleInfo instanceof RoleInfo)) {
            throw new IllegalArgumentException();
        }
        // A field-by-field copy. The strings are shared, and the degrees and flags are copied by
        // value.
        roleName = theRoleInfo.getName();
        refMBeanClassName = theRoleInfo.getRefMBeanClassName();
        description = theRoleInfo.getDescription();
        isReadable = theRoleInfo.isReadable();
        isWritable = theRoleInfo.isWritable();
        minDegree = theRoleInfo.getMinDegree();
        maxDegree = theRoleInfo.getMaxDegree();
    }
    
    /**
     * Constructor.
     * Constructs an RoleInfo object with the given parameters.
     * The role name and MBean class name are mandatory.
     * The role is default readable and writable.
     * Its minimum and maximum degrees are equal to 1.
     * It does not have a description.
     *
     * @param theName Name of the role.
     * @param theRefMBeanClassName Full class name of referenced MBean.
     *
     * @exception java.lang.IllegalArgumentException If a role name or Mbean class name is null.
     * @exception ClassNotFoundException If the MBean class cannot be loaded.
     * @exception NotCompliantMBeanException If the MBean class is not a compliant MBean.
     */
    public RoleInfo(String theName, String theRefMBeanClassName) throws java.lang.IllegalArgumentException, ClassNotFoundException, javax.management.NotCompliantMBeanException {
        
        // The null check comes before Class.forName, so a null name gives IllegalArgumentException
        // rather than an error from class loading.
        if(theName == null || theRefMBeanClassName == null ){
            throw new IllegalArgumentException("Cannot create a RoleInfo with null values ");
        }
        
        roleName = theName;
        refMBeanClassName = theRefMBeanClassName;
        isReadable = true;
        isWritable = true;
        minDegree = 1;
        maxDegree = 1;
        description = null;
        
        // If the class cannot be loaded, ClassNotFoundException goes to the caller here, before
        // the compliance test runs.
        Class cl = Class.forName(theRefMBeanClassName);
        // Throws NotCompliantMBeanException for an abstract class, a class with no public
        // constructor, or a class with neither a matching MBean interface nor DynamicMBean.
        testForCompliance(theRefMBeanClassName);
        
        try{
            // Only NotCompliantMBeanException escapes this block. Any other exception from
            // creating or wrapping the instance is caught, and construction completes.
            Object obj = cl.newInstance();
            new DefaultDynamicMBean(obj);
            if (obj==null){
                throw new javax.management.NotCompliantMBeanException();
            }
        }
        catch(Exception e){
            if(e instanceof NotCompliantMBeanException){
                throw (NotCompliantMBeanException)e;
            }
        }
    }
    
    /**
     * Constructor.
     * Constructs an RoleInfo object with the given parameters.
     * The role name and MBean class name are mandatory.
     *
     * @param theName Name of the role.
     * @param theRefMBeanClassName Full class name of referenced MBean.
     * @param theIsReadable Whether the role is readable.
     * @param theIsWritable Whether the role is writable.
     *
     * @exception java.lang.IllegalArgumentException If a role name or MBean class name is null.
     * @exception ClassNotFoundException If the MBean class cannot be loaded.
     * @exception NotCompliantMBeanException If the MBean class is not a compliant MBean.
     *
     * This constructor creates a role with the following default values:
     * - Minimum degree 1
     * - Maximum degree 1
     * - No description
     */
    public RoleInfo(String theName, String theRefMBeanClassName,
    boolean theIsReadable, boolean theIsWritable) throws java.lang.IllegalArgumentException, ClassNotFoundException, javax.management.NotCompliantMBeanException {
        
        if(theName == null || theRefMBeanClassName ==null ){
            throw new IllegalArgumentException("Cannot create a RoleInfo with null values ");
        }
        
        roleName = theName;
        refMBeanClassName = theRefMBeanClassName;
        isReadable = theIsReadable;
        isWritable = theIsWritable;
        minDegree = 1;
        maxDegree = 1;
        description = null;
        Class cl = Class.forName(theRefMBeanClassName);
        testForCompliance(theRefMBeanClassName);
        
        try{
            Object obj = cl.newInstance();
            new DefaultDynamicMBean(obj);
            if (obj==null){
                throw new NotCompliantMBeanException();
            }
        }
        catch(Exception e){
            if(e instanceof NotCompliantMBeanException){
                throw (NotCompliantMBeanException)e;
            }
        }
    }
    
    /**
     * Constructor.
     * Constructs an RoleInfo object with the given parameters.
     * The role name and MBean class name are mandatory.
     *
     * @param theName Name of the role.
     * @param theRefMBeanClassName Full class name of referenced MBean.
     * @param theIsReadable Whether the role is readable.
     * @param theIsWritable Whether the role is writable.
     * @param theMinDegree Minimum degree of the role.
     * @param theMaxDegree Maximum degree of the role.
     * @param theDescription Description of the role.
     *
     * @exception java.lang.IllegalArgumentException If a role name or MBean class name is null.
     * @exception InvalidRoleInfoException If the minDegree or maxDegree values are incoherent.
     *        i.e the minDegree is less than -1 or greater than the maxDegree or the maxDegree is
     *        less than -1. A maxDegree of -1 means no upper limit.
     * @exception ClassNotFoundException If the MBean class cannot be loaded.
     * @exception NotCompliantMBeanException If the MBean class is not a compliant MBean.
     */
    public RoleInfo(String theName, String theRefMBeanClassName,
    boolean theIsReadable, boolean theIsWritable,
    int theMinDegree, int theMaxDegree, String theDescription) throws java.lang.IllegalArgumentException, InvalidRoleInfoException, ClassNotFoundException, javax.management.NotCompliantMBeanException {
        if(theName == null || theRefMBeanClassName ==null ){
            throw new IllegalArgumentException("Cannot create a RoleInfo with null values ");
        }
        // -1 as maximum means no upper limit. With a bounded maximum, the minimum must not be -1
        // and must not exceed the maximum. For example, (min 2, max 1) and (-1, 3) are rejected,
        // while (0, -1) is accepted.
        if( (theMaxDegree != ROLE_CARDINALITY_INFINITY) && ((theMinDegree == ROLE_CARDINALITY_INFINITY ) || (theMinDegree > theMaxDegree)) ) {
            throw new InvalidRoleInfoException("The MinDegree is greater than MaxDegree");
        }
        // Any degree below -1 is rejected. This runs after the ordering test, so (min 5, max -2)
        // fails above with the "greater than" message.
        if((theMaxDegree < ROLE_CARDINALITY_INFINITY ) || (theMinDegree < ROLE_CARDINALITY_INFINITY)){
            throw new InvalidRoleInfoException("The Degrees specified for the RoleInfo are not valid !!!!");
        }
        // Both degree checks finish before the class is loaded, so bad degrees throw
        // InvalidRoleInfoException even if the class name is unknown.
        roleName = theName;
        refMBeanClassName = theRefMBeanClassName;
        isReadable = theIsReadable;
        isWritable = theIsWritable;
        minDegree = theMinDegree;
        maxDegree = theMaxDegree;
        description = theDescription;
        Class cl = Class.forName(theRefMBeanClassName);
        testForCompliance(theRefMBeanClassName);
        try{
            Object obj = cl.newInstance();
            new DefaultDynamicMBean(obj);
            if (obj==null){
                throw new NotCompliantMBeanException();
            }
        }
        catch(Exception e){
            if(e instanceof NotCompliantMBeanException){
                throw (NotCompliantMBeanException)e;
            }
        }
    }
    
    /**
     * Checks whether a given value can be used as the maximum degree for
     * an instance of this role information.
     * It returns true if the given value does not exceed the maximum degree.
     *
     * @param newMaxDegree The value proposed to be used by the application as
     *        the maximum degree of the role.
     * @return Boolean true if the new maximum degree is coherent.
     */
    public boolean checkMaxDegree(int newMaxDegree) {
        // Values below -1 are never accepted. If this info has no upper limit, any other value
        // passes. Otherwise the value must be bounded and at most maxDegree: with maxDegree 3, the
        // values 2 and 3 pass, while 4 and -1 fail.
        if(newMaxDegree < ROLE_CARDINALITY_INFINITY ) {
            return false;
        }
        if(maxDegree == ROLE_CARDINALITY_INFINITY ) {
            return true;
        }
        if((newMaxDegree == ROLE_CARDINALITY_INFINITY) || (newMaxDegree>maxDegree)) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks whether a given value can be used as the minimum degree for
     * an instance of this role information.
     * It returns true if the given value is not smaller than the minimum degree.
     *
     * @param newMinDegree The value proposed to be used by the application as
     *        the minimum degree of the role.
     *
     * @return Boolean true if the new minimum degree is coherent.
     */
    public boolean checkMinDegree(int newMinDegree) {
        // If minDegree is -1, any value from -1 up passes. Otherwise the value must be at least
        // minDegree: with minDegree 1, the value 0 fails and 1 passes.
        if(newMinDegree < ROLE_CARDINALITY_INFINITY) return false;
        if( (minDegree == ROLE_CARDINALITY_INFINITY ) ) {
            return true;
        }
        if((newMinDegree>=minDegree)) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the description of the described role information.
     *
     * @return String containing the description of this RoleInfo.
     *
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Returns the maximum degree of this role information.
     *
     * @return An integer that represents the maximum degree offered by this role information.
     *
     */
    public int getMaxDegree() {
        // Value -1 means no upper limit
        return maxDegree;
    }
    
    /**
     * Returns the minimum degree of this role information.
     *
     * @return An integer indicating the minimum degree offered by this role information.
     */
    public int getMinDegree() {
        return minDegree;
    }
    
    /**
     * Returns the name of the described role information.
     *
     * @return String containing the name of this RoleInfo.
     */
    public String getName() {
        return roleName;
    }
    
    /**
     * Returns the name of the class of the MBeans expected as values for the represented role.
     *
     * @return String representing the name of the class of the MBeans expected as values for the represented role.
     */
    public String getRefMBeanClassName() {
        return refMBeanClassName;
    }
    
    /**
     * Returns the boolean value of whether the represented role is readable. Values are:
     * true: Represented role is readable.
     * false: Represented role is not readable.
     *
     * @return Boolean value depending on the reading mode of the role.
     */
    public boolean isReadable() {
        return isReadable;
    }
    
    /**
     * Returns the boolean value of whether the represented role is writable. Values are:
     * true: Represented role is writable.
     * false: Represented role is not writable.
     *
     * @return Boolean value depending on the writing mode of the role.
     */
    public boolean isWritable() {
        return isWritable;
    }
    
    /**
     * Returns a string with the role information characteristics.
     * This string is in the form:
     * "RoleInfo Name:<role name>; isReadable:<true/false>; isWritable:<true/false>; Description:<description>;
     *  Minimum Degree:<minimum degree>; Maximum Degree:<maximum degree>; MBean Class:<role MBean class name>"
     *
     * @return The string.
     */
    public String toString() {
        StringBuffer str = new StringBuffer();
        // The degrees are printed as stored, so an unbounded maximum appears as -1.
        str.append("RoleInfo Name:" + getName() + "; isReadable:" + isReadable() + "; isWritable:" + isWritable() + "; Description:" + getDescription() + "; Minimum Degree:" + getMinDegree() + "; Maximum Degree:" + getMaxDegree() + "; MBean Class:" + getRefMBeanClassName());
        return str.toString();
    }
    
    /**
     * Tests for the MBean Compliance of the Input Class specified.
     *
     * @param className ClassName of the Input MBean.
     * @throws NotCompliantMBeanException if the Input MBean is not compliant.
     */
    private void testForCompliance(java.lang.String className) throws NotCompliantMBeanException {
        Class cl=null;
        try{
            // A ClassNotFoundException is caught just below. cl then stays null, the scan is
            // skipped, and the method ends with NotCompliantMBeanException.
            cl = Class.forName(className);
            int modifiers = cl.getModifiers();
            
            // Only public constructors are counted, so a class with only non-public constructors
            // is rejected.
            if(Modifier.isAbstract(modifiers)) {
                throw new NotCompliantMBeanException("The MBean cannot be a abstract class");
            }
            Constructor[] constructors = cl.getConstructors();
            if(constructors.length == 0) {
                throw new NotCompliantMBeanException("The MBean does not have a public constructor");
            }
        } catch(ClassNotFoundException ce) {
            
        }
	
        /* The superclass chain must be scanned up because,
         * An MBean may extend from a class and implement the required interface
         * (<class name>MBean for standard or Standard MBeans or
         * DynamicMBean for Dynamic MBeans) in another class.
         */
        Class superClass = null;
        Class tempClass = null;
        superClass = cl;
        Class mbeanIface = null;
        Class mbeanOwner = null;
        boolean found = false;
        // getInterfaces returns only the interfaces a class declares itself, so the chain is
        // walked one class at a time. The walk stops at the first class where a match is found.
        while(superClass != null) {
            Class[] interfaces = superClass.getInterfaces();
            boolean hasDynamic = false;
            for(int idx=0;idx<interfaces.length;idx++) {
		
                // A standard MBean interface must be named after the class that declares it plus
                // "MBean". For example, com.x.Foo needs com.x.FooMBean. When the match is in a
                // superclass, the superclass name is used.
                if((tempClass = checkForMBeanInterface(interfaces[idx],superClass.getName()))!=null) {
                    found = true;
                    mbeanIface=tempClass;
                    mbeanOwner = superClass;
                }
                // Both tests run for every interface, so one class can set both flags through
                // different interfaces.
                if(checkForDynamicMBeanInterface(interfaces[idx])) {
                    found = true;
                    hasDynamic = true;
                }
                /* Check to catch DyanmicMBean and *MBean implemented in
                 * the same class.
                 */
                if((mbeanIface!=null) &&
                (superClass.equals(mbeanOwner))
                && (hasDynamic)) {
                    // Reached when one class declares both its own *MBean interface and
                    // DynamicMBean. hasDynamic is reset for each class, so the two can be split
                    // across a class and its superclass.
                    throw new NotCompliantMBeanException(className + " implements javax.management.DynamicMBean and MBean interface");
                }
            }
            // Once a class level matches, superclasses are not examined.
            if(found) break;
            superClass = superClass.getSuperclass();
        }
        if(found == false) {
            throw new NotCompliantMBeanException(className + " does not implement the " + className + "MBean" + " interface or the DynamicMBean interface");
        }
    }
    
    /**
     * Checks if a given interface class is the right MBean interface.
     *
     * @param iface The class to be checked.
     * @param ownerName Name of the implementing class
     *
     * @return The matching MBean interface, or null if none matches.
     */
    private Class checkForMBeanInterface(Class iface, String ownerName) {
        // Only the interface itself and its direct super-interfaces are checked. A name match two
        // levels up is not found.
        if(iface.getName().compareTo(ownerName + "MBean") == 0) {
            return iface;
        }
        Class[] parents = iface.getInterfaces();
        for(int i=0;i<parents.length;i++) {
            if(parents[i].getName().compareTo(ownerName + "MBean") == 0) {
                return parents[i];
            }
        }
        return(null);
    }
    
    /**
     * Checks if a given interface class is the DynamicMBean interface.
     *
     * @param iface The class to be checked.
     */
    private boolean checkForDynamicMBeanInterface(Class iface) {
        // Like the MBean check, this looks only one interface level up.
        if(iface.getName().compareTo("javax.management.DynamicMBean") == 0) {
            return true;
        }
        Class[] parents = iface.getInterfaces();
        for(int i=0;i<parents.length;i++) {
            if(parents[i].getName().compareTo("javax.management.DynamicMBean") == 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks the validity of an MBeanInfo class.
     *
     * @param mbInfo MBeanInfo class to be checked.
     *
     * @return true if the class name is set and at least one constructor is described.
     *
     */
    private boolean isValidMBeanInfo(MBeanInfo mbInfo) {
        if (mbInfo.getClassName() == null) {
            return(false);
        }
        MBeanConstructorInfo[] consInfo = mbInfo.getConstructors();
        if (consInfo == null) {
            return(false);
        }
        if (consInfo.length == 0) {
            return(false);
        }
        return(true);
    }
}
