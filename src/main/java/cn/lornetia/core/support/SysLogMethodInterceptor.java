/*
 * Around-advice for @SysLog methods that lets the call run first and then writes info lines with
 * the annotation's text, the target class and method, and the arguments as fastjson JSON. Nothing
 * is logged if the call throws, because the exception from proceed leaves before the logging.
 */
package cn.lornetia.core.support;

import cn.lornetia.core.annotation.SysLog;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * 对 @SysLog 注解的方法，在方法返回后打印操作日志
 */
public class SysLogMethodInterceptor implements MethodInterceptor {

    private final static Logger logger = LoggerFactory.getLogger(SysLogMethodInterceptor.class);

    @Override
    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        Object result = methodInvocation.proceed();

        Class<?> targetClass = methodInvocation.getThis().getClass();
        // Resolves the method on the concrete target class, so an annotation on the implementation
        // is found and not only one on an interface.
        Method method = AopUtils.getMostSpecificMethod(methodInvocation.getMethod(), targetClass);
        // 打印操作说明
        logger.info("Operation      : {}", AnnotationUtils.findAnnotation(method, SysLog.class).value());
        // 打印调用的全路径以及执行方法
        logger.info("Class Method   : {}.{}", targetClass.getName(), method.getName());
        // A serialization failure drops only the arguments line; the result is still returned.
        try {
            // 将方法参数转为 json 打印出来
            logger.info("Operation Args : {}", JSON.toJSONString(methodInvocation.getArguments()));
        } catch (Exception ignored) {}
        return result;
    }
}
