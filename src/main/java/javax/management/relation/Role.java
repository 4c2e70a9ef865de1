package javax.management.relation;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.management.ObjectName;

/**
 *
 * <P>A <b>Role</b> encapsulates an array of ObjectNames.</P>
 * <P>A role is characterized by:</P>
 * <UL><LI>A <b>name</b>.</LI>
 * <LI>An array of ObjectName representing the MBeans related through the role containing the role.</LI></UL>
 * <P>Example: If M1 is registered as MBeanM1 and M2 as MBeanM2in MBeanServer, role1 is the name of a role
 * to relate M1 and M2 can be represented as:</P>
 * <P>ArrayList roleValue = new ArrayList();</P>
 * <P>roleValue.add(“MBeanServerName:MBeanM1”;</P>
 * <P>roleValue.add(“MBeanServerName:MBeanM2”;</P>
 * <P>Role role = new Role(“role1”, roleValue);</P>
 * <b>Value</b> is represented as an Array of ObjectName. 
 */
public class Role implements Serializable {
        
        /**
         * List of Object names.
         */
        List valueList = null;
	
	/**
         * Primary String of role.
	 */
	String name = null;
        
        /**
         * Constructor.
         * Constructs a role object with the given parameters.
         *
         * @param theRoleName  Role name.
         * @param theRoleValue  Role value.
         * @throws IllegalArgumentException
         */
        public Role(String theRoleName, List theRoleValue) throws IllegalArgumentException {
                // Both name and value are required. The list is kept as given, not copied, so
                // later changes to the caller's list show in this role.
                if (theRoleName == null || theRoleValue == null) {
                        throw new IllegalArgumentException("Cannot create a Role Object with null values");
                }
                name = theRoleName;
                valueList = theRoleValue;
        }

	/**
         * Clone Command implementation.
	 *
	 * @return clone of this Object.
	 *
	 */
        public Object clone() {
                // The clone is a new Role, but it shares the same value list as the original.
                return new Role(getRoleName(), getRoleValue());
        }
	
	/**
         * Returns Role's name.
	 *
	 * @return Role's name
	 *
	 */
        public String getRoleName() {
                return name;
        }
	
	/**
         * Returns Role's List of Object Names.
	 *
	 * @return Role's List of Object Names.
	 *
	 */
        public List getRoleValue() {
                return valueList;
        }

        /**
         * Returns a comma separated string representing the given role value.
         *
         * @param theRoleValue Role value.
         *
         * @return String representing the role value.
         * @throws IllegalArgumentException RoleValue Object specified is null.
         *
         */
        public static String roleValueToString(List theRoleValue) throws IllegalArgumentException{
                // Elements must be ObjectName instances, or the cast throws ClassCastException. A
                // comma goes only between elements: [a, b] gives "a,b", and an empty list gives
                // "".
                if (theRoleValue == null) {
                        throw new IllegalArgumentException("Cannot convert null RoleValue Objects to String ");
                }
                StringBuffer str = new StringBuffer();
                for (Iterator i = theRoleValue.iterator(); i.hasNext(); ) {
                    ObjectName temp = (ObjectName)i.next();
                    str.append(temp.toString());
                    if (i.hasNext()) {
                        str.append(",");
                    }
                }
                String toRet = str.toString();
                return toRet;
        }
	
	/**
         * Sets the Role's name.
	 *
         * @param theRoleName Role's name.
	 *
	 */
        public void setRoleName(String theRoleName) throws IllegalArgumentException{
                if (theRoleName == null) {
                        throw new IllegalArgumentException("Cannot set null Objects for the RoleNames");
                }
                name = theRoleName;
        }
	
	/**
         * Sets the Role's List of Object names.
	 *
         * @param theRoleValue Role's LIst of Object Names.
	 *
	 */
        public void setRoleValue(List theRoleValue) throws IllegalArgumentException{
                if (theRoleValue == null) {
                        throw new IllegalArgumentException();
                }
                // The list is stored without copying, just as the constructor does.
                valueList = theRoleValue;
        }

        /**
         * Returns a string describing the Role.
	 *
         * @return String describing the Role.
	 *
	 */
        public String toString() {
                StringBuffer str = new StringBuffer();
                str.append(getRoleName());
                str.append(":");
                // Each name is followed by a comma, and the last character is cut off below. So
                // "role1" with [a, b] gives "role1:a,b", and an empty list gives just "role1".
                for (int i = 0; i < valueList.size(); i++) {
                        str.append(((ObjectName)valueList.get(i)).toString());
                        str.append(",");
                }
                String toRet = str.toString();
                return toRet.substring(0, str.length() -1);
        }
}
