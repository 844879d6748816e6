/*
 * Registers a Marker bean, brought in through EnableRedisCache's @Import.
 */
package cn.lornetia.core.cache;

import org.springframework.context.annotation.Bean;

public class RedisCacheMarkerConfiguration {
    @Bean
    public Marker redisCacheMarkerBean() {
        return new Marker();
    }

    class Marker {
    }
}
