/*
 * Runs tasks on one background thread in queue order, and addTaskFirst can put a task at the
 * front. All state is guarded by the tasks list's monitor, and the worker field names the one
 * thread allowed to take tasks. A thread that finds it is no longer named there stops. Tasks
 * queued before start() wait until it is called.
 */
package com.brasavia.android.util;

import java.util.LinkedList;

/**
 * A worker thread that runs queued tasks one at a time, in order. Callers hand in Thread objects
 * too: the worker calls their run(), it does not start them.
 */
public class TaskQueue {
    private final LinkedList<Runnable> tasks = new LinkedList<>();
    private Thread worker;

    public void start() {
        synchronized (tasks) {
            // Calling start again while a worker exists does nothing.
            if (worker != null)
                return;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    runTasks();
                }
            }, "TaskQueue");
            worker.start();
        }
    }

    public void addTask(Runnable task) {
        synchronized (tasks) {
            tasks.addLast(task);
            tasks.notify();
        }
    }

    /**
     * Queues the task ahead of every waiting one.
     */
    public void addTaskFirst(Runnable task) {
        synchronized (tasks) {
            tasks.addFirst(task);
            tasks.notify();
        }
    }

    /**
     * Drops every waiting task and hands the queue to a new worker; the old worker is interrupted
     * and ends after the task it is running.
     */
    public void dumpAllTasksAndRestart() {
        synchronized (tasks) {
            tasks.clear();
            if (worker != null)
                worker.interrupt();
            // Cleared before start() so that start's null check lets a new worker be made; start
            // takes the monitor this thread already holds, which Java allows.
            worker = null;
            start();
        }
    }

    private void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                while (tasks.isEmpty() && worker == Thread.currentThread()) {
                    try {
                        tasks.wait();
                    } catch (InterruptedException e) {
                        // the loop ends below when this worker has been replaced
                    }
                }
                // A worker replaced while it was waiting or running a task returns here without
                // taking anything, which leaves the queue to the new worker.
                if (worker != Thread.currentThread())
                    return;
                task = tasks.removeFirst();
            }
            // Runs outside the monitor, so tasks can be added or dropped while one runs.
            task.run();
        }
    }
}
