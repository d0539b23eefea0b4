/*
 * Plain JUnit checks of TaskQueue ordering and of dropping queued work. Each test first queues a
 * task that blocks on a latch, so later tasks pile up while the worker is busy. It then changes
 * the queue and waits on a final task that counts down done, so every earlier task has had its
 * turn before the assertions. The record list is a CopyOnWriteArrayList because the worker writes
 * to it while the test thread reads it.
 */
package com.brasavia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TaskQueueTest {
    private final List<String> ran = new CopyOnWriteArrayList<>();

    private Runnable record(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }

    private static Runnable await(final CountDownLatch latch) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // The wait is bounded at 10 seconds so a failed test cannot hold the worker
                    // forever; the await result is not checked.
                    latch.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // an interrupted blocker just ends
                }
            }
        };
    }

    @Test
    public void runsTasksInOrderAndAddTaskFirstJumpsTheQueue() throws Exception {
        TaskQueue queue = new TaskQueue();
        queue.start();
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        final Thread[] caller = new Thread[1];
        Thread thread = new Thread() {
            @Override
            public void run() {
                caller[0] = Thread.currentThread();
                ran.add("thread");
            }
        };

        queue.addTask(await(release));
        queue.addTask(record("a"));
        queue.addTask(thread);
        queue.addTask(record("b"));
        // addTaskFirst is called after b while the blocker is still running, yet first runs before
        // a, the oldest waiting task.
        queue.addTaskFirst(record("first"));
        queue.addTask(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // The blocker is released only after every task is queued, so the order seen depends on
        // the queue alone.
        release.countDown();

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("first", "a", "thread", "b"), ran);
        // A Thread handed in is run on the queue's worker, never started itself.
        assertEquals(Thread.State.NEW, thread.getState());
        // caller holds whatever thread ran run(); it differs from the handed-in Thread object.
        assertTrue(caller[0] != thread);
    }

    @Test
    public void dumpAllTasksAndRestartDropsWhatWasQueued() throws Exception {
        TaskQueue queue = new TaskQueue();
        queue.start();
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);

        queue.addTask(await(release));
        queue.addTask(record("dropped"));
        // The reset happens while the blocker still holds the old worker, so dropped is discarded
        // before it can run.
        queue.dumpAllTasksAndRestart();
        queue.addTask(record("after"));
        queue.addTask(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });

        // done completes before the blocker is released, so after the restart new tasks run
        // without waiting for the blocked task.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        release.countDown();
        // The pause lets the released blocker finish, and dropped still never runs after it.
        Thread.sleep(200);
        assertEquals(Collections.singletonList("after"), ran);
    }
}
