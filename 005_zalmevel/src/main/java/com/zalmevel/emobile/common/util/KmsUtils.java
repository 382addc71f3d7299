/*
 * Decrypts a KMS ciphertext holding database or Redis credentials. Region, access key pair,
 * optional endpoint and a per-type enable flag all come from the given properties. Both public
 * methods share decrypt and differ only in the type segment of the enable key. Each call builds a
 * new client. A disabled, blank or failed case yields null.
 */
package com.zalmevel.emobile.common.util;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.kms.model.v20160120.DecryptRequest;
import com.aliyuncs.kms.model.v20160120.DecryptResponse;
import com.aliyuncs.profile.DefaultProfile;

/**
 * 阿里云KMS解密数据库、Redis的账号密码。配置（application-custom.properties）：
 * emobile.kms.db.enable / emobile.kms.redis.enable（1启用）、emobile.kms.regionId、emobile.kms.accessKeyId、
 * emobile.kms.accessKeySecret、emobile.kms.endpoint（可选，KMS服务地址，http://开头时以http访问）
 */
public class KmsUtils {

	private static Logger logger = LoggerFactory.getLogger(KmsUtils.class);

	/**
	 * @return 未启用或解密失败时为null
	 */
	public static DecryptResponse decryptDbKms(PropertiesConfiguration properties, String ciphertext) {
		return decrypt(properties, "db", ciphertext);
	}

	/**
	 * @return 未启用或解密失败时为null
	 */
	public static DecryptResponse decryptRedisKms(PropertiesConfiguration properties, String ciphertext) {
		return decrypt(properties, "redis", ciphertext);
	}

	private static DecryptResponse decrypt(PropertiesConfiguration properties, String type, String ciphertext) {
		// The flag must be the exact string 1; values such as true or a blank leave decryption
		// off.
		if (properties == null || StringUtils.isBlank(ciphertext)
				|| !"1".equals(properties.getString("emobile.kms." + type + ".enable"))) {
			return null;
		}
		try {
			// Region falls back to cn-hangzhou when the property is absent.
			String regionId = properties.getString("emobile.kms.regionId", "cn-hangzhou");
			DefaultProfile profile = DefaultProfile.getProfile(regionId, properties.getString("emobile.kms.accessKeyId"),
					properties.getString("emobile.kms.accessKeySecret"));
			DecryptRequest request = new DecryptRequest();
			request.setCiphertextBlob(ciphertext);
			String endpoint = properties.getString("emobile.kms.endpoint");
			if (StringUtils.isNotBlank(endpoint)) {
				if (endpoint.startsWith("http://")) {
					request.setSysProtocol(ProtocolType.HTTP);
				}
				request.setSysEndpoint(endpoint.replaceFirst("^https?://", ""));
			}
			IAcsClient client = new DefaultAcsClient(profile);
			return client.getAcsResponse(request);
		} catch (Exception e) {
			// Only the exception message is logged, without a stack trace, and null is returned as
			// in the disabled case.
			logger.error("KMS decrypt " + type + " error: " + e.getMessage());
			return null;
		}
	}
}
