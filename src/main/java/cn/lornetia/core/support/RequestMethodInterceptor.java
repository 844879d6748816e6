/*
 * AOP interceptor that logs each intercepted call made inside a web request: the URL, method name,
 * HTTP verb, target class, client IP and the arguments as JSON. It then runs the call, logs the
 * JSON result and the elapsed milliseconds, and returns the result unchanged. A StopWatch times
 * the whole interception, including the logging done before proceed.
 */
package cn.lornetia.core.support;

import cn.lornetia.common.net.IpAddressUtil;

import com.alibaba.fastjson.JSON;

import javax.servlet.http.HttpServletRequest;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 对所有方法的请求进行打印输出
 */
public class RequestMethodInterceptor implements MethodInterceptor {

    private final static Logger logger = LoggerFactory.getLogger(RequestMethodInterceptor.class);

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {

        StopWatch watch = new StopWatch();
        watch.start();
        // Reads the servlet request bound to the current thread. If no request is bound, the
        // attributes are null and getRequest throws NullPointerException before the target method
        // runs.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = attributes.getRequest();
        // 请求目标方法名称
        String methodDescription = methodInvocation.getMethod().getName();

        logger.info("========================================== Start ==========================================");
        // 打印请求 url
        logger.info("URL            : {}", request.getRequestURL().toString());
        // 打印描述信息
        logger.info("Description    : {}", methodDescription);
        // 打印 Http method
        logger.info("HTTP Method    : {}", request.getMethod());
        // 打印调用 controller 的全路径以及执行方法
        logger.info("Class Method   : {}.{}", methodInvocation.getThis().getClass().getName(), methodInvocation.getMethod().getName());
        // 打印请求的 IP
        logger.info("IP             : {}", IpAddressUtil.getIpAddress(request));

        // A failure to serialize the arguments is swallowed, so a parameter fastjson cannot handle
        // never blocks the call.
        try {
            // 将 controller 的方法参数转为 json 返回打印出来
            logger.info("Request Args   : {}", JSON.toJSONString(methodInvocation.getArguments()));
        } catch (Exception ignored) {}

        // An exception from the target propagates straight out, so the stop, response and timing
        // lines are never logged for a failing call.
        Object result = methodInvocation.proceed();

        watch.stop();
        // 方法返回值打印
        // A return value that fastjson cannot serialize only skips this log line; the result is
        // still returned.
        try {
            // 将 controller 的方法返回值转为 json 打印出来
            logger.info("Response Args  : {}", JSON.toJSONString(result));
        } catch (Exception ignored) {}
        // 方法执行花费时间
        logger.info("Time-Consuming : {} ms", watch.getTotalTimeMillis());
        return result;
    }
}
