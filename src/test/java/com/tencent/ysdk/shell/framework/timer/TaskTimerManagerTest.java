/*
 * Checks how TaskTimerManager schedules a RepeatingTask on the main looper: a first run after
 * getDelayMinutes, then one run every getIntervalMinutes, lookup by the task's name, and no more
 * runs after a stop by that name. CountingTask counts its runs, with a one-minute delay and a
 * two-minute interval.
 */
package com.tencent.ysdk.shell.framework.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.ysdk.shell.framework.m.RepeatingTask;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskTimerManagerTest {
    static class CountingTask extends RepeatingTask {
        int fired;

        CountingTask() {
            super("CountingTask");
        }

        @Override
        public int getIntervalMinutes() {
            return 2;
        }

        @Override
        public int getDelayMinutes() {
            return 1;
        }

        @Override
        public void execute() {
            fired++;
        }
    }

    @Test
    public void firesAfterFirstDelayThenEachIntervalUntilStoppedByName() {
        CountingTask task = new CountingTask();
        TaskTimerManager timers = TaskTimerManager.getInstance();
        timers.start(task);
        // 59 s is just short of the one-minute delay, so nothing has fired yet; the next second
        // reaches it exactly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, task.fired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, task.fired);
        // Two more minutes reach the first interval: one more run, two in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(2, task.fired);
        assertSame(task, timers.get("CountingTask"));

        timers.stop("CountingTask");
        assertNull(timers.get("CountingTask"));
        // Ten minutes would hold five more runs at a two-minute interval, yet the count stays at
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(2, task.fired);
    }
}
