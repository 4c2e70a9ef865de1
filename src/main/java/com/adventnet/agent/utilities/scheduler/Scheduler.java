/*
 * Keeps a name-keyed registry of schedulers and, for each scheduler, a date-ordered list of
 * pending tasks and a queue of due ones, all guarded by the scheduler's own monitor. scheduleTask
 * inserts into the pending list and wakes the scheduler thread; run moves due entries to the queue
 * and wakes the workers; each worker takes one task at a time and runs it outside the monitor.
 * killScheduler sets a flag that both loops check after every wake-up.
 */
package com.adventnet.agent.utilities.scheduler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Runs tasks at their dates on a fixed number of worker threads. The scheduler is itself the
 * thread that hands due tasks to the workers: tasks scheduled before start() wait for it.
 * All its threads are daemon threads.
 */
public class Scheduler extends Thread {

    /**
     * Shared by all schedulers; createScheduler replaces any earlier entry of the same name
     * without ending that scheduler.
     */
    private static Hashtable schedulers = new Hashtable();

    private int threads = 1;
    /** The pending tasks, in the order of their dates; each entry is {task, Long date}. */
    private ArrayList pending = new ArrayList();
    /** The tasks that are due and wait for a worker. */
    private LinkedList due = new LinkedList();
    private volatile boolean killed = false;

    private Scheduler(String name, int threads) {
        super(name);
        this.threads = threads;
        setDaemon(true);
    }

    /**
     * Creates a scheduler of that name with that many worker threads. It runs tasks once started.
     */
    public static Scheduler createScheduler(String name, int threads) {
        Scheduler scheduler = new Scheduler(name, threads);
        schedulers.put(name, scheduler);
        return scheduler;
    }

    /**
     * Runs the task at that date, or at once when the date is null.
     */
    public synchronized void scheduleTask(Runnable task, Date date) {
        long time = (date == null) ? System.currentTimeMillis() : date.getTime();
        int index = 0;
        // Skips the entries dated at or before this one, so equal dates run in the order they were
        // scheduled: times [100, 200, 200] plus a new 200 gives index 3.
        while (index < pending.size() && ((Long) ((Object[]) pending.get(index))[1]).longValue() <= time) {
            index++;
        }
        pending.add(index, new Object[] {task, new Long(time)});
        // Wakes the scheduler thread so it recomputes its wait when the new task is earlier than
        // the one it was waiting for.
        notifyAll();
    }

    /**
     * Drops every pending run of the task.
     */
    public synchronized void removeTask(Runnable task) {
        // Walks backwards so that removing an entry does not shift the ones still to visit;
        // entries match by identity. A task a worker has already taken still runs.
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (((Object[]) pending.get(i))[0] == task) {
                pending.remove(i);
            }
        }
        due.remove(task);
    }

    /**
     * Drops every pending task.
     */
    public synchronized void cleanUp() {
        pending.clear();
        due.clear();
    }

    /**
     * Ends the scheduler and its workers; a task that is running finishes.
     */
    public synchronized void killScheduler() {
        killed = true;
        // Removes the entry only while it still maps to this scheduler, so a newer scheduler of
        // the same name stays registered.
        schedulers.remove(getName(), this);
        notifyAll();
    }

    /**
     * Takes the scheduler of that name out of the registry and ends it.
     */
    public void deregisterThisScheduler(String name) {
        Scheduler scheduler = (Scheduler) schedulers.get(name);
        if (scheduler != null) {
            scheduler.killScheduler();
        }
    }

    public void run() {
        for (int i = 0; i < threads; i++) {
            Thread worker = new Thread(this::work, getName() + "-" + i);
            worker.setDaemon(true);
            worker.start();
        }
        synchronized (this) {
            while (!killed) {
                long delay = 0;
                long now = System.currentTimeMillis();
                // With now at 1000 and pending times [900, 1000, 1500], the first two move to due
                // and delay ends at 500.
                while (!pending.isEmpty()) {
                    Object[] entry = (Object[]) pending.get(0);
                    delay = ((Long) entry[1]).longValue() - now;
                    if (delay > 0) {
                        break;
                    }
                    pending.remove(0);
                    due.addLast(entry[0]);
                    // Reset so that an emptied list gives wait(0), which waits until notified,
                    // instead of a negative delay, which wait rejects.
                    delay = 0;
                }
                if (!due.isEmpty()) {
                    notifyAll();
                }
                try {
                    // Releases the monitor while waiting, so scheduleTask and the workers can take
                    // it.
                    wait(delay);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void work() {
        while (true) {
            Runnable task = null;
            synchronized (this) {
                while (!killed && due.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // After a kill the worker ends even with tasks still queued.
                if (killed) {
                    return;
                }
                task = (Runnable) due.removeFirst();
            }
            try {
                // Runs outside the monitor so a slow task blocks neither scheduling nor the other
                // workers; the catch keeps a failing task from ending its worker.
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
