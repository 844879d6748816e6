/*
 * Builds method-interception advisors from LornetiaProperties, each pairing an AspectJ pointcut
 * with an interceptor that Spring applies to matching bean methods. The request-log advisor takes
 * its pointcut expression from configuration and wraps RequestMethodInterceptor. The operation-log
 * advisor uses a fixed expression that matches methods annotated with SysLog and wraps
 * SysLogMethodInterceptor. Either or both beans may exist, depending on their property conditions.
 */
package cn.lornetia.core.configure;

import cn.lornetia.core.LornetiaProperties;
import cn.lornetia.core.support.RequestMethodInterceptor;
import cn.lornetia.core.support.SysLogMethodInterceptor;

import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

@EnableConfigurationProperties(value = {LornetiaProperties.class})
public class LornetiaAutoConfigure {
    // Populated from the properties bound through EnableConfigurationProperties above, before the
    // bean methods run.
    @Autowired
    private LornetiaProperties lornetiaProperties;

    @Bean
    @ConditionalOnProperty(prefix = "lornetia.app.request-log", name = "execution")
    public DefaultPointcutAdvisor defaultPointcutAdvisor(){
        RequestMethodInterceptor methodInterceptor = new RequestMethodInterceptor();
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // getRequestLog() has a value here because the condition requires
        // lornetia.app.request-log.execution, and that key binds the nested group.
        pointcut.setExpression(lornetiaProperties.getRequestLog().getExecution());
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
        advisor.setPointcut(pointcut);
        advisor.setAdvice(methodInterceptor);
        return advisor;
    }

    // Created only when the operation log is enabled; wraps every @SysLog method.
    @Bean
    @ConditionalOnProperty(prefix = "lornetia.app.operation-log", name = "enabled", havingValue = "true")
    public DefaultPointcutAdvisor sysLogPointcutAdvisor(){
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // The annotation is named by its full class name in a string, so moving or renaming SysLog
        // needs this text changed too.
        pointcut.setExpression("@annotation(cn.lornetia.core.annotation.SysLog)");
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
        advisor.setPointcut(pointcut);
        advisor.setAdvice(new SysLogMethodInterceptor());
        return advisor;
    }
}
