/*
 * Checks that StartupTask holds the shared AppState.pageCache permit while a queued task is
 * pending and gives it back once that task has run. A latch keeps the first task blocked so the
 * held permit can be observed. A second, empty task is then awaited as a barrier before the permit
 * is checked again.
 */
package app.main.listeners;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class StartupTaskTest {
    @Test
    public void holdsAPageCacheWriteFromQueueingUntilTheTaskHasRun() throws Exception {
        StartupTask queue = new StartupTask();
        CountDownLatch release = new CountDownLatch(1);
        queue.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
            }
        });
        // An exit waits for this permit: it is taken while the task is pending.
        assertFalse(AppState.pageCache.value.tryAcquire());
        release.countDown();
        // Waiting for this empty task's value is what ensures the released task has finished,
        // since the test expects tasks to run in order.
        queue.submit(() -> null).takeValue();
        assertTrue(AppState.pageCache.value.tryAcquire(5, TimeUnit.SECONDS));
        // The permit taken by the check is given back, so the shared semaphore is left as the test
        // found it.
        AppState.pageCache.value.release();
    }
}
