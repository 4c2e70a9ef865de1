/*
 * Keeps a registry of relation types and of relations, each stored in relationsTable by id as
 * either an internal RelationSupport made by createRelation or the ObjectName of a relation MBean
 * brought in by addRelation. Both paths go through validateAndAddRelation, which checks roles
 * against the type's RoleInfos, fills missing roles with empty values, fills the side tables and
 * sends a creation notification. refMBeansTable records which relations and roles reference each
 * MBean, and those names are enabled in a delegate filter so that their unregistration reaches
 * handleNotification. Queued unregistrations are applied by purgeRelations, which shrinks roles or
 * removes relations whose minimum degree would break.
 */
package javax.management.relation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MBeanServerNotification;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Acts at once as a registered MBean, as a broadcaster of relation notifications and as a listener
 * on the MBean server delegate. preRegister must run before any method that calls isActive,
 * because mbeanServer is set only there. createRelation, addRelation, removeRelation and the role
 * and purge methods all depend on that.
 */
public class RelationService
        extends
        NotificationBroadcasterSupport
        implements
        RelationServiceMBean,
        MBeanRegistration,
        NotificationListener
{

//--------------------------------------------------------------------
//private variables
//--------------------------------------------------------------------

    private HashMap relationsTable = new HashMap();
    /**
     * Maps each relation id to its relation type name. It is written in validateAndAddRelation and
     * read by the three notification senders, so removeRelation clears the entry only after it has
     * sent the removal notification.
     */
    private HashMap relationTypesTable = new HashMap();
// HashMap [key = relId value = relType ]
    private HashMap relationObjNamesTable = new HashMap();
// HashMap [key = relObjectName value = relationIdentifier]
    private HashMap relationTypeObjTable = new HashMap();
// HashMap [key = relationTypeName Value= relationTypeObj]
    private HashMap relTypeToIDTable = new HashMap();
// HashMap [key = relTypeName, Value = ArrayList of Relation Ids].
    private String ERR_VALUE = "";
    /**
     * An MBean stays a key only while its map is non-empty: removeMBeanReference and
     * removeRelation drop keys whose maps become empty. A role name can appear more than once in a
     * list when one role names the same MBean several times, and each removal takes out only one
     * occurrence, so the counts stay balanced.
     */
    private HashMap refMBeansTable = new HashMap();
//Contains mbeannames -> relation Ids, role Names
//[key= mBeanName(objectName)   value= HashMap[key=relId, value=arrayList[roleNames]
    private boolean purgeFlag = true;
    /**
     * Sequence number for outgoing relation notifications. Each send post-increments it, so the
     * first notification carries 0 and the next 1.
     */
    private long notifNo = 0;
    private ObjectName relObjectName = null;
    /**
     * The name this service is registered under. addRelation compares a relation MBean's
     * RelationServiceName against it, and createRelation hands the current value to each new
     * RelationSupport.
     */
    private ObjectName objectName = null;
    /**
     * Set only by preRegister; isActive treats null as not registered.
     */
    private MBeanServer mbeanServer = null;
    /**
     * Created lazily by updateUnregistrationListener, which enables the names of referenced MBeans
     * and of added relation MBeans and disables names no longer referenced. The listener that uses
     * it is added when the filter is first created.
     */
    private MBeanServerNotificationFilter notifFilter = null;
    /**
     * Pending unregistration notifications, at most one per MBean name, each for an MBean that was
     * a key of refMBeansTable when it arrived. handleNotification fills it and purgeRelations
     * drains it, both under its own lock.
     */
    private ArrayList notifList = new ArrayList();  

    //--------------------------------------------------------------------
    //constructor
    //--------------------------------------------------------------------
    public RelationService(boolean theImmediatePurgeFlg) {
        // The flag decides whether handleNotification purges at once or leaves queued
        // unregistrations for an explicit purgeRelations call; setPurgeFlag can change it later.
        this.purgeFlag = theImmediatePurgeFlg;
        try {
            // Default name used until preRegister replaces it with the name the service is
            // actually registered under.
            this.objectName =
                    new ObjectName("Services:type=RelationService");
        } catch (Exception e) {}
    } 

    //--------------------------------------------------------------------
    //methods from MBeanRegistration interface
    //--------------------------------------------------------------------

    public void postDeregister()
    {
        // Both listeners on the delegate go; postRegister adds them again.
        try {
            // Failures here are swallowed, so deregistration completes even when no listener was
            // registered on the delegate.
            mbeanServer.removeNotificationListener(
                    new ObjectName("JMImplementation:type=MBeanServerDelegate"), this);
        } catch (Exception e) {
        }
    }

    /**
     * Nothing is added when registration failed. Any exception while adding the listeners is
     * reported on standard output and otherwise ignored, so registration is not undone.
     */
    public void postRegister(Boolean registrationDone) {
        try {
            if (registrationDone.booleanValue())
            {

                // Listens to the delegate through a fresh filter, passing a handback value that
                // handleNotification never reads.
                mbeanServer.addNotificationListener(
                        new ObjectName(
                        "JMImplementation:type=MBeanServerDelegate"),
                        this,
                        new MBeanServerNotificationFilter(),
                        new Integer(2)
                        );
                // notifFilter keeps its enabled names across deregistration, so after a new
                // registration the same referenced MBeans are watched again.
                if (notifFilter != null) {
                    mbeanServer.addNotificationListener(
                            new ObjectName("JMImplementation:type=MBeanServerDelegate"),
                            this, notifFilter, null);
                }
            } 
        } catch (Exception e) {
            System.out.println("Exception occured while adding the RelationService as a NotificationListener to the MBean Server for MBeanServerNotifications!!!!!!!");
        } 
    } 

    /**
     * No checks are made before deregistration; relations and all tables are left as they are.
     */
    public void preDeregister()
            throws
            Exception {

    } 

    /**
     * Storing the server here is what makes isActive pass. The given name is returned unchanged
     * and becomes the name that relation MBeans must report as their RelationServiceName in
     * addRelation.
     */
    public ObjectName preRegister(MBeanServer server, ObjectName name)
            throws
            Exception {
        this.mbeanServer = server;
        this.objectName = name;
        return name;
    } 

    //--------------------------------------------------------------------
    //methods from RelationService interface
//--------------------------------------------------------------------
    public void addRelation(ObjectName theRelObjectName)
            throws
            IllegalArgumentException,
            RelationServiceNotRegisteredException,
            NoSuchMethodException,
            InvalidRelationIdException,
            InstanceNotFoundException,
            InvalidRelationServiceException,
            RelationTypeNotFoundException,
            RoleNotFoundException,
            InvalidRoleValueException {

        // Check for null value.
        if (theRelObjectName == null) {
            // addRelation brings an already registered relation MBean under this service. Every
            // check up to validateAndAddRelation runs before any table of this service is written,
            // so a rejected MBean leaves the tables unchanged.
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        // RelationService must be registered to add any relation.
        if (mbeanServer == null || !mbeanServer.isRegistered(this.objectName)) {
            // Unlike isActive, this also requires the stored name to be registered on the server.
            throw new RelationServiceNotRegisteredException(
                    RelationErrs.ERR_REL_SERV_NOT_FOUND);
        } 

        // theRelObjectName must be in this relation service's mbeanServer
        if (!mbeanServer.isRegistered(theRelObjectName)) {
            throw new InstanceNotFoundException();
        } 

        // theRelObjectName must be a relation
        boolean isRelation = mbeanServer.isInstanceOf(theRelObjectName, "javax.management.relation.Relation");
        // A registered MBean that is not a Relation is reported as NoSuchMethodException.
        if (!isRelation) {
            throw new NoSuchMethodException();
        } 

        // get the relation id
        Object[] params = new Object[0];
        // Empty argument and signature arrays for the parameterless retrieveAllRoles call further
        // down.
        String[] signature = new String[0];
        String relId = null;
        try {
            // Failures reading attributes are rethrown as RuntimeException carrying the message of
            // the wrapped or reflection exception, so callers see none of the checked JMX
            // exceptions from these reads.
            relId = (String) mbeanServer.getAttribute(theRelObjectName, "RelationId");
        } catch (MBeanException me) {
            throw new RuntimeException(me.getTargetException().getMessage());
        } catch (ReflectionException | AttributeNotFoundException re) {
            throw new RuntimeException(re.getMessage());
        } 

        // the relation id cannot be null
        if (relId == null) {
            throw new InvalidRelationIdException("Null Value");
        } 

        // the relation id cannot already exist.
        if (isRelationIdAlreadyExists(relId)) {
            // This scan and the later getRelation lookup in validateAndAddRelation both reject an
            // id already present in relationsTable.
            throw new InvalidRelationIdException(
                    RelationErrs.ERR_RELATIONID_ALREADY_EXISTS);
        } 

        // get the relation service the relation is registered in.
        ObjectName relServObjName = null;
        try {
            relServObjName = (ObjectName) mbeanServer.getAttribute(
                    theRelObjectName, "RelationServiceName");
        } catch (MBeanException me) {
            throw new RuntimeException(me.getTargetException().getMessage());
        } catch (ReflectionException | AttributeNotFoundException re) {
            throw new RuntimeException(re.getMessage());
        } 

        // A missing service name and a name that differs from this service's registered name are
        // both rejected with InvalidRelationServiceException.
        boolean badRelServFlg = false;
        if (relServObjName == null) {
            badRelServFlg = true;
        } else if (!(relServObjName.equals(this.objectName))) {
            badRelServFlg = true;
        } 

        if (badRelServFlg) {
            throw new InvalidRelationServiceException();
        }

        // get the relation type name
        String relTypeName = null;
        try {
                    relTypeName = (String) mbeanServer.getAttribute(
                    theRelObjectName, "RelationTypeName");

        } catch (MBeanException me) {
            throw new RuntimeException(me.getTargetException().getMessage());
        } catch (ReflectionException | AttributeNotFoundException re) {
            throw new RuntimeException(re.getMessage());
        } 

        // the relation type needs to be non null
        if (relTypeName == null) {
            throw new RelationTypeNotFoundException("RelationType is null");
        } 

        // get the roles registered in the relation

        RoleList roleList = null;
        try {
            // The relation's current roles are what validateAndAddRelation checks against the
            // type; roles the type defines but the MBean lacks are then set empty on the MBean.
            roleList = (RoleList) mbeanServer.invoke(
                    theRelObjectName, "retrieveAllRoles",
                    params, signature);

        } catch (MBeanException me) {
            throw new RuntimeException(me.getTargetException().getMessage());
        } catch (ReflectionException re) {
            throw new RuntimeException(re.getMessage());
        } 

        //	verifies cardinality constraints will be respected
        validateAndAddRelation(false, null, theRelObjectName, relId, relTypeName, roleList);

        //storing in the relationobjects table
        relationObjNamesTable.put(theRelObjectName, relId);
        // Telling the relation it is managed here is best effort; a failed setAttribute does not
        // undo the addition.
        try {
            mbeanServer.setAttribute(theRelObjectName, new Attribute("RelationServiceManagementFlag", new Boolean(true)));
        } catch (Exception exc) {
        } 

        // add the listener for this newly registered relation.
        ArrayList newRefList = new ArrayList();
        // The relation MBean's own name is enabled in the filter so that its unregistration
        // reaches handleNotification, which then removes the relation by looking the name up in
        // relationObjNamesTable.
        newRefList.add(theRelObjectName);
        updateUnregistrationListener(newRefList, null);
    } 

    public void addRelationType(RelationType theRelTypeObj)
            throws
            IllegalArgumentException,
            InvalidRelationTypeException {
        // Check for null value.
        if (theRelTypeObj == null) {
            // addRelationType checks the RoleInfos of a caller-built type before storing it, while
            // createRelationType builds a RelationTypeSupport from an array itself.
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        List roleInfoList = theRelTypeObj.getRoleInfos();
        if (roleInfoList == null) {
            throw new InvalidRelationTypeException("Null Value");
        } 

        // The list is copied into an array in its own order because checkRoleInfoConsistency works
        // on arrays.
        RoleInfo[] roleInfoArray = new RoleInfo[roleInfoList.size()];
        int i = 0;
        for (Iterator iter = roleInfoList.iterator(); iter.hasNext(); ) {
            RoleInfo roleInfo = (RoleInfo) iter.next();
            roleInfoArray[i] = roleInfo;
            i = i + 1;
        } 

        // Rejects an empty role info set, a null entry or two entries with the same name, before
        // the duplicate type name is checked.
        checkRoleInfoConsistency(roleInfoArray);

        validateAndAddRelationType(theRelTypeObj);
    } 

    public java.lang.Integer checkRoleReading(java.lang.String theRoleName,
            java.lang.String theRelTypeName)
            throws
            IllegalArgumentException,
            RelationTypeNotFoundException {
        if ((theRoleName == null) || (theRelTypeName == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        Integer toRet = null;

        // An unknown type name escapes as RelationTypeNotFoundException, while an unknown role
        // name within a known type is returned as a status instead.
        RelationType relType = getRelationType(theRelTypeName);
        try {
            RoleInfo roleInfo = relType.getRoleInfo(theRoleName);
            // Mode 1 of getRoleStatusInteger checks only the name and readability, so no role
            // value is needed; a readable role gives 0.
            toRet = getRoleStatusInteger(theRoleName, null, roleInfo, false, 1);
        } catch (RoleInfoNotFoundException e) {
            toRet = new Integer(RoleStatus.NO_ROLE_WITH_NAME);
        } 

        return toRet;
    } 

    public java.lang.Integer checkRoleWriting(Role theRole,
            java.lang.String theRelTypeName,
            java.lang.Boolean theInitFlg)
            throws
            IllegalArgumentException,
            RelationTypeNotFoundException {
        if ((theRole == null) || (theRelTypeName == null) ||
                (theInitFlg == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        Integer toRet = null;
        RelationType relType = getRelationType(theRelTypeName);
        String roleName = theRole.getRoleName();
        // The role value must be an ArrayList, as the cast shows; its size and entries are checked
        // against the role info below.
        ArrayList roleValue = (ArrayList) theRole.getRoleValue();

        // writability is not checked on initialisation
        boolean writeFlag = true;
        if (theInitFlg.booleanValue()) {
            writeFlag = false;
        } 

        RoleInfo roleInfo = null;
        try {
            roleInfo = relType.getRoleInfo(roleName);
        } catch (RoleInfoNotFoundException exc) {
            return new Integer(RoleStatus.NO_ROLE_WITH_NAME);
        } 

        // Mode 2 checks writability when writeFlag is set, then the minimum and maximum degree,
        // then that each referenced MBean is registered and of the role's class. The first failing
        // check decides the status, and 0 means all passed.
        toRet = getRoleStatusInteger(roleName, roleValue, roleInfo, writeFlag, 2);
        return toRet;
    } 

    public void createRelation(java.lang.String theRelId,
            java.lang.String theRelTypeName,
            RoleList theRoleList)
            throws
            RelationServiceNotRegisteredException,
            IllegalArgumentException,
            RoleNotFoundException,
            InvalidRelationIdException,
            RelationTypeNotFoundException,
            InvalidRoleValueException {
        //cannot create a relation to a service which has not been registered.
        isActive();

        // isActive runs before the null check, so an unregistered service reports that even for
        // null arguments.
        if ((theRelId == null) || (theRelTypeName == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 


        //Create the relation base.
        RelationSupport relSupObj = new RelationSupport(theRelId, this.objectName,
                theRelTypeName, theRoleList);

        //common functionality for Relation_base and Relation_mbean
        validateAndAddRelation(true, relSupObj, null, theRelId, theRelTypeName, theRoleList);
    } 

    public void createRelationType(java.lang.String theRelTypeName,
            RoleInfo[] theRoleInfoArray)
            throws
            IllegalArgumentException,
            InvalidRelationTypeException {
        // Check for null value.
        if ((theRelTypeName == null) || (theRoleInfoArray == null)) {

            throw new IllegalArgumentException(
                    "Cannot create a RelationType for null values");
        } 

        //create relationType object
        RelationType relType = new RelationTypeSupport(theRelTypeName,
                theRoleInfoArray);

        // A name already registered makes validateAndAddRelationType throw
        // InvalidRelationTypeException, leaving the existing type in place.
        validateAndAddRelationType(relType);
    } 

    public java.util.Map findAssociatedMBeans(ObjectName theMBeanName,
            java.lang.String theRelTypeName,
            java.lang.String theRoleName)
            throws
            IllegalArgumentException {
        if (theMBeanName == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        // The type and role filters only choose which relations count as referencing theMBeanName;
        // every MBean those relations reference is then collected, whatever role it plays.
        HashMap referredRelations = (HashMap) findReferencingRelations(theMBeanName,
                theRelTypeName, theRoleName);

        HashMap toRet = new HashMap();
        Iterator iter = (referredRelations.keySet()).iterator();
        HashMap referredMBeans = null;
        while (iter.hasNext()) {
            String relId = (String) iter.next();
            try {
                // Any failure reading a relation's references aborts the whole search as a
                // RuntimeException, unlike the per-relation skipping in findReferencingRelations.
                referredMBeans = (HashMap) getReferencedMBeans(
                        relId);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            } 
            Iterator iter1 = (referredMBeans.keySet()).iterator();
            while (iter1.hasNext()) {
                ObjectName mbeanName = (ObjectName) iter1.next();
                // The queried MBean itself is left out. For example, if X shares relation r1 with
                // Y and Z and relation r2 with Y, the result maps Y to a list holding r1 and r2
                // and Z to a list holding r1.
                if (!(mbeanName.equals(theMBeanName))) {
                    ArrayList relIdList = (ArrayList) toRet.get(mbeanName);
                    if (relIdList == null) {
                        relIdList = new ArrayList();
                        relIdList.add(relId);
                        toRet.put(mbeanName, relIdList);
                    } else {
                        relIdList.add(relId);
                    } 
                }
            } 
        } 



        return toRet;
    } 

    public java.util.Map findReferencingRelations(ObjectName theMBeanName,
            java.lang.String theRelTypeName,
            java.lang.String theRoleName) throws IllegalArgumentException {
        if (theMBeanName == null) {
            throw new IllegalArgumentException(
                    "Cannot find Referencing relations for a Null Object");
        } 

        HashMap toRet = new HashMap();
        // Returns a map from relation id to the role names in which theMBeanName appears.
        // Relations with no matching role get no entry, so an MBean referenced nowhere gives an
        // empty map.
        Iterator e = (relationsTable.keySet()).iterator();
        String relId = null;
        String relTypeName = null;
        // A relation that cannot be read is left out, and the scan goes on with the next one.
        while (e.hasNext()) {
            relId = (String) e.next();
            try {
                ArrayList toPut = new ArrayList();

                Object relObject = relationsTable.get(relId);

                // The type filter applies only when a type name is given. Internal relations
                // answer from the object, relation MBeans through the server, and a mismatch skips
                // to the next relation.
                if (theRelTypeName != null) {
                    if (relObject instanceof RelationSupport) {
                        relTypeName = ((RelationSupport) relObject).getRelationTypeName();
                    } else {
                        relTypeName = (String)
                                mbeanServer.getAttribute(
                                        (ObjectName) relObject,
                                        "RelationTypeName");
                    } 




                    if (!(relTypeName.equals(theRelTypeName))) {
                        continue;
                    } 


                } 



                RoleList roleList = null;
                if (relObject instanceof RelationSupport) {
                    roleList = ((RelationSupport) relObject).retrieveAllRoles();
                } else {
                    roleList = (RoleList) mbeanServer.invoke(
                            (ObjectName) relObject, "retrieveAllRoles", null, null);
                } 

                List roleValueList = null;
                for (int i = 0; i < roleList.size(); i = i + 1) {
                    Role role = (Role) roleList.get(i);



                    // With no role name every role is searched; otherwise only roles with that
                    // exact name. Names are compared by their string forms, and a role naming the
                    // MBean twice adds its role name twice.
                    if (theRoleName == null) {
                        roleValueList = getRoleValueFromRoleList(roleList, role.getRoleName());
                        for (int j = 0; j < roleValueList.size(); j = j + 1) {
                            if ((((ObjectName) roleValueList.
                                    get(j)).toString().equals(theMBeanName.toString()))) {
                                toPut.add(role.getRoleName());
                            } 


                        } 







                    } 

                    else if (role.getRoleName().equals(theRoleName)) {
                        roleValueList = getRoleValueFromRoleList(roleList, role.getRoleName());
                        for (int j = 0; j < roleValueList.size(); j = j + 1) {
                            if ((((ObjectName) roleValueList.
                                    get(j)).toString().equals(theMBeanName.toString()))) {
                                toPut.add(role.getRoleName());
                            } 
                        } 
                    } 


                } 

                // Only relations with at least one matching role are put in the result.
                if (toPut != null && toPut.size() > 0) {
                    toRet.put(relId, toPut);
                } 


            } catch (Exception eee) {
            } 




        } 


        return toRet;
    } 

    public List findRelationsOfType(java.lang.String theRelTypeName)
            throws
            IllegalArgumentException, RelationTypeNotFoundException {
        if (theRelTypeName == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        // throws RelationTypeNotFoundException if the type is unknown
        getRelationType(theRelTypeName);

        ArrayList toRet = new ArrayList();

        Object relObject = null;

        String relTypeName = null;
        String relId = null;
        Iterator iterator = (relationsTable.keySet()).iterator();
        while (iterator.hasNext()) {
            relId = (String) iterator.next();
            relObject = relationsTable.get(relId);
            relTypeName = null;
            if (relObject instanceof RelationSupport) {
                relTypeName = ((RelationSupport) relObject).getRelationTypeName();
            } else {
                try {
                    // A relation MBean that is no longer registered, or whose attribute read
                    // fails, leaves relTypeName null and is simply not listed.
                    if (mbeanServer.isRegistered((ObjectName) relObject)) {
                        relTypeName = (String) mbeanServer.getAttribute(
                                (ObjectName) relObject,
                                "RelationTypeName"); 

                    } 


                } catch (Exception e) {}
            } 

            if ((relTypeName != null) && (relTypeName.equals(theRelTypeName))) {
                toRet.add(relId);
            } 
        } 

        // Ids come in the key order of relationsTable, which as a HashMap has no fixed order; an
        // empty list means the type exists but has no relations.
        return toRet;
    } 

    public java.util.List getAllRelationIds() {
        // A new list, so callers can change it without affecting relationsTable.
        return new ArrayList(relationsTable.keySet());
    } 

    public java.util.List getAllRelationTypeNames() {
        // A new list of the registered type names, in no fixed order.
        return new ArrayList((relationTypeObjTable.keySet()));
    } 

    public RoleResult getAllRoles(java.lang.String theRelId)
            throws
            IllegalArgumentException,
            RelationNotFoundException,
            RelationServiceNotRegisteredException {
        if (theRelId == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        // Unknown ids raise RelationNotFoundException. Internal relations answer through
        // getAllRolesFriend, relation MBeans through their AllRoles attribute, with any server
        // failure turned into RuntimeException.
        Object relObj = getRelation(theRelId);
        RoleResult result = null;
        if (relObj instanceof RelationSupport) {
            result = ((RelationSupport) relObj).getAllRolesFriend(this);
        } else {
            try {
                result = (RoleResult)
                        mbeanServer.getAttribute((ObjectName) relObj, "AllRoles");
            } catch (Exception exc) {
                throw new RuntimeException(exc.getMessage());
            } 
        } 

        return result;
    } 

    public boolean getPurgeFlag() {
        return purgeFlag;
    } 

    public java.util.Map getReferencedMBeans(java.lang.String theRelId)
            throws
            IllegalArgumentException,
            RelationNotFoundException {

        if (theRelId == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        // Both kinds of relation must hand back a HashMap, as the casts show; findAssociatedMBeans
        // reads its keys as the referenced MBean names.
        Object relObj = getRelation(theRelId);
        HashMap toRet = null;
        if (relObj instanceof RelationSupport) {
            toRet = (HashMap)
                    ((RelationSupport) relObj).getReferencedMBeans();
        } else {
            try {
                toRet = (HashMap)
                        mbeanServer.getAttribute((ObjectName) relObj,
                                "ReferencedMBeans");
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            } 
        } 

        return toRet;
    } 

    public java.lang.String getRelationTypeName(java.lang.String theRelId)
            throws
            IllegalArgumentException,
            RelationNotFoundException {

        if (theRelId == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        // The name comes from the relation itself, not from relationTypesTable;
        // handleReferenceUnregistration uses it to find role infos.
        Object relObj = getRelation(theRelId);
        String toRet = null;
        if (relObj instanceof RelationSupport) {
            toRet = ((RelationSupport) relObj).getRelationTypeName();
        } else {
            try {
                toRet = (String)
                        mbeanServer.getAttribute((ObjectName) relObj,
                                "RelationTypeName");
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            } 
        } 

        return toRet;
    } 

    public List getRole(java.lang.String theRelId,
            java.lang.String theRoleName)
            throws
            RelationServiceNotRegisteredException,
            IllegalArgumentException,
            RelationNotFoundException,
            RoleNotFoundException {
        if ((theRelId == null) || (theRoleName == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        // Runs after the null check, so null arguments are reported first here, unlike
        // createRelation.
        isActive();

        Object relObj = getRelation(theRelId);
        ArrayList toRet = null;
        if (relObj instanceof RelationSupport) {
            toRet = (ArrayList)
                    ((RelationSupport) relObj).getRoleFriend(theRoleName,
                    false, this);
        } else {
            // A RoleNotFoundException thrown inside the relation MBean arrives wrapped in
            // MBeanException and is unwrapped so callers see the same exception as for internal
            // relations; anything else becomes RuntimeException.
            Object[] params = {theRoleName};
            String[] sig = {"java.lang.String"};
            try {
                toRet = (ArrayList)
                        mbeanServer.invoke((ObjectName) relObj, "getRole",
                                params, sig);
            } catch (MBeanException me) {
                if (me.getTargetException() instanceof RoleNotFoundException) {
                    throw (RoleNotFoundException) me.getTargetException();
                } 
                throw new RuntimeException(me.getMessage());
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            } 
        } 

        return toRet;
    } 

    public java.lang.Integer getRoleCardinality(java.lang.String theRelId,
            java.lang.String theRoleName)
            throws
            IllegalArgumentException,
            RelationNotFoundException,
            RoleNotFoundException {

        if ((theRelId == null) || (theRoleName == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        Object relObj = getRelation(theRelId);
        Integer toRet = null;
        if (relObj instanceof RelationSupport) {
            // handleReferenceUnregistration uses this count as the role's current number of
            // references before one is dropped.
            toRet = ((RelationSupport) relObj).getRoleCardinality(theRoleName);
        } else {
            Object[] params = {theRoleName};
            String[] sig = {"java.lang.String"};
            try {
                toRet = (Integer)
                        mbeanServer.invoke((ObjectName) relObj,
                                "getRoleCardinality",
                                params, sig);
            } catch (MBeanException me) {
                if (me.getTargetException() instanceof RoleNotFoundException) {
                    throw (RoleNotFoundException) me.getTargetException();
                } 
                throw new RuntimeException(me.getMessage());
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            } 
        } 
        return toRet;
    } 

    public RoleInfo getRoleInfo(java.lang.String theRelTypeName,
            java.lang.String theRoleInfoName)
            throws
            IllegalArgumentException,
            RelationTypeNotFoundException,
            RoleInfoNotFoundException {
        if ((theRelTypeName == null) || (theRoleInfoName == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        // An unknown role name escapes as RoleInfoNotFoundException from the relation type.
        RelationType relType = getRelationType(theRelTypeName);
        RoleInfo roleInfo = relType.getRoleInfo(theRoleInfoName);

        return roleInfo;
    } 

    public java.util.List getRoleInfos(java.lang.String theRelTypeName)
            throws
            IllegalArgumentException,
            RelationTypeNotFoundException {
        if (theRelTypeName == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        RelationType relType = getRelationType(theRelTypeName);
        // No copy is made here; the list is returned as the relation type gives it.
        List roleInfoList = relType.getRoleInfos();

        return roleInfoList;
    } 

    public RoleResult getRoles(java.lang.String theRelId,
            java.lang.String[] theRoleNameArray)
            throws
            RelationServiceNotRegisteredException,
            IllegalArgumentException,
            RelationNotFoundException {
        if ((theRelId == null) || (theRoleNameArray == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        isActive();

        Object relObj = getRelation(theRelId);
        RoleResult toRet = null;
        if (relObj instanceof RelationSupport) {
            toRet = ((RelationSupport) relObj).getRolesFriend(theRoleNameArray,
                    this);
        } else {
            try {
                Object[] params = {theRoleNameArray};
                // The signature names the array class, which Java spells as [Ljava.lang.String;
                // for a String array.
                String[] sig = {theRoleNameArray.getClass().getName()};
                toRet = (RoleResult)
                        mbeanServer.invoke((ObjectName) relObj, "getRoles",
                                params, sig);
            } catch (MBeanException me) {
                throw new RuntimeException(
                        me.getTargetException().getMessage());
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            } 
        } 
        return toRet;
    } 

    public java.lang.Boolean hasRelation(java.lang.String theRelId)
            throws
            IllegalArgumentException {
        if (theRelId == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        try {
            // Presence of the id in relationsTable is the whole test; RelationNotFoundException
            // becomes false.
            getRelation(theRelId);
        } catch (RelationNotFoundException exc) {
            return new Boolean(false);
        } 

        return new Boolean(true);
    } 

    public void isActive()
            throws
            RelationServiceNotRegisteredException {
        // Only the stored server is checked, not whether this service is still registered on it;
        // addRelation adds that second check itself.
        if (mbeanServer == null) {
            throw new RelationServiceNotRegisteredException(
                    "Relation Service not registered in the MBean mbeanServer.");
        } 
    } 

    public java.lang.String isRelation(ObjectName theObjName)
            throws
            IllegalArgumentException {

        if (theObjName == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        String relId = null;

        // Returns null for names not in relationObjNamesTable, including every internal relation,
        // which has no MBean name.
        relId = (String) relationObjNamesTable.get(theObjName);
        return relId;
    } 

    public ObjectName isRelationMBean(java.lang.String theRelId)
            throws
            IllegalArgumentException,
            RelationNotFoundException {
        if (theRelId == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 
        Object relObj = getRelation(theRelId);
        // The notification senders use this to choose between the mbean and basic notification
        // types; an unknown id throws before that choice.
        if (relObj instanceof ObjectName) {
            return (ObjectName) relObj;
        } else {
            return null;
        } 
    } 

    public void purgeRelations()
            throws
            RelationServiceNotRegisteredException {
        // The server must be set even to drain an empty queue.
        isActive();

        ArrayList localUnregNtfList = null;
        // The queue is copied and emptied under its lock. Notifications that arrive during the
        // purge wait in it for the next purge.
        synchronized (notifList) {
            localUnregNtfList = (ArrayList) notifList.clone();
            notifList.clear();
        } 

        // Keeps each unregistered MBean's relation map after its refMBeansTable entry is gone, so
        // the second loop can still see which relations and roles referred to it.
        HashMap localMBean2RelIdMap = new HashMap();

        ArrayList obsRefList = new ArrayList();

        // Under the table lock each queued MBean is taken out of refMBeansTable in one pass. An
        // MBean no longer in the table stores null here, which the second loop skips.
        synchronized (refMBeansTable) {
            for (Iterator unregNtfIter = localUnregNtfList.iterator();
                    unregNtfIter.hasNext(); ) {
                MBeanServerNotification currNtf = (MBeanServerNotification)
                        unregNtfIter.next();
                ObjectName unregMBeanName = currNtf.getMBeanName();

                obsRefList.add(unregMBeanName);

                HashMap relIdMap = (HashMap) refMBeansTable.get(unregMBeanName);
                localMBean2RelIdMap.put(unregMBeanName, relIdMap);

                refMBeansTable.remove(unregMBeanName);

            } 
        } 
        // Disables the unregistered names in the filter before any relation is changed.
        updateUnregistrationListener(null, obsRefList);
        // Each referring relation is handled separately, and handleReferenceUnregistration may
        // remove it entirely. A lookup failure is rethrown as RuntimeException, which stops the
        // loop for the rest of the batch.
        for (Iterator unregNtfIter = localUnregNtfList.iterator();
                unregNtfIter.hasNext(); ) {
            MBeanServerNotification currNtf = (MBeanServerNotification)
                    unregNtfIter.next();

            ObjectName unregMBeanName = currNtf.getMBeanName();
            HashMap localRelIdMap = (HashMap) localMBean2RelIdMap.get(unregMBeanName);
            if (localRelIdMap != null) {

                for (Iterator relIdIter = localRelIdMap.keySet().iterator();
                        relIdIter.hasNext(); ) {
                    String currRelId = (String) relIdIter.next();
                    ArrayList localRoleNameList = (ArrayList) localRelIdMap.get(currRelId);
                    // A relation that an earlier MBean's handling removed is skipped.
                    if (!relationsTable.containsKey(currRelId)) {
                        continue;
                    }
                    try {
                        handleReferenceUnregistration(currRelId, unregMBeanName,
                                localRoleNameList);
                    } catch (RelationNotFoundException e) {
                        throw new RuntimeException(e.getMessage());
                    } catch (RoleNotFoundException re) {
                        throw new RuntimeException(re.getMessage());
                    } 

                } 
            } 
        } 

    } 

    public void removeRelation(java.lang.String theRelId)
            throws
            RelationServiceNotRegisteredException,
            IllegalArgumentException,
            RelationNotFoundException {
        // isActive comes before the null check, so an unregistered service is reported first.
        isActive();
        if (theRelId == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        // Unknown ids raise RelationNotFoundException before anything changes.
        Object relObj = getRelation(theRelId);
        // A relation MBean's own name is disabled in the filter, since its unregistration no
        // longer needs handling once the relation is gone.
        if (relObj instanceof ObjectName) {
            ArrayList obsRefList = new ArrayList();
            obsRefList.add(relObj);
            updateUnregistrationListener(null, obsRefList);
        } 

        // send Notification
        sendRelationRemovalNotification(theRelId, null);

        //delete the relation from the refMBeansTable
        //and collect the mbeans no longer referenced by any relation.
        ArrayList nonreferredObjs = new ArrayList();
        // The removal notification above is sent before any table is cleared because it reads
        // relationTypesTable and calls isRelationMBean; removing the entries earlier would lose
        // the type name and make isRelationMBean throw.
        for (Iterator iter = refMBeansTable.keySet().iterator();
                iter.hasNext(); ) {
            ObjectName refName = (ObjectName) iter.next();
            HashMap map = (HashMap) refMBeansTable.get(refName);


            // Every MBean's map loses this relation's entry, whichever roles it held there.
            if (map.containsKey(theRelId)) {
                map.remove(theRelId);
            } 

            if (map.isEmpty()) {
                nonreferredObjs.add(refName);
            } 
        } 



        //cannot delete in the above loop:
        //remove the collected objectName keys here.

        for (Iterator iter = nonreferredObjs.iterator();
                iter.hasNext(); ) {
            ObjectName mbeanToRemove = (ObjectName) iter.next();
            refMBeansTable.remove(mbeanToRemove);
        } 


        //removing from local table
        relationsTable.remove(theRelId);

        if (relObj instanceof ObjectName) {
            relationObjNamesTable.remove(relObj);
        } 

        String relTypeName = null;
        // The type name is read before its entry is removed, so the id can then be taken out of
        // that type's list.
        relTypeName = (String) relationTypesTable.get(theRelId);
        relationTypesTable.remove(theRelId);

        synchronized (relTypeToIDTable) {
            ArrayList relIdList = (ArrayList) relTypeToIDTable.get(relTypeName);
            if (relIdList != null) {
                relIdList.remove(theRelId);

                // An empty list means no relation of that type remains, so the type's key is
                // dropped as well.
                if (relIdList.isEmpty()) {
                    relTypeToIDTable.remove(relTypeName);
                } 
            } 
        } 
    } 

    public void removeRelationType(java.lang.String theRelTypeName)
            throws
            RelationServiceNotRegisteredException,
            IllegalArgumentException,
            RelationTypeNotFoundException {
        isActive();

        if (theRelTypeName == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        // verify that the relation type is actually registered.
        // throws relationtypenotfoundexception.
        getRelationType(theRelTypeName);

        //find all relations of that type.
        // relTypeToIDTable[key= relTypeName   value = ArrayList[relationIds]]

        ArrayList relIdList = null;
        // The id list is cloned under its lock because each removeRelation call below edits the
        // list in relTypeToIDTable.
        synchronized (relTypeToIDTable) {
            ArrayList relIdList1 = (ArrayList) relTypeToIDTable.get(theRelTypeName);
            if (relIdList1 != null) {
                relIdList = (ArrayList) relIdList1.clone();
            } 
        } 


        //remove relationTypeName-Obj from relationtypeObjTable.
        //and also from relTypeToIDTable

        synchronized (relationTypeObjTable) {
            // The type is removed before its relations, so validateAndAddRelation cannot find it
            // for any new relation from here on.
            relationTypeObjTable.remove(theRelTypeName);
        } 

        synchronized (relTypeToIDTable) {
            relTypeToIDTable.remove(theRelTypeName);
        } 

        //clean up related relations.
        if (relIdList != null) {
            for (Iterator relIdIter = relIdList.iterator();
                    relIdIter.hasNext(); ) {
                String currRelId = (String) relIdIter.next();
                try {
                    // removeRelation finds no list for the type any more and so leaves
                    // relTypeToIDTable alone; each relation still sends its own removal
                    // notification.
                    removeRelation(currRelId);
                } catch (RelationNotFoundException exc1) {
                    throw new RuntimeException(exc1.getMessage());
                } 

            } 
        } 

    } 

    public void sendRelationCreationNotification(java.lang.String theRelId)
            throws
            IllegalArgumentException,
            RelationNotFoundException {

        if (theRelId == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        // A missing id only gives a null type name here; the isRelationMBean call below is what
        // rejects it.
        String relTypeName = (String) relationTypesTable.get(theRelId);


        ObjectName relObjName = isRelationMBean(theRelId);
        String type = null;
        if (relObjName != null) {
            type = "jmx.relation.creation.mbean";
        } else {
            type = "jmx.relation.creation.basic";
        } 

        // The time stamp is the system clock in milliseconds, and the message joins its text
        // directly to the id with no space between.
        RelationNotification notif =
                new RelationNotification(type, this, notifNo++, (new Date()).getTime(),
                "creating Relation" + theRelId, theRelId, relTypeName, relObjName, null);



        sendNotification(notif);
    } 

    public void sendRelationRemovalNotification(java.lang.String theRelId,
            java.util.List theUnregMBeanList)
            throws
            IllegalArgumentException,
            RelationNotFoundException {
        if (theRelId == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        String relTypeName = (String) relationTypesTable.get(theRelId);

        ObjectName relObjName = isRelationMBean(theRelId);
        String type = null;
        if (relObjName != null) {
            type = "jmx.relation.removal.mbean";
        } else {
            type = "jmx.relation.removal.basic";
        } 


        // The list of unregistered MBeans is passed as given; removeRelation passes null.
        RelationNotification notif =
                new RelationNotification(type, this, notifNo++, (new Date()).getTime(),
                "Removing Relation" + theRelId, theRelId, relTypeName, relObjName,
                theUnregMBeanList);

        sendNotification(notif);

    } 

    public void sendRoleUpdateNotification(java.lang.String theRelId,
            Role theNewRole,
            java.util.List theOldRoleValue)
            throws
            IllegalArgumentException,
            RelationNotFoundException {
        if ((theRelId == null) || (theNewRole == null) ||
                (theOldRoleValue == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        String roleName = theNewRole.getRoleName();
        // The new value must be an ArrayList, as the cast shows; the old value is passed on as
        // given.
        ArrayList newRoleVal = (ArrayList) theNewRole.getRoleValue();

        String relTypeName = (String) relationTypesTable.get(theRelId);

        ObjectName relObjName = isRelationMBean(theRelId);
        String type = null;
        if (relObjName != null) {
            type = "jmx.relation.update.mbean";
        } else {
            type = "jmx.relation.update.basic";
        } 

        RelationNotification notif =
                new RelationNotification(type, this, notifNo++,
                (new Date()).getTime(),
                "Updation of a role" + roleName, theRelId, relTypeName, relObjName,
                roleName, newRoleVal, theOldRoleValue);

        sendNotification(notif);
    } 

    public void setPurgeFlag(boolean thePurgeFlg) {
        this.purgeFlag = thePurgeFlg;
    } 

    public void setRole(java.lang.String theRelId,
            Role theRole)
            throws
            RelationServiceNotRegisteredException,
            IllegalArgumentException,
            RelationNotFoundException,
            RoleNotFoundException,
            InvalidRoleValueException {
        if ((theRelId == null) || (theRole == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        isActive();

        Object relObj = getRelation(theRelId);
        // Internal relations take the role through setRoleFriend with false; relation MBeans
        // through a Role attribute, whose RoleNotFoundException and InvalidRoleValueException are
        // unwrapped from MBeanException.
        if (relObj instanceof RelationSupport) {
            try {
                ((RelationSupport) relObj).setRoleFriend(theRole, false, this);
            } catch (RelationTypeNotFoundException exc) {
                throw new RuntimeException(exc.getMessage());
            } 
        } else {
            try {
                mbeanServer.setAttribute((ObjectName) relObj, new Attribute("Role", theRole));
            } catch (MBeanException me) {
                if (me.getTargetException() instanceof RoleNotFoundException) {
                    throw (RoleNotFoundException) me.getTargetException();
                } 
                if (me.getTargetException() instanceof
                        InvalidRoleValueException) {
                    throw (InvalidRoleValueException) me.getTargetException();
                } 
                throw new RuntimeException(me.getMessage());
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            } 
        } 
    } 

    public RoleResult setRoles(java.lang.String theRelId,
            RoleList theRoleList)
            throws
            RelationServiceNotRegisteredException,
            IllegalArgumentException,
            RelationNotFoundException {
        if ((theRelId == null) || (theRoleList == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        isActive();

        Object relObj = getRelation(theRelId);

        RoleResult result = null;

        // setRolesFriend is called with true here, unlike the false passed by setRole;
        // RelationTypeNotFoundException becomes RuntimeException.
        if (relObj instanceof RelationSupport) {
            try {
                result =
                        ((RelationSupport) relObj).setRolesFriend(theRoleList, true, this);
            } catch (RelationTypeNotFoundException e) {
                throw new RuntimeException(e.getMessage());
            } 

        } else {
            Object[] params = {theRoleList};
            // The signature names RoleList exactly so the server matches the relation MBean's
            // setRoles operation.
            String[] sig = {"javax.management.relation.RoleList"};
            try {
                result = (RoleResult)
                        mbeanServer.invoke((ObjectName) relObj, "setRoles",
                                params, sig);
            } catch (MBeanException me) {
                throw new RuntimeException(
                        me.getTargetException().getMessage());
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            } 


        } 
        return result;
    } 

    // theOldRoleValue is a list of ObjectNames.
    public void updateRoleMap(java.lang.String theRelId,
            Role theNewRole,
            java.util.List theOldRoleValue)
            throws
            IllegalArgumentException,
            RelationServiceNotRegisteredException,
            RelationNotFoundException {
        if ((theRelId == null) || (theNewRole == null) ||
                (theOldRoleValue == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        isActive();
        // Checks that the id exists; validateAndAddRelation calls this only after putting the
        // relation in relationsTable, otherwise this would throw.
        getRelation(theRelId);

        String roleName = theNewRole.getRoleName();
        ArrayList newRoleValue = (ArrayList) theNewRole.getRoleValue();
        // Works on a copy of the old value, so matched entries can be struck out without altering
        // the caller's list.
        ArrayList oldRoleValue = (ArrayList) ((ArrayList) theOldRoleValue).clone();
        ArrayList newRefList = new ArrayList();
        for (Iterator newRoleIter = newRoleValue.iterator();
                newRoleIter.hasNext(); ) {
            ObjectName currObjName = (ObjectName) newRoleIter.next();
            // Each new name cancels one matching old name. For old [A, B] and new [B, C]: B is
            // struck from the copy, C is added as a new reference, and A, left over, is removed as
            // a reference below.
            int currObjNamePos = oldRoleValue.indexOf(currObjName);
            if (currObjNamePos == -1) {


                // Only an MBean that no relation referenced before is enabled in the filter.
                boolean isNewFlg = addNewMBeanReference(currObjName, theRelId, roleName);
                if (isNewFlg) {
                    newRefList.add(currObjName);
                } 

            } else {
                oldRoleValue.remove(currObjNamePos);
            } 
        } 

        ArrayList obsRefList = new ArrayList();
        for (Iterator oldRoleIter = oldRoleValue.iterator();
                oldRoleIter.hasNext(); ) {
            ObjectName currObjName = (ObjectName) oldRoleIter.next();
            // false means only one occurrence of this role name is removed from the MBean's entry
            // for the relation.
            boolean noLongerRefFlg = removeMBeanReference(currObjName, theRelId,
                    roleName, false);
            if (noLongerRefFlg) {
                obsRefList.add(currObjName);
            } 
        }
        // Enables names that just became referenced and disables names no longer referenced by any
        // relation.
        updateUnregistrationListener(newRefList, obsRefList);
    } 

    public void handleNotification(Notification theNtf, Object theHandback) {
        if (theNtf == null) {
            // Unlike the notification types, a null notification is rejected outright.
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        if (theNtf instanceof MBeanServerNotification) {

            String ntfType = theNtf.getType();
            // Only unregistrations matter; registrations and other notification types are ignored.
            if (ntfType.equals("JMX.mbean.unregistered")) {
                ObjectName mbeanName = ((MBeanServerNotification) theNtf).getMBeanName();

                //only if the objectName is there in the reftable add to notifList.

                if (this.refMBeansTable.containsKey(mbeanName)) {
                    // The queue holds one notification per MBean name; a repeat for a name already
                    // queued is dropped.
                    boolean isPresent = false;
                    synchronized (notifList) {
                        for (int i = 0; i < notifList.size(); i++) {
                            if (mbeanName.equals(
                                    ((MBeanServerNotification) notifList.get(i)).getMBeanName())) {
                                isPresent = true;
                                break;
                            } 
                        } 
                        if (!isPresent) {
                            notifList.add(theNtf);
                        } 
                    }
                } 

                // With the purge flag set the queue is applied at once; otherwise it waits for a
                // call to purgeRelations.
                if (purgeFlag == true) {
                    try {
                        this.purgeRelations();
                    } catch (Exception e) {
                        throw new RuntimeException(e.getMessage());
                    } 
                } 

                // This handles the case where the unregistered MBean is itself a relation added
                // through addRelation. That relation is then removed, whatever the purge flag.
                String relId = (String) relationObjNamesTable.get(mbeanName);
                if (relId != null) {
                    try {
                        this.removeRelation(relId);
                    } catch (Exception e) {
                        throw new RuntimeException(e.getMessage());
                    } 
                } 






            } 
        } 

    } 





    public MBeanNotificationInfo[] getNotificationInfo() {
        // The six types are exactly those built by the three send methods, each in a basic and an
        // mbean form.
        MBeanNotificationInfo[] notifInfo = new MBeanNotificationInfo[1];
        String[] notifTypes = {
            "jmx.relation.creation.basic",
                "jmx.relation.creation.mbean",
                "jmx.relation.update.basic",
                "jmx.relation.update.mbean",
                "jmx.relation.removal.basic",
                "jmx.relation.removal.mbean"};

        notifInfo[0] = new MBeanNotificationInfo(notifTypes, "Relation Notification",
                "Relation Notifications sent during creation/deletion or updation");

        return notifInfo;
    } 

    //--------------------------------------------------------------------------
    //private methods
    //--------------------------------------------------------------------------
    //This verifies the not null condition and existence of the relationType in the services table.
    private void validateAndAddRelationType(RelationType theRelTypeObj)
            throws
            IllegalArgumentException,
            InvalidRelationTypeException {

        if (theRelTypeObj == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        String relTypeName = theRelTypeObj.getRelationTypeName();

        RelationType relType = null;

        // getRelationType throws when the name is free, which is the success path here; a found
        // type turns into InvalidRelationTypeException, which the catch does not intercept.
        try {
            relType = getRelationType(relTypeName);
            if (relType != null) {
                throw new InvalidRelationTypeException("RelationType already exists");
            } 
        } catch (RelationTypeNotFoundException exc) {

        } 




        //adding this to relationTypes table.
        relationTypeObjTable.put(new String(relTypeName), theRelTypeObj);

    } 

    // gets the relation type object for the relationType name.
    RelationType getRelationType(String theRelTypeName)
            throws
            IllegalArgumentException,
            RelationTypeNotFoundException {
        if (theRelTypeName == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 


        //getting the relation type object.
        RelationType relType = null;
        relType = (RelationType) relationTypeObjTable.get(theRelTypeName);
        if (relType == null) {
            throw new RelationTypeNotFoundException(
                    "No such relation " + theRelTypeName);
        } 

        return relType;
    } 

    // gets either the relation objectName or the relation object for the relId
    Object getRelation(String theRelId)
            throws
            IllegalArgumentException,
            RelationNotFoundException {
        if (theRelId == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 


        Object rel = null;

        // Returns a RelationSupport for relations made by createRelation and an ObjectName for
        // relations added by addRelation; callers branch on the kind with instanceof.
        rel = relationsTable.get(theRelId);

        if (rel == null) {
            throw new RelationNotFoundException(
                    "No such Relation" + theRelId);
        } 
        return rel;
    } 

    private boolean addNewMBeanReference(ObjectName theObjName, String theRelId,
            String theRoleName)
            throws IllegalArgumentException {
        if ((theObjName == null) || (theRelId == null) ||
                (theRoleName == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 


        // Returns true only when the MBean had no entry at all, meaning no relation referenced it
        // before; a new relation or extra role for a known MBean returns false.
        boolean isNewFlg = false;

        synchronized (refMBeansTable) {
            HashMap mbeanRefMap = (HashMap) refMBeansTable.get(theObjName);
            if (mbeanRefMap == null) {
                isNewFlg = true;
                ArrayList roleNames = new ArrayList();
                roleNames.add(theRoleName);
                mbeanRefMap = new HashMap();
                mbeanRefMap.put(new String(theRelId), roleNames);
                refMBeansTable.put(theObjName, mbeanRefMap);
            } else {
                ArrayList roleNames = (ArrayList) mbeanRefMap.get(theRelId);
                if (roleNames == null) {
                    roleNames = new ArrayList();
                    roleNames.add(theRoleName);
                    mbeanRefMap.put(new String(theRelId), roleNames);
                } else {
                    // A role name is added again even when present, so a role naming the MBean
                    // twice is counted twice.
                    roleNames.add(theRoleName);
                } 
            } 
        } 

        return isNewFlg;
    } 

    private boolean removeMBeanReference(ObjectName theObjName, String theRelId,
            String theRoleName, boolean theAllRolesFlg)
            throws IllegalArgumentException {
        if ((theObjName == null) || (theRelId == null) ||
                (theRoleName == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 
        boolean noLongerRefFlg = false;
        synchronized (refMBeansTable) {
            HashMap mbeanRefMap = (HashMap) refMBeansTable.get(theObjName);
            if (mbeanRefMap == null) {
                // An MBean with no entry counts as no longer referenced.
                return true;
            } 

            // With theAllRolesFlg true this empty list stands in for the role names and the whole
            // relation entry is dropped.
            ArrayList roleNames = new ArrayList();
            if (!theAllRolesFlg) {
                roleNames = (ArrayList) mbeanRefMap.get(theRelId);
                int obsRefIdx = roleNames.indexOf(theRoleName);

                // only one occurrence of the role name is removed;
                // the list in the mbeanRefMap is modified in place.

                if (obsRefIdx != -1) {
                    roleNames.remove(obsRefIdx);
                } 

            } 

            if (roleNames.isEmpty() || theAllRolesFlg) {

                //remove from refmbean table

                mbeanRefMap.remove(theRelId);

            } 

            // Returns true only when the MBean is left with no relation at all.
            if (mbeanRefMap.isEmpty()) {
                refMBeansTable.remove(theObjName);
                noLongerRefFlg = true;
            } 

        } 
        return noLongerRefFlg;
    } 

    //update the unregistration listener.
    private void updateUnregistrationListener(List theNewRefList,
            List theObsRefList)
            throws RelationServiceNotRegisteredException {
        // Two empty lists change nothing, so the method returns before the isActive check.
        if ((theNewRefList != null) && (theObsRefList != null) &&
                (theNewRefList.isEmpty()) && (theObsRefList.isEmpty())) {
            return;
        } 

        isActive();

        // Both lists null likewise changes nothing beyond the isActive check.
        if (!((theNewRefList == null) && (theObsRefList == null))) {
            boolean newListenerFlg = false;
            // First use creates the filter and marks that the listener must be added once it is
            // filled.
            if (notifFilter == null) {
                notifFilter = new MBeanServerNotificationFilter();
                newListenerFlg = true;
            }

            // The filter lock keeps enabling and disabling from interleaving with other updates of
            // the same filter.
            synchronized (notifFilter) {
                if (theNewRefList != null) {
                    for (Iterator newRefIter = theNewRefList.iterator();
                            newRefIter.hasNext(); ) {
                        ObjectName newObjName = (ObjectName) newRefIter.next();
                        notifFilter.enableObjectName(newObjName);
                    } 
                } 
                if (theObsRefList != null) {
                    for (Iterator obsRefIter = theObsRefList.iterator();
                            obsRefIter.hasNext(); ) {
                        ObjectName obsObjName = (ObjectName) obsRefIter.next();
                        notifFilter.disableObjectName(obsObjName);
                    } 
                } 
                if (newListenerFlg) {
                    try { 

                        // A missing delegate is reported as RelationServiceNotRegisteredException.
                        mbeanServer.addNotificationListener(
                                new ObjectName("JMImplementation:type=MBeanServerDelegate"),
                                this, notifFilter, null);

                    } catch (InstanceNotFoundException exc) {
                        throw new RelationServiceNotRegisteredException(exc.getMessage());
                    } catch (MalformedObjectNameException ee) {
                    }
                } 
            } 


        } 

    } 
//cardinality check is done here.

    private void validateAndAddRelation(boolean theRelBaseFlg,
            RelationSupport theRelObj,
            ObjectName theRelObjName,
            String theRelId,
            String theRelTypeName,
            RoleList theRoleList)
            throws
            IllegalArgumentException,
            RelationServiceNotRegisteredException,
            RoleNotFoundException,
            InvalidRelationIdException,
            RelationTypeNotFoundException,
            InvalidRoleValueException {

        // Exactly one of theRelObj and theRelObjName must be given, matching theRelBaseFlg: true
        // needs the RelationSupport and no name, false the name and no object.
        if ((theRelId == null) ||
                (theRelTypeName == null) ||
                ((theRelBaseFlg) &&
                !((theRelObj != null) && (theRelObjName == null))) ||
                (!(theRelBaseFlg) &&
                !((theRelObjName != null) && (theRelObj == null)))) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        //Check if the relation service is registered.
        isActive();

        try {
            // A found relation means the id is taken; not finding it is the normal path.
            Object rel = getRelation(theRelId);
            if (rel != null) {
                throw new InvalidRelationIdException("Relation exists ");
            }
        } catch (RelationNotFoundException exc) {
        }  


        // retrieving the relation type object.
        RelationType relType = getRelationType(theRelTypeName);
        // A copy of the type's role infos; each role given by the caller removes its info, leaving
        // the roles that need empty initial values.
        ArrayList roleInfoList = (ArrayList) ((ArrayList) relType.getRoleInfos()).clone();

        // A null list gives no roles, so every role is initialised empty below.
        if (theRoleList == null) {
            theRoleList = new RoleList();
        } 

        //checking consistency of rolename in the list, rolevalue list, RoleInfo object.
        if (theRoleList != null) {
            for (Iterator roleIter = theRoleList.iterator(); roleIter.hasNext(); ) {
                Role currRole = (Role) roleIter.next();

                String currRoleName = currRole.getRoleName();
                ArrayList currRoleValue = (ArrayList) currRole.getRoleValue();

                RoleInfo roleInfo = null;
                try {
                    // A role name the type does not know is reported as RoleNotFoundException.
                    roleInfo = relType.getRoleInfo(currRoleName);
                } catch (RoleInfoNotFoundException exc) {
                    throw new RoleNotFoundException(exc.getMessage());
                } 
                // Mode 2 without the write check: name, degree, then registration and class of
                // each referenced MBean. For example, a role whose info allows 1 to 2 MBeans but
                // which names 3 gets MORE_THAN_MAX_ROLE_DEGREE and so InvalidRoleValueException.
                int problem = getRoleStatusInteger(currRoleName, currRoleValue, roleInfo, false, 2);
                if (problem != 0) {
                    // name mismatch, not readable or not writable
                    if ((problem == RoleStatus.NO_ROLE_WITH_NAME) ||
                            (problem == RoleStatus.ROLE_NOT_READABLE) ||
                            (problem == RoleStatus.ROLE_NOT_WRITABLE)) {
                        throw new RoleNotFoundException();
                    } 

                    throw new InvalidRoleValueException();
                } 


                // the remaining role infos are the roles not given by the user.
                int roleInfoIdx = roleInfoList.indexOf(roleInfo);
                roleInfoList.remove(roleInfoIdx);
            } 
        } 


// Roles not given by the user are initialised with empty values.
        initialiseMissingRoles(theRelBaseFlg, theRelObj, theRelObjName,
                theRelId, theRelTypeName, roleInfoList);

        //storing in the relation objects table.
        synchronized (relationsTable) {

            if (theRelBaseFlg) {
                relationsTable.put(new String(theRelId), theRelObj);
            } else {
                relationsTable.put(new String(theRelId), theRelObjName);
            } 
        } 
        //storing in the relationtypes table.

        synchronized (relationTypesTable) {
            relationTypesTable.put(new String(theRelId), new String(theRelTypeName));
        } 

        //storing in the reltoid table.


        synchronized (relTypeToIDTable) {
            // The first relation of a type creates its id list; later ones append to it.
            ArrayList relIdList = (ArrayList) relTypeToIDTable.get(theRelTypeName);
            boolean firstRelFlg = false;
            if (relIdList == null) {
                firstRelFlg = true;
                relIdList = new ArrayList();
            } 

            relIdList.add(theRelId);
            if (firstRelFlg) {
                relTypeToIDTable.put(new String(theRelTypeName), relIdList);
            } 

        } 

        // register the references of each role.

        for (Iterator roleIter = theRoleList.iterator(); roleIter.hasNext(); ) {
            // Each given role is registered against an empty old value, so every MBean it names
            // becomes a new reference; roles initialised empty name no MBeans and need no entry.
            Role currRole = (Role) roleIter.next();
            ArrayList dummyList = new ArrayList();

            try {
                updateRoleMap(theRelId, currRole, dummyList);
            } catch (RelationNotFoundException exc) {
            } 

        } 

        try {
            // The notification goes out last, when the relation and its type are in every table it
            // reads.
            sendRelationCreationNotification(theRelId);
        } catch (RelationNotFoundException exc) {
        } 


    } 

    //cardinality check is done here.
    private Integer getRoleStatusInteger(String theRoleName,
            List theRoleValue,
            RoleInfo theRoleInfo,
            boolean writeFlg,
            int type)
            throws IllegalArgumentException {



        if ((theRoleName == null) || (theRoleInfo == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        // A role info for a different name gives NO_ROLE_WITH_NAME.
        String roleInfoName = theRoleInfo.getName();
        if (!(theRoleName.equals(roleInfoName))) {
            return new Integer(RoleStatus.NO_ROLE_WITH_NAME);
        } 

        // type 1 is a read check: only readability is tested and theRoleValue may be null. Any
        // other type is a write check.
        if (type == 1) {
            if (theRoleInfo.isReadable() == false) {
                return new Integer(RoleStatus.ROLE_NOT_READABLE);
            } 

        } else {
            if (writeFlg && (theRoleInfo.isWritable() == false)) {
                return new Integer(RoleStatus.ROLE_NOT_WRITABLE);
            } 

            // theRoleValue must not be null in a write check.
            int roleValueLength = theRoleValue.size();
            // The degree checks use the number of names, duplicates included.
            if (theRoleInfo.checkMinDegree(roleValueLength) == false) {
                return new Integer(RoleStatus.LESS_THAN_MIN_ROLE_DEGREE);
            } 

            if (theRoleInfo.checkMaxDegree(roleValueLength) == false) {
                return new Integer(RoleStatus.MORE_THAN_MAX_ROLE_DEGREE);
            } 

            String className = theRoleInfo.getRefMBeanClassName();


            for (Iterator iter = theRoleValue.iterator(); iter.hasNext(); ) {
                ObjectName objName = (ObjectName) iter.next();
                // A null name and an unregistered name both count as REF_MBEAN_NOT_REGISTERED.
                if (objName == null) {
                    return new Integer(RoleStatus.REF_MBEAN_NOT_REGISTERED);
                } 

                if (!(mbeanServer.isRegistered(objName))) {
                    return new Integer(RoleStatus.REF_MBEAN_NOT_REGISTERED);
                } 

                try {
                    if (!(mbeanServer.isInstanceOf(objName, className))) {
                        return new Integer(RoleStatus.REF_MBEAN_OF_INCORRECT_CLASS);
                    } 

                } catch (InstanceNotFoundException exc) {
                    return null;
                } 

            } 
        } 

        // 0 signals that every check passed.
        return new Integer(0);
    } 

    // missing roles are created as fresh role lists
    //and put into the theRelObj or, using the relation objectName, thru the mbean server.
    private void initialiseMissingRoles(boolean theRelBaseFlg,
            RelationSupport theRelObj,
            ObjectName theRelObjName,
            String theRelId,
            String theRelTypeName,
            List theRoleInfoList)

            throws
            IllegalArgumentException,
            RelationServiceNotRegisteredException,
            InvalidRoleValueException {

        // The same one-of rule as in validateAndAddRelation applies to theRelObj and
        // theRelObjName.
        if (((theRelBaseFlg) &&
                !((theRelObj != null) && (theRelObjName == null))) ||
                ((!(theRelBaseFlg)) &&
                !((theRelObjName != null) && (theRelObj == null))) ||
                (theRelId == null) ||
                (theRelTypeName == null) ||
                (theRoleInfoList == null)) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 


        isActive();

        for (Iterator roleInfoIter = theRoleInfoList.iterator();
                roleInfoIter.hasNext(); ) {
            RoleInfo currRoleInfo = (RoleInfo) roleInfoIter.next();
            String roleName = currRoleInfo.getName();
            ArrayList emptyValue = new ArrayList();

            // Each missing role is set to an empty value.
            Role role = new Role(roleName, emptyValue);

            if (theRelBaseFlg) {
                try {
                    // Internal relations take the role through setRoleFriend with true; the
                    // checked exceptions from it become RuntimeException.
                    theRelObj.setRoleFriend(role, true, this);
                } catch (RoleNotFoundException e) {
                    throw new RuntimeException(e.getMessage());
                } catch (RelationNotFoundException re) {
                    throw new RuntimeException(re.getMessage());
                } 

                catch (RelationTypeNotFoundException ex) {
                    throw new RuntimeException(ex.getMessage());
                } 

            } else {
// generic client: invoke a method on the relation MBean
                try {
                    // Relation MBeans take it as their Role attribute. An
                    // InvalidRoleValueException from inside the MBean is unwrapped and rethrown;
                    // other failures become RuntimeException.
                    mbeanServer.setAttribute(theRelObjName, new Attribute("Role", role));
                } catch (InstanceNotFoundException exc1) {
                    throw new RuntimeException(exc1.getMessage());
                } 

                catch (ReflectionException | AttributeNotFoundException | InvalidAttributeValueException exc3) {
                    throw new RuntimeException(exc3.getMessage());
                } 

                catch (MBeanException exc2) {
                    Exception wrappedExc = exc2.getTargetException();
                    if (wrappedExc instanceof InvalidRoleValueException) {
                        throw (InvalidRoleValueException) wrappedExc;
                    } 
                    throw new RuntimeException(wrappedExc.getMessage());
                } 




            } 


        } 
    } 

    //   handle the unregistration of an MBean referenced by a relation

    private void handleReferenceUnregistration(String theRelId,
            ObjectName theObjName,
            java.util.List theRoleNameList)
            throws
            IllegalArgumentException,
            RelationServiceNotRegisteredException,
            RelationNotFoundException,
            RoleNotFoundException {
        if (theRelId == null || theRoleNameList == null || theObjName == null) {
            throw new IllegalArgumentException(RelationErrs.ERR_ILLEGAL_ARG);
        } 

        isActive();

        // Both lookups throw RelationNotFoundException for an unknown id.
        String currRelTypeName = getRelationTypeName(theRelId);

        Object relObj = getRelation(theRelId);
        boolean deleteRelFlg = false;
        // The loop stops at the first role whose minimum degree would break.
        for (Iterator roleNameIter = theRoleNameList.iterator();
                (roleNameIter.hasNext() && !deleteRelFlg); ) {
            String currRoleName = (String) roleNameIter.next();

            // cardinality check.
            int currRoleRefNbr = getRoleCardinality(theRelId, currRoleName);
            // The new count is the current cardinality minus the one dropped reference. With a
            // role info minimum of 1, a role holding 1 MBean drops to 0, fails checkMinDegree and
            // removes the relation; one holding 3 drops to 2 and passes.
            int currRoleNewRefNbr = currRoleRefNbr - 1;
            // retrieve the role info from the relation type to verify the constraint
            RoleInfo currRoleInfo = null;
            try {
                currRoleInfo = getRoleInfo(currRelTypeName,
                        currRoleName);
            } catch (RelationTypeNotFoundException ree) {
                throw new RuntimeException(ree.getMessage());
            } 

            catch (RoleInfoNotFoundException re) {
                throw new RuntimeException(re.getMessage());
            } 

            boolean chkMinFlg = currRoleInfo.checkMinDegree(currRoleNewRefNbr);
            if (!chkMinFlg) {
                deleteRelFlg = true;
            } 


        } 


        // if needs to be deleted do so
        if (deleteRelFlg) {
            // removeRelation also clears the refMBeansTable entries and sends the removal
            // notification.
            removeRelation(theRelId);
        } else {
            // loop and apply relation supports.
            for (Iterator roleNameIter = theRoleNameList.iterator();
                    roleNameIter.hasNext(); ) {
                // Otherwise each role drops the reference: internal relations through
                // handleMBeanUnregistrationFriend, relation MBeans through an invoked
                // handleMBeanUnregistration.
                String currRoleName = (String) roleNameIter.next();

                if (relObj instanceof RelationSupport) {
                    try {
                        ((RelationSupport) relObj).handleMBeanUnregistrationFriend(
                                theObjName, currRoleName, this);
                    } catch (RelationTypeNotFoundException exc3) {
                        throw new RuntimeException(exc3.getMessage());
                    } 

                    catch (InvalidRoleValueException exc4) {
                        throw new RuntimeException(exc4.getMessage());
                    } 

                } else {
                    Object[] params = new Object[2];
                    params[0] = theObjName;
                    params[1] = currRoleName;
                    String[] signature = new String[2];
                    signature[0] = "javax.management.ObjectName";
                    signature[1] = "java.lang.String";
                    try {
                        mbeanServer.invoke((ObjectName) relObj,
                                "handleMBeanUnregistration", params, signature);
                    } catch (InstanceNotFoundException exc1) {
                        throw new RuntimeException(exc1.getMessage());
                    } 
                    catch (ReflectionException exc3) {
                        throw new RuntimeException(exc3.getMessage());
                    } 
                    catch (MBeanException exc2) {
                        Exception wrappedExc = exc2.getTargetException();
                        throw new RuntimeException(wrappedExc.getMessage());
                    } 
                } 
            }                           //END loop and apply relation supports.
        } 
    } 
//END handleReferenceUnregistration

//--------------------------------------------------------------------------

    private void checkRoleInfoConsistency(RoleInfo[] theRoleInfoArray)
            throws
            InvalidRelationTypeException {
        // An empty array is rejected first; theRoleInfoArray itself must not be null here, since
        // its length is read.
        if (!(theRoleInfoArray.length > 0)) {
            throw new InvalidRelationTypeException("No elements in the RoleInfo");
        } 


        // validateRoleInfoArray records why it failed in ERR_VALUE, which becomes the exception
        // message.
        if (!(validateRoleInfoArray(theRoleInfoArray))) {
            throw new InvalidRelationTypeException(ERR_VALUE);
        } 


    } 

    private boolean validateRoleInfoArray(RoleInfo[] info) {
        if (info == null) {
            ERR_VALUE = "Cannot create RelationType for null RoleInfo";
            return false;
        } 

        // Names seen so far are kept as keys; only the keys matter. For names a, b, a the check
        // fails at index 2 as a duplicate.
        Hashtable temp = new Hashtable();
        for (int i = 0; i < info.length; i++) {
            if (info[i] == null) {
                // The message includes the index of the first null entry.
                ERR_VALUE = new StringBuffer(
                        "Cannot create RelationType for null RoleInfo at").append(i).append(" st Index").
                        toString();
                return false;
            } 

            if ((temp.containsKey(info[i].getName()))) {
                ERR_VALUE = "Cannot create RelationType duplicate RoleInfos";
                return false;
            } 
            temp.put(info[i].getName(), new Object());
        } 

        return true;
    } 

    private boolean isRelationIdAlreadyExists(String relId) {
        // Scans every id with equals; an empty table gives false.
        Iterator e = (relationsTable.keySet()).iterator();
        boolean isPresent = false;
        while (e.hasNext()) {
            if (relId.equals(e.next())) {
                isPresent = true;
                break;
            } 
        } 
        return isPresent;
    } 

    private List getRoleValueFromRoleList(RoleList roleList, String roleName) {
        // The first role with a matching name wins; null is returned when no role has that name.
        for (int i = 0; i < roleList.size(); i = i + 1) {
            Role temp = (Role) roleList.get(i);
            if ((temp.getRoleName()).equals(roleName)) {
                return temp.getRoleValue();
            } 
        } 
        return null;
    } 
}
