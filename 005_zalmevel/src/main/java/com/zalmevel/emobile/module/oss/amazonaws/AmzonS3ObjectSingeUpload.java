/*
 * Uploads a file to an S3 bucket in one PutObject call, setting the content length and an
 * attachment content disposition, and reports success when the response carries a non-empty ETag.
 */
package com.zalmevel.emobile.module.oss.amazonaws;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import software.amazon.awssdk.core.exception.SdkException;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.PutObjectRequest;

public class AmzonS3ObjectSingeUpload {

	/**
	 * AWS单个文件上传（文件 <= 5M）
	 * 
	 * @param key  唯一确定的字符串
	 * @param filename 上传至OBS后的文件名
	 * @param uploadFile  待上传文件
	 * @param bucketName 桶
	 * @param s3Client AWS客户端
	 * @return
	 */
	public static boolean uploadFile(String key,String filename, File uploadFile,String bucketName,S3Client s3Client) throws SdkException, FileNotFoundException {
		try {
			// Java always supports UTF-8, so this catch is not expected to run; if it did, the raw
			// name would be used.
			filename = URLEncoder.encode(filename,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		
		PutObjectRequest putObjectRequest = PutObjectRequest.builder()
			.bucket(bucketName).key(key).contentLength(uploadFile.length()).contentDisposition("attachment;filename="+filename).build();

		String etag = s3Client.putObject(putObjectRequest, RequestBody.fromFile(uploadFile)).eTag();
		
		if (etag != null && !"".equals(etag)) {
			return true;
		} else {
			return false;
		}
	}
}
