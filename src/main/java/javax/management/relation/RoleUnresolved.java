package javax.management.relation;

import java.io.Serializable;
import java.util.List;

import javax.management.ObjectName;

/**
 * Represents an unresolved role.
 * A role is unresolved if the role cannot be retrieved from a MBean
 * representing a relation, or cannot be set into this MBean.
 * An instance of this class should be created by a MBean acting as a relation.
 *
 * <p>An unresolved role is represented by:</p>
 *  <ul><li>A name,</li>
 *  <li>A set of ObjectName values (that is the value that had to be set for this role),</li>
 *  <li>An integer representing the problem encountered when trying to retrieve the role from the relation or set it into the relation.</li></ul>
 *
 * The error types and corresponding integers are:
 *  <ul><li>role cardinality is less than minimum degree of corresponding role definition,</li>
 *  <li>role cardinality is more than maximum degree of corresponding role definition,</li>
 *  <li>reference to a <b>MBean</b> not included in the relation type for a given role.</li>
 *  <li>reference to a <b>MBean</b> that is not an instance of the MBean class expected for a given role.</li>
 *  <li>reference to a non registered <b>MBean</b> for a given role.</li>
 *  <li> problem when trying to retrieve a role: role not readable.</li>
 *  <li> problem when trying to set a role: role not writeable.</li></ul>
 */
public class RoleUnresolved implements Serializable{
    
    /**
     * Name of the Unresolved Role.
     */
    String roleName= null;
    
    /**
     * Value List of the corresponding attried RoleInfo.
     */
    List roleValueList = null;
    
    /**
     * Problem Type.
     */
    int pbType;
    
    
    /**
     * Instantiates a RoleUnresolved object.
     *
     * @param theRoleName role name of RoleUnresolved.
     * @param theRoleValue role list.
     * @param thePbType problem type as an integer.
     * @exception IllegalArgumentException if the role name specified is null.
     * or if an invalid problem type is specified.
     */
    public RoleUnresolved(String theRoleName,List theRoleValue, int thePbType) throws java.lang.IllegalArgumentException{
        // The constructor accepts problem types 0 through 7, while setProblemType accepts only 1
        // through 7. So 0 can be set only here.
        if((thePbType < 0) || (thePbType > 7)) {
            throw new IllegalArgumentException();
        }
        if(theRoleName == null) {
            throw new IllegalArgumentException();
        }
        roleName = theRoleName;
        // The value list is kept as given and may be null.
        roleValueList = theRoleValue;
        pbType = thePbType;
    }
    
    /**
     * Returns a clone.
     * @return RoleUnresolved clone.
     */
    public Object clone(){
        // The clone shares the value list with the original. Going through the constructor
        // validates the problem type again.
        return new RoleUnresolved(getRoleName(),getRoleValue(),getProblemType());
    }
    
    /** Obtains the problem type.
     * @return Returns The problem type.
     */
    public int getProblemType() {
        return pbType;
    }
    
    /** Obtains the role name.
     * @return Returns the role name.
     */
    public String getRoleName() {
        return roleName;
    }
    
    /** Obtains the role list.
     * @return role list.
     */
    public List getRoleValue() {
        return roleValueList;
    }
    
    /** Sets the type of problem encountered.
     * @param thePbType set the type of problem encountered.
     * The type should be an integer between 1 and 7.
     * @exception IllegalArgumentException if an invalid problem type is specified.
     */
    public void setProblemType(int thePbType) throws java.lang.IllegalArgumentException {
        if((thePbType < 1) || (thePbType > 7)) throw new IllegalArgumentException();
        pbType = thePbType;
    }
    
    /** Sets the role name.
     * @param theRoleName set the role name.
     * @exception IllegalArgumentException if the role name specified is null.
     */
    public void setRoleName(String theRoleName) throws java.lang.IllegalArgumentException {
        if(theRoleName == null) throw new IllegalArgumentException();
        roleName = theRoleName;
    }
    /** Sets the role list.
     * @param theRoleValue set the role list.
     */
    public void setRoleValue(List theRoleValue) {
        // Any List is kept as given, as in the constructor, and may be null.
        roleValueList = theRoleValue;
    }
    
    /** Returns a string describing the unresolved role.
     * @return String describing the unresolved role.
     */
    public String toString(){
        StringBuffer str = new StringBuffer();
        str.append(getRoleName());
        str.append(":");
        // The elements must be ObjectName instances. The trailing comma is cut off, so "r" with
        // [a, b] gives "r:a,b", and an empty or null list gives just "r".
        for(int i=0;roleValueList != null && i<roleValueList.size();i++){
            str.append(((ObjectName)roleValueList.get(i)).toString());
            str.append(",");
        }
        String toRet = str.toString();
        return toRet.substring(0,toRet.length() -1);
    }
    
}
