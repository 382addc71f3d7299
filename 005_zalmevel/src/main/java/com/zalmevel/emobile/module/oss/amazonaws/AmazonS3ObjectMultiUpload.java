/*
 * Uploads one local file to an S3 bucket as a multipart upload. It first creates the upload to get
 * an upload ID, then cuts the file into fixed-size byte ranges and sends each range as a numbered
 * part from a pool of worker threads. Each worker adds its part number and ETag to one
 * synchronized list. After the pool ends, the caller checks that every part arrived, sorts the
 * list by part number and completes the upload. Any exception is printed and turned into a false
 * result.
 */
package com.zalmevel.emobile.module.oss.amazonaws;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.services.s3.model.AbortMultipartUploadRequest;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.CompleteMultipartUploadRequest;
import software.amazon.awssdk.services.s3.model.CompletedMultipartUpload;
import software.amazon.awssdk.services.s3.model.CompletedPart;
import software.amazon.awssdk.services.s3.model.CreateMultipartUploadRequest;
import software.amazon.awssdk.services.s3.model.UploadPartRequest;
import software.amazon.awssdk.services.s3.model.UploadPartResponse;

public class AmazonS3ObjectMultiUpload {

	/** 分块大小5M **/
	private final static long PART_SIZE = 5 * 1024 * 1024L;
	
	/** 并发度 **/
	private final static int CONCURRENCIES = 5;

	/**
	 * AWS大文件上传，采用 Multipart 方案（文件 > 5M）
	 * 
	 * @param key  唯一确定的字符串
	 * @param filename 上传至OBS后的文件名
	 * @param uploadFile  待上传文件
	 * @param bucketName 桶
	 * @param s3Client AWS客户端
	 * @return
	 */
	public static boolean uploadBigFile(String key ,String filename, File uploadFile, String bucketName,S3Client s3Client) {
		try {
			
			/** 文件分片总个数，即Part个数 **/
			int partCount = calPartCount(uploadFile);

			// Files of PART_SIZE bytes or less give one part and are rejected here; the exception
			// is caught below, so the method returns false.
			if (partCount <= 1){
				throw new IllegalArgumentException("要上传文件的大小必须大于一个Part的字节数：" + PART_SIZE);
			}

			/** 初始化 上传任务 **/
			String uploadId = initMultipartUpload(s3Client,bucketName, key, uploadFile, filename);

			/** 并发上传，用线程池控制并发 **/
			ExecutorService pool = Executors.newFixedThreadPool(CONCURRENCIES);
			/** 多个线程共享变量 **/
			List<CompletedPart> eTags = Collections.synchronizedList(new ArrayList<>());

			// Worked example for a 12 MiB file: three parts starting at 0, 5 MiB and 10 MiB, and
			// the last one gets 12 - 10 = 2 MiB.
			for (int i = 0; i < partCount; i++) {
				
				/** 分片上传时，每个Part的大小。最后一个Part可以小于PART_SIZE **/
				long start = PART_SIZE * i;
				
				long curPartSize = PART_SIZE < uploadFile.length() - start ? PART_SIZE : uploadFile.length() - start;

				// Part numbers are 1-based, so loop index i uploads as part i + 1; the offset
				// passed is the same value as start.
				pool.execute(new UploadPartThread(s3Client,bucketName, key, uploadFile, uploadId, i + 1, PART_SIZE * i, curPartSize, eTags));
			}

			// shutdown lets queued parts still run but accepts no new tasks; the loop then blocks
			// the caller until every worker has ended.
			pool.shutdown();

			while (!pool.isTerminated()) {
				pool.awaitTermination(3, TimeUnit.SECONDS);
			}

			// A worker that fails only prints its exception and adds nothing, so a short list is
			// the sign that some part did not upload.
			if (eTags.size() != partCount) {
				s3Client.abortMultipartUpload(AbortMultipartUploadRequest.builder()
					.bucket(bucketName).key(key).uploadId(uploadId).build());
				throw new IllegalStateException("Multipart上传失败，有Part未上传成功。");
			}
			
			/** 全部上传之后，合并 **/
			return completeMultipartUpload(s3Client,bucketName, key, uploadId, eTags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 计算分片总个数
	 * 
	 * @param f
	 *            待上传文件
	 * @return
	 */
	private static int calPartCount(File f) {
		// Ceiling division: 12 MiB gives 2 whole parts plus a remainder, so 3; exactly 10 MiB
		// gives 2.
		int partCount = (int) (f.length() / PART_SIZE);
		
		if (f.length() % PART_SIZE != 0) {
			partCount++;
		}
		return partCount;
	}

	/**
	 * 桶内初始化一个Multipart Upload
	 * 
	 * 以编码后的文件名设置content-disposition元数据，返回后续上传各Part所用的上传ID
	 * 
	 * @param uploadFile
	 *            待上传文件
	 * @return
	 */
	private static String initMultipartUpload(S3Client client,String bucketName,String key, File uploadFile,String filename) throws UnsupportedEncodingException  {
		// The name is encoded in UTF-8 so non-ASCII names fit in the metadata value; URLEncoder
		// turns spaces into '+'.
		String new_filename = URLEncoder.encode(filename,"UTF-8");
		Map<String,String> userMetadata = Collections.singletonMap("content-disposition", "attachment;filename=" + new_filename);

		CreateMultipartUploadRequest initUploadRequest = CreateMultipartUploadRequest.builder()
			.bucket(bucketName).key(key).contentDisposition(userMetadata.get("content-disposition")).build();
		
		// The returned upload ID ties every later part, and the final complete call, to this one
		// upload.
		String uploadId = client.createMultipartUpload(initUploadRequest).uploadId();
		return uploadId;
	}
	
	/**
	 * 将上传成功后的Part，合并为一个文件
	 * 
	 * @param uploadId 初始化方法返回的上传ID
	 * @param eTags 已上传的part列表(CompletedPart类，分别对应partNumber和eTag)
	 * @return
	 */
	private static boolean completeMultipartUpload(S3Client client,String bucketName,String key, String uploadId,List<CompletedPart> eTags) {
		/** 根据上传的 Part 的编号排序 **/
		Collections.sort(eTags, new Comparator<CompletedPart>() {

			@Override
			public int compare(CompletedPart o1, CompletedPart o2) {
				// Workers add to the list in the order they finish, not in part order, which is
				// why this sort must run before the request is built.
				return o1.partNumber() - o2.partNumber();
			}
		});
		
		CompletedMultipartUpload completedMultipartUpload = CompletedMultipartUpload.builder()
			.parts(eTags).build();

		CompleteMultipartUploadRequest completeMultipartUploadRequest = CompleteMultipartUploadRequest.builder()
			.bucket(bucketName).key(key).uploadId(uploadId).multipartUpload(completedMultipartUpload).build();
		
		// Success is judged only by a non-empty ETag on the completion response.
		String etag = client.completeMultipartUpload(completeMultipartUploadRequest).eTag();
		if (etag != null && !"".equals(etag)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Uploads one byte range of the file as one part; each instance opens its own stream, so
	 * workers share no file position, only the result list.
	 */
	private static class UploadPartThread implements Runnable {
		
		private File uploadFile;
		private String bucket;
		private String object;
		private long start;
		private long size;
		private List<CompletedPart> eTags;
		private int partId;	
		private S3Client client;
		private String uploadId;

		UploadPartThread(S3Client client,String bucket, String object, File uploadFile, 
				String uploadId, int partId, long start,long partSize, List<CompletedPart> eTags) {
			this.uploadFile = uploadFile;
			this.bucket = bucket;
			this.object = object;
			this.start = start;
			this.size = partSize;
			this.eTags = eTags;
			this.partId = partId;	
			this.client = client;
			this.uploadId = uploadId;
		}

		@Override
		public void run() {
			InputStream in = null;
			try {
				in = new FileInputStream(uploadFile);
				// Moves the new stream to this part's start offset; RequestBody then reads exactly
				// size bytes from there.
				in.skip(start);

				UploadPartRequest uploadPartRequest = UploadPartRequest.builder()
					.bucket(bucket).key(object).uploadId(uploadId).partNumber(partId).build();
				
				UploadPartResponse uploadPartResult = client.uploadPart(uploadPartRequest, RequestBody.fromInputStream(in, size));
				eTags.add(CompletedPart.builder().partNumber(partId).eTag(uploadPartResult.eTag()).build());
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}

}
