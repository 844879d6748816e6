package cn.lornetia.core.queue;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds items until their delay runs out, then hands each to the listener on one background
 * thread, in expiry order.
 */
public class ExpiredQueue<E> {

    private static final Logger logger = LoggerFactory.getLogger(ExpiredQueue.class);

    private DelayQueue<ObjectDelay<E>> delayQueue;

    private ExecutorService service;

    public ExpiredQueue(ExpiredListener<E> expiredListener) {
        this.delayQueue = new DelayQueue<>();
        // The thread stays alive until shutdown() is called.
        service = Executors.newSingleThreadExecutor(
                new BasicThreadFactory.Builder().namingPattern("expired-queue-thread").build()
        );

        service.execute(() -> {
            logger.info(" expired queue thread start...");
            boolean isRunning = true;
            while (isRunning) {
                try {
                    // Blocks until the earliest item has expired, so the loop does not spin while
                    // the queue is empty.
                    ObjectDelay<E> objectDelay = this.delayQueue.take();
                    expiredListener.onExpired(objectDelay.getData());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag and ends the loop; an interrupt, as from shutdown(),
                    // is the only way this thread exits.
                    Thread.currentThread().interrupt();
                    isRunning = false;
                } catch (Exception e) {
                    // A failing listener only logs the message and the loop goes on, so one bad
                    // item does not stop later expiries.
                    logger.error("expired queue error:{}", e.getMessage());
                }
            }
            logger.info("expired queue thread exit!");
        });
    }

    /**
     * 往延期时间过期队列中添加对象
     *
     * @param data 数据
     * @param delay 延期时间
     * @param unit 时间单位
     */
    public void add(E data, long delay, TimeUnit unit) {
        // Delays are kept in milliseconds; for example 2 SECONDS becomes 2000.
        ObjectDelay<E> objectDelay = new ObjectDelay<>(data, unit.toMillis(delay));
        this.add(objectDelay);
    }

    /**
     * 往延期时间过期队列中添加对象(默认为毫秒)
     *
     * @param data 数据
     * @param delay 延期时间
     */
    public void add(E data, long delay) {
        this.add(data, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 往延期时间过期队列中添加对象
     *
     * @param objectDelay 任务
     */
    public void add(ObjectDelay<E> objectDelay) {
        this.delayQueue.offer(objectDelay);
    }

    /**
     * 停止过期队列的线程, 未过期的对象不再通知
     */
    public void shutdown() {
        service.shutdownNow();
    }
}
