package javax.management;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;

/** 
 * This class represents the MBean and the ObjectName which has
 * been registered in an MBean server.
 */

public class ObjectInstance implements Serializable
{
    // name is the ObjectName of the MBean.
    private ObjectName name = null;

    //className is class name of MBean.
    private String className = null;
    /**
     * The serialized form is fixed to the fields "name" and "className", which readObject and
     * writeObject use by name.
     */
    private static final ObjectStreamField[] serialPersistentFields = {
        new ObjectStreamField("name", ObjectName.class),
        new ObjectStreamField("className", String.class)
    };
    /**
     * The stream identity of this class must stay constant for existing serialized instances to
     * read back.
     */
    private static final long serialVersionUID = -4099952623687795850L;

    /**
     * Creates an Object Instance.
     * Creates the ObjectName Object of the name passed.
     * @param objectName An object name.
     * @param className Class name of MBean.
     * @exception MalformedObjectNameException The name passed is malformed.
     */

    public ObjectInstance(String objectName, String className)
    throws MalformedObjectNameException
    {
        // A null class name is reported as a malformed name as well.
        if(objectName == null || className == null)
        throw new MalformedObjectNameException();
        this.name = new ObjectName(objectName);
        this.className = className;

    }

    /**
     * Creates an Object Instance.
     * @param objectName An object name.
     * @param className Class name of MBean.
     */
    public ObjectInstance(ObjectName objectName, String className)
    {
        // No null checks are made here.
        this.name = objectName;
        this.className = className;

    }


    /**
     * Compares the current object instance with another object instance.
     * @return True if and only if other is an ObjectInstance object, and the<p>
     * object names of the two object instances are equal according to their<p>
     * string forms.
     */

    public boolean equals(Object other)
    {
        if(!(other instanceof ObjectInstance))
        return false;
        // Only the string forms of the object names are compared; the class name plays no part.
        return (name.toString().equals(((ObjectInstance)other).getObjectName().toString()));
    }

    public int hashCode()
    {
        return name.toString().hashCode();
    }

    /** 
     * Returns the ObjectName part of this ObjectInstance.
     * @return The ObjectName part of this ObjectInstance.
     */

    public ObjectName getObjectName()
    {
        return name;
    }

    /**
     * Returns the class part of this ObjectInstance.
     * This is the class name of the corresponding MBean.
     * @return Class part of this ObjectInstance.
     */

    public String getClassName()
    {
        return className;
    }

    /**
     * Returns a string representation of the object instance.
     * @return A string representation of this object instance.
     */

    public String toString()
    {
        return name.toString();
    }

    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        // Any failure while reading the fields is swallowed, and the fields are left unset.
        ObjectInputStream.GetField fields = in.readFields();
        try
        {
            this.name = (ObjectName)fields.get("name", "");
            this.className = (String) fields.get("className", "");
        }
        catch(Exception ex)
        {
        }
    }
    
    private void writeObject(ObjectOutputStream out)
    throws IOException
    {
        ObjectOutputStream.PutField fields = out.putFields();
        fields.put("name", this.name);
        fields.put("className", this.className);
        out.writeFields();
    }
}
