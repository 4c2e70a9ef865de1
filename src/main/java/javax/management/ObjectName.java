/*
 * Parses and stores a JMX object name as a domain plus a table of key=value properties, with an
 * optional "*" wildcard standing for further properties. Each constructor validates its input and
 * throws MalformedObjectNameException on failure, then calls toString so the key list and full
 * string are cached. equals, hashCode and the canonical name are all derived from those cached
 * strings. When the name starts with ':', the string constructor asks the first MBean server found
 * for its default domain. Custom readObject and writeObject map the fields to a fixed six-field
 * serial form and rebuild the caches after reading.
 */
package javax.management;

import com.adventnet.jmx.utils.Sorter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class ObjectName implements Serializable
{
    private String domainName = null;
    /**
     * Set when the name was given with an empty domain; getDomain and getCanonicalName then leave
     * out domainName, while toString still prints it.
     */
    private boolean noDomain = false;
	private Hashtable keyProperty = null;
    private String propertyString = null;
	private Sorter qsort = null;
    /**
     * True when a bare '*' appeared among the properties; getKeyList appends it after the pairs,
     * and writeObject stores it as propertyPattern.
     */
    private boolean wildFlag = false;
	static final long serialVersionUID = -5467795090068647408L;
    private boolean pattern = false;
    /**
     * Both caches are built on first use and never cleared, so later changes to the key table do
     * not show in the string forms; being transient, they are rebuilt by readObject.
     */
    private transient String cachedKeyList = null;
    private transient String toString = null;
    /**
     * Six fields are written. readObject reads back all but canonicalName, from which it takes
     * only whether the name has no domain.
     */
    private static final ObjectStreamField[] serialPersistentFields =
    {
        new ObjectStreamField("domain", String.class),
        new ObjectStreamField("propertyList", Hashtable.class),
        new ObjectStreamField("propertyListString", String.class),
        new ObjectStreamField("canonicalName", String.class),
        new ObjectStreamField("pattern", boolean.class),
        new ObjectStreamField("propertyPattern", boolean.class),
    };

        
	private ObjectName()
	{
		keyProperty = new Hashtable();
		qsort = new Sorter();
	}
	
	public ObjectName(String name) throws MalformedObjectNameException
	{
		this();
        try{
		String props = null;
        // A leading ':' marks a name without its own domain; for ":k=v" domainName is still filled
        // in below from the server default.
        if(name.startsWith(":")) noDomain = true;
        // An empty name is treated as "*:*", giving domain "*" and a bare wildcard property, with
        // noDomain set.
        if(name.equals("")||name==null) {
            noDomain = true;
            name = "*:*";
        }
		if (name.indexOf(":")==-1)
			throw new MalformedObjectNameException("Invalid ObjectName");
		
		// propertyString keeps the raw text after the first ':', so for "d:" it is empty even
		// though props becomes "*" below.
		propertyString = name.substring(name.indexOf(":")+1, name.length());
		// Delimiters come back as tokens, so "d:k=v" gives three tokens and ":k=v" or "d:" give
		// two; more than three means a second ':' and is rejected.
		StringTokenizer st = new StringTokenizer(name, ":", true);
		
		if (st.countTokens() > 3)
			throw new MalformedObjectNameException("Invalid ObjectName");
		String temp = null;
		if (st.countTokens() == 2)
		{
			temp = st.nextToken( );
			if(temp.equals(":"))
			{
				// Only ':' followed by properties reaches here; the domain comes from the first
				// MBean server found, or is "DefaultDomain" when there is none.
				ArrayList list = MBeanServerFactory.findMBeanServer(null);
				if (list != null)
				{
					if (list.size() > 0)
					{
						MBeanServer server = (MBeanServer)list.get(0);
						domainName = server.getDefaultDomain();	
					}
					else
					{
						domainName = "DefaultDomain";
					}
				}
				else
				{
					domainName = "DefaultDomain";
				}
				props = st.nextToken();
			}
			else
			{
				// A name like "d:" has no properties, so it is read as the wildcard "*".
				domainName = temp;
				props = "*";
			}
		}
		if (st.countTokens() == 3)
		{
			temp = st.nextToken();
			// With three tokens the middle one is ':', so a ':' in first or last place means two
			// colons, as in "::x" or "d::".
			if(temp.equals(":"))
			{
				throw new MalformedObjectNameException("Invalid ObjectName");
			}
			else
			{
				domainName = temp;
				st.nextToken();
				temp = st.nextToken();
				if(temp.equals(":"))
				{
					throw new MalformedObjectNameException("Invalid ObjectName");
				}
				else
				{
					props = temp;
				}
			}
			
		}
        checkDomain(domainName);
		// Commas come back as tokens too: each separator is skipped by taking the next token, and
		// a trailing or doubled comma is rejected.
		st = new StringTokenizer(props, ",", true);
		while(st.hasMoreTokens())
		{
			String key = null;
            String value = null;
            String prop = st.nextToken();
            if (prop.equals(","))
            {
                try
                {
                    prop = st.nextToken();
                }
                catch(NoSuchElementException ne)
                {
                    throw new MalformedObjectNameException("Invalid ObjectName");
                }
                if (prop.equals(","))
                    throw new MalformedObjectNameException("Invalid ObjectName");
            }
            // A bare "*" sets the wildcard flag and adds no entry.
            if(prop.equals("*"))
			{
				wildFlag = true;
				continue;
			}
			else if(prop.indexOf("=")==-1)
			 throw new MalformedObjectNameException("Invalid ObjectName");
			// A valid pair splits into exactly key, "=", value; "k=", "=v" and "k=v=w" give 2, 2
			// and 5 tokens and fail.
			StringTokenizer tok = new StringTokenizer(prop,"=", true);
			if (tok.countTokens()!=3)
				throw new MalformedObjectNameException ("Invalid ObjectName");	
			temp = null;
			while(tok.hasMoreTokens())
			{
				temp = tok.nextToken();
				if (temp.equals("="))
				 throw new MalformedObjectNameException("Invalid ObjectName");
				key = temp;
				tok.nextToken();//"="
				temp = tok.nextToken();
				if (temp.equals("="))
				 throw new MalformedObjectNameException("Invalid ObjectName");
				value = temp;
				
			}
			// put returns the earlier value, so a repeated key such as "a=1,a=2" is rejected.
			Object earlierValue = keyProperty.put(key,value);
			if(earlierValue == null)
			{
				continue;
			}
			else
			{
				throw new MalformedObjectNameException("Duplicate Key not allowed");
			}
		}
        // Fills the cached key list and string form now, so later calls reuse them.
        toString();
        }
        catch(Exception e)
        {
            // Every failure, including runtime exceptions from the parsing above, surfaces as
            // MalformedObjectNameException carrying the original message.
            throw new MalformedObjectNameException(e.getMessage());
        }
	}	
	public ObjectName( String domain, Hashtable table) throws MalformedObjectNameException
	{
		this();
		if(domain==null)
		{
			throw new MalformedObjectNameException("Invalid ObjectName");
		}
		if(domain.equals(""))noDomain = true;
		domainName = domain;
		if (table != null && table.size() > 0){
            Enumeration e = table.keys();
            String propKey = null;
            String propValue = null;
            // The raw property string follows the table's enumeration order and is built before
            // the values are checked, so it can list entries removed below.
            propertyString = "";
            while(e.hasMoreElements())
            {
                propKey = e.nextElement().toString();
                propValue = table.get(propKey).toString();
                propertyString += propKey+"="+propValue+",";
            }
            
            // Drops the trailing comma left by the loop.
            propertyString = propertyString.substring(0, propertyString.length()-1);
			Enumeration keys = table.keys();
			String key = null;
			// Values must be non-empty strings; entries valued "temp" are dropped.
			while(keys.hasMoreElements())
			{
				key = keys.nextElement().toString();
				Object val = table.get(key);
                if (val instanceof String)
                {
                    String str = (String) val;
                    if (str.equals(""))
                    {
                        throw new MalformedObjectNameException("Invalid ObjectName");
                    }
                    else if (str.equals("temp"))
                    {
                        table.remove(key);
                        continue;
                    }
                }
                else 
                    throw new MalformedObjectNameException("Invalid ObjectName");
			}
			// The caller's table itself is kept, not a copy.
			keyProperty = table;
            toString();
			return;
		}
		else
		{
			throw new MalformedObjectNameException("Atleast one Key Property should be present");
		}
	}
	public ObjectName(String domain, String key, String value) throws MalformedObjectNameException
	{
		this();
	    if(domain==null)
		{
			throw new MalformedObjectNameException("Invalid ObjectName");
		}
		domainName = domain;
        if(domain.equals(""))noDomain = true;
		// Key and value must both be non-null and non-empty; the domain is not checked for
		// reserved characters in this constructor.
		if(key!=null&& !key.equals("")&& value!=null && !value.equals(""))
		{
		 keyProperty.put(key,value);
		 propertyString = key+"="+value;
        }
		else{
			throw new MalformedObjectNameException("Invalid ObjectName");
		}
        toString();
	}
	public String getDomain()
	{
        // For a name given as ":k=v" this returns "" even though domainName holds the server's
        // default domain.
        if(noDomain) return "";
		return domainName;
	}
	public String getKeyProperty( String property) 
	{
		return (String)keyProperty.get(property);
	}
	public Hashtable getKeyPropertyList()
	{
		return keyProperty;
	}
	public boolean isPattern()
	{
        // The flag only ever turns on here: once a '*' or '?' is seen, or pattern was read back as
        // true, it stays true.
        String temp = toString();
		if(temp.indexOf("*")!=-1 || temp.indexOf("?")!=-1)
        pattern = true;
		return pattern;
	} 
	public String toString()
	{
        // The format is domainName, then ':', then the key list, as in "d:k=v,*"; with noDomain
        // the stored domain is still printed, unlike in getCanonicalName.
        if (toString!=null) return toString;
        StringBuffer buff = new StringBuffer();
		buff.append(domainName+":");
		buff.append(getKeyList());
        toString = buff.toString();
		return toString;
	}
	
	/**
	 * Equality and hash use the full string form, so names built by different constructors are
	 * equal when their domain and key lists match.
	 */
	public boolean equals( Object object ) {
		return( object instanceof ObjectName && (toString().equals(object.toString()))) ;
	}	
	public int hashCode()
	{
		return toString().hashCode();
	}
	
	public String getCanonicalName()
	{
		if(noDomain) return (":"+getKeyList());
        return (domainName+":"+getKeyList());
	} 
	public String getKeyPropertyListString()
	{
		return propertyString;
	}
	public String getCanonicalKeyPropertyListString()
	{
		return getKeyList();
	}
	public boolean isPropertyPattern() {
		
		// Looks at the raw property text, not wildFlag, so a '*' inside a value also counts.
		String propertyString = getKeyPropertyListString();

		if(propertyString.indexOf("*")!=-1)
		{
			 return true;
	
		}
	return false;
	}
	
	private String getKeyList() {
        if (cachedKeyList!=null) return cachedKeyList;
		StringBuffer buff = new StringBuffer();
		// Keys and values go into parallel arrays in table order; the Sorter reorders keys and
		// carries the values array along, so each pair stays aligned.
		String keys[] = new String[keyProperty.size()];
		Object values[] = new Object[keyProperty.size()];
		int i=0;
		Enumeration e = keyProperty.keys();
		while (e.hasMoreElements()) {
			keys[i] = (String)e.nextElement();
			values[i] = keyProperty.get(keys[i]);
			i++;
		}
		try {
			Object args[][] = {values};
			getSorter().sort(keys, args);
		} catch (Exception ex) {
			System.err.println("Exception = "+ex);
		}
		for (i=0 ; i<keyProperty.size() ; i++) {
			if (i==0) {
				buff.append(keys[i] + "=" + values[i].toString());
			} else {
				buff.append("," + keys[i] + "=" + values[i].toString());
			}
		}
		// The wildcard goes last: "*" alone when there are no keys, otherwise ",*" after the
		// pairs.
		if(wildFlag== true)
		{
            if(keyProperty.size() ==0) buff.append("*");
            else buff.append(",*");	
		}
        cachedKeyList = buff.toString();
		return cachedKeyList;
	}
	
	private Sorter getSorter() {
		// qsort is not among the serialized fields and readObject does not run the constructor, so
		// a deserialized name creates its sorter here.
		if (qsort == null) {
			qsort = new Sorter();
		}
		return qsort;
	}

    private void checkDomain(String domain) throws
        MalformedObjectNameException
    {
        // These are the separators of the name syntax; only the string constructor calls this
        // check.
        if(domain.indexOf(':') >= 0)
        {  
            throw new MalformedObjectNameException
                ("Domain cannot contain ':' characters");
        }
        else if(domain.indexOf(',') >= 0)
        {
            throw new MalformedObjectNameException
                ("Domain cannot contain ',' characters");
        }
        else if(domain.indexOf('=') >= 0)
        {
            throw new MalformedObjectNameException
                ("Domain cannot contain '=' characters");
        }
    }
    
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        ObjectInputStream.GetField fields = in.readFields();
        try
        {
            // noDomain is read back from the canonical name's leading ':', and wildFlag from
            // propertyPattern. Failures are only printed.
            this.domainName = (String)fields.get("domain", "");
            this.keyProperty = (Hashtable)fields.get("propertyList", null);
            this.propertyString = (String)fields.get("propertyListString", "");
            this.pattern = fields.get("pattern",false);
            this.noDomain = ((String)fields.get("canonicalName", "")).startsWith(":");
            this.wildFlag = fields.get("propertyPattern", false);
            // Rebuilds the transient caches from the restored fields.
            toString();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        ObjectOutputStream.PutField fields = out.putFields();
        fields.put("domain", this.domainName);
        fields.put("propertyList", this.getKeyPropertyList());
        fields.put("propertyListString", this.getKeyPropertyListString());
        // propertyPattern holds the wildcard flag, so "d:" keeps its "*" and "d:k=a*b" gains none.
        fields.put("canonicalName",this.getCanonicalName());
        // isPattern may also set the pattern field as a side effect.
        fields.put("pattern", isPattern());
        fields.put("propertyPattern", wildFlag);
        out.writeFields();
    }
}
