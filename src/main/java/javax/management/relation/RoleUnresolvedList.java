package javax.management.relation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Represents a list of RoleUnresolved objects, in which to set RoleUnresolved type objects.
 *
 *<p>The index numbering is the same as the ArrayList implementation.</p>
 */

public class RoleUnresolvedList extends ArrayList{
    
    /**
     * Instantiates a RoleUnresolvedList object, empty.
     *
     */
    public RoleUnresolvedList(){
        super();
    }
    
    /**
     * Instantiates a RoleUnresolvedList object, empty.
     *
     * @param theInitialCapacity Initial capacity.
     *
     */
    public RoleUnresolvedList(int theInitialCapacity){
        super(theInitialCapacity);
    }
    
    
    /**
     * Instantiates a RoleUnresolvedList object that contains the elements of the
     * given array list, works the same as the ArrayList implementation.
     *
     * @param theList The list containing the initial contents.
     * @exception IllegalArgumentException if an element of the list is not a RoleUnresolved.
     */
    public RoleUnresolvedList(List theList) throws java.lang.IllegalArgumentException{
        // The elements are copied first and then checked one by one. Any element that is not a
        // RoleUnresolved throws IllegalArgumentException.
        super(theList);
        if(theList == null){
            throw new IllegalArgumentException();
        }
        // The copy held by this list is iterated, not the argument.
        Iterator iter = super.iterator();
        while(iter.hasNext()){
            Object temp = iter.next();
            if(!(temp instanceof RoleUnresolved)){
                throw new IllegalArgumentException();
            }
        }
    }
    
    /**
     * Inserts the specified RoleUnresolved object at the specified position in this list.
     *
     * @param theIndex Index where the RoleUnresolved is to be inserted.
     * @param theRoleUnres RoleUnresolved object to be inserted.
     *
     * @exception IllegalArgumentException if RoleUnresolved is null.
     * @exceprion IndexOutOfBoundsException if the index is out of range.
     */
    public void add(int theIndex, RoleUnresolved theRoleUnres) throws java.lang.IllegalArgumentException, java.lang.IndexOutOfBoundsException {
        // These are overloads, not overrides. ArrayList.add(Object) stays available for any object
        // and skips this null check.
        if(theRoleUnres == null){
            throw new IllegalArgumentException();
        }
        super.add(theIndex,theRoleUnres);
    }
    
    /**
     * Adds an Object to the List.
     *
     * @param theRoleUnres RoleUnresolved to be added.
     *
     * @exception IllegalArgumentException if RoleUnresolved is null.
     */
    public void add(RoleUnresolved theRoleUnres) throws java.lang.IllegalArgumentException {
        if(theRoleUnres == null){
            throw new IllegalArgumentException();
        }
        super.add(theRoleUnres);
    }
    
    /**
     * Inserts the specified RoleUnresolvedList object at the specified position in this list
     *
     * @param theIndex Index where the RoleUnresolvedList is to be inserted.
     * @param theRoleUnresolvedList RoleUnresolvedList object to be inserted.
     *
     * @exception IllegalArgumentException if RoleUnresolvedList is null.
     * @exceprion IndexOutOfBoundsException if the index is out of range.
     */
    public boolean addAll(int theIndex, RoleUnresolvedList theRoleUnresolvedList) throws java.lang.IllegalArgumentException, java.lang.IndexOutOfBoundsException {
        // A null list is rejected here, while the non-indexed addAll passes it on unchecked.
        if(theRoleUnresolvedList == null){
            throw new IllegalArgumentException();
        }
        return super.addAll(theIndex,theRoleUnresolvedList);
    }
    
    /**
     * Appends all the elements of the given list to this list.
     *
     * @param theRoleUnresolvedList RoleUnresolvedList object to be added to current list.
     */
    public boolean addAll(RoleUnresolvedList theRoleUnresolvedList) throws java.lang.IndexOutOfBoundsException {
        // A null list reaches ArrayList.addAll, which throws NullPointerException.
        return super.addAll(theRoleUnresolvedList);
    }
    
    /*** Returns a clone.
     */
    public Object clone(){
        // super.clone gives a shallow copy. Passing it through the List constructor checks the
        // element types again. The RoleUnresolved objects are shared with the original.
        return new RoleUnresolvedList((ArrayList)super.clone());
    }
    
    /**
     * Sets the RoleUnresolved at the specified index. This is different from the add methods.
     * The add methods would insert the Object into the List and increment the List size by 1.
     * This method would replace the Object at specified location with the given Object.
     *
     * @param theIndex Index at which the specified element is to be inserted.
     * @param theRoleUnres RoleUnresolved object to be set.
     *
     * @exception IllegalArgumentException if RoleUnresolved is null.
     * @exceprion IndexOutOfBoundsException if the index is out of range.
     */
    public void set(int theIndex, RoleUnresolved theRoleUnres) throws java.lang.IllegalArgumentException, java.lang.IndexOutOfBoundsException {
        if(theRoleUnres == null){
            throw new IllegalArgumentException();
        }
        // Replaces the element at the index, so the size is unchanged.
        super.set(theIndex,theRoleUnres);
    }
}
