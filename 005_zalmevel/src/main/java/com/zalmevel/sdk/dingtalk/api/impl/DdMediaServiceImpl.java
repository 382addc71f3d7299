/*
 * Uploads media to DingTalk: the stream variant spools data into a temporary file and hands it to
 * the file variant, which sends it through a MediaUploadRequestExecutor with the media type in the
 * query string.
 */
package com.zalmevel.sdk.dingtalk.api.impl;

import com.zalmevel.sdk.dingtalk.api.DdMediaService;
import com.zalmevel.sdk.dingtalk.api.DdService;
import com.zalmevel.sdk.dingtalk.bean.DdMediaUploadResult;
import com.zalmevel.sdk.dingtalk.common.http.MediaUploadRequestExecutor;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * 媒体文件接口实现
 */
public class DdMediaServiceImpl implements DdMediaService {

    private final DdService mainService;

    public DdMediaServiceImpl(DdService mainService) {
        this.mainService = mainService;
    }

    @Override
    public DdMediaUploadResult upload(String mediaType, String fileName, InputStream inputStream) throws DdErrorException, IOException {
        // 上传需要文件名，先写到临时目录下同名文件
        Path dir = Files.createTempDirectory("ddmedia");
        // getName keeps only the last path segment, e.g. dir/a.png becomes a.png, so the file
        // always lands inside the new temporary directory.
        File file = dir.resolve(new File(fileName).getName()).toFile();
        try {
            // The caller's stream is read to its end but not closed here.
            Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return upload(mediaType, file);
        } finally {
            // The file is removed before the directory because deleteIfExists fails on a non-empty
            // directory; both run even when the upload throws.
            Files.deleteIfExists(file.toPath());
            Files.deleteIfExists(dir);
        }
    }

    @Override
    public DdMediaUploadResult upload(String mediaType, File file) throws DdErrorException {
        String responseContent = this.mainService.execute(MediaUploadRequestExecutor.create(this.mainService.getRequestHttp()),
                "https://oapi.dingtalk.com/media/upload?type=" + mediaType, file);
        return DdMediaUploadResult.fromJson(responseContent);
    }
}
