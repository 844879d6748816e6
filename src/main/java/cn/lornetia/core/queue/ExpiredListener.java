package cn.lornetia.core.queue;

/**
 * 过期数据监听器，监听超时过期时数据
 */
@FunctionalInterface
public interface ExpiredListener<E> {
    /**
     * 当有超时数据到此，意味着有过期数据
     * @param data 过期数据
     */
    void onExpired(E data);
}
