/*
 * Picks the client IP for a servlet request, preferring the forwarding header over the
 * connection's peer address.
 */
package cn.lornetia.common.net;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取请求的客户端IP
 */
public class IpAddressUtil {

    /**
     * 经过代理时取 X-Forwarded-For 的第一个地址，否则取 remoteAddr
     */
    public static String getIpAddress(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(forwarded)) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
