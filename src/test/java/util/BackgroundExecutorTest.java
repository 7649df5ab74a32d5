/*
 * Checks three behaviours of BackgroundExecutor: tasks run in the order given and on a thread
 * other than the caller's, a callable that throws yields null without stopping later tasks, and a
 * submit made from inside a running task runs inline instead of queueing behind it.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BackgroundExecutorTest {
    @Test
    public void runsTasksInSubmissionOrderOffTheCallingThread() {
        BackgroundExecutor executor = new BackgroundExecutor();
        List<Integer> order = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            final int n = i;
            executor.execute(() -> {
                threads.add(Thread.currentThread());
                order.add(n);
            });
        }
        // The copy is made on the executor after the 20 tasks, so the plain lists are read here
        // only after that wait.
        Object last = executor.submit(() -> new ArrayList<>(order)).takeValue();

        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            expected.add(i);
        }
        assertEquals(expected, last);
        assertFalse(threads.contains(Thread.currentThread()));
    }

    @Test
    public void aThrowingTaskGivesNullAndTheQueueGoesOn() {
        BackgroundExecutor executor = new BackgroundExecutor();
        Object failed = executor.submit(() -> {
            throw new IllegalStateException();
        }).takeValue();
        assertEquals(null, failed);
        assertEquals(Arrays.asList("next"), executor.submit(() -> Arrays.asList("next")).takeValue());
    }

    /**
     * The timeout turns a hang into a failure after five seconds.
     */
    @Test(timeout = 5000)
    public void aCallableSubmittedFromItsOwnQueueRunsInline() {
        BackgroundExecutor executor = new BackgroundExecutor();
        // queued behind the running task, the inner callable could never run: the wait would hang
        Object inner = executor.submit(() -> {
            Thread outer = Thread.currentThread();
            return executor.submit(() -> Thread.currentThread() == outer).takeValue();
        }).takeValue();
        assertEquals(Boolean.TRUE, inner);
    }
}
