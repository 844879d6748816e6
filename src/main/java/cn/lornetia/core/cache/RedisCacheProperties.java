/*
 * Binds lornetia.cache.cache-manager as a map whose string keys each hold Spring Boot's Redis
 * cache settings, such as time-to-live and key prefix.
 */
package cn.lornetia.core.cache;

import java.util.Map;

import lombok.Data;
import org.springframework.boot.autoconfigure.cache.CacheProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "lornetia.cache")
@Data
public class RedisCacheProperties {
    private Map<String, CacheProperties.Redis> cacheManager;
}
