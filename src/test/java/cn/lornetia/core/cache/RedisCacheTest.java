/*
 * Integration tests for the Redis cache auto-configuration against a live local Redis. The first
 * test boots a context with @EnableRedisCache and prefix and TTL settings for "orders". It checks
 * that a @Cacheable body runs once for two equal calls and that the stored key carries the prefix
 * and TTL. The second test shows the configuration stays inactive without the annotation.
 */
package cn.lornetia.core.cache;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Import;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Runs against the Redis on 127.0.0.1:6379 that .ci/run starts.
 */
@SpringBootTest(classes = RedisCacheTest.App.class, properties = {
        "lornetia.cache.cache-manager.orders.time-to-live=60s",
        "lornetia.cache.cache-manager.orders.key-prefix=shop:"})
class RedisCacheTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableRedisCache
    @Import(OrderService.class)
    static class App {
    }

    static class OrderService {
        /**
         * Static counter that counts only executions of the method body, which a cache hit skips.
         */
        static final AtomicInteger calls = new AtomicInteger();

        @Cacheable("orders")
        public String find(int id) {
            calls.incrementAndGet();
            return "order " + id;
        }
    }

    @Autowired
    OrderService orderService;
    @Autowired
    StringRedisTemplate redisTemplate;

    @Test
    void cacheableMethodRunsOnceAndEntryHasCacheTtl() {
        // Deleting the key first makes the first call a miss even if an earlier run left the entry
        // behind.
        redisTemplate.delete("shop:orders::5");
        assertThat(orderService.find(5)).isEqualTo("order 5");
        assertThat(orderService.find(5)).isEqualTo("order 5");
        assertThat(OrderService.calls).hasValue(1);
        // getExpire returns the seconds left, so a freshly set 60s TTL must read between 1 and 60.
        assertThat(redisTemplate.getExpire("shop:orders::5")).isBetween(1L, 60L);
    }

    @Test
    void withoutEnableRedisCacheNoCacheManager() {
        // Loads only the two auto-configurations without the marker from @EnableRedisCache, so the
        // @ConditionalOnBean condition fails and no RedisCacheManager is created.
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(RedisAutoConfiguration.class, RedisCacheAutoConfigure.class))
                .run(context -> assertThat(context).hasNotFailed().doesNotHaveBean(RedisCacheManager.class));
    }
}
