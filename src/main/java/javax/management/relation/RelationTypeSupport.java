package javax.management.relation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/** 
 * Creates an object instance according to the parameters of the RelationTypeSupport contructor for this class. 
 * This Class provides a default implementation for the RelationType Droplet Object.
 * <P>RelationTypeSupport class provides the basic function necessary for creating and using 
 * an instance of RelationType.</P>
 *
 * @see javax.management.relation.RelationType
 * @see java.io.Serializable
 */
public class RelationTypeSupport implements RelationType {
    
        /**
         * Relation Type name.
         *
         */
        String relTypeName = null;
	
	/**
	 * Array of RoleInfos.
	 */
	RoleInfo[] roleInfoArray = null;
	
	/**
         * Relation RoleInfo Vector.
	 */
	Vector roleInfo = new Vector();
	
	/**
         * String value which holds the error value while creating a RelationTypeSupport Droplet.
	 */
	private String ERR_VALUE = "";
	
	/**
         * HashMap containg the RoleNames and RoleInfos as the KeyValue pair.
	 */
        private HashMap myRoleName2InfoMap = new HashMap();
	
	 /** 
	 *
         * Constructs a RelationTypeSupport object using the provided parameter values. 
	 *
	 * @param theRelTypeName	Relation Type name.
	 *
	 */ 
        protected RelationTypeSupport (String theRelTypeName) {
                // This constructor sets only the name and leaves the map empty. Role infos are
                // then added one at a time through addRoleInfo.
                relTypeName = theRelTypeName;
        }
	
	 /** 
	 * Constructor.
         * Constructs a RelationTypeSupport object using the provided parameter values. 
	 *
	 * @param theRelTypeName	Relation Type name.
	 * @param theRoleInfoArray  Array of RoleInfo Objects.
	 *
	 */ 
	public RelationTypeSupport(String theRelTypeName, RoleInfo[] theRoleInfoArray) throws java.lang.IllegalArgumentException, InvalidRelationTypeException {
		// Both arguments must be non-null. They are checked before any field is set.
		if(theRelTypeName == null || theRoleInfoArray == null){
			throw new IllegalArgumentException("Cannot Create a RelationTypeSupport with null values!!!!!");
		}
		relTypeName = theRelTypeName;
		roleInfoArray = theRoleInfoArray;
		
		// The consistency check runs before the map is filled. An empty array, a null entry or a
		// repeated name throws InvalidRelationTypeException, and nothing is put in the map.
		checkRoleInfoConsistency(theRoleInfoArray);
			        
		for(int i = 0; i < theRoleInfoArray.length; i++){
                    RoleInfo currRoleInfo = theRoleInfoArray[i];
                    // The map keeps its own RoleInfo copy under the role name, not the caller's
                    // instance. The array check above guarantees each name appears only once.
                    myRoleName2InfoMap.put(new String(currRoleInfo.getName()), new RoleInfo(currRoleInfo));
		}
		
	}

        /** 
	 * Adds a RoleInfo (the referenced object is internally copied).
         * 
	 * @param theRoleInfo	 RoleInfo to be created.
	 * @throws IllegalArgumentException if null is passed for parameters.
	 *                                  Combination of parameters is null.
         * @throws InvalidRelationTypeException RoleInfo already present.
	 *
	 */ 
        protected void addRoleInfo(RoleInfo theRoleInfo) throws java.lang.IllegalArgumentException, InvalidRelationTypeException {
                if (theRoleInfo == null) {
                        throw new IllegalArgumentException();
                }
                // Role names are unique keys. A second RoleInfo with the same name is rejected
                // instead of replacing the first one.
                if (myRoleName2InfoMap.containsKey(theRoleInfo.getName())) {
                        throw new InvalidRelationTypeException("RoleInfo already present");
                }
                // As in the array constructor, a copy is stored, not the given object.
                myRoleName2InfoMap.put(theRoleInfo.getName(), new RoleInfo(theRoleInfo));
        }
		
	 /** 
         * Returns the relation type name.
	 *
         * @return RelationTypeName The relation type name.
	 *
	 */ 
        public String getRelationTypeName() {
                return relTypeName;
        }

        /** 
	 * Returns the RoleInfo corresponding to input parameter theRoleInfoName in this relation type.
         * 
	 * @param theRoleInfoName	 RoleInfoName.
	 * @exception java.lang.IllegalArgumentException If the input roleInfoName is null.
	 * @exception RoleInfoNotFoundException If there is no RoleInfo for roleInfoName in relation type.
         *
 	 * @return The object RoleInfo.
	 *
	 */ 
	public RoleInfo getRoleInfo(String theRoleInfoName) throws java.lang.IllegalArgumentException, RoleInfoNotFoundException {
                if (theRoleInfoName == null) {
                        throw new IllegalArgumentException();
                }
                // Lookup is by exact name. A name with no entry comes back as null from the map
                // and is turned into RoleInfoNotFoundException.
                RoleInfo toRet = getRoleInfoFromMap(theRoleInfoName);
                if (toRet == null) {
                        throw new RoleInfoNotFoundException();
                }
                return toRet;
        }
	
	/** 
	 *
         * Returns list of RoleInfos.
         * 
         * @return List of RoleInfo Object.
	 *	 
	 */ 
        public List getRoleInfos() {
                // Each call builds a new list from the map values, so adding to or removing from
                // it does not change this relation type. The order follows HashMap iteration, not
                // the order the infos were added.
                ArrayList toRet = new ArrayList(myRoleName2InfoMap.values());
                return toRet;
        }
	
	/**
	 * Performs validation of RoleInfo Array.
	 * @param info RoleInfo to be validated.
	 * @return true if RoleInfo is consistent.
	 */
	private boolean validateRoleInfoArray(RoleInfo[] info){
		// Every false return first sets ERR_VALUE, because checkRoleInfoConsistency uses it as the
		// exception message.
		if(info == null){
			ERR_VALUE="Cannot create RelationType for null RoleInfo";
			return false;
		}
		Hashtable temp = new Hashtable();
		for(int i=0;i<info.length;i++){
			if(info[i] == null){
				ERR_VALUE="Cannot create RelationType for null RoleInfo at"+i+" st Index";
				return false;
			}
			// Duplicates are found by role name. The Hashtable serves only as a set of names
			// already seen, and its values are placeholders.
			if(temp.containsKey(info[i].getName())){
				ERR_VALUE="Cannot create RelationType duplicate RoleInfos";
				return false;
			}
			temp.put(info[i].getName(),new Object()); //NOI18N
		}
		return true;
	}

        /**
	 * Checks the consistency of the Passed in RoleInfo aray and throws 
	 * an InvalidRelationTypeException if found invalid.
	 *
         * @param theRoleInfoArray 	Array of RoleInfoObjects.
	 *
	 */ 
	private void checkRoleInfoConsistency(RoleInfo[] theRoleInfoArray) throws InvalidRelationTypeException {
		// An empty array is rejected here, before the per-entry checks run.
		if(theRoleInfoArray.length <= 0) {
			throw new InvalidRelationTypeException("No elements in the RoleInfo");
		}
		if(!validateRoleInfoArray(theRoleInfoArray)){
			throw new InvalidRelationTypeException(ERR_VALUE);
		}
	}

	/**
	 * Returns a RoleInfo Object through the RoleInfo Name Strig provided.
	 *
	 * @param roleName RoleInfo Name.
	 * @return RoleInfo Object.
	 */
	private RoleInfo getRoleInfoFromMap(String roleName) {
		return((RoleInfo) myRoleName2InfoMap.get(roleName));
	}

        /**
	 * Returns a RoleInfo Object through the RoleInfo Name Strig provided.
	 *
	 * @param roleInfoName RoleInfo Name.
	 * @return RoleInfo Object.
	 */
	private RoleInfo getRoleInfoFromVector(String roleInfoName) {
		RoleInfo toRet = null;
		for(int i=0; i < roleInfo.size(); i++) {
			if(roleInfoName.equals(((RoleInfo)roleInfo.elementAt(i)).getName())) {
				toRet = ((RoleInfo)roleInfo.elementAt(i));
				break;
			}
		}
		return toRet;
	}
}
