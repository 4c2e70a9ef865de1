/*
 * Keeps a descriptor's fields in one HashMap whose keys are lower-cased field names, so every
 * lookup, put and removal lowers the name first and names match without regard to case.
 * Constructors fill that map from a default or given capacity, a copy of another instance's map,
 * parallel name and value arrays, "name=value" strings, or an XML string parsed by Utilities. The
 * readers getFields, getFieldNames, getFieldValues, toString and toXMLString all walk the map's
 * key set or values, so their output follows HashMap iteration order. isValid sends each
 * recognised field name to a private check method that turns any cast or parse failure into
 * RuntimeOperationsException. Serialization writes and reads the map and currClass as named stream
 * fields instead of the default field layout.
 */
package javax.management.modelmbean;

import com.adventnet.utils.jmx.Utilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.management.Descriptor;
import javax.management.MBeanException;
import javax.management.RuntimeOperationsException;

public class DescriptorSupport implements Descriptor {

    /**
     * Only writeObject and readObject touch this value, carrying it through the stream under the
     * name "currClass".
     */
    public String currClass ="DescriptorSupport";
    static final long serialVersionUID = 8071560848919417985L;
    /**
     * Holds every field, keyed by lower-cased name; setField can store null values here. The
     * String constructor and readObject replace the whole map instead of filling it.
     */
    HashMap store = null;

    /**
     * Initial capacity for the no-argument constructor, which both array constructors also reach
     * through this().
     */
    int DEFAULT_NUM_FIELDS = 20;

    /**
     * Field names that isValid recognises, compared ignoring case; names without a branch there
     * (name, value, default, persistPeriod, targetObject, lastReturnedValue) are accepted with any
     * value.
     */
    static String NAME                      ="name";
    static String DESCRIPTOR_TYPE           ="descriptorType";
    static String VALUE                     ="value";
    static String DEFAULT                   ="default";
    static String DISPLAY_NAME              ="displayName";
    static String GET_METHOD                ="getMethod";
    static String SET_METHOD                ="setMethod";
    static String PROTOCOL_MAP              ="protocolMap";
    static String PERSIST_POLICY            ="persistPolicy";
    static String PERSIST_PERIOD            ="persistPeriod";
    static String CURRENCY_TIME_LIMIT       ="currencyTimeLimit";
    static String LAST_UPDATED_TIMESTAMP    ="lastUpdatedTimeStamp";
    static String ITERABLE                  ="iterable";
    static String VISIBILITY                ="visibility";
    static String PRESENTATION_STRING       ="presentationString";
     static String ROLE                      ="role";
    static String CLASS                     ="class";
    static String SEVERITY                  ="severity";
    static String MESSAGE_ID                ="messageID";
    static String MESSAGE_TEXT              ="messageText";
    static String LOG                       ="log";
    static String LOG_FILE                  ="logfile";
    static String TARGET_OBJECT             = "targetObject";
    static String TARGET_TYPE               = "targetObjectType";
    static String LAST_RETURNED_VALUE       = "lastReturnedValue";


    /**
     * The stream form is two named fields, "descriptor" (HashMap) and "currClass" (String);
     * writeObject and readObject must use these exact names.
     */
    private static final ObjectStreamField[] serialPersistentFields = {new ObjectStreamField("descriptor",HashMap.class),new ObjectStreamField("currClass",String.class)};


    public DescriptorSupport() {

        store = new HashMap(DEFAULT_NUM_FIELDS);
    }


    public DescriptorSupport(int initNumFields) throws MBeanException, RuntimeOperationsException {
        // Zero or negative sizes are rejected here before HashMap sees them.
        if(initNumFields <= 0) throw new RuntimeOperationsException(new RuntimeException("Wrong initNumFields to DescriptorSupport"));
        store = new HashMap(initNumFields);

    }


    public DescriptorSupport(DescriptorSupport inDescr) {
        if(inDescr == null)  throw new RuntimeOperationsException(new RuntimeException("invalid DescriptorSupport"));
        // Builds a new HashMap from the other map, so later puts or removals on either instance do
        // not affect the other, but the value objects themselves are shared, unlike clone(), which
        // also clones nested Descriptor values.
        store = new HashMap(inDescr.store);
     }

    public DescriptorSupport(String inStr) throws  MBeanException,RuntimeOperationsException, XMLParseException {
	if(inStr == null) {
		throw new RuntimeOperationsException(new IllegalArgumentException("The String parameter passed should not be null"));
	}
        try {
        // Adopts the map of the parsed MBean descriptor directly, which assumes that descriptor is
        // a DescriptorSupport; a failed parse, a null descriptor or a failed cast all become a
        // plain XMLParseException without the original exception attached.
        store = ((DescriptorSupport) Utilities.convertXmlToModelMBeanInfo(inStr).getMBeanDescriptor()).store;
        }catch (Exception e) {
		throw new XMLParseException();
	}

    }

    public DescriptorSupport(String[] fieldNames, Object[] fieldValues) throws RuntimeOperationsException {

        this();

        // Both arrays must be non-null and of equal length; equal empty arrays pass and leave the
        // map empty.
        if( !(fieldNames == null || fieldValues == null || fieldNames.length != fieldValues.length ) ) {

            for(int i = 0; i < fieldNames.length; i++) {
                if(fieldNames[i] == null) throw new RuntimeOperationsException(new RuntimeException("FieldName cannot be null"));
            }

            for(int i = 0; i < fieldValues.length; i++) {
                if(fieldValues[i] == null) throw new RuntimeOperationsException(new RuntimeException("FieldValue cannot be null"));
            }

            // Every name and value was checked above before this first put, e.g. {"Name","Role"}
            // with {"x","getter"} stores name->x and role->getter; names differing only in case
            // collapse to one key and the later one wins.
            for(int i = 0;i < fieldNames.length;i++) {
                store.put(fieldNames[i].toLowerCase() , fieldValues[i]);
            }

        } else {
            throw new RuntimeOperationsException(new RuntimeException("Invalid fieldNames|fieldValues as arguments"));
        }


    }


    /**
     * Splits each entry on '=' with StringTokenizer and keeps only the first two tokens, so
     * "a=b=c" stores a->b and "a==b" also stores a->b because repeated delimiters are skipped. An
     * entry without '=', an empty value such as "a=", or a null entry makes tokenizing throw,
     * which is rewrapped below.
     */
    public DescriptorSupport(String[] fields)  {

        this();


        if(fields == null) throw new RuntimeOperationsException(new RuntimeException("Invalid fields as arguments"));

        String[] fieldNames = new String[fields.length];
        String[] fieldValues = new String[fields.length];
        try{
            for(int i =0;i < fields.length; i++) {
                StringTokenizer strTok = new StringTokenizer(fields[i],"=");
                fieldNames[i] = strTok.nextToken();
                fieldValues[i] = strTok.nextToken();

            }
        }catch(Exception e) {
            throw new RuntimeOperationsException(new RuntimeException("Invalid fields as arguments"));
        }
        for(int i =0;i < fieldNames.length ; i++) {
                // Values stay Strings, so the String casts in isValid's checks succeed for
                // descriptors built this way.
                store.put(fieldNames[i].toLowerCase(),fieldValues[i]);
            }

        
    }

    public Object getFieldValue(String fieldName) throws RuntimeOperationsException{

        if(fieldName == null) throw new RuntimeOperationsException(new RuntimeException("Invalid fieldName"));

        // Returns null both for an absent field and for a field stored with a null value; the two
        // cases cannot be told apart here.
        return store.get(fieldName.toLowerCase());


    }

    public void setField(String fieldName,Object fieldValue) throws RuntimeOperationsException {

        if(fieldName == null) throw new RuntimeOperationsException(new RuntimeException("Invalid fieldName|fieldValue"));


        // Unlike setFields and the array constructor, a null value is accepted and stored; setting
        // "Role" replaces an existing "role" entry.
        store.put(fieldName.toLowerCase() , fieldValue);

    }

    /**
     * Formats each entry as "name=value" for String values and "name=(value)" for other objects,
     * e.g. role->getter gives "role=getter" and a key holding Integer 5 gives "key=(5)"; a null
     * value gives "name=null".
     */
    public String[] getFields() {
        String[] toRet;
        Object[] fieldNames = store.keySet().toArray();
        toRet = new String[fieldNames.length];


        for(int i = 0; i < fieldNames.length; i++) {
            String field = (String) fieldNames[i];
            // Keys are already lower-case, so lowering again finds the same entry.
            Object fieldValue = store.get( field.toLowerCase() );
            if (fieldValue != null) {
                if (fieldValue instanceof String) {
                    field += ("=" + fieldValue);
                } else {
                    field += "=(" + fieldValue.toString() + ")";
                }
            } else {
                field += "=" + "null";
            }
            toRet[i] = field ;
        }

        return toRet;
    }


    /**
     * Returns keys as stored, i.e. lower-cased, so a field set as "displayName" comes back as
     * "displayname".
     */
    public String[] getFieldNames() {

        String[] toRet;
        Object[] objArr = store.keySet().toArray();
        toRet = new String[objArr.length];

        for(int i = 0; i < objArr.length ; i++) {
            toRet[i] = (String)objArr[i];
        }
        return toRet;

    }

    public Object[] getFieldValues(String[] fieldNames) {

        // A null array returns every stored value; otherwise there is one slot per requested name,
        // in the caller's order, with null for absent names.
        if (fieldNames == null){
           return store.values().toArray();
        }

        Object[] fieldValues = new Object[fieldNames.length];

        for(int i = 0; i < fieldNames.length; i++) {
            // A null element in the array fails here with NullPointerException from toLowerCase.
            fieldValues[i] = store.get(fieldNames[i].toLowerCase());
        }

        return fieldValues;
    }

    /**
     * A null or absent name is ignored without any exception.
     */
    public void removeField(String fieldName) {
        // keys are stored lower-cased
        if(fieldName != null) store.remove(fieldName.toLowerCase());
    }

    public void setFields(String[] fieldNames, Object[] fieldValues) throws RuntimeOperationsException  {

        // All names and values are checked before the first put, so a rejected call leaves the map
        // unchanged; null arrays and unequal lengths are rejected the same way.
        if( !(fieldNames == null || fieldValues == null || fieldNames.length != fieldValues.length ) ) {
            for(int i = 0; i < fieldNames.length; i++) {
                if(fieldNames[i] == null) throw new RuntimeOperationsException(new RuntimeException("FieldName cannot be null"));
            }


            for(int i = 0; i < fieldValues.length; i++) {
                if(fieldValues[i] == null) throw new RuntimeOperationsException(new RuntimeException("FieldValue cannot be null"));
            }


            for(int i = 0; i < fieldNames.length; i++) {
            store.put(fieldNames[i].toLowerCase(),fieldValues[i]);
            }

        } else {
            throw new RuntimeOperationsException(new RuntimeException("Invalid fieldNames|fieldValues as arguments"));

        }


    }

    /**
     * Copies field by field through getFieldNames, getFieldValue and setField; nested Descriptor
     * values are cloned recursively so the copy shares no nested descriptors, while all other
     * values are shared.
     */
    public Object clone()  throws RuntimeOperationsException {

        Descriptor clonedDescr = new DescriptorSupport();

        String[] fieldNames = getFieldNames();
        for(int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            Object fieldValue = getFieldValue(fieldName);
            if (fieldValue instanceof Descriptor) {
                fieldValue = ((Descriptor) fieldValue).clone(); 
            }
            clonedDescr.setField(fieldName, fieldValue);
        }

        return clonedDescr;

    }

    /**
     * Either returns true or throws: each key is tested against the known names and handed to a
     * check that throws RuntimeOperationsException naming the field. Because the checks cast to
     * String, a non-String value such as Integer 3 for currencyTimeLimit fails even though its
     * value would parse; an empty map is valid.
     */
    public boolean isValid() throws RuntimeOperationsException {


        Object[] fieldNames = store.keySet().toArray();

        for(int i = 0; i < fieldNames.length; i++) {
            String field = (String) fieldNames[i];
            Object fieldValue = store.get( field.toLowerCase() );

            if(field.equalsIgnoreCase(DESCRIPTOR_TYPE )) checkDescriptorType(DESCRIPTOR_TYPE, fieldValue);
            else if(field.equalsIgnoreCase(DISPLAY_NAME)) checkIsString(DISPLAY_NAME,fieldValue);
            else if(field.equalsIgnoreCase(GET_METHOD)) checkIsString(GET_METHOD , fieldValue);
            else if(field.equalsIgnoreCase(SET_METHOD)) checkIsString(SET_METHOD,fieldValue);
            else if(field.equalsIgnoreCase(PROTOCOL_MAP)) checkIsDescriptor(PROTOCOL_MAP , fieldValue);
            else if(field.equalsIgnoreCase(PERSIST_POLICY)) checkPersistPolicy(PERSIST_POLICY , fieldValue);
            else if(field.equalsIgnoreCase(CURRENCY_TIME_LIMIT)) checkIsInt(CURRENCY_TIME_LIMIT , fieldValue);
            else if(field.equalsIgnoreCase(LAST_UPDATED_TIMESTAMP)) checkIsInt(LAST_UPDATED_TIMESTAMP,fieldValue);
            else if(field.equalsIgnoreCase(ITERABLE)) checkIsBoolean(ITERABLE , fieldValue);
            else if(field.equalsIgnoreCase(VISIBILITY))  checkVisibility(VISIBILITY , fieldValue);
            else if(field.equalsIgnoreCase(PRESENTATION_STRING)) checkIsString(PRESENTATION_STRING,fieldValue);
            else if(field.equalsIgnoreCase(ROLE)) checkRole(ROLE,fieldValue);
            else if(field.equalsIgnoreCase(CLASS)) checkIsString(CLASS,fieldValue);
            else if(field.equalsIgnoreCase(SEVERITY)) checkSeverity(SEVERITY,fieldValue);
            else if(field.equalsIgnoreCase(MESSAGE_ID)) checkIsString(MESSAGE_ID,fieldValue);
            else if(field.equalsIgnoreCase(MESSAGE_TEXT)) checkIsString(MESSAGE_TEXT,fieldValue);
            else if(field.equalsIgnoreCase(LOG)) checkIsBoolean(LOG,fieldValue);
            else if(field.equalsIgnoreCase(LOG_FILE)) checkIsString(LOG_FILE,fieldValue);
            else if(field.equalsIgnoreCase(TARGET_TYPE)) checkTargetType(TARGET_TYPE, fieldValue);

        }

        return true;
    }

    public String toXMLString() {

        // For role->getter this yields <Descriptor><field name="role" value="getter"
        // /></Descriptor>; values are written with toString().
        StringBuffer buff = new StringBuffer();
        buff.append("<Descriptor>");

        Object[] fieldNames = store.keySet().toArray();
        for(int i = 0; i < fieldNames.length; i++) {

            String field = (String) fieldNames[i];
            if(field == null) throw new RuntimeOperationsException(new RuntimeException("FieldName cannot be null"));
            buff.append("<field name=\"" + field + "\"");
            Object fieldValue = store.get( field.toLowerCase() );
            // A single null value aborts the whole conversion, even though setField allows storing
            // one.
            if(fieldValue == null) throw new RuntimeOperationsException(new RuntimeException("FieldValue cannot be null"));
            buff.append(" value=\"" + fieldValue.toString() + "\" />");
        }

        buff.append("</Descriptor>");

        return buff.toString();
    }

    /**
     * Joins the getFields() entries with commas, e.g. "role=getter,name=x"; with no fields the
     * loop never runs and null is returned, not an empty string.
     */
    public String toString() {

       String toRet = null;
       String[] fields = getFields();

       for(int i = 0;i < fields.length; i++ ) {

           if (i == 0) {
               toRet = fields[i];
              
           } else {
               toRet += ("," + fields[i]);
           }

       }
      
       return toRet;

    }


    /**
     * descriptorType must be attribute, operation, notification or mbean, ignoring case. A
     * non-String value fails the cast and null fails at equalsIgnoreCase; both reach the catch
     * alongside the explicit throw, so every failure surfaces as "Invalid : descriptorType".
     */
    private void checkDescriptorType(String name, Object value) throws RuntimeOperationsException {

        try {
            String str = (String)value;
            if(!(str.equalsIgnoreCase("attribute") || str.equalsIgnoreCase("operation") || str.equalsIgnoreCase("notification") || str.equalsIgnoreCase("mbean") ))  throw new RuntimeException();

        }catch(RuntimeException e) {
              throw new RuntimeOperationsException(e,"Invalid : "+name);
        }

    }

   /**
    * Only the cast is tested, and casting null succeeds, so a null value passes.
    */
   private void checkIsString(String name, Object value) throws RuntimeOperationsException {

        try {
            String str = (String)value;
        }catch(RuntimeException e) {
              throw new RuntimeOperationsException(e,"Invalid : "+name);
        }

    }

    /**
     * As with checkIsString, only the cast is tested, so null passes while any non-Descriptor
     * object fails.
     */
    private void checkIsDescriptor(String name, Object value) throws RuntimeOperationsException {

        try {
            Descriptor descr = (Descriptor) value;

        }catch(RuntimeException e) {
              throw new RuntimeOperationsException(e,"Invalid : "+name);
        }

    }


    /**
     * Accepts OnUpdate, OnTimer, NoMoreOftenThan, Always or Never, ignoring case; null fails at
     * equalsIgnoreCase.
     */
    private void checkPersistPolicy(String name, Object value) throws RuntimeOperationsException {

        
        try {
            String str = (String) value;
            if(!(str.equalsIgnoreCase("OnUpdate") || str.equalsIgnoreCase("OnTimer") || str.equalsIgnoreCase("NoMoreOftenThan") || str.equalsIgnoreCase("Always") || str.equalsIgnoreCase("Never"))) throw new RuntimeException();


        }catch(RuntimeException e){
             throw new RuntimeOperationsException(e,"Invalid : "+name);
        }


    }


     /**
      * The value must be a String that Integer.parseInt accepts: "30" and "-1" pass, while "30s",
      * null or anything above 2147483647 throw NumberFormatException and fail.
      */
     private void checkIsInt(String name, Object value) throws RuntimeOperationsException {
         try {
             Integer.parseInt((String)value);
         }catch(RuntimeException e) {
             throw new RuntimeOperationsException(e,"Invalid : "+name);
         }
     }

     /**
      * Accepts exactly "true", "false", "T" or "F", case-sensitive so "TRUE" fails, plus any blank
      * string; null skips the test and passes.
      */
     private void checkIsBoolean(String name, Object value) throws RuntimeOperationsException {

         try {
             String str = (String)value;

             if(str != null && !(str.equals("true") || str.equals("false") || str.equals("T") || str.equals("F") || str.trim().equals(""))) throw new RuntimeException();


         }catch(RuntimeException e){
             throw new RuntimeOperationsException(e,"Invalid : "+name);
         }

     }

     /**
      * Must parse as an int from 1 to 4 inclusive: "4" passes, "0" and "5" fail.
      */
     private void checkVisibility(String name, Object value) throws RuntimeOperationsException {
         try {
             int i = Integer.parseInt((String)value);

             if(i < 1 || i >4) throw new RuntimeException();

         }catch(RuntimeException e){
             throw new RuntimeOperationsException(e,"Invalid : "+name);
         }

     }


     /**
      * Accepts getter, setter, operation or constructor, ignoring case; null fails.
      */
     private void checkRole(String name, Object value) throws RuntimeOperationsException {

         try {
            String str = (String)value;

            if(!(str.equalsIgnoreCase("getter") || str.equalsIgnoreCase("setter") || str.equalsIgnoreCase("operation") || str.equalsIgnoreCase("constructor"))) throw new RuntimeException();

         }catch(RuntimeException e) {
              throw new RuntimeOperationsException(e,"Invalid : "+name);
         }
     }


     /**
      * Must parse as an int from 1 to 5 inclusive: "5" passes, "6" fails.
      */
     private void checkSeverity(String name, Object value) throws RuntimeOperationsException {

         try {
             int i = Integer.parseInt((String)value);

             if( i < 1 || i > 5)  throw new RuntimeException();

         }catch(RuntimeException e) {
                throw new RuntimeOperationsException(e,"Invalid : "+name);
         }

     }


     /**
      * Accepts ObjectReference, EJBHandle, Handle, IOR or RMIReference, ignoring case; null fails.
      */
     private void checkTargetType(String name , Object value) throws RuntimeOperationsException{
         try {
             String str = (String) value;
             if(! (str.equalsIgnoreCase("ObjectReference") || str.equalsIgnoreCase("EJBHandle") || str.equalsIgnoreCase("Handle") || str.equalsIgnoreCase("IOR") || str.equalsIgnoreCase("RMIReference"))) throw new RuntimeException();


         }catch(RuntimeException e) {
             throw new RuntimeOperationsException(e,"Invalid : "+name);
         }

     }

    /**
     * Reads back the two named fields that writeObject puts. Any exception from the reads or casts
     * is caught and ignored, so a stream whose "descriptor" entry is not a HashMap leaves store
     * null, since field initializers are not run during deserialization.
     */
    private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException {

       ObjectInputStream.GetField fields = in.readFields();
        try {
            store = (HashMap) fields.get("descriptor", "");
            currClass = (String) fields.get("currClass", null);
        }catch (Exception e) {
        }

    }

    /**
     * The names "descriptor" and "currClass" must match serialPersistentFields and readObject, or
     * streams written under one name cannot be read under the other.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        ObjectOutputStream.PutField fields = out.putFields();
        fields.put("descriptor",store);
        fields.put("currClass",currClass);
        out.writeFields();
    }

}
