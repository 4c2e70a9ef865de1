package javax.management.timer;

import com.adventnet.agent.logging.Log;
import com.adventnet.agent.logging.LogFactory;
import com.adventnet.agent.utilities.scheduler.Scheduler;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * The Timer can be used to send timed notifications after a delay. <BR>
 * The TimerMBean interface defines the management interface for the Timer.
 */

public class Timer
		extends NotificationBroadcasterSupport
		implements TimerMBean, MBeanRegistration, Serializable {


	/**
	 * Represents one second, expressed in milliseconds.
	 */
	public static final long ONE_SECOND = 1000;

	/**
	 * Represents one minute, expressed in milliseconds.
	 */
	public static final long ONE_MINUTE = 60 * ONE_SECOND;

	/**
	 * Represents one hour, expressed in milliseconds.
	 */
	public static final long ONE_HOUR = 60 * ONE_MINUTE;

	/**
	 * Represents one day, expressed in milliseconds.
	 */
	public static final long ONE_DAY = 24 * ONE_HOUR;

	/**
	 * Represents one week, expressed in milliseconds.
	 */
	public static final long ONE_WEEK = 7 * ONE_DAY;

	/**
	 * The instance of the Scheduler.
	 */
	private Scheduler scheduler = null;

	private int notificationID = 0;

	/**
	 * The index is NotificationID(Integer) and value is an object of Task class
	 */
	private Hashtable timerTable = new Hashtable();

	/**
	 * Specifies whether missed notifications should be sent.
	 */
	private boolean sendPastNotifications = false;

	/**
	 * Timer MBean's Object Name.
	 */
	private ObjectName objectName = null;

	/**
	 * Timer state marker.
	 */
	private boolean active = false;

	/**
	 * Log for the Timer.
	 */

	private Log log = null;

	private int counterID = 0;
	private String dbgTag = "";

	{
		try {
			log = LogFactory.getInstance("JMX");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Timer() {
		log.trace("Timer Instantiated");
	}


	/**
	 * Called before registering with MBeanServer. Sets the object name of the timer and creates the scheduler.
	 */
	public ObjectName preRegister(MBeanServer server, ObjectName objectName) throws Exception {
		// A null name from the MBeanServer is replaced by the default Services:type=Timer, and
		// that name is what gets returned and used.
		this.objectName = (objectName == null) ? new ObjectName("Services", "type", "Timer") : objectName;

		if (scheduler == null) {
			// The scheduler is created here only if start() or addNotification() has not already
			// made one before registration.
			scheduler = Scheduler.createScheduler(this.objectName.toString(), 2);
		}
		return this.objectName;
	}


	/**
	 * Called after registering with MBeanServer
	 */
	public void postRegister(Boolean registrationDone) {
	}

	/**
	 * Called before removing from the MbeanServer
	 */
	public void preDeregister() throws Exception {
		// stop() also sets scheduler to null, so postDeregister() has to check for null.
		this.stop();
	}

	/**
	 * Called after removing from the MbeanServer
	 */
	public void postDeregister() {
		if (scheduler != null) {
			scheduler.deregisterThisScheduler("TIMER");
		}
	}

	/**
	 * Activates the timer. Sets the Active state to true.
	 */
	public synchronized void start() {

		try {
			// start() may run before preRegister(), so a default name is needed to name the
			// scheduler.
			if (objectName == null) {
				objectName = new ObjectName("Services", "type", "Timer");
			}
		} catch (Exception e) {
		}

		// Start the scheduler
		if (scheduler == null) {
			// stop() discards the scheduler but keeps timerTable, so a restart builds a new
			// scheduler and reschedules every stored task at its notification timestamp.
			scheduler = Scheduler.createScheduler(objectName.toString(), 2);

			// Schedule the notifications in the timerTable
			for (Enumeration e = timerTable.keys(); e.hasMoreElements(); ) {
				Task t = (Task) timerTable.get(e.nextElement());

				// Schedule each of the notification
				scheduler.scheduleTask(t, new Date(t.getTimerNotification().getTimeStamp()));
			}
		}

		// Past-due notifications are handled before the scheduler starts. One-shot ones are sent
		// or dropped and removed from both the table and the scheduler here.
		sendExpiredNotifications(sendPastNotifications);

		// If the timer task is already running, no need to run another one
		if (!active || !scheduler.isAlive()) {
			scheduler.start();
			active = true;
		}
	}

	/**
	 * Deactivates the timer. Sets the Active state to false.
	 */
	public synchronized void stop() {

		// Stop the scheduler; a stopped timer has none
		if (scheduler == null) {
			return;
		}
		scheduler.killScheduler();
		scheduler.cleanUp();
		scheduler = null;
		active = false;

	}

	/**
	 * Adds a timer notification in the list of notifications to be sent by this timer mbean.
	 * The TimerNotification to be inserted has:
	 * <UL> <LI> The specified type. </LI> <LI>The specified message.</LI> <LI>The specified
	 * user data.</LI> <LI>A timestamp equal to date.getTime().</LI>
	 * <LI>A occurence counter set to 1 (one).</LI></UL>
	 *
	 * @param type     The notification type.
	 * @param message  The notification message.
	 * @param userData The notification user data object.
	 * @param date     The UTC timestamp for when the notification must be emitted.
	 * @return The identifier of the generated timer notification which can be used to remove the notification from the list.
	 * @throws IllegalArgumentException The specified date is null.
	 * @see #addNotification(java.lang.String, java.lang.String, java.lang.Object, java.util.Date, long, long)
	 */
	public Integer addNotification(String type, String message, Object userData, Date date)
			throws IllegalArgumentException {
		log.trace("addNotificaation Called with 0 period and 0 occurences");
		// A one-shot entry has period 0 and one occurrence. Task flags this case so that
		// getNbOccurences() reports 0 for it.
		return addNotification(type, message, userData, date, 0, 1);
	}

	/**
	 * Adds a timer notification in the list of notifications to be sent by this timer mbean.
	 * The TimerNotification to be inserted has:
	 * <UL> <LI> The specified type. </LI> <LI>The specified message.</LI> <LI>The specified
	 * user data.</LI> <LI>A timestamp equal to date.getTime().</LI>
	 * <LI>An infinite occurrence counter.</LI></UL>
	 *
	 * @param type       The notification type.
	 * @param message    The notification message.
	 * @param userData   The notification user data object.
	 * @param date       The UTC timestamp for when the notification must be emitted.
	 * @param period     The period of the notification.
	 * @return The identifier of the generated timer notification which can be used to remove the notification from the list.
	 * @throws IllegalArgumentException The specified date is null.
	 * @see #addNotification(java.lang.String, java.lang.String, java.lang.Object, java.util.Date)
	 */
	public Integer addNotification(String type, String message, Object userData, Date date, long period)
			throws IllegalArgumentException {
		log.trace("addNotification called with 0 occurences");
		// 0 occurrences means repeat without limit.
		return addNotification(type, message, userData, date, period, 0);
	}

	/**
	 * Adds a timer notification in the list of notifications to be sent by this timer mbean.
	 * The TimerNotification to be inserted has:
	 * <UL> <LI> The specified type. </LI> <LI>The  specified message.</LI> <LI>The  specified
	 * user data.</LI> <LI>A timestamp equal to date.getTime().</LI></UL>
	 * The date parameter specifies when the notification will be delivered.
	 *
	 * @param type         The notification type.
	 * @param message      The notification message.
	 * @param userData     The notification user data object.
	 * @param date         The UTC timestamp for when the notification must be emitted.
	 * @param period       The period of the notification.
	 * @param nbOccurences The number of occurrences for the notification (0 means: infinite number of occurrences).
	 * @return The identifier of the generated timer notification which can be used to remove the notification from the list.
	 * @throws IllegalArgumentException The specified date is null.
	 * @see #addNotification(java.lang.String, java.lang.String, java.lang.Object, java.util.Date)
	 */
	public Integer addNotification(String type, String message, Object userData, Date date, long period, long nbOccurences)
			throws IllegalArgumentException {
		Integer id = null;
		long remainingOccurences = nbOccurences;

		if (date == null) {
			throw new IllegalArgumentException("Timer notification date cannot be null!!!");
		}

		if (period < 0) {
			throw new IllegalArgumentException("Period cannot be Negative");
		}

		// 0 is accepted here and means unlimited; only negative counts are rejected.
		if (nbOccurences < 0) {
			throw new IllegalArgumentException("Number of Occurences cannot be Zero");
		}

		// -----------------------------------------------------------------
		//    Calculate the date according to the parameters passed
		// -----------------------------------------------------------------

		if (!date.before(new Date()) || period != 0) {
			// A past date is moved forward one period at a time until it passes now. Each step
			// uses up one occurrence. Example: date = now-2500 and period 1000 give -1500, -500,
			// +500. With only 2 occurrences the date stays at -500 and the call throws, and with 3
			// none is left for +500, so it throws too.
			if (date.before(new Date()) && period > 0 && nbOccurences > 0) {
				while (remainingOccurences > 0) {
					date = new Date(date.getTime() + period);
					remainingOccurences--;
					if (date.after(new Date())) {
						break;
					}
				}
				if (date.before(new Date()) || remainingOccurences == 0) {
					throw new IllegalArgumentException("Date specified is earlier than the current Date");
				}
			} else if (date.before(new Date()) && period > 0) {
				log.trace("Date before currentDate and period >  0");
				// With unlimited occurrences the first fire is one period from now, not aligned to
				// the original date. period > 0 here, so the loop exits on its first pass.
				while (true) {
					date = new Date(new Date().getTime() + period);
					if (date.after(new Date())) {
						break;
					}
				}
			}
		} else {
			throw new IllegalArgumentException("Date specified is earlier than the current Date");
		}

		// -----------------------------------------------------------------
		//    Schedule the notification
		// -----------------------------------------------------------------
		try {
			if (objectName == null) {
				objectName = new ObjectName("Services", "type", "Timer");
			}
		} catch (Exception e) {
		}

		// A scheduler must exist before the task is scheduled, even if start() was never called.
		if (scheduler == null) {
			scheduler = Scheduler.createScheduler(objectName.toString(), 2);
		}

		// Create a TimerNotification
		id = createNotificationID();
		TimerNotification timerNotification
				= new TimerNotification(id, type, objectName, message, userData, date);

		// Create a Task which contains the Notification,date,period etc
		Task task = new Task(timerNotification, period, remainingOccurences);


		// Add the task to the timerTabel
		timerTable.put(id, task);

		// Schedule the task
		scheduler.scheduleTask(task, date);
		return id;
	}

	/**
	 * Returns a vector of identifier for the timer notifications in the list of notifications to be sent by this timer mbean.
	 *
	 * @return A vector of identifier.
	 */
	public Vector getAllNotificationIDs() {
		Vector vector = new Vector();

		for (Enumeration e = timerTable.keys(); e.hasMoreElements(); ) {
			vector.add(e.nextElement());
		}
		return vector;
	}

	/**
	 * Returns a date object corresponding to a timer notification.
	 *
	 * @param id The identifier of the timer notification.
	 * @return Returns a Date object generated from the timer notification.
	 */
	public Date getDate(Integer id) {
		// An unknown id gives null rather than an exception.
		Task task = (Task) timerTable.get(id);

		if (task != null) {
			// run() overwrites the timestamp on every send, so after the first send this is the
			// last send time, not the date originally given.
			return new Date(task.getTimerNotification().getTimeStamp());
		}
		return null;
	}

	/**
	 * Returns the number of timer notification in the list of notifications to be sent by this timer mbean.
	 *
	 * @return The current number of notifications.
	 */
	public int getNbNotifications() {
		return timerTable.size();
	}

	/**
	 * Returns the number of occurences for one timer notification.
	 *
	 * @param id The identifier of the timer notification.
	 * @return The current number of occurrences.
	 */
	public Long getNbOccurences(Integer id) {
		// One-shot entries added with period 0 and one occurrence report 0 here. An unknown id
		// gives null.
		Task task = (Task) timerTable.get(id);
		return (task == null) ? null : new Long(task.getNbOccurences());
	}

	/**
	 * Returns a vector of identifiers for the timer notification (in the list of notifications to be sent by this timer mbean) corresponding to a type.
	 *
	 * @param type The notification type.
	 * @return A vector of identifiers.
	 */
	public Vector getNotificationIDs(String type) {
		Vector vector = new Vector();

		for (Enumeration e = timerTable.elements(); e.hasMoreElements(); ) {
			TimerNotification timerNotification = ((Task) e.nextElement()).getTimerNotification();

			if (timerNotification.getType().equals(type)) {
				vector.add(timerNotification.getNotificationID());
			}
		}
		return vector;
	}

	/**
	 * Returns the message of the timer notification corresponding to a timer notification identifier.
	 *
	 * @param id The identifier of the timer notification.
	 * @return The notification message.
	 */
	public String getNotificationMessage(Integer id) {
		Task task = (Task) timerTable.get(id);
		return (task == null) ? null : task.getTimerNotification().getMessage();
	}

	/**
	 * Returns the type of a timer notification corresponding to a timer notification identifier.
	 *
	 * @param id The identifier of the timer notification.
	 * @return The notification type.
	 */
	public String getNotificationType(Integer id) {
		Task task = (Task) timerTable.get(id);
		return (task == null) ? null : task.getTimerNotification().getType();
	}

	/**
	 * Returns the user data of the timer notification corresponding to a timer notification identifier.
	 *
	 * @param id The identifier of the timer notification.
	 * @return The notification user data.
	 */
	public Object getNotificationUserData(Integer id) {
		Task task = (Task) timerTable.get(id);
		return (task == null) ? null : task.getTimerNotification().getUserData();
	}

	/**
	 * Returns the period of a timer notification corresponding to a timer notification identifier.
	 *
	 * @param id The identifier of the timer notification.
	 * @return The period of the notification.
	 */
	public Long getPeriod(Integer id) {
		Task task = (Task) timerTable.get(id);
		return (task == null) ? null : new Long(task.getPeriod());
	}

	/**
	 * Returns the sendPastNotifications flag of the timer.
	 *
	 * @return The current state of the sendPastNotifications flag representing whether the timer should send past notifications.
	 */
	public boolean getSendPastNotifications() {
		return sendPastNotifications;
	}

	/**
	 * Gets the state of the timer
	 *
	 * @return The current state of the timer.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Returns true if the list of notification is empty.
	 *
	 * @return Whether the list of timer notifications is empty or not.
	 */
	public boolean isEmpty() {
		return timerTable.isEmpty();
	}

	/**
	 * Removes all timer notifications in the list of notifications to be sent by this timer mbean.
	 */
	public void removeAllNotifications() {
		// clear() afterwards empties the table even if the enumeration skipped entries removed
		// during the loop.
		for (Enumeration e = timerTable.keys(); e.hasMoreElements(); ) {
			Task task = (Task) timerTable.get(e.nextElement());
			timerTable.remove(task.getTimerNotification().getNotificationID());
			if (scheduler != null) scheduler.removeTask(task);
		}
		timerTable.clear();
	}

	/**
	 * Removes a timer notification from the list of notifications to be sent by this timer mbean.
	 *
	 * @param id The identifier of the timer notification.
	 * @throws InstanceNotFoundException The required notification for removal is not registered.
	 */
	public void removeNotification(Integer id)
			throws InstanceNotFoundException {

		Task task = (Task) timerTable.get(id);

		if (task == null) {
			throw new InstanceNotFoundException("No such Notification in the list of Timer");
		}

		timerTable.remove(id);
		if (scheduler != null) scheduler.removeTask(task);
	}

	/**
	 * Removes all timer notifications corresponding to a type from the list of notifications to be sent by this timer mbean.
	 *
	 * @param type The notification type.
	 * @throws InstanceNotFoundException The required notification for removal is not registered.
	 */
	public void removeNotifications(String type)
			throws InstanceNotFoundException {

		boolean found = false;

		for (Enumeration e = timerTable.keys(); e.hasMoreElements(); ) {
			Task task = (Task) timerTable.get(e.nextElement());

			if (task.getTimerNotification().getType().equals(type)) {
				found = true;
				timerTable.remove(task.getTimerNotification().getNotificationID());
				if (scheduler != null) scheduler.removeTask(task);
			}
		}
		// The exception is thrown only when no task matched; every matching task is removed first.
		if (!found) {
			throw new InstanceNotFoundException("No such Notification in the list of Timer");
		}

	}

	/**
	 * Sets the sendPastNotifications flag of the timer.
	 *
	 * @param value Whether the timer should send past notifications.
	 */
	public void setSendPastNotifications(boolean value) {
		sendPastNotifications = value;
	}

	/**
	 * One scheduled entry of this timer: its notification, period and remaining occurrence count.
	 */
	class Task implements Runnable {
		private TimerNotification timerNotification = null;
		private long period = 0;
		private long nbOccurences = 0;
		private long sequenceNumber = 0;

		public Task(TimerNotification timerNotification, long period, long nbOccurences) {
			this.timerNotification = timerNotification;
			this.period = period;
			this.nbOccurences = nbOccurences;
			// The field initializer of fromAddNotification runs before this constructor body, so
			// this assignment is not overwritten.
			if (period == 0 && nbOccurences == 1) {
				fromAddNotification = true;
			}
		}

		public void run() {

			// The task removes itself before any reschedule, so the scheduler holds at most one
			// entry for it.
			scheduler.removeTask(this);

			// If interval >0 && occurs = 0 => Send Notification
			if (period > 0 && nbOccurences == 0) {

				setTimerNotification();
				sendNotification(timerNotification);

				// The sent object is replaced by a copy, so later runs change the copy's sequence
				// number and timestamp, not the one already delivered to listeners.
				timerNotification = clone(timerNotification);
				// The next fire is timed from the end of this run, so any delay in a run pushes
				// every later fire back.
				scheduleNext();

				// If interval>0 && occur>0 => Send Notification
			} else if (period > 0 && nbOccurences > 0) {

				setTimerNotification();
				sendNotification(timerNotification);

				// When the count reaches 0 the entry leaves the table. The last occurrence is not
				// rescheduled.
				nbOccurences--;

				if (nbOccurences > 0) {
					// Repeat the Task for nbOccurences-1
					timerNotification = clone(timerNotification);
					scheduleNext();
				} else {
					// end of notification
					timerTable.remove(timerNotification.getNotificationID());
				}

				// If interval==0 && occur==0 => nothing is sent
			} else if (period == 0 && nbOccurences == 0) {
			} else {

				// interval =0 && occur >0

				setTimerNotification();
				// Period 0 with a positive count sends once and removes the entry, whatever the
				// count. For example, 3 occurrences still give one send.
				sendNotification(timerNotification);

				// end of notification
				timerTable.remove(timerNotification.getNotificationID());
			}
		}

		// Removals take the entry out of the table before out of the scheduler, so a task whose
		// entry has gone during a run is not scheduled again.
		private void scheduleNext() {
			synchronized (timerTable) {
				if (timerTable.containsKey(timerNotification.getNotificationID())) {
					scheduler.scheduleTask(this, new Date((new Date()).getTime() + period));
				}
			}
		}

		public synchronized TimerNotification getTimerNotification() {
			return timerNotification;
		}

		// set the sequence number for each run
		private synchronized void setTimerNotification() {
			// Post-increment: the first run sends sequence 0, the next 1, and so on.
			timerNotification.setSequenceNumber(sequenceNumber++);
			timerNotification.setTimeStamp((new Date()).getTime());
		}


		public long getPeriod() {
			return period;
		}

		/**
		 * Set only by the constructor, for period 0 with one occurrence.
		 */
		boolean fromAddNotification = false;

		public synchronized long getNbOccurences() {
			// Callers that need the real counter use getOriginalNbOccurences().
			if (fromAddNotification) {
				return 0;
			}
			return nbOccurences;
		}

		public synchronized long getOriginalNbOccurences() {
			return nbOccurences;
		}

		public synchronized void setNbOccurences(long value) {
			nbOccurences = value;
		}


		/**
		 * Set the current sequence Number
		 *
		 * @param seqNumber The Sequence Number to be Set
		 */
		public void setSequenceNumber(long seqNumber) {
			sequenceNumber = seqNumber;
		}

		/**
		 * Clones the TimerNotification
		 *
		 * @param timerNotification The TimerNotification to be cloned
		 * @return the cloned TimerNotification
		 */
		public TimerNotification clone(TimerNotification timerNotification) {
			TimerNotification tn = new TimerNotification(timerNotification.getNotificationID(),
					timerNotification.getType(),
					(ObjectName) timerNotification.getSource(),
					timerNotification.getMessage(),
					timerNotification.getUserData(),
					(new Date(timerNotification.getTimeStamp())));
			// The constructor's date is replaced by the copied timestamp, and the sequence number
			// carries over, so the copy matches the source at the time of copying.
			tn.setSequenceNumber(timerNotification.getSequenceNumber());
			tn.setTimeStamp(timerNotification.getTimeStamp());
			return tn;

		}

	}

	/**
	 * Creates a timer notification identifier
	 *
	 * @return created NotificationID
	 */
	private synchronized Integer createNotificationID() {
		// Pre-increment: ids start at 1 and are not reused within this instance.
		return new Integer(++notificationID);
	}

	/**
	 * Handles entries whose time passed while the timer was inactive. It runs from start() before
	 * the scheduler is started.
	 */
	private void sendExpiredNotifications(boolean sendPastNotifications) {

		for (Enumeration e = timerTable.keys(); e.hasMoreElements(); ) {
			Task t = (Task) timerTable.get(e.nextElement());

			synchronized (t) {
				if ((new Date(t.getTimerNotification().date)).before(new Date())) {
					// date is in the past

					long currTime = System.currentTimeMillis();

					// The original count is used because getNbOccurences() hides the one-shot
					// count as 0.
					if (currTime > t.getTimerNotification().getTimeStamp() && t.getOriginalNbOccurences() == 1) {

						// Past notification with one time occurence
						if (sendPastNotifications) {
							t.getTimerNotification().setSequenceNumber(0);
							t.getTimerNotification().setTimeStamp((new Date()).getTime());
							sendNotification(t.getTimerNotification());
							t.setSequenceNumber(1);
						}

						// remove the notification
						timerTable.remove(t.getTimerNotification().getNotificationID());
						// The entry is dropped whether or not it was sent.
						scheduler.removeTask(t);

					} else if (currTime > t.getTimerNotification().getTimeStamp() && t.getPeriod() > 0 && t.getNbOccurences() == 0) {
						// nothing to do for periodic notifications with unlimited occurrences
					} else if (currTime > t.getTimerNotification().getTimeStamp() && t.getPeriod() > 0) {
						// Notification with more than one number of occurences

						float pastNotifCount = new Long(currTime - t.getTimerNotification().getTimeStamp()).floatValue()
								/ new Long(t.getPeriod()).floatValue();
						long pastNotifCountInLong = new Float(pastNotifCount).longValue();
						if (pastNotifCount > new Long(pastNotifCountInLong).floatValue()) {
							pastNotifCountInLong = pastNotifCountInLong + 1;
						}
						// If the subtraction would leave less than one occurrence, the missed
						// count is lowered so that one is left for run() to send.
						if ((t.getNbOccurences() - pastNotifCountInLong) < 1) {
							pastNotifCountInLong = t.getNbOccurences() - 1;
						}
						t.setNbOccurences(t.getNbOccurences() - pastNotifCountInLong);

						if (sendPastNotifications) {
							long i;
							// Each missed fire is sent as a separate copy with sequence numbers
							// 0..n-1. run() then continues from n.
							for (i = 0; i < pastNotifCountInLong; i++) {
								TimerNotification timerNotif = t.clone(t.getTimerNotification());
								timerNotif.setSequenceNumber(i);
								timerNotif.setTimeStamp((new Date()).getTime());
								sendNotification(timerNotif);
							}
							t.setSequenceNumber(i);
						}
					}
				}
			}
		}
	}
}
