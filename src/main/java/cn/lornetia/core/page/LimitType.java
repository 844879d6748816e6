package cn.lornetia.core.page;

/**
 * 限流枚举【限流时会用到】
 *
 */
public enum LimitType {
    // 限流基于用户
    CUSTOMER,
    // 限流基于IP
    IP
}
