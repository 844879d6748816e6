/*
 * Exercises ThreadPoolUtils in three ways. A created pool must name its threads with the given
 * prefix, the shared submit must return a task's result, and a trace pool must log both the task's
 * exception and the submitting thread's stack.
 */
package cn.lornetia.core.thread;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class ThreadPoolUtilsTest {

    @Test
    void createNamesThreadsByPrefix() throws Exception {
        ThreadPoolExecutor pool = ThreadPoolUtils.create("order-pool-");
        CompletableFuture<String> name = new CompletableFuture<>();
        // The name is read inside the task, so it is the worker thread's name and not the test
        // thread's.
        pool.execute(() -> name.complete(Thread.currentThread().getName()));
        assertThat(name.get(5, TimeUnit.SECONDS)).startsWith("order-pool-");
        pool.shutdown();
    }

    @Test
    void submitOnCorePoolGivesTaskResult() throws Exception {
        assertThat(ThreadPoolUtils.submit(() -> 6 * 7).get(5, TimeUnit.SECONDS)).isEqualTo(42);
    }

    @Test
    void tracePoolLogsSubmitterStackWhenTaskThrows(CapturedOutput output) throws Exception {
        TraceThreadPoolExecutor pool = ThreadPoolUtils.createTraceThread(1, 1, 0, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
        pool.execute(() -> {
            throw new IllegalStateException("task broke");
        });
        // Calling shutdown and then awaitTermination lets the failing task finish and its log line
        // be written before the output is read.
        pool.shutdown();
        assertThat(pool.awaitTermination(5, TimeUnit.SECONDS)).isTrue();
        // The test method's own frame can appear only through the stack captured at execute time,
        // since the worker thread's stack does not contain it.
        assertThat(output.getOut()).contains("task broke")
                .contains("ThreadPoolUtilsTest.tracePoolLogsSubmitterStackWhenTaskThrows(");
    }
}
