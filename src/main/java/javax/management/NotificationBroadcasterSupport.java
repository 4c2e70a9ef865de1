package javax.management;

import com.adventnet.agent.logging.Log;
import com.adventnet.agent.logging.LogFactory;
import com.adventnet.agent.utilities.scheduler.Scheduler;
import com.adventnet.jmx.NotificationHandler;
import com.adventnet.jmx.NotificationThread;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Provides an implementation of the <CODE>NotificationBroadcaster</CODE>
 * interface for use in MBeans that stand as the source of Notifications.
 * It implements the <CODE>addNotificationListener</CODE>,
 * <CODE>removeNotificationListener</CODE>,<CODE>sendNotification</CODE>
 * and the <CODE>getNotificationInfo</CODE> methods in
 * <CODE>NotificationBroadcaster</CODE> implementation. The
 * <CODE>sendNotification</CODE> method is public rather than protected as is
 * specified in the <CODE>NotificationBroadcaster</CODE>.
 * @see Notification
 */

public class NotificationBroadcasterSupport implements
NotificationBroadcaster {

    private Hashtable notifTable = null;
    private Hashtable info       = null;
    private Log log              = null;
    private Vector notifList     = null;

    private static Scheduler scheduler = null;

    private static int MAX_THREADS = 4;

    /**
     * The thread count comes from the system property "jmx.notificationbroadcaster.threads". If it
     * is unset or not an integer, parseInt throws, the exception is ignored and the count stays 4;
     * a value of "8" gives 8 threads.
     */
    static
    {
        String threadStr = System.getProperty("jmx.notificationbroadcaster.threads");
        int maxThreads = 4;
        try
        {
            maxThreads = Integer.parseInt(threadStr);
        }
        catch(Exception e) {}
        MAX_THREADS = maxThreads;
    }

    /**
     * Create an instance of Notification broadcaster support .
     */

    public NotificationBroadcasterSupport()
    {

        createLogger();

        notifTable = new Hashtable();
        info = new Hashtable();
        notifList = new Vector();

        // The scheduler is static. The first instance constructed creates it, and every later
        // instance reuses it.
        synchronized(NotificationBroadcasterSupport.class)
        {
            if(scheduler == null)
            {
                // The scheduler object is also a Thread and must be started here, or scheduled
                // tasks would not run.
                scheduler = Scheduler.createScheduler("NOTIFICATIONBROADCASTERSUPPORT",MAX_THREADS);
                scheduler.start();
                log.trace("JMX BROADCASTER Scheduler instantiated");
            }
        }

    }


    /**
     * Adds a listener to this <CODE>NotificationBroadcasterSupport</CODE> mbean.
     * @param listener The listener object that
     * is to be added to the MBean's list of listeners.
     * @param filt The filter object.
     * @param handback The context to be sent to the
     * listener when a notification is emmitted.
     * @exception IllegalArgumentException Listener parameter can't be null.
     */

    public void addNotificationListener(NotificationListener listener,
            NotificationFilter filt, Object handback)
    {
        if (listener == null)
        {
            throw new RuntimeOperationsException
            (new IllegalArgumentException("Listener cannot be null!!!"));
        }

        // Each listener maps to two parallel lists: index 0 holds filters and index 1 holds
        // handbacks, and entry i of both forms one registration.
        ArrayList[] vals = (ArrayList[]) notifTable.get(listener);
        if(vals != null)
        {
            boolean isequal = false;
            Object[] temp = vals[1].toArray();
            for(int i=0; i<temp.length; i++)
            {
                // A repeat registration whose handback equals one already held (null matches null)
                // is ignored, even when its filter differs.
                if(temp[i] == null ? handback == null : temp[i].equals(handback))
                {
                    isequal = true;
                    break;
                }
            }
            if(!isequal)
            {
                vals[0].add(filt);
                vals[1].add(handback);
            }
            return;
        }
        vals = new ArrayList[2];
        vals[0] = new ArrayList();
        vals[1] = new ArrayList();
        vals[0].add(filt);
        vals[1].add(handback);
        notifTable.put(listener,vals);
    }

    /**
     * Removes a listener from this MBean.If the listener
     * has been registered with different handBacks, all
     * of them will be removed.
     * @exception ListenerNotFoundException The listener is not registered
     * in the MBean.
     */
    public void removeNotificationListener(NotificationListener 
                                                     listener)
        throws ListenerNotFoundException
    {
        // Removal drops every filter and handback pair of the listener at once.
        if(notifTable.get(listener) == null)
        {
            throw new ListenerNotFoundException
                                     ("Unknown Listener is being passed !!!");
        }
        notifTable.remove(listener);
    }

    /**
     * Returns an array indicating, for each notification this
     * <CODE>NotificationBroadcaster</CODE> object can send, the
     * name of the Java class of the notification and the notification
     * types sent and a description.
     * @return One entry per notification name kept in the info table.
     */
    public MBeanNotificationInfo[] getNotificationInfo()
    {
        // Each entry of the info table (name to list of type strings) yields one
        // MBeanNotificationInfo, so an empty table gives an empty array.
        MBeanNotificationInfo[] notInfo = new MBeanNotificationInfo[info.size()];
        int count =0;
        String notifName;
        String[] desc;
        String notifDescr = "Notification description";
        Enumeration keys = info.keys();
        while(keys.hasMoreElements())
        {
            notifName = (String)keys.nextElement();
            ArrayList arr = (ArrayList)info.get(notifName);
            desc = (String[])arr.toArray(new String[0]);
            notInfo[count++] = new MBeanNotificationInfo(desc, notifName,
                    notifDescr);
        }
        return notInfo;
    }


    /**
     * Sends a notification to the listeners registered in the MBean.
     * @param notification The notification to be delivered by the MBean.
     * A handling task is scheduled for each filter and handback
     * registered with each listener.
     * Since this method is public <CODE>NotificationBroadcaster</CODE>
     * objects can invoke it to send thier notifications.
     */
    public void sendNotification(Notification notification)
    {
        Enumeration keys = notifTable.keys();
        NotificationListener listener = null;
        while(keys.hasMoreElements())
        {
            listener = (NotificationListener) keys.nextElement();
            ArrayList[] vals = (ArrayList[]) notifTable.get(listener);
            // Both lists are copied to arrays, and handb[i] is the handback paired with filts[i].
            Object[] filts = vals[0].toArray();
            Object[] handb = vals[1].toArray();
            try
            {
                NotificationHandler nhand = null;
                // Each registration gets its own handler and task, so a listener registered with
                // two handbacks receives two tasks for one notification.
                for(int i=0; i<filts.length;i++)
                {
                    nhand = new NotificationHandler((NotificationFilter) filts[i],
                            listener, handb[i], notification, info);
                    Vector notifHandTaskList = new Vector();
                    notifHandTaskList.addElement(nhand);
                    NotificationThread pt = new NotificationThread(notifHandTaskList, info);
                    scheduler.scheduleTask(pt,null);
                    log.debug("Task Scheduled");
                }
            }
            catch(Exception iae)
            {
                // An exception skips the rest of this listener's registrations, but the loop goes
                // on with the next listener.
                log.error("Exception in SendNotification"+iae);
            }
        }
    }


    /**
     * A failure to get the logger is only printed and not rethrown.
     */
    private void createLogger()
    {
        try
        {
            log = LogFactory.getInstance("JMX");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
