/*
 * Wraps a value with an absolute expiry in wall-clock milliseconds, fixed at construction. It
 * reports the time remaining, which turns negative once the expiry has passed, and orders
 * instances by that remainder.
 */
package cn.lornetia.core.queue;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * 延期对象，创建后经过指定毫秒数过期，按过期时间排序
 */
public class ObjectDelay<E> implements Delayed {

    private final E data;

    /**
     * 过期时刻（毫秒）
     */
    private final long expireTime;

    public ObjectDelay(E data, long delay) {
        this.data = data;
        // A delay of 200 created at time T gives an expireTime of T+200, and getDelay then counts
        // down from 200 through zero to negative values.
        this.expireTime = System.currentTimeMillis() + delay;
    }

    public E getData() {
        return data;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(expireTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
    }
}
