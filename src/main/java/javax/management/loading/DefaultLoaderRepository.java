package javax.management.loading;

import java.io.Serializable;
import java.util.Collections;
import java.util.Vector;

/**
 * Represents a repository  across MBeanServers,
 * for Class Loader MBeans.
 */
public class DefaultLoaderRepository implements Serializable {
    /**
     * Shared by every caller in the class loader. Order matters because lookups try loaders by
     * index, and the first one that finds the class wins.
     */
    protected static Vector loaders = new Vector();
    
    
    /**
     * Loads the class for the specified name using all the class loaders
     * in the repository.
     *
     * @param className the name of the class to be loaded.
     *
     * @exception ClassNotFoundException when the class corresponding to the
     * specified class name could not be found.
     */
    public static Class loadClass(String className) throws ClassNotFoundException {
        // Passes a copy because the helper removes each loader from the vector it gets. Passing
        // the shared list would empty the repository.
        return loadClass((Vector)loaders.clone(), className);
    }

    
    /**
     * Loads the class for the specified name using all the class loaders
     * in the repository excepting the one specified.
     *
     * @param className the name of the class to be loaded.
     * @param loader the class loader to be excluded from loading the class.
     *
     * @exception ClassNotFoundException when the class corresponding to the 
     * specified class name could not be found.
     */
    public static Class loadClassWithout(ClassLoader loader, String className) 
        throws ClassNotFoundException {
     
       Vector validLoaders = (Vector)loaders.clone();
       int size = validLoaders.size();
        for(int i = 0; i < size; i++) {
            try {
                ClassLoader cl = (ClassLoader)validLoaders.elementAt(i);
                // The excluded loader is skipped, and the first other loader that finds the class
                // is returned. An MLet is asked in default-loader mode, so that it does not hand
                // the request back to the repository and so to the excluded loader.
                if(!cl.equals(loader) ) { 
                    return loadClass(new Vector(Collections.singletonList(cl)), className);
                }
            } catch(ClassNotFoundException cnfe) {
            }
        }
        // Reached when the repository is empty, every other loader failed, or only the excluded
        // loader was present.
        throw new ClassNotFoundException(className);
    }

    
    
   /**
    * Loads the class using the given class loaders, trying them in order.
    * MLet loaders are switched to their default loader while loading.
    */
   
   static Class loadClass(Vector validLoaders,String className) 
    throws ClassNotFoundException {
        Class clazz = null;
        
        for(int i = 0; i < validLoaders.size(); i++) {
            try {
                ClassLoader cloader = (ClassLoader)validLoaders.elementAt(i);
                // Consumes the vector: each loader is removed, and i drops back so the next pass
                // reads index 0 again.
                validLoaders.removeElementAt(i);
                i -= 1;
                
                // An MLet is put in default-loader mode only around this one call.
                if (cloader instanceof MLet) {
                    ((MLet)cloader).setUseDefaultLoader(true);
                    try {
                        clazz = cloader.loadClass(className);
                    } finally {
                        ((MLet)cloader).setUseDefaultLoader(false);
                    }
                } else {
                    clazz = cloader.loadClass(className);
                }
                // Stops at the first loader that succeeds. A ClassNotFoundException moves on to
                // the next one.
                break;
            } catch(ClassNotFoundException cnfe) {
            }
        }
       
        if(clazz != null) {
            return clazz;
        } else {
            throw new ClassNotFoundException(className);
            
        }
   
    }      

  /**
   * Loads the class using the class loaders in the repository that are not MLets.
   */

   static Class loadClassFromDefaultLoader(String className) 
   throws ClassNotFoundException {
         Class clazz = null;
         // Walks the shared list directly, not a copy, and never consults MLet loaders.
         for(int i = 0; i < loaders.size(); i++) {
            try {
                ClassLoader cloader = (ClassLoader)loaders.elementAt(i);
                if(!(cloader instanceof MLet)) {
                    clazz = cloader.loadClass(className);
                    break;
                }
            } catch(ClassNotFoundException cnfe) {
            }
        }
        if(clazz != null) { 
            return clazz;
        } else {
            throw new ClassNotFoundException(className);
            
        }
    }
   
 
 
}
