/*
 * Checks that ExpiredQueue calls its listener with items in expiry order and never before their
 * delay, whether the delay is given as plain milliseconds or with a TimeUnit.
 */
package cn.lornetia.core.queue;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ExpiredQueueTest {

    @Test
    void handsItemsToListenerInExpiryOrderNoneEarly() throws Exception {
        long start = System.currentTimeMillis();
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        ExpiredQueue<String> queue = new ExpiredQueue<>(data -> {
            long elapsed = System.currentTimeMillis() - start;
            // Each item's text is its own delay, so "400" seen before 400 ms have passed is
            // recorded as "400 early" and fails the exact-order assertion.
            seen.add(data + (elapsed >= Long.parseLong(data) ? "" : " early"));
            done.countDown();
        });
        // Added out of expiry order, so handing items over in insertion order would fail the test.
        queue.add("600", 600);
        queue.add("200", 200);
        queue.add("400", 400, TimeUnit.MILLISECONDS);

        assertThat(done.await(5, TimeUnit.SECONDS)).isTrue();
        assertThat(seen).containsExactly("200", "400", "600");
    }
}
