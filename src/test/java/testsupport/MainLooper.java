package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the main looper while the SDK's worker threads and the backend stand-in answer. */
public final class MainLooper {

    /** Runs the main looper (its clock stands still) until done holds; fails after about 15 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1500 steps of a 10 ms sleep give the 15 s limit. The sleep comes first so worker threads
        // can post before idle() runs what is due.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper, its clock moving on 50 ms a step, until done holds; fails after about 50 s of its time. */
    public static void waitForAsClockRuns(BooleanSupplier done) throws InterruptedException {
        // 1000 steps of 50 ms move the looper clock 50 s while wall time stays near 10 s, so
        // delayed posts come due without real waiting.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper, its clock moving on, until the list holds size results, and no more. */
    public static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 1500 && list.size() < size; i++) {
            // The clock moves 10 ms a step, so a callback delayed by 50 ms runs after about five
            // steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The check is for equality, not "at least", so a result beyond size that arrived by now
        // fails; the list's text shows what came.
        assertEquals(list.toString(), size, list.size());
    }
}
