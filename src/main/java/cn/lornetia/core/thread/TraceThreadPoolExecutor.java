/*
 * Thread pool that wraps each task passed to execute, so that an exception thrown inside the task
 * is logged together with the stack of the thread that called execute. That stack is captured in
 * an Exception built at submission time.
 */
package cn.lornetia.core.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任务抛出异常时，打印提交任务线程的堆栈
 */
public class TraceThreadPoolExecutor extends ThreadPoolExecutor {
    private static final Logger logger = LoggerFactory.getLogger(TraceThreadPoolExecutor.class);

    public TraceThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                   BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    public void execute(Runnable task) {
        // The Exception is created here, on the caller's thread, so its stack trace records the
        // submitter.
        super.execute(wrap(task, new Exception("Client stack trace"), Thread.currentThread().getName()));
    }

    private Runnable wrap(final Runnable task, final Exception clientStack, String clientThreadName) {
        return () -> {
            try {
                task.run();
            } catch (Exception e) {
                // SLF4J fills the two placeholders with the task's exception and the thread name.
                // Because the last argument is a Throwable, it also prints clientStack's trace.
                logger.error("任务异常:{}，提交线程:{}", e, clientThreadName, clientStack);
                // Rethrown so the worker sees the same failure it would see without the wrapper;
                // Errors pass through uncaught.
                throw e;
            }
        };
    }
}
