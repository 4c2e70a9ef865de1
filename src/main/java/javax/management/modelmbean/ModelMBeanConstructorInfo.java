/*
 * Pairs the constructor metadata kept by MBeanConstructorInfo with a Descriptor that callers read
 * and replace through getDescriptor and setDescriptor. Constructors without a Descriptor argument
 * keep the empty DescriptorSupport from the field initializer, while the overloads taking one
 * replace it with the caller's, which may be null. clone rebuilds the object from name,
 * description and signature plus a cloned descriptor, and serialization keeps only the descriptor
 * under a named stream field.
 */
package javax.management.modelmbean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.lang.reflect.Constructor;

import javax.management.Descriptor;
import javax.management.DescriptorAccess;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanParameterInfo;

public class  ModelMBeanConstructorInfo extends MBeanConstructorInfo implements DescriptorAccess, Cloneable {
    /**
     * Starts as an empty DescriptorSupport; the Descriptor-taking constructors and setDescriptor
     * overwrite it, null included.
     */
    Descriptor descriptor = new DescriptorSupport();
    private static final long serialVersionUID = 2675397548836767216L;
     /**
      * The stream form is "consDescriptor" and "currClass".
      */
     private static final ObjectStreamField[] serialPersistentFields = 
               { new ObjectStreamField("consDescriptor", DescriptorSupport.class),new ObjectStreamField("currClass",String.class) };

    public ModelMBeanConstructorInfo (String description,java.lang.reflect.Constructor constructor) {
        super (description,constructor);
    }

    public ModelMBeanConstructorInfo(String description ,Constructor constructor,Descriptor descriptor) {
        super(description,constructor) ;
        this.descriptor = descriptor;
    }

    public ModelMBeanConstructorInfo(String name,String description,MBeanParameterInfo[] signature) {
        super(name,description,signature);
    }
    
    public ModelMBeanConstructorInfo(String name,String description,MBeanParameterInfo[] signature,Descriptor descriptor) {
      super(name,description,signature);
      this.descriptor = descriptor;
    }
    
    /**
     * Only the descriptor is deep-copied, through its own clone; a null descriptor stays null in
     * the copy, and the copy is always built with the name-based constructor.
     */
    public Object clone() {
            Descriptor clonedDescr = null;
                if (descriptor != null) {
                	clonedDescr = (Descriptor)descriptor.clone();
                }
                return new ModelMBeanConstructorInfo(getName(),
                    getDescription(),
                    getSignature(),
                    clonedDescr);
    }

    public Descriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(Descriptor inDescriptor) {
        descriptor = inDescriptor;
    }

    public String toString() {
        if (descriptor != null)
            return super.toString() + "\n Descriptor = " + descriptor.toString();
        else
            return super.toString() + "\n Descriptor = null";
    }
    
    /**
     * Only "consDescriptor" is read and the stream's currClass value is ignored; a value that is
     * not a Descriptor fails the cast and is rethrown as IOException carrying the cause's text.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        ObjectInputStream.GetField fields = in.readFields();
        try  {
            descriptor = (Descriptor)fields.get("consDescriptor",null);
        }
        catch (Exception e) {
            throw new IOException(e.toString());
        }
                

    }
    
        /**
         * currClass is always written as the fixed text "ModelMBeanConstructorInfo", and the
         * descriptor goes out under "consDescriptor", the name readObject expects.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
                ObjectOutputStream.PutField fields = out.putFields();
                fields.put("consDescriptor" , descriptor);
                fields.put("currClass", "ModelMBeanConstructorInfo") ;
                out.writeFields();
        }
}
