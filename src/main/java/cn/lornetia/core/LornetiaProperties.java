package cn.lornetia.core;

import java.util.List;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Bound from properties under the "lornetia.app" prefix; the nested groups stay null when their
 * keys are absent.
 */
@Data
@ConfigurationProperties(prefix = "lornetia.app")
public class LornetiaProperties {
    /** 应用id*/
    private String applicationId;
    private OperationLog operationLog;
    /**
     * Bound from "request-log" keys, which the advisor's condition checks by that path.
     */
    private RequestAndResponseLog requestLog;

    @Data
    public static class OperationLog {
        /** 开启操作日志 */
        private boolean enabled;
        /** 指定操作类型所在的包 */
        private List<String> typePackage;
    }

    @Data
    public static class RequestAndResponseLog {
        /** 表达式，符合条件的类将被处理 */
        private String execution;
    }
}
