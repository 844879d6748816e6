/*
 * Builds a RedisCacheManager whose per-cache settings come from the cache-manager map in
 * RedisCacheProperties, where each entry holds Boot's CacheProperties.Redis options. The
 * configuration only loads when the marker bean registered by @EnableRedisCache exists. It runs
 * after Redis auto-configuration so a connection factory is available, and before Boot's cache
 * auto-configuration so that Boot finds a CacheManager already defined and backs off.
 */
package cn.lornetia.core.cache;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.cache.CacheAutoConfiguration;
import org.springframework.boot.autoconfigure.cache.CacheProperties;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.connection.RedisConnectionFactory;

/**
 * @Description Redis缓存配置，仅在 @EnableRedisCache 开启时生效，按缓存名称应用各自的设置
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnBean(RedisCacheMarkerConfiguration.Marker.class)
@AutoConfigureAfter(RedisAutoConfiguration.class)
@AutoConfigureBefore(CacheAutoConfiguration.class)
@EnableCaching
@EnableConfigurationProperties(RedisCacheProperties.class)
public class RedisCacheAutoConfigure {

    @Bean
    public RedisCacheManager redisCacheManager(RedisConnectionFactory connectionFactory,
                                               RedisCacheProperties redisCacheProperties) {
        Map<String, RedisCacheConfiguration> configurations = new HashMap<>();
        // With no cache-manager entries the map stays empty, and every cache is created on first
        // use with default settings.
        if (redisCacheProperties.getCacheManager() != null) {
            redisCacheProperties.getCacheManager().forEach((name, redis) -> configurations.put(name, configuration(redis)));
        }
        // Caches not named in the map are created lazily with
        // RedisCacheConfiguration.defaultCacheConfig, which has no expiry.
        return RedisCacheManager.builder(connectionFactory).withInitialCacheConfigurations(configurations).build();
    }

    /**
     * Starts from the defaults and changes only the options that are set. For example, key-prefix
     * "shop:" on cache "orders" with key 5 gives the Redis key "shop:orders::5", as RedisCacheTest
     * expects.
     */
    private static RedisCacheConfiguration configuration(CacheProperties.Redis redis) {
        RedisCacheConfiguration configuration = RedisCacheConfiguration.defaultCacheConfig();
        if (redis.getTimeToLive() != null) {
            configuration = configuration.entryTtl(redis.getTimeToLive());
        }
        if (redis.getKeyPrefix() != null) {
            configuration = configuration.prefixCacheNameWith(redis.getKeyPrefix());
        }
        // Boot defaults cacheNullValues and useKeyPrefix to true, so neither disable call runs
        // unless a property turns them off; disableKeyPrefix also drops any prefix set above.
        if (!redis.isCacheNullValues()) {
            configuration = configuration.disableCachingNullValues();
        }
        if (!redis.isUseKeyPrefix()) {
            configuration = configuration.disableKeyPrefix();
        }
        return configuration;
    }
}
