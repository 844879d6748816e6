/*
 * Thin wrapper that sends a blocking list pop and Lua script execution through the application's
 * StringRedisTemplate, so callers such as the Redis lock need only this object.
 */
package cn.lornetia.common.redis;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.RedisScript;

/**
 * Redis 操作，基于应用的 StringRedisTemplate
 */
public class RedisOperator {
    private final StringRedisTemplate redisTemplate;

    public RedisOperator(StringRedisTemplate redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    /**
     * BLPOP：等待最多 timeout 秒（0 为一直等待），超时返回 null
     */
    public Object bLPop(String key, int timeout) {
        // Returns the popped string typed as Object, and holds the Redis connection for the whole
        // wait.
        return redisTemplate.opsForList().leftPop(key, timeout, TimeUnit.SECONDS);
    }

    /**
     * 执行 lua 脚本，参数按字符串传入
     */
    public <T> T execute(RedisScript<T> script, List<String> keys, Object... args) {
        return redisTemplate.execute(script, keys, args);
    }
}
