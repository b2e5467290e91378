/*
 * Checks that FloatingWindowManager holds tasks until show gets an activity, then runs them by
 * ascending priority, and runs tasks added later without holding them. Each task records its
 * priority in ran when it executes.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatingWindowManagerTest {
    /**
     * The order in which tasks ran, one list per test instance.
     */
    private final List<Integer> ran = new ArrayList<Integer>();

    private FloatingTask task(final int priority) {
        return new FloatingTask(priority) {
            @Override
            public void execute() {
                ran.add(priority);
            }
        };
    }

    @Test
    public void tasksWaitForTheMainActivityAndRunInPriorityOrder() {
        FloatingWindowManager manager = FloatingWindowManager.getInstance();
        manager.addTask(task(3));
        manager.addTask(task(1));
        manager.addTask(task(2));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling alone must run nothing while no activity has been shown.
        assertEquals(new ArrayList<Integer>(), ran);

        manager.show(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        // Added as 3, 1, 2 but run as 1, 2, 3: the lowest number goes first.
        assertEquals(Arrays.asList(1, 2, 3), ran);

        // Once an activity is shown, a new task runs on the next idle.
        manager.addTask(task(5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2, 3, 5), ran);
    }
}
