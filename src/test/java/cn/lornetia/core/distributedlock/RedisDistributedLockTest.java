/*
 * Tests RedisDistributedLock against a live local Redis using one lock key and a companion "-list"
 * key, which the last test shows holds wake-up entries left by releases. The test thread and a
 * single-thread executor act as two owners: tryLock fails fast on a held key, lock blocks until
 * the holder releases, and only the holder's unlock returns true.
 */
package cn.lornetia.core.distributedlock;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import cn.lornetia.common.redis.RedisOperator;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Runs against the Redis on 127.0.0.1:6379 that .ci/run starts.
 */
class RedisDistributedLockTest {
    private static final String KEY = "lornetia-test-lock";
    private static LettuceConnectionFactory factory;
    private static StringRedisTemplate template;
    private static DistributedLock lock;
    /**
     * One worker thread per test instance, so every onOther call and the waiter run on the same
     * second owner.
     */
    private final ExecutorService other = Executors.newSingleThreadExecutor();

    @BeforeAll
    static void connect() {
        factory = new LettuceConnectionFactory("127.0.0.1", 6379);
        factory.afterPropertiesSet();
        template = new StringRedisTemplate(factory);
        lock = new RedisDistributedLock(new RedisOperator(template));
    }

    @AfterAll
    static void close() {
        factory.destroy();
    }

    /**
     * Clears the lock and its wake-up list so that leftovers from an earlier failed test cannot
     * hold the lock or wake a waiter.
     */
    @BeforeEach
    void clean() {
        template.delete(KEY);
        template.delete(KEY + "-list");
    }

    private <T> T onOther(Callable<T> call) throws Exception {
        // Waits at most 10 s, so a hang on the other thread fails the test instead of blocking it.
        return other.submit(call).get(10, TimeUnit.SECONDS);
    }

    @Test
    void lockWaitsUntilHolderUnlocksThenHolds() throws Exception {
        assertThat(lock.tryLock(KEY)).isTrue();
        CountDownLatch acquired = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Future<Boolean> waiter = other.submit(() -> {
            lock.lock(KEY);
            acquired.countDown();
            release.await();
            return lock.unlock(KEY);
        });
        // While the main thread holds the key, the waiter must still be blocked after 500 ms.
        assertThat(acquired.await(500, TimeUnit.MILLISECONDS)).isFalse();
        assertThat(lock.unlock(KEY)).isTrue();
        assertThat(acquired.await(5, TimeUnit.SECONDS)).isTrue();
        // The waiter now holds the key, so the main thread's tryLock fails until release lets the
        // waiter unlock.
        assertThat(lock.tryLock(KEY)).isFalse();
        release.countDown();
        assertThat(waiter.get(5, TimeUnit.SECONDS)).isTrue();
    }

    @Test
    void onlyTheHolderUnlocksAndTryLockSucceedsOnceFree() throws Exception {
        assertThat(lock.tryLock(KEY)).isTrue();
        assertThat(onOther(() -> lock.tryLock(KEY))).isFalse();
        // A non-holder's unlock returns false and leaves the lock in place, as the next tryLock
        // shows.
        assertThat(onOther(() -> lock.unlock(KEY))).isFalse();
        assertThat(onOther(() -> lock.tryLock(KEY))).isFalse();
        assertThat(lock.unlock(KEY)).isTrue();
        assertThat(onOther(() -> lock.tryLock(KEY))).isTrue();
        assertThat(onOther(() -> lock.unlock(KEY))).isTrue();
    }

    @Test
    void lockOnHeldKeyTimesOutDespiteStaleWakeUps() throws Exception {
        // a release with nobody waiting leaves a wake-up, which the next holder's lock clears
        assertThat(lock.tryLock(KEY)).isTrue();
        assertThat(lock.unlock(KEY)).isTrue();
        assertThat(onOther(() -> lock.tryLock(KEY))).isTrue();
        // The wake-up left by the earlier unlock was cleared when the other thread acquired the
        // key.
        assertThat(template.hasKey(KEY + "-list")).isFalse();
        // a wake-up whose lock another thread took first: the woken waiter must wait again
        template.opsForList().rightPush(KEY + "-list", "1");
        // lock with a 500 ms limit must consume the planted wake-up, find the key still held, wait
        // again and throw TimeoutException. The 5 s preemptive bound fails the test if it blocks
        // forever instead.
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> assertThrows(TimeoutException.class, () -> lock.lock(KEY, 500)));
        assertThat(onOther(() -> lock.unlock(KEY))).isTrue();
    }
}
