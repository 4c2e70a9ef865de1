/*
 * Implements a relation as an MBean: a set of named roles, each holding a list of ObjectNames,
 * kept in roleToValueTable as clones of the roles given at construction. Role reads and writes
 * that go through getRoleFriend and setRoleFriend are checked by the relation service's
 * checkRoleReading or checkRoleWriting. The check is either a direct call on a RelationService
 * passed to the *Friend methods or, when none is given, an invocation by name through mbeanServer.
 * The public methods validate arguments, confirm the service is registered, and delegate to those
 * two methods, whose boolean flag chooses between throwing on a problem and returning a
 * RoleUnresolved. mbeanServer comes from the first constructor or from preRegister and must be set
 * before any service call.
 */
package javax.management.relation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class RelationSupport
implements RelationSupportMBean, MBeanRegistration
{
    /**
     * Identifier of this relation, passed to the service with each role update notification and
     * role map update.
     */
    String relId = null; 
    /**
     * Relation type name handed to checkRoleReading and checkRoleWriting so the service can judge
     * role access against that type.
     */
    String relTypeName = null; 
    /**
     * The list as given to the constructor; role updates change roleToValueTable only, so this
     * keeps the construction-time roles.
     */
    RoleList roleList = null; 
    //needed for self-naming
    ObjectName objectName = null; 
    /**
     * Name under which the relation service is looked up with isRegistered and invoked through
     * mbeanServer.invoke.
     */
    ObjectName relServiceName = null;
    //relation server ref
    MBeanServer mbeanServer = null;
    
    //flag which tells whether relation belongs to RelMBeanServ
    Boolean isInRelation = new Boolean(false);
    
    //Keys -> roleNames (strings), Values -> roles (Roles)
    private HashMap roleToValueTable = new HashMap();
    
    /**
     * Null id, service name or type name fail with IllegalArgumentException before the role list
     * is examined; a null list or one with duplicate names fails with InvalidRoleValueException.
     * Names are trimmed before comparing, so roles named "a" and " a " count as duplicates.
     */
    public RelationSupport(String theRelId, ObjectName theRelServiceName, 
			   MBeanServer theRelServiceMBeanServer,
			   String theRelTypeName, RoleList theRoleList)
	throws InvalidRoleValueException, IllegalArgumentException
    {
	//argument checks
	if( (theRelServiceName == null) || (theRelId == null) || 
	    (theRelTypeName == null) ) {
	    throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
	}
	if(theRoleList == null) {
	    throw new InvalidRoleValueException("null RoleList is not possible!!!");
	}

	//further error checks
	//SHOULD CHECK ROLE VALUE AGAINST ROLE INFO !!!!!!!!!!!!!!!!!!!!!!!!!!!!!

	//check for duplicate roles (but not value check!!!)
	if(isDuplicateRolePresent(theRoleList)) {
	    throw new InvalidRoleValueException(RelationErrs.ERR_INVALID_ROLE);
	}

	//inserts (shallow cloned) roles into table for lookup 
	//later throws InvalidRoleValueException
	initRoleToValueTable(theRoleList);

	//OK
	relId = theRelId;
	relServiceName = theRelServiceName;
	mbeanServer = theRelServiceMBeanServer;
	relTypeName = theRelTypeName;
	roleList = theRoleList;
    }

    /**
     * Unlike the other constructor, leaves mbeanServer unset until preRegister supplies it, and
     * accepts a null role list: the duplicate check and the table fill both skip null, so the
     * relation starts with no roles.
     */
    public RelationSupport(String theRelId, ObjectName theRelServiceName, 
			   String theRelTypeName, RoleList theRoleList)
	throws InvalidRoleValueException, IllegalArgumentException
    {
	//argument checks
	if( (theRelId == null) || (theRelServiceName == null) || (theRelTypeName == null) ) {
	    throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
	}
	//further error checks

	//check for duplicate roles (but not value check!!!)
	if(isDuplicateRolePresent(theRoleList)) {
	    throw new InvalidRoleValueException(RelationErrs.ERR_INVALID_ROLE);
	}

	//inserts (shallow clone) roles in (surrogate) table for lookup
	initRoleToValueTable(theRoleList);

	//OK
	relId = theRelId;
	relServiceName = theRelServiceName;
	relTypeName = theRelTypeName;
	roleList = theRoleList;
    }

    /**
     * Fails fast if the service is not registered, then reads every role in multi-role mode
     * through the MBean server, so unreadable roles land in the unresolved part of the result
     * rather than throwing.
     */
    public RoleResult getAllRoles() throws RelationServiceNotRegisteredException {
 	if(!mbeanServer.isRegistered(relServiceName)) {
	    throw new RelationServiceNotRegisteredException(RelationErrs.ERR_REL_SERV_NOT_FOUND);
	}
       
        RoleResult result = null;

        result = getAllRolesFriend(null); //arg is for RelationService calls

	return result;
    }

    /**
     * Inverts the table into ObjectName -> list of role names. Example: role a = [X, Y] and role b
     * = [X] give X -> [a, b] and Y -> [a]; list order follows the HashMap's iteration over roles.
     * An ObjectName listed twice in one role adds that role name twice.
     */
    public Map getReferencedMBeans() {
	//mbean->roleNames hashmap (key->mbeans, values->roleNames)
	HashMap refMBeanMap = new HashMap();
	Iterator iter1 = roleToValueTable.values().iterator();
	Role role = null;
	while(iter1.hasNext()) {
	    role = (Role)iter1.next();
	    String roleName = role.getRoleName();
	    ArrayList refMBeanList = (ArrayList)(role.getRoleValue());
	    Iterator iter2 = refMBeanList.iterator();
	    ObjectName mbeanName = null;
	    while(iter2.hasNext()) {
		mbeanName = (ObjectName)iter2.next();
		ArrayList list = (ArrayList)refMBeanMap.get(mbeanName);
		boolean flag = false;
		// A list is put into the map only when first created; later roles append to the same list
		// object already stored there.
		if(list == null) {
		    list = new ArrayList();
		    flag = true;
		}
		list.add(roleName);	
		if(flag) refMBeanMap.put(mbeanName, list);
	    }
	}
	return refMBeanMap;
    }

    public String getRelationId() {
	return relId;
    }
    
    public ObjectName getRelationServiceName() {
	return relServiceName;
    }

    public String getRelationTypeName() {
	return relTypeName;
    }

    /**
     * Single-role mode: a refused read throws instead of returning a RoleUnresolved, and success
     * yields a copy of the value list, so adding to or removing from it does not alter the stored
     * role.
     */
    public List getRole(String theRoleName) 
	throws IllegalArgumentException, RoleNotFoundException, 
	       RelationServiceNotRegisteredException
    {
	if(theRoleName == null) {
	    throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
	}
	if(!mbeanServer.isRegistered(relServiceName)) {
	    throw new RelationServiceNotRegisteredException(RelationErrs.ERR_REL_SERV_NOT_FOUND);
	}

	//unwraps from macro form
	ArrayList toRet = null;
	toRet = (ArrayList)getRoleFriend(theRoleName, false, null);
	return toRet;
    }

    /**
     * Reads the table directly, with neither a service check nor a registration check. Example: a
     * role whose value is [X, Y] gives 2.
     */
    public Integer getRoleCardinality(String theRoleName)
	throws IllegalArgumentException, RoleNotFoundException
    {
	if(theRoleName == null) {
	    throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
	}

	Role role = (Role)roleToValueTable.get(theRoleName);
	if(role == null) {
	    throw new RoleNotFoundException();
	}

	//Java API specs say List but we need to implement as ArrayList
	//externally to call size, for example!!!!!!!!!!!
	ArrayList roleValue = (ArrayList)role.getRoleValue();
	return new Integer(roleValue.size());
    }
	
    /**
     * Each name is resolved on its own; unknown or unreadable names go to the unresolved part of
     * the result instead of throwing.
     */
    public RoleResult getRoles(String[] theRoleNameArray)
	throws IllegalArgumentException, RelationServiceNotRegisteredException
    {
	if(theRoleNameArray == null) {
	    throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
	}
	if(!mbeanServer.isRegistered(relServiceName)) {
	    throw new RelationServiceNotRegisteredException();
	}

	//processes macro form
	RoleResult result = null;
	result = getRolesFriend(theRoleNameArray, null);
	return result;
    }

    /**
     * Removes the first occurrence of theObjName from a copy of the role's value and writes the
     * shortened role back in single-role mode through the MBean server, so a refused write throws.
     * If the name is not in the list, the unchanged value is written again.
     */
    public void handleMBeanUnregistration(ObjectName theObjName, String theRoleName)
	throws IllegalArgumentException, RoleNotFoundException,
	       InvalidRoleValueException, RelationServiceNotRegisteredException,
	       RelationTypeNotFoundException, RelationNotFoundException
    {
	if( (theObjName == null) || (theRoleName == null) ) {
	    throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
	}

	//unwraps from macro-form
	Role role = (Role)roleToValueTable.get(theRoleName);
	if(role == null) {
	    throw new RoleNotFoundException();
	}

	//ok to throw assuming keys consistent with table on insertion
	ArrayList roleValue = (ArrayList)role.getRoleValue();

	//clone role
	ArrayList toSet = (ArrayList)roleValue.clone();
	toSet.remove(theObjName);
	Role toSetRole = new Role(theRoleName, toSet);
	
	//setRole
	setRoleFriend(toSetRole, false, null);
        return;
    }

    /**
     * Returns false until setRelationServiceManagementFlag sets another value.
     */
    public Boolean isInRelationService() {
	return isInRelation;
    }

    public void postDeregister() {
    }

    public void postRegister(Boolean registrationDone) {
    }

    public void preDeregister() throws Exception {
    }

    /**
     * Stores the server used for every later service invocation and returns the proposed name
     * unchanged, so the relation is registered under the name it was given.
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name)
	throws Exception
    {
	//return type here is ObjectName
	//need to access the Relation MBeanServer affiliation
	mbeanServer = server;
	//need to access own objectName
	objectName = name;
	return name;
    }

    /**
     * The new list holds the stored Role objects themselves, in HashMap iteration order.
     */
    public RoleList retrieveAllRoles() {
	return new RoleList(new ArrayList(roleToValueTable.values()));
    }

    public void setRelationServiceManagementFlag(Boolean theFlg) 
	throws IllegalArgumentException
    {
	// Rejecting null keeps isInRelationService from ever returning null.
	if(theFlg == null) {
	    throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
	}

	isInRelation = theFlg;
    }

    public void setRole(Role theRole) 
	throws IllegalArgumentException, InvalidRoleValueException,
	                                 RelationNotFoundException, RelationServiceNotRegisteredException,
	                                 RelationTypeNotFoundException, RoleNotFoundException
    {
	// Single-role mode, so a refused write throws RoleNotFoundException or
	// InvalidRoleValueException rather than being reported in a result.
	if(theRole == null) {
	    throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
	}
	if(!mbeanServer.isRegistered(relServiceName)) {
	    throw new RelationServiceNotRegisteredException();
	}

	//accepts role in macro-form
	//ignores returned result
	setRoleFriend( theRole, false, null );
    }

    public RoleResult setRoles(RoleList theRoleList) 
	throws IllegalArgumentException, RelationServiceNotRegisteredException, 
               RelationTypeNotFoundException, RelationNotFoundException
    {
	// Multi-role mode: refused roles come back in the unresolved list while accepted ones are
	// stored.
	if(theRoleList == null) {
	    throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
	}
	if(!mbeanServer.isRegistered(relServiceName)) {
	    throw new RelationServiceNotRegisteredException(RelationErrs.ERR_REL_SERV_NOT_FOUND);
	}

	//process macro-form
	RoleResult result = null;
	result = setRolesFriend(theRoleList, false, null);
	return result;
    }

    //needed for RelationService method access
    void handleMBeanUnregistrationFriend(ObjectName theObjName, String theRoleName, RelationService service)
	throws IllegalArgumentException, RoleNotFoundException,
	       InvalidRoleValueException, RelationServiceNotRegisteredException,
	       RelationTypeNotFoundException, RelationNotFoundException
    {
	// Same as handleMBeanUnregistration, but calls the given service directly and uses multi-role
	// mode, so a refused write returns a RoleUnresolved that is dropped instead of throwing.
	if( (theObjName == null) || (theRoleName == null) ) {
	    throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
	}

	//unwraps from macro-form
	Role role = (Role)roleToValueTable.get(theRoleName);
	if(role == null) {
	    throw new RoleNotFoundException();
	}

	//ok to throw assuming keys consistent with table on insertion
	ArrayList roleValue = (ArrayList)role.getRoleValue();

	//clone role
	ArrayList toSet = (ArrayList)roleValue.clone();
	toSet.remove(theObjName);
	Role toSetRole = new Role(theRoleName, toSet);
	
	//setRole
	setRoleFriend(toSetRole, true, service);
        return;
    }

    //UTILITY METHODS (PRIVATE)
    
    private boolean isDuplicateRolePresent(RoleList list) {
	// Compares every ordered pair (i, j) with i != j by trimmed name and stops at the first match;
	// a null list counts as having none. Example: names "a", "b", " a" give true at i=0, j=2.
	boolean toRet = false;
	if(list != null) {
	    for(int i = 0; i < list.size(); i++) {
		Role role1 = (Role)list.get(i);
		for(int j = 0; j < list.size(); j++) {
		    Role role2 = (Role)list.get(j);
		    if( (i != j) && (role1.getRoleName().trim().equals( role2.getRoleName().trim() )) ) {
			toRet = true;
			break;
		    }
		}
		if(toRet) {
		    break;
		}
	    }
	}
	return toRet;
    }
	    
    private Role getRoleFromRoleList(String roleName) {
	for(int i = 0; i < roleList.size(); i++) {
	    Role temp = (Role)roleList.get(i);
	    if(temp.getRoleName().equals(roleName)) {
		return temp;
	    }
	}
	return null;
    }

    private List getRoleValueFromRoleList(String roleName) {
	for(int i = 0; i < roleList.size(); i++) {
	    Role temp = (Role)roleList.get(i);
	    if(temp.getRoleName().equals(roleName)) {
		return temp.getRoleValue();
	    }
	}
	return null;
    }

    //returns the last examined entry when no name matches
    private RoleInfo getRoleInfoFromList(ArrayList roleInfoList, String roleName) {
	RoleInfo toRet = null;
	for(int i = 0; i < roleInfoList.size(); i++) {
	    toRet = (RoleInfo)roleInfoList.get(i);
	    if( roleName.equals(toRet.getName())) {
		return toRet; 
	    }
	}
	return toRet;
    }

    //given a relation mbean get roleNames in which it is found
    private ArrayList getRoleNamesGivenObjectName(ObjectName name) {
	ArrayList toRet = new ArrayList();
	for(int i = 0; i < roleList.size(); i++) {
	    Role temp = (Role)roleList.get(i);
	    ArrayList roleValueList = (ArrayList)getRoleValueFromRoleList(temp.getRoleName());
	    for(int j = 0; j < roleValueList.size(); j++) {
		ObjectName toComp = (ObjectName)roleValueList.get(j);
		if( toComp.toString().equals( name.toString() ) ) {
		    toRet.add(temp.getRoleName());
		}
	    }
	}	
	return toRet;
    }

    //PRINTER METHODS (debug)
    private void print(String s) {System.out.println(s);}
    private void printLine() {
	print("_____________________________________________________________________________________________________________");
    }
    private void printLineBet() {
	print("\t\t\t______________________________________________________");
    }
    
    private void printException(Exception theExc) {
	//debug
	theExc.printStackTrace(); //debug
	
	//debug
	StringBuffer excName = new StringBuffer();
	Exception exc = null;
	if(theExc instanceof MBeanException) {
	    boolean isMBeanExcFlg = true;
	    excName.append("MBeanException->");
	    Exception exc1 = theExc;
	    while(isMBeanExcFlg) {
		exc = ((MBeanException)exc1).getTargetException();
		if(!(exc instanceof MBeanException)) {
		    isMBeanExcFlg = false;
		}
		else {
		    exc1 = exc;
		    excName.append("MBeanException->");
		}
	    }
	}
	else {
	    exc = theExc;
	}
	excName.append(exc.getClass().getName());
	print("Exception: "+excName.toString());
	print(exc.getMessage());
	print("\nEXITING...\n");
	System.exit(1);
    }
    
    private void printList(ArrayList theList) {
	if(theList == null) return;
	StringBuffer listDesc = new StringBuffer();
	Iterator iter = theList.iterator();
	Object currObj = null;
	while(iter.hasNext()) {
	    listDesc.append("\t");
	    currObj = iter.next();
	    listDesc.append(currObj.toString());
	    if(iter.hasNext()) {
		listDesc.append(",\n");
	    }
	}
	print(listDesc.toString());
    }
    
    private void printRoleResult(RoleResult theRoleResult) {
	print("\tPrinting RoleResult");
	if(theRoleResult != null) {
	    try {
		RoleList roleList = theRoleResult.getRoles();
		print("\t-> Printing the RoleList");
		printList(roleList);
		RoleUnresolvedList roleUnresList = theRoleResult.getRolesUnresolved();
		print("\t-> Printing the RoleUnresolvedList");
		printList(roleUnresList);
	    }
	    catch (Exception e) {
		print("\t!!! Could not print RoleResult!!!");
		printException(e);
	    }
	}
    }
    

    //UTILITY
    private void initRoleToValueTable(RoleList theRoleList)
	throws InvalidRoleValueException
    {
	// A null list leaves the table empty. Each role is stored as a clone keyed by its exact,
	// untrimmed name; a name already in the table throws InvalidRoleValueException, with earlier
	// entries left in place.
	if(theRoleList == null) {
	    return;
	}
	synchronized(roleToValueTable) {
	    Iterator roleIter = theRoleList.iterator();
	    Role currRole = null;
	    String currRoleName = null;
	    while(roleIter.hasNext()) {
		currRole = (Role)roleIter.next();
		currRoleName = currRole.getRoleName();
		if(roleToValueTable.containsKey(currRoleName)) {
		    throw new InvalidRoleValueException("");
		}
		roleToValueTable.put(new String(currRoleName), 
				     (Role)(currRole.clone()) ); //SHALLOW (VERIFY)
	    }
	}
    }

    
    //we implement these here so as to be able to be called by 
    //the non-macro operations of RelationService
    
    RoleResult getAllRolesFriend(RelationService service) //arg for relation service method calls
	throws RelationServiceNotRegisteredException
    {
	//get role names as ArrayList
	ArrayList roleNamesList = 
	    new ArrayList(roleToValueTable.keySet());
	
	//build array from ArrayList (prev stmt of...)
	String[] roleNames = new String[roleNamesList.size()];
	// Collects every role name in HashMap iteration order and resolves them all through
	// getRolesFriend, passing service along so the caller's choice of direct calls or MBean-server
	// invocation is kept.
	int i = 0;
	Iterator iter = roleNamesList.iterator();
	String roleName = null;
	while(iter.hasNext()) {
	    roleName = (String)iter.next();
	    roleNames[i] = roleName;
	    i++;
	}
       
 	RoleResult result = getRolesFriend(roleNames, service);
	return result; 
    }

    //primary method used by all others
    RoleResult getRolesFriend(String[] theRoleNameArray, RelationService service)
	throws RelationServiceNotRegisteredException
    {
	// Calls getRoleFriend in multi-role mode for each name, which yields a Role clone or a
	// RoleUnresolved, and sorts each into the matching list. A name repeated in the array is
	// resolved and listed twice.
	if(theRoleNameArray == null) {
	    throw new IllegalArgumentException(); //caught by its receiver
	}
	RoleList roleList = new RoleList();
	RoleUnresolvedList roleUnresList = new RoleUnresolvedList();

	int i = 0;
	String roleName = null;
	Object result = null;
	for(i = 0; i < theRoleNameArray.length; i++) {
	    roleName = theRoleNameArray[i];
	    result = null;
	    try{
		result = getRoleFriend(roleName, true, service);
	    }
	    catch (RoleNotFoundException exc) {
		//should never happen !!!!!!!!!
		return null;
	    }

	    if(result instanceof Role) {
		roleList.add((Role)result);
	    }
	    else if (result instanceof RoleUnresolved) {
		roleUnresList.add((RoleUnresolved)result);
	    }
	}

	RoleResult toRet = new RoleResult(roleList, roleUnresList);
	return toRet;
    }

    //primary method used by all (roleresult) others
    Object getRoleFriend(String theRoleName, boolean theMultiRoleFlg, RelationService service)
	throws IllegalArgumentException, RoleNotFoundException, 
	                                 RelationServiceNotRegisteredException
    {
	// Zero means readable; other values are RoleStatus codes. A name missing from the table gets
	// NO_ROLE_WITH_NAME without the service being asked.
	int problemType = 0;
	/*
	problemType ->
	   0: OK
	   1: NO ROLE WITH NAME
	 */
	Role role = null;
	role = (Role)roleToValueTable.get(theRoleName);
	if(role == null) {
	    problemType = RoleStatus.NO_ROLE_WITH_NAME;
	}
	else {
	    //role exists !!!!
	    try {
		// With a service object the check is a direct call; otherwise it is invoked by operation
		// name and signature on relServiceName and the Integer result is unboxed. A missing
		// service MBean becomes RelationServiceNotRegisteredException, and other failures are
		// rethrown as RuntimeException.
		if(service != null) { //use service if necessary
		    problemType = service.checkRoleReading(theRoleName, relTypeName);
		}
		else {
		    Object[] params = {theRoleName, relTypeName};
		    String[] sig = {"java.lang.String", "java.lang.String"};
		    problemType = ((Integer)mbeanServer.invoke(relServiceName,
							       "checkRoleReading",
							       params, sig)).intValue();
		}
	    }
	    catch(RelationTypeNotFoundException ee)
		{throw new RuntimeException(ee.getMessage());}
	    catch(MBeanException me)
		{throw new RuntimeException(me.getMessage());}
	    catch(ReflectionException re)
		{throw new RuntimeException(re.getMessage());}
	    catch(InstanceNotFoundException ie) {
		throw new RelationServiceNotRegisteredException(ie.getMessage());
	    }
	}
	Object result = null;
	if(problemType == 0) {
	    // Single-role mode returns a copy of the value list; multi-role mode returns a clone of
	    // the whole Role, as getRolesFriend expects.
	    if(!theMultiRoleFlg) {
		//CLONES (LISTS) BUT ONLY REFERENCES ITS ELEMENTS!!!!!!!!!!!!!
		result = ((ArrayList)role.getRoleValue()).clone(); 
	    }
	    else {
		result = role.clone();
	    }
	}
	    else if(problemType != 0) {
		// Single-role mode: the not-found, not-readable and not-writable codes throw
		// RoleNotFoundException, and any other nonzero code becomes an InvalidRoleValueException
		// wrapped in a RuntimeException. Multi-role mode records the code in a RoleUnresolved with
		// a null value.
		if(!theMultiRoleFlg) {
		    try {
			if( (problemType == RoleStatus.NO_ROLE_WITH_NAME) ||
			   (problemType == RoleStatus.ROLE_NOT_READABLE) ||
			    (problemType == RoleStatus.ROLE_NOT_WRITABLE) ) {
			    throw new RoleNotFoundException(); //Ex is DIRECT,encapsulates error
			}
			else {
			    throw new InvalidRoleValueException();//Ex is DIRECT,encapsulates error
			}
			    
		    }
		    catch(InvalidRoleValueException exc)
			{throw new RuntimeException(exc.getMessage());}
		}
		result = new RoleUnresolved(theRoleName, null, problemType);
	    }
	//return type depends on multi/single role flg
	return result;
    }

    
    //setRoles macro friend (relation service and relationsupport's own use)
    RoleResult setRolesFriend(RoleList theRoleList, 
			       boolean theRelServCallFlg, RelationService theRelServ)
	throws IllegalArgumentException, RelationTypeNotFoundException, 
	                                 RelationNotFoundException
    {
	// Roles are applied one at a time in list order, so roles stored before a failing one stay
	// stored and their notifications stay sent.
	if(theRoleList == null) {
	    throw new IllegalArgumentException();
	}
	
	RoleList roleList = new RoleList();
	RoleUnresolvedList roleUnresList = new RoleUnresolvedList();

	// Each role is set in multi-role mode, so that it comes back as a Role or a RoleUnresolved.
	Iterator iter = theRoleList.iterator();
	Role role = null;
	try {
	    while(iter.hasNext()) {
		role = (Role)iter.next();
		Object roleResult = null;
		try {
		    // A refused role comes back as a RoleUnresolved. The declared exceptions go to the
		    // caller, and any other failure leaves unchecked.
		    roleResult = setRoleFriend(role, true, theRelServ);
		}
		catch (RelationTypeNotFoundException | RelationNotFoundException e) {throw e;}
		catch (Exception e) {throw new RuntimeException(e.getMessage());}
		
		// setRoleFriend in multi-role mode returns the accepted Role or a RoleUnresolved, so each
		// result falls into exactly one list.
		if(roleResult instanceof Role) {
		    roleList.add((Role)roleResult);
		}
		else if(roleResult instanceof RoleUnresolved) {
		    roleUnresList.add((RoleUnresolved)roleResult);
		}
	    }
	}
	catch (IllegalArgumentException e) //from role methods
	    {throw new RuntimeException(e.getMessage());}
	
	return new RoleResult(roleList, roleUnresList);
    }

    //setRole friend method used by all others
    Object setRoleFriend(Role theRole, boolean theMultiRoleFlg, RelationService service) 
	throws IllegalArgumentException, RoleNotFoundException, InvalidRoleValueException, 
	       RelationTypeNotFoundException, RelationNotFoundException,
	       RelationServiceNotRegisteredException
    {
	if(theRole == null) {
	    throw new IllegalArgumentException();
	}
	
	// initFlag tells the service whether the role is new, meaning absent from the table, or
	// replaces one; a new role has an empty list as its previous value.
	String roleName = theRole.getRoleName();
	int problemType = 0;
	//same as in getRoleFriend...
	Role role = (Role)roleToValueTable.get(roleName);
	ArrayList originalValue = null;
	Boolean initFlag = null;
	if(role == null) {
	    originalValue = new ArrayList();
	    initFlag = new Boolean(true);
	}
	else {
	    initFlag = new Boolean(false);
	    originalValue = (ArrayList)role.getRoleValue();
	}
	
	//call checkWriting on RelationService (to check correctness)
	try {
	    // Same two paths as reading: a direct call when a service is given, otherwise invocation
	    // by name. A RelationTypeNotFoundException reaches the caller as itself, whether thrown
	    // directly or wrapped in an MBeanException; other failures become RuntimeException.
	    if(service != null) {
		problemType = service.checkRoleWriting(theRole, relTypeName, initFlag); 
	    }
	    else {
		Object[] params = {theRole, relTypeName, initFlag};
		String[] sig = {"javax.management.relation.Role",
				   "java.lang.String",
				   "java.lang.Boolean"};
		problemType = 
		    ((Integer)(mbeanServer.invoke(relServiceName, "checkRoleWriting",
						  params, sig))).intValue();
	    }
	}
	catch(MBeanException me) 
	   {
	       if(me.getTargetException() instanceof RelationTypeNotFoundException) {
		   throw (RelationTypeNotFoundException)me.getTargetException();
	       }
	       else {
		   throw new RuntimeException(me.getMessage());
	       }
	   }
	
	catch(InstanceNotFoundException ie)
	    {throw new RelationServiceNotRegisteredException(ie.getMessage());}
	
	catch(RelationTypeNotFoundException re)
	    {throw re;}
	
	catch(Exception e)
	    {throw new RuntimeException(e.getMessage());}
	
	Object toRet = null;
	if(problemType == 0) {
	    // Only a replacement notifies: the service first sends the update notification, then
	    // updates its role map, each given the previous value. If either step throws, the table is
	    // left unchanged. A new role is stored without either call.
	    if(!initFlag.booleanValue()) { //existing role is being replaced
		//original value here refers to role's previous role
		
		Object[] params = {relId, theRole, originalValue};
		String[] sig = {"java.lang.String",
				 "javax.management.relation.Role",
				 "java.util.List"};
		
		try {
		    if(service != null) {
			//notification hop and registration
			service.sendRoleUpdateNotification(relId, theRole, originalValue);
			service.updateRoleMap(relId, theRole, originalValue);
		    }
		    else {
			mbeanServer.invoke(relServiceName, "sendRoleUpdateNotification", params, sig);
			mbeanServer.invoke(relServiceName, "updateRoleMap", params, sig);
		    }
		}
		catch(InstanceNotFoundException ie)
		    {throw new RelationServiceNotRegisteredException(ie.getMessage());}
		catch(RelationNotFoundException | RelationServiceNotRegisteredException re)
		    {throw re;}
		catch(MBeanException me) {
		    if(me.getTargetException() instanceof RelationNotFoundException) {
			throw (RelationNotFoundException)me.getTargetException();
		    }
		    else {
			throw new RuntimeException(me.getMessage());
		    }
		}
		catch(Exception e)
		    {
			throw new RuntimeException(e.getMessage());
		    }
	    }
	    // Stores a clone rather than the caller's Role object; the key is the role's own name, so
	    // a write under a name not yet present adds an entry.
	    roleToValueTable.put(new String(roleName), 
				 (Role)(theRole.clone()) ); 

	    // Multi-role mode returns the caller's Role as accepted; single-role mode returns null.
	    if(theMultiRoleFlg) {
		toRet = theRole;
	    }
	}
	else { //problemType signals a writing problem
	    // Refusal: single-role mode throws RoleNotFoundException for the not-found, not-readable
	    // and not-writable codes and InvalidRoleValueException for any other; multi-role mode
	    // reports the proposed value and the code in a RoleUnresolved, leaving the table
	    // unchanged.
	    if(!theMultiRoleFlg) {
		if( (problemType == RoleStatus.NO_ROLE_WITH_NAME) ||
		    (problemType == RoleStatus.ROLE_NOT_READABLE) ||
		    (problemType == RoleStatus.ROLE_NOT_WRITABLE) ) {
		    throw new RoleNotFoundException(); //Ex is DIRECT,encapsulates error
		}
		else {
		    throw new InvalidRoleValueException(); //Ex is DIRECT,encapsulates error
		}
	    }
	    toRet = new RoleUnresolved(roleName, theRole.getRoleValue(), problemType);
	}
	
	//return type depends on multi/single role flg
	return toRet;
    }

}
