/*
 * Runs five tasks with staggered sleeps on a BatchExecutor created with 2 and checks that
 * waitComplete returns only after all five have counted. It then checks that a throwing task does
 * not leave waitComplete blocked. Finally, every worker thread that was seen must end once the
 * executor is idle.
 */
package hk.teltetec.android.sdk.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BatchExecutorTest {

    @Test
    public void waitCompleteReturnsAfterAllTasksRan() throws Exception {
        final AtomicInteger done = new AtomicInteger();
        final Set<Thread> workers = ConcurrentHashMap.newKeySet();
        final BatchExecutor executor = BatchExecutor.create(2);
        for (int i = 0; i < 5; i++) {
            // Delays of 0, 20, 40, 60 and 80 ms make the tasks finish at different times.
            final int delay = 20 * i;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ignored) {
                    }
                    done.incrementAndGet();
                    // Each worker thread is recorded so the end of the test can join it.
                    workers.add(Thread.currentThread());
                }
            });
        }
        executor.waitComplete();
        assertEquals(5, done.get());

        // a task that throws still counts as done
        executor.execute(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("task failed");
            }
        });
        // waitComplete runs on its own thread, so a hang shows up as a live thread after the
        // 5-second join instead of stalling the test.
        Thread waiter = new Thread(() -> {
            try {
                executor.waitComplete();
            } catch (InterruptedException ignored) {
            }
        });
        // As a daemon, a stuck waiter cannot keep the JVM running.
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        // an executor left idle keeps no threads alive
        for (Thread worker : workers) {
            // Each worker gets up to 5 seconds to exit after the executor goes idle.
            worker.join(5000);
            assertFalse(worker.isAlive());
        }
    }
}
