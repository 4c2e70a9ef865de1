package javax.management.relation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * <p>Represents a list of roles (that is, a list of Role objects).</p>
 * <p>It is used to:</p>
 * <ul><li>define roles when creating a relation,</li> 
 * <li>handle roles when accessing a relation (for reading or writing).</li></ul>
 */
public class RoleList extends ArrayList {
	
	/**
	 * Default constructor.
         * Constructs an empty RoleList object.
	 *
	 */
	public RoleList() {
		super();
	}
	
	/**
	 * Constructor.
         * Constructs an empty RoleList object with the given initial capacity.
	 *
	 * @param theInitialCapacity Initial capacity of the RoleList.
	 *
	 */
	public RoleList(int theInitialCapacity) {
		super(theInitialCapacity);
	}
	
	/**
	 * Constructor.
         * Constructs an RoleList object containing the elements of the given list, works the same as
         * the ArrayList object.
	 *
	 * @param theList List containing the initial contents.
         * @exception java.lang.IllegalArgumentException If an element of the given list is not a Role.
	 *
	 */
	public RoleList(List theList) throws java.lang.IllegalArgumentException{
		// A null list is rejected before anything is added.
		if (theList == null){
			throw new IllegalArgumentException("Cannot create RoleList with null parameter!!!");
		}
		Iterator iter = theList.iterator();
		int i=0;
		while(iter.hasNext()) {
			Object temp  = iter.next();
			i++;
			// The element is added before its type is checked. i is incremented first, so the
			// index in the message is 1-based: a bad first element is reported as index 1.
			super.add(temp);	
			if (!(temp instanceof Role)) {
				throw new IllegalArgumentException("Element at " + i + " index is not a Role ");
			} 
		}
	}

	/**
	 * Inserts the specified element at the specified position in this list.
         * You can call this method with the same Object to have it at two different positions in the list.
	 *
         * @param theIndex Index where the Role specified is to be inserted.
         * @param theRole Role object to be inserted.
         * @exception java.lang.IllegalArgumentException If a null Role is specified.
         * @exception java.lang.IndexOutOfBoundsException If the index is out of range.
	 *
	 */
	public void add(int theIndex, Role theRole) throws java.lang.IllegalArgumentException, java.lang.IndexOutOfBoundsException{
		// These are overloads, not overrides. ArrayList.add(Object) stays available for any object
		// and skips this check.
		if(theRole == null){
			throw new IllegalArgumentException();
		}
		super.add(theIndex, theRole);
	}

	/**
	 * Appends the specified role to this list.
	 *
	 * @param theRole Role object to be appended.
         * @exception java.lang.IllegalArgumentException If a null Role is appended.
         *
	 */
	public void add(Role theRole) throws java.lang.IllegalArgumentException{
		if(theRole == null){
			throw new IllegalArgumentException();
		}
		super.add(theRole);
	}
	
	/**
	 * Inserts the specified RoleList at the specified position in this list.
         * You can call this method with the same Object to have it at two different positions in the list.
	 *
	 * @param theIndex Index where the RoleList specified is to be inserted.
	 * @param theRoleList RoleList object to be inserted.
	 * @exception java.lang.IllegalArgumentException If a null RoleList is specified.
	 * @exception java.lang.IndexOutOfBoundsException If the index is out of range.
	 *
	 */
	public boolean addAll(int theIndex, RoleList theRoleList) throws java.lang.IllegalArgumentException, java.lang.IndexOutOfBoundsException{
		if(theRoleList == null){
			throw new IllegalArgumentException();
		}
		return super.addAll(theIndex, theRoleList);
	}

	/**
	 * Appends all the roles in the specified RoleList to the list.
	 *
	 * @param theRoleList roleList object which have to appended to current list.
         * @exception java.lang.IndexOutOfBoundsException If the index is out of range.
	 *
	 */
	public boolean addAll(RoleList theRoleList) throws java.lang.IndexOutOfBoundsException{
		// A null list is a no-op that reports true, while the indexed addAll throws for null.
		if(theRoleList == null){
			return true;
		}
		return super.addAll(theRoleList);
	}

	/**
         * Returns a shallow copy of the RoleList (the roles themselves are not cloned).
        *
	 */
	public Object clone() {
		// super.clone gives a shallow copy. Passing it through the List constructor checks again
		// that every element is a Role. The Role objects are shared with the original.
		return new RoleList((ArrayList)super.clone());
	}
	
	/**
	 * Sets the Role at the specified index.
         * This is different from the add methods. As the add methods would insert the Object into
         * the List and increment the List size by 1 where as this method would replace the Object
         * at the specified location with the given Object.
	 *
	 * @param theIndex Index at which the specified element is to be inserted.
	 * @param theRole Role object to be placed in the list.
	 * @exception java.lang.IllegalArgumentException If a null Role is specified.
	 * @exception java.lang.IndexOutOfBoundsException If the index is out of range.
	 *
	 */
	public void set(int theIndex, Role theRole) throws java.lang.IllegalArgumentException, java.lang.IndexOutOfBoundsException{
		if(theRole == null) {
			throw new IllegalArgumentException();
		}
		// Replaces the element at the index, so the size is unchanged.
		super.set(theIndex, theRole);
	}
}
