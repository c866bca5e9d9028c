package hk.teltetec.android.sdk.commons;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 简单的批量任务执行器,
 * 在线程池中执行任务, 并可等待所有已提交的任务结束
 */
public class BatchExecutor {
    private AtomicInteger count;
    private ScheduledExecutorService es;

    public static BatchExecutor create(int threadCount) {
        return new BatchExecutor(threadCount);
    }

    public BatchExecutor(int threadCount) {
        count = new AtomicInteger();
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(threadCount);
        // Idle threads end after 1 s, so an executor that is no longer used keeps none alive.
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        es = executor;
    }

    /**
     * 执行
     *
     * @param runnable 执行
     */
    public void execute(final Runnable runnable) {
        // The count is raised before submission, so waitComplete cannot see zero between submit
        // and start.
        count.incrementAndGet();

        es.execute(new Runnable() {
            @Override
            public void run() {
                // A task that throws still counts as done.
                try {
                    runnable.run();
                } finally {
                    count.decrementAndGet();
                }
            }
        });
    }

    /**
     * 等待任务结束
     *
     * @throws InterruptedException
     */
    public void waitComplete() throws InterruptedException {
        // Nothing notifies count. The loop relies on the timed wait returning and rechecks the
        // counter each time.
        while (count.get() > 0) {
            //短暂等待后再次检查
            synchronized (this.count) {
                this.count.wait(0L, 200);
            }
        }
    }
}
