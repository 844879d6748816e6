/*
 * Checked exception that carries only a message and no cause, so callers must declare or catch it.
 */
package cn.lornetia.core.exception;

/**
 * 限流异常
 */
public class LimitAccessException extends Exception {

    private static final long serialVersionUID = -3608667856397125671L;

    public LimitAccessException(String message) {
        super(message);
    }

}
