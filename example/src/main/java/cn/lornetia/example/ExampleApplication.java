/*
 * Demo Spring Boot application that turns on the Redis cache and serves three endpoints from one
 * controller. The first is a greeting marked for the operation log. The second returns an order
 * text that is cached per id. The third is a lock probe that takes a Redis lock on the given key
 * and releases it at once.
 */
package cn.lornetia.example;

import cn.lornetia.common.redis.RedisOperator;
import cn.lornetia.core.annotation.SysLog;
import cn.lornetia.core.cache.EnableRedisCache;
import cn.lornetia.core.distributedlock.DistributedLock;
import cn.lornetia.core.distributedlock.RedisDistributedLock;

import java.time.LocalTime;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SpringBootApplication
@EnableRedisCache
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @RestController
    public static class ShopController {
        private final DistributedLock lock;

        /**
         * The lock is built here from the application's StringRedisTemplate rather than injected,
         * so every request to this controller shares one lock object.
         */
        public ShopController(StringRedisTemplate stringRedisTemplate) {
            this.lock = new RedisDistributedLock(new RedisOperator(stringRedisTemplate));
        }

        @SysLog("say hello")
        @GetMapping("/hello")
        public String hello(@RequestParam String name) {
            return "hello " + name;
        }

        /** Cached in "orders" for 30 s: a second call shows the first call's time. */
        @Cacheable("orders")
        @GetMapping("/orders/{id}")
        public String order(@PathVariable int id) {
            // The default cache key is the single id argument, so /orders/5 and /orders/6 are
            // stored as separate entries.
            return "order " + id + " loaded at " + LocalTime.now();
        }

        @GetMapping("/lock/{key}")
        public String lock(@PathVariable String key) {
            // tryLock does not wait: if another owner already holds the key, the request returns
            // at once.
            if (!lock.tryLock(key)) {
                return key + ": held by another";
            }
            // Releasing straight away means the endpoint only reports whether the key was free at
            // that moment.
            lock.unlock(key);
            return key + ": locked and released";
        }
    }
}
