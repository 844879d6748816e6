/*
 * Contract pairing a numeric error code with its message text for API replies.
 */
package cn.lornetia.core.page;

/**
 * 封装API的错误码
 */
public interface IErrorCode {
    int getCode();

    String getMsg();
}
