/*
 * Uploads one file as a multipart POST with a single binary part named media. The status and error
 * checks are left to the shared handle method of SimpleRequestExecutor.
 */
package com.zalmevel.sdk.dingtalk.common.http;

import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * 上传媒体文件请求执行器（multipart 字段 media）
 */
public class MediaUploadRequestExecutor extends SimpleRequestExecutor<File> {

    public MediaUploadRequestExecutor(RequestHttp<CloseableHttpClient, HttpHost> requestHttp) {
        super(requestHttp);
    }

    /**
     * The cast is unchecked. create accepts any RequestHttp, but the executor needs a holder that
     * really supplies a CloseableHttpClient and an HttpHost proxy. A mismatch surfaces as a
     * ClassCastException when handle first uses the client, not here.
     */
    @SuppressWarnings("unchecked")
    public static RequestExecutor<String, File> create(RequestHttp<?, ?> requestHttp) {
        return new MediaUploadRequestExecutor((RequestHttp<CloseableHttpClient, HttpHost>) requestHttp);
    }

    @Override
    public String execute(String uri, File file) throws DdErrorException, IOException {
        HttpPost httpPost = new HttpPost(uri);
        // RFC6532 mode lets part headers, such as the file name, carry UTF-8 characters.
        httpPost.setEntity(MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.RFC6532)
                .addBinaryBody("media", file)
                .build());
        return handle(httpPost);
    }
}
