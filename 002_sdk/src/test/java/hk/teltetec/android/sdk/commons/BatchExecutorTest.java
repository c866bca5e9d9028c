package hk.teltetec.android.sdk.commons;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BatchExecutorTest {

    @Test
    public void waitCompleteReturnsAfterAllTasksRan() throws Exception {
        final AtomicInteger done = new AtomicInteger();
        BatchExecutor executor = BatchExecutor.create(2);
        for (int i = 0; i < 5; i++) {
            final int delay = 20 * i;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ignored) {
                    }
                    done.incrementAndGet();
                }
            });
        }
        executor.waitComplete();
        assertEquals(5, done.get());
    }
}
