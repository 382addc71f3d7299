/*
 * Storage service backed by an S3-compatible endpoint. init merges the template settings and any
 * extension map into mergedSetting, and every later call reads the endpoint, keys and bucket from
 * there, so init must run first. Each upload or download builds a fresh S3Client and closes it in
 * a finally block. upload uses a single PUT for files up to 5 MiB and multipart for anything
 * larger, while generateUrl signs a time-limited GET link with a separate presigner.
 */
package com.zalmevel.emobile.module.oss.service.impl;

import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.module.oss.amazonaws.AmazonS3ObjectMultiUpload;
import com.zalmevel.emobile.module.oss.amazonaws.AmzonS3ObjectSingeUpload;
import com.zalmevel.emobile.module.oss.entity.OssTemplateEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.spring.boot.autoconfigure.HttpClientProperties;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.checksums.RequestChecksumCalculation;
import software.amazon.awssdk.core.checksums.ResponseChecksumValidation;
import software.amazon.awssdk.core.sync.ResponseTransformer;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.http.apache.ProxyConfiguration;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3Configuration;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.presigner.S3Presigner;
import software.amazon.awssdk.services.s3.presigner.model.GetObjectPresignRequest;
import software.amazon.awssdk.services.s3.presigner.model.PresignedGetObjectRequest;

@Service
public class AmzonS3ObsServiceImpl extends AbstractOssServiceImpl {
	
	@Autowired
    private HttpClientProperties properties;

	@Override
	public void init(OssTemplateEntity ossTemplate, Map<String, Object> extension) throws Exception {
		// Extension entries are put after the template settings, so on a shared key the extension
		// value wins.
		this.ossTemplate = ossTemplate;
		Map<String, String> setting = getSetting(ossTemplate);
		if (setting != null) {
			mergedSetting.putAll(setting);
		}
		if (extension != null) {
			mergedSetting.putAll(extension);
		}
	}

	/**
	 * 基于AmazonS3JavaSdk2.XSDK 创建AmazonS3的客户端，用于操作AWS的对像存储服务(OBS/S3)
	 * @return
	 */
	private S3Client getAmazonS3Client() {
		String endpoint = (String) mergedSetting.get("endpoint");
		String accessKeyId = (String) mergedSetting.get("accessKeyId");
		String accessKeySecret = (String) mergedSetting.get("accessKeySecret");

		// 创建AmazonS3 客户端
		AwsBasicCredentials credentials = AwsBasicCredentials.create(accessKeyId, accessKeySecret);

		// 30-second connect timeout; Expect: 100-continue is off, so request bodies are sent
		// without waiting for an interim reply.
		ApacheHttpClient.Builder httpClientBuilder = ApacheHttpClient.builder()
				.connectionTimeout(Duration.ofMillis(30000))
				.expectContinueEnabled(false);

		HttpClientProperties.Proxy proxy = properties.getProxy();
		if (proxy != null && StringUtils.isNotBlank(proxy.getHost())) {
			StringBuilder proxyUri = new StringBuilder("http://").append(proxy.getHost());
			if (proxy.getPort() != null) {
				proxyUri.append(":").append(proxy.getPort());
			}
			ProxyConfiguration.Builder proxyConfig = ProxyConfiguration.builder().endpoint(URI.create(proxyUri.toString()));
			if (StringUtils.isNotBlank(proxy.getUsername())) {
				proxyConfig.username(proxy.getUsername());
			}
			if (StringUtils.isNotBlank(proxy.getPassword())) {
				proxyConfig.password(proxy.getPassword());
			}
			httpClientBuilder.proxyConfiguration(proxyConfig.build());
		}

		if (endpoint != null && !endpoint.contains("://")) {
			endpoint = "http://" + endpoint;
		}

		// The region is fixed and used for signing, while requests go to the overridden endpoint.
		// Path-style access puts the bucket in the URL path rather than in the host name, and
		// checksums are computed and checked only when an operation requires them.
		S3Client client = S3Client.builder().credentialsProvider(StaticCredentialsProvider.create(credentials))
				.region(Region.of("cn-north-1"))
				.endpointOverride(URI.create(endpoint))
				.httpClientBuilder(httpClientBuilder)
				.serviceConfiguration(S3Configuration.builder().pathStyleAccessEnabled(true).build())
				.requestChecksumCalculation(RequestChecksumCalculation.WHEN_REQUIRED)
				.responseChecksumValidation(ResponseChecksumValidation.WHEN_REQUIRED)
				.build();

		return client;
	}

	@Override
	public int delete(String key) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public String upload(String key, File file) throws Exception {
		// 上传文件
		boolean isUploadsucess = false;
		String bucketName = (String) mergedSetting.get("bucketName");
		S3Client client = getAmazonS3Client();
		try {
			// Files of exactly 5 MiB take the single-PUT path, which matches the multipart helper
			// rejecting any file that fits in one part.
			if (file.length() <= 5 * 1024 * 1024L) {
				isUploadsucess = AmzonS3ObjectSingeUpload.uploadFile(key, file.getName(), file, bucketName, client);
			} else {
				isUploadsucess = AmazonS3ObjectMultiUpload.uploadBigFile(key, file.getName(), file, bucketName, client);
			}
		} finally {
			// The client is closed whether or not the helper threw; multipart failures arrive as
			// false, while single-PUT SDK errors may arrive as exceptions.
			client.close();
		}
		// 校验是否上传成功
		if (!isUploadsucess) {
			throw new EMException("文件上传失败");
		}
		// On success no URL or identifier is returned; callers get null.
		return null;
	}

	@Override
	public String checkPointUpload(String key, File file, SysBaseFileEntity baseFile) throws Throwable {
		// 直接进行普通上传
		return upload(key, file);
	}

	@Override
	public void download(String key, File file) throws Exception {
		S3Client client = getAmazonS3Client();
		try {
			String bucketName = (String) mergedSetting.get("bucketName");
			client.getObject(
					GetObjectRequest.builder().bucket(bucketName).key(key).build(),
					ResponseTransformer.toFile(file));
		} finally {
			client.close();
		}
	}

	@Override
	public void checkPointDownload(String key, File file) throws Throwable {
		download(key, file);
	}

	/**
	 * 获取文件访问路径，该签名路径存在有效期
	 * @param key 对象键
	 * @param fileName
	 * @param contentType
	 * @param expiration 有效期
	 * @return
	 * @throws Exception
	 */
	@Override
	public String generateUrl(String key, String fileName, String contentType, Date expiration) throws Exception {
		String bucketName = (String) mergedSetting.get("bucketName");

		String contentMode = "attachment;";
		if (fileName != null && !"".equals(fileName)) {
			// 对文件名进行URL编码，并还原部分字符
			fileName = URLEncoder.encode(fileName, "UTF-8");
			fileName = fileName.replaceAll("%7B", "{");
			fileName = fileName.replaceAll("%7D", "}");
			fileName = fileName.replaceAll("%5B", "[");
			fileName = fileName.replaceAll("%5D", "]");
			fileName = fileName.replaceAll("%28", "(");
			fileName = fileName.replaceAll("%29", ")");
			fileName = fileName.replaceAll("%40", "@");
			fileName = fileName.replaceAll("%23", "#");
			fileName = fileName.replaceAll("%25", "%");
			fileName = fileName.replaceAll("%26", "&");
			// Example: 'a b+c.txt' encodes to 'a+b%2Bc.txt'; '+' then becomes '%20' and '%2B' goes
			// back to '+', giving 'a%20b+c.txt'. This swap must run before the '%2B' restore, or
			// restored plus signs would turn into spaces.
			fileName = fileName.replaceAll("\\+", "%20");
			fileName = fileName.replaceAll("%2B", "+");
			
			// Angle brackets and their HTML entity forms are removed from the name before it goes
			// into the header.
			fileName = fileName.replaceAll("&lt;", "").replaceAll("&gt;", "");
			fileName = fileName.replaceAll("<", "").replaceAll(">", "");
		}
		String new_contentType = "application/octet-stream";
		if (contentType != null && !"".equals(contentType)) {
			new_contentType = contentType;
		}
		
		GetObjectRequest.Builder getObjectBuilder = GetObjectRequest.builder()
				.bucket(bucketName)
				.key(key)
				.responseContentType(new_contentType);
		// A disposition override is signed only when a name was given; the content type override
		// is always signed.
		if (fileName != null && !"".equals(fileName)) {
			getObjectBuilder.responseContentDisposition(contentMode + "filename=" + fileName);
		}

		String endpoint = (String) mergedSetting.get("endpoint");
		if (endpoint != null && !endpoint.contains("://")) {
			endpoint = "http://" + endpoint;
		}

		AwsBasicCredentials credentials = AwsBasicCredentials.create((String) mergedSetting.get("accessKeyId"), (String) mergedSetting.get("accessKeySecret"));
		// The presigner uses the same endpoint, credentials, region and path style as
		// getAmazonS3Client but none of the proxy or HTTP client options; signing is done locally.
		S3Presigner presigner = S3Presigner.builder()
				.credentialsProvider(StaticCredentialsProvider.create(credentials))
				.region(Region.of("cn-north-1"))
				.endpointOverride(URI.create(endpoint))
				.serviceConfiguration(S3Configuration.builder().pathStyleAccessEnabled(true).build())
				.build();

		try {
			// The signature lasts from now until expiration, and at least 1 ms: an expiration 10
			// minutes ahead gives 600000 ms, and one already past gives 1.
			GetObjectPresignRequest presignRequest = GetObjectPresignRequest.builder()
					.getObjectRequest(getObjectBuilder.build())
			        .signatureDuration(Duration.ofMillis(Math.max(1, expiration.getTime() - System.currentTimeMillis())))
			        .build();
			
		    PresignedGetObjectRequest presigned = presigner.presignGetObject(presignRequest);
		    return presigned.url().toString();
		} finally {
			presigner.close();
		}
	}
 	
	@Override
	public boolean supportGenerateUrl() throws Exception {
		// S3支持返回临时外部访问URL
		return true;
	}
}
