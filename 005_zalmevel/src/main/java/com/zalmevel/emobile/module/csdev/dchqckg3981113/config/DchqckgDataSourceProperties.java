/*
 * Supplies the database and Redis credentials from application-custom.properties, replacing each
 * value with a KMS-decrypted form when decryption succeeds. Each raw value goes to KmsUtils
 * together with the loaded properties. A non-null response has its plaintext MIME-Base64 decoded
 * into the final string. Otherwise the property value is used as read. Each method reloads the
 * properties file on every call, and the methods share no state apart from the logger.
 */
package com.zalmevel.emobile.module.csdev.dchqckg3981113.config;

import com.aliyuncs.kms.model.v20160120.DecryptResponse;
import com.zalmevel.emobile.common.util.KmsUtils;
import com.zalmevel.emobile.common.util.PropertiesUtils;
import com.zalmevel.emobile.module.core.entity.CustomDataSourcePropertiesEntity;
import com.zalmevel.emobile.module.core.entity.CustomRedisPropertiesEntity;
import com.zalmevel.emobile.module.core.service.CustomDataSourceInterface;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DchqckgDataSourceProperties implements CustomDataSourceInterface {
	private Logger logger = LoggerFactory.getLogger(DchqckgDataSourceProperties.class);

	@Override
	public CustomDataSourcePropertiesEntity getDataSourceProperties() {
		PropertiesConfiguration properties = PropertiesUtils.getProperties("application-custom.properties");

		CustomDataSourcePropertiesEntity custom = new CustomDataSourcePropertiesEntity();

		String username = properties.getString("spring.datasource.username");
		String password = properties.getString("spring.datasource.password");

		// 解密
		DecryptResponse decryptResponse = KmsUtils.decryptDbKms(properties, username);
		// With no decrypt response the raw property value passes through unchanged, so plain and
		// encrypted settings both work here.
		if (decryptResponse != null) {
			// 解密之后
			String plaintext = decryptResponse.getPlaintext();
			try {
				// The MIME decoder skips line breaks and other characters outside the Base64
				// alphabet. The decoded bytes become a String in the platform default charset. If
				// the encoding exception is caught, it is only logged and username keeps its raw
				// value.
				username = new String(Base64.getMimeDecoder().decode(plaintext.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				logger.error(e.getMessage(), e);
			}
		}

		custom.setUsername(username);

		// 解密
		decryptResponse = KmsUtils.decryptDbKms(properties, password);
		if (decryptResponse != null) {
			// 解密之后
			String plaintext = decryptResponse.getPlaintext();
			try {
				password = new String(Base64.getMimeDecoder().decode(plaintext.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				logger.error(e.getMessage(), e);
			}
		}

		custom.setPassword(password);

		return custom;
	}

	@Override
	public CustomRedisPropertiesEntity getRedisProperties() {
		PropertiesConfiguration properties = PropertiesUtils.getProperties("application-custom.properties");

		CustomRedisPropertiesEntity custom = new CustomRedisPropertiesEntity();

		String password = properties.getString("spring.redis.password");

		// 解密
		DecryptResponse decryptResponse = KmsUtils.decryptRedisKms(properties, password);
		if (decryptResponse != null) {
			// 解密之后
			String plaintext = decryptResponse.getPlaintext();
			try {
				// Decoding matches the database case; on a caught exception the raw password is
				// kept.
				password = new String(Base64.getMimeDecoder().decode(plaintext.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				logger.error(e.getMessage(), e);
			}
		}

		custom.setPassword(password);

		return custom;
	}
}
