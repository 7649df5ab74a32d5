package util;

import app.adblock.MultiKindHolder;
import app.appcache.TaskLock;
import app.http.ExecutorConfig;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A queue of background tasks. The tasks run one at a time, in the order they were queued, on
 * threads of a pool shared by all queues. Every task is counted from onTaskQueued() to onTaskDone(),
 * two hooks for subclasses; exceptions thrown by a task are swallowed. A callable submitted from a
 * task of the same queue runs inline.
 */
public class BackgroundExecutor implements Executor {

    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(ExecutorConfig.poolSize,
            Integer.MAX_VALUE, 30L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    // Daemon threads: an idle pool does not keep the process alive.
                    final Thread thread = new Thread(runnable);
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /** Held by the thread running a task of this queue while the task runs. */
    public final TaskLock lock = new TaskLock();

    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    @Override
    public final void execute(final Runnable runnable) {
        onTaskQueued();
        queue(new Runnable() {
            @Override
            public void run() {
                try {
                    lock.acquire();
                    try {
                        runnable.run();
                    } finally {
                        lock.release();
                    }
                } catch (Exception e) {
                } finally {
                    onTaskDone();
                    scheduleNext();
                }
            }
        });
    }

    /** Queues the callable; the returned holder gets its result, or null when it throws. */
    public final MultiKindHolder submit(final Callable callable) {
        final MultiKindHolder holder = new MultiKindHolder();
        // A task of this queue that submits more work gets its result at once (waiting for it
        // would block the queue).
        if (lock.isHeldByCurrentThread()) {
            try {
                holder.deliverValue(callable.call());
            } catch (Exception e) {
                holder.deliverValue(null);
            }
            return holder;
        }
        onTaskQueued();
        queue(new Runnable() {
            @Override
            public void run() {
                try {
                    lock.acquire();
                    try {
                        holder.deliverValue(callable.call());
                    } finally {
                        lock.release();
                    }
                } catch (Exception e) {
                    holder.deliverValue(null);
                } finally {
                    onTaskDone();
                    scheduleNext();
                }
            }
        });
        return holder;
    }

    private synchronized void queue(final Runnable task) {
        tasks.offer(task);
        if (active == null) {
            scheduleNext();
        }
    }

    /** Hands the next queued task, if any, to the pool. */
    public final synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            POOL.execute(active);
        }
    }

    /** Called when a task is queued. */
    public void onTaskQueued() {
    }

    /** Called when a task has run. */
    public void onTaskDone() {
    }

}
