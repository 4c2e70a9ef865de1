package javax.management.relation;

import java.io.Serializable;

/**
 * Presents a wrapper for the results returned from a Relation Service when accessing roles.
 *
 * <p>An instance of this class should be created by a MBean acting as a relation
 * service when accessing roles.</p>
 */
public class RoleResult implements Serializable {
    
    /** Role List.
     */
    RoleList roleList = null;
    
    /** Unresolved Role List.
     */
    RoleUnresolvedList unresolvedRoleList = null;
    
    /**
     * Instantiates a <b>RoleResult</b> object.
     * The role list and unresolved role list need not be disjoint.
     * That is, the same role may be present
     * with a valid value in the role list and with an invalid value
     * (i.e., a value causing a read/write problem) in the unresolved role list.
     * For example, a role set that fails because it does not fit
     * the role's minimum cardinality can appear in the RoleUnresolvedList.
     *
     * @param theRoleList roleList is a list of roles successfully accessed.
     * @param theRoleUnresList theRoleUnresList is a list of unresolved roles that
     * could not be accessed, or that could not be set, with the corresponding
     * reason: unknown role, invalid role value or read/write problem.
     */
    public RoleResult(RoleList theRoleList, RoleUnresolvedList theRoleUnresList) {
        // Both lists are kept as given, without copying. Either may be null, in which case the
        // matching getter returns null.
        roleList = theRoleList;
        unresolvedRoleList = theRoleUnresList;
    }
    
    
    /** Returns the role list of this relation.
     * If the RoleList is not set, then this method returns a null.
     * @return RoleList the role list of this relation.
     */
    public RoleList getRoles() {
        // Returns the stored list itself, so changes the caller makes to it show in this result.
        return roleList;
    }
    /** Returns the unresolved role list of this relation.
     * If the RoleUnresolvedList is not set, then this method returns a null.
     * @return
     * RoleUnresolvedList the unresolved role list.
     */
    public RoleUnresolvedList getRolesUnresolved() {
        return unresolvedRoleList;
    }
    /** Sets the role list for this relation.
     * @param theRoleList set the role list for this relation.
     */
    public void setRoles(RoleList theRoleList) {
        // Accepts null, which getRoles then returns.
        roleList = theRoleList;
    }
    /** Sets the unresolved role list for this relation.
     * @param theRoleUnresList set the unresolved role list for this relation.
     */
    public void setRolesUnresolved(RoleUnresolvedList theRoleUnresList) {
        // Accepts null, which getRolesUnresolved then returns.
        unresolvedRoleList = theRoleUnresList;
    }
    
}
