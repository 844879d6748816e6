/*
 * Implements DistributedLock with three Lua scripts from the classpath, each run against a single
 * Redis key. Each tryLock creates a random UUID token, stores it in a per-instance ThreadLocal and
 * passes it to the script. lockBlock and unlock later send that stored token. The blocking lock
 * tries once, then waits on the list "<key>-list" with BLPOP and tries the block script, repeating
 * until it succeeds or a wait times out. The same thread and the same instance must call lock and
 * unlock, because the token lives in that thread's slot.
 */
package cn.lornetia.core.distributedlock;

import cn.lornetia.common.redis.RedisOperator;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.scripting.support.ResourceScriptSource;

/**
 * @Description 基于redis实现的分布式锁
 */
public class RedisDistributedLock implements DistributedLock {
    private static final Logger logger = LoggerFactory.getLogger(RedisDistributedLock.class);
    private RedisOperator redisOperator;
    /**
     * Default timeout for lock(key) and tryLock(key); lock treats it as milliseconds when it
     * derives the BLPOP wait.
     */
    private static final int KEY_TIMEOUT = 10000;

    public RedisDistributedLock(RedisOperator redisOperator) {
        this.redisOperator = redisOperator;
    }

    /**
     * These three scripts are shared by every instance, filled once by the static block below, and
     * declared to return Long.
     */
    private static DefaultRedisScript<Long> lockScript = new DefaultRedisScript<>();
    private static DefaultRedisScript<Long> lockBlockScript;
    private static DefaultRedisScript<Long> unlockScript;
    /**
     * Holds the token from this thread's latest tryLock. Because it is per instance, a lock taken
     * through one RedisDistributedLock cannot be released through another.
     */
    private ThreadLocal<String> threadLocal = new ThreadLocal<String>();

    static {
        lockScript.setScriptSource(new ResourceScriptSource(new ClassPathResource("redis/lock.lua")));
        lockScript.setResultType(Long.class);

        lockBlockScript = new DefaultRedisScript<>();
        lockBlockScript.setScriptSource(new ResourceScriptSource(new ClassPathResource("redis/lockBlock.lua")));
        lockBlockScript.setResultType(Long.class);

        unlockScript = new DefaultRedisScript<>();
        unlockScript.setScriptSource(new ResourceScriptSource(new ClassPathResource("redis/unlock.lua")));
        unlockScript.setResultType(Long.class);
    }
    @Override
    public void lock(String key) throws TimeoutException {
        lock(key, KEY_TIMEOUT);
    }

    @Override
    public void lock(String key, int timeout) throws TimeoutException{
        // This attempt also stores the thread's token, which the later lockBlock call sends again.
        boolean flag = tryLock(key, timeout);
        if (flag) {
            return;
        } else {
            logger.debug("线程:{} 等待锁!", Thread.currentThread().getName());
            // Timeout is in milliseconds here but whole seconds for BLPOP, rounded up; 10000 waits 10 s.
            Object pop = redisOperator.bLPop(key+"-list", (timeout + 999) / 1000);
            logger.debug("线程:{} blpop:{}", Thread.currentThread().getName(), pop);
            if (pop == null) {
                // No element arrived within the wait, so the caller holds no lock and gets
                // TimeoutException.
                throw new TimeoutException("Distributed time out!");
            }
            // Runs after the wait with the token from the failed attempt; when another thread took
            // the lock first, it waits again.
            if (!lockBlock(key, timeout)) {
                // Each retry calls tryLock again, which stores a fresh token and may wait the full
                // timeout again, so the total wait can exceed timeout.
                lock(key, timeout);
            }
        }
    }

    @Override
    public boolean lockBlock(String key, int timeout) {
        Long flag = redisOperator.execute(lockBlockScript, Collections.singletonList(key), threadLocal.get(), String.valueOf(timeout));
        // Only a script result of 1 counts as acquired.
        return flag == 1;
    }

    @Override
    public boolean tryLock(String key, int timeout) {
        // Each attempt gets a new token and overwrites any token this thread held before.
        String content = UUID.randomUUID().toString();
        threadLocal.set(content);
        // The key is the only KEYS entry, and the token and timeout string are the ARGV entries,
        // in that order.
        Long flag = redisOperator.execute(lockScript, Collections.singletonList(key), content, String.valueOf(timeout));
        logger.debug("线程:{} 获得锁的结果:{}", Thread.currentThread().getName(), flag);
        return flag == 1;
    }

    @Override
    public boolean tryLock(String key) {
        return tryLock(key, KEY_TIMEOUT);
    }

    @Override
    public boolean unlock(String key) {
        String content = threadLocal.get();
        Long result = redisOperator.execute(unlockScript, Collections.singletonList(key), content);
        logger.debug("线程:{} context:{} 释放锁的结果:{}", Thread.currentThread().getName(), content, result);
        // The thread's entry is cleared whatever the script returned, so a pooled thread keeps no
        // stale token.
        threadLocal.remove();
        return result == 1;
    }
}
