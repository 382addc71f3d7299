/*
 * Defines the RedisTemplate bean named emobileRedisTemplate. CommonCacheUtils, BaseCacheUtils and
 * ValidatorUtils look this bean up by that name.
 */
package com.zalmevel.emobile.core.util.cache;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * 缓存工具使用的RedisTemplate：字符串键，JDK序列化值
 */
@Configuration
public class CacheConfig {

	public static final String EMOBILE_REDIS_TEMPLATE = "emobileRedisTemplate";

	@Bean(EMOBILE_REDIS_TEMPLATE)
	public RedisTemplate<String, Object> emobileRedisTemplate(RedisConnectionFactory factory) {
		RedisTemplate<String, Object> template = new RedisTemplate<String, Object>();
		template.setConnectionFactory(factory);
		// Plain string keys keep entries stored as "module:key", which the "name:*" patterns in
		// CommonCacheUtils.keys rely on.
		template.setKeySerializer(new StringRedisSerializer());
		template.setHashKeySerializer(new StringRedisSerializer());
		// Values are Java-serialized, so cached classes must be Serializable. Passing this class's
		// loader lets deserialization resolve application classes. A changed serialVersionUID
		// makes older cached values unreadable.
		JdkSerializationRedisSerializer values = new JdkSerializationRedisSerializer(getClass().getClassLoader());
		template.setValueSerializer(values);
		template.setHashValueSerializer(values);
		return template;
	}
}
