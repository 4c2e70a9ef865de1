package javax.management;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class is an implementation of the <CODE>NotificationfFilter</CODE>
 * interface.It can be used to enable or disable notificaions.A notification
 * is enabled if the notification type matches the one of the prefixes of
 * the enabled type list.
 * @see NotificationFilter
 */

public class NotificationFilterSupport implements NotificationFilter,
Serializable
{
    /**
     * The enabled type prefixes.
     */
    protected Vector enabledTypes = null;
    

    public NotificationFilterSupport()
    {

        this.enabledTypes = new Vector();
    }

    /**
     * Determine wheather or not a notification is enabled.
     * @param notif Notification being processed.
     * @return True if the notification is enabled.
     * False otherwise.
     */

    public boolean isNotificationEnabled(Notification notif)
    {
        if(notif == null)
        return false;

        // Matching is a case-insensitive prefix test: an enabled "jmx.attribute" accepts the type
        // "JMX.Attribute.Change".
        String type = notif.getType();
        for(int i=0; i< enabledTypes.size(); i++)
        {
            String etype=(String)enabledTypes.elementAt(i);
            if(type.toLowerCase().startsWith(etype.toLowerCase()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Disable all enabled types.
     */
    public void disableAllTypes()
    {
        enabledTypes.removeAllElements();
    }

    /**
     * Disable the specified type.To disable a type means removing
     * from the enabled types list all strings which have prefix equal
     * to the specified type.
     * @param p Enabled prefix to be disabled.
     */
    public void disableType(String p)
    {
        if(p== null)
        return;

        // Any enabled entry that starts with p, ignoring case, is removed: disabling "a" removes
        // both "a.b" and "a.c".
        for(int i=0; i<enabledTypes.size(); i++)
        {
            String etype=(String)enabledTypes.elementAt(i);
            if(etype.toLowerCase().startsWith(p.toLowerCase()))
            {
                enabledTypes.removeElementAt(i);
                // Step back so the element shifted into slot i is examined next.
                i--;
            }
        }
    }

    /**
     * Enable the specified type.This adds the passed prefix<p>
     * to the list of enabled types.<p>
     * Remove strings from the list which have the<p>
     * specified type as prefix.<p>
     * @param p Enabled prefix to be added.
     * @exception IllegalArgumentException p is null.
     */

    public void enableType(String p) throws IllegalArgumentException
    {
        if(p == null)
        throw new IllegalArgumentException(p);

        boolean isequal = false;

        // The list is kept free of covered prefixes. If an existing entry is already a prefix of
        // p, p is not added, and entries that p covers are removed. Enabling "a" after "a.b"
        // leaves only "a".
        for(int i=0; i<enabledTypes.size(); i++)
        {
            String etype=(String)enabledTypes.elementAt(i);
            if(p.toLowerCase().startsWith(etype.toLowerCase()))
            isequal=true;
            else if(etype.toLowerCase().startsWith(p.toLowerCase()))
            {
                enabledTypes.removeElementAt(i);
                i--;
            }
        }
        if(!isequal)
        enabledTypes.add(p);
    }

    /**
     * Returns the list of enabled types.
     * @return A vector of strings containing the enabled
     * types.
     */
    public Vector getEnabledTypes()
    {
        // The live vector is returned, so changes made by the caller alter this filter.
        return enabledTypes;
    }
}
