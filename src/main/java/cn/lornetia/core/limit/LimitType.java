/*
 * Enum with two values, CUSTOMER and IP, choosing what a limit is keyed by.
 */
package cn.lornetia.core.limit;

/**
 * 限流枚举
 *
 */
public enum LimitType {

    CUSTOMER,
    IP
}
