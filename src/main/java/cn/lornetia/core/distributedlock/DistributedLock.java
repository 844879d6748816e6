package cn.lornetia.core.distributedlock;

import java.util.concurrent.TimeoutException;

/**
 * @description: 分布式锁
 */
public interface DistributedLock {
    /**
     * 获锁
     * @param key 锁的key
     * @throws TimeoutException
     */
    void lock(String key) throws TimeoutException;
    /**
     * 获锁
     * @param key 锁的key
     * @param timeout 超时时间
     * @throws TimeoutException
     */
    void lock(String key, int timeout) throws TimeoutException;
    /**
     * 尝试锁
     * @param key 锁的key
     * @param timeout 超时时间
     * @return
     */
    boolean tryLock(String key, int timeout);
    /**
     * 尝试锁
     * @param key 锁的key
     * @return
     */
    boolean tryLock(String key);
    /**
     * 阻塞锁
     * @param key 锁的key
     * @param timeout 超时时间
     * @return
     */
    boolean lockBlock(String key, int timeout);
    /**
     * 解锁
     * @param key 锁的key
     * @return
     */
    boolean unlock(String key);
}
