/*
 * Holds one shared static executor and factory methods for more pools, and every pool names its
 * threads through NamedThreadFactory. The shared pool starts with 4 core threads and grows toward
 * 200 only once its 1000-slot bounded queue is full, keeping extra idle threads for 60 seconds.
 * execute and submit hand work to that shared pool, and showdown stops it from taking new tasks
 * while queued ones still run.
 */
package cn.lornetia.core.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ThreadPoolUtils {

    /**
     * core thread pool
     */
    public static final ExecutorService coreExecutor;

    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 200;
    private static final int KEEP_ALIVE_TIME_SECONDS = 60;
    public static final int DEFAULT_BLOCK_QUEUE_CAPACITY = 1000;
    // 使用有界的任务队列，防止任务队列无限制的增长导致内存消耗殆尽
    public static final BlockingQueue arrayBlockingQueue = new ArrayBlockingQueue(DEFAULT_BLOCK_QUEUE_CAPACITY);

    static {
        // CallerRunsPolicy means that when 200 threads are busy and the queue holds 1000 tasks,
        // execute runs the task on the caller's thread instead of throwing, which slows the
        // submitter down.
        coreExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME_SECONDS, TimeUnit.SECONDS,
                arrayBlockingQueue, new NamedThreadFactory("core-thread-pool-"), new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public static class NamedThreadFactory implements ThreadFactory {

        /**
         * Static, so every factory takes the next pool number. For example, prefix p with pool
         * number 3 names threads p3-1, p3-2 and so on.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        public NamedThreadFactory() {
            this("thread-pool-");
        }

        public NamedThreadFactory(String prefix) {
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, otherwise the
            // creating thread's group.
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = prefix + poolNumber.getAndIncrement();
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + "-" + threadNumber.getAndIncrement(), 0);
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset. Pool threads are therefore non-daemon and keep the JVM alive until their pool
            // shuts down.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    // Sets core and max both to available processors plus one, so 8 processors give 9 fixed
    // threads. With a fresh 1000-slot queue and the default abort policy, a task that arrives when
    // all 9 threads are busy and the queue is full is rejected with RejectedExecutionException.
    public static ThreadPoolExecutor create(String threadPrefix) {
        // 默认线程池数量取决这个服务器cpu核数+1
        int cpuNum = Runtime.getRuntime().availableProcessors() + 1;
        return create(cpuNum, cpuNum, KEEP_ALIVE_TIME_SECONDS, TimeUnit.SECONDS,
                new ArrayBlockingQueue(DEFAULT_BLOCK_QUEUE_CAPACITY), threadPrefix);
    }

    /**
     * Creates a thread pool executor with named threads.
     */
    public static ThreadPoolExecutor create(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                            TimeUnit timeUnit, BlockingQueue workQueue, String threadPoolName) {
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, workQueue,
                new NamedThreadFactory(threadPoolName));
    }

    public static TraceThreadPoolExecutor createTraceThread(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                                            TimeUnit timeUnit, BlockingQueue workQueue) {
        return new TraceThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, workQueue,
                new NamedThreadFactory("trace_thread_pool_"));
    }

    public static TraceThreadPoolExecutor createTraceThread(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                                            TimeUnit timeUnit, BlockingQueue workQueue, ThreadFactory factory) {
        return new TraceThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, workQueue,
                factory);
    }

    public static ThreadPoolExecutor create() {
        return create("thread-pool-");
    }

    public static void execute(Runnable runnable) {
        coreExecutor.execute(runnable);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return coreExecutor.submit(task);
    }

    public static void showdown(){
        coreExecutor.shutdown();
    }
}
