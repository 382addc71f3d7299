/*
 * Declares media upload either from a named InputStream or from a File. Both return
 * DdMediaUploadResult, but only the stream variant also declares IOException.
 */
package com.zalmevel.sdk.dingtalk.api;

import com.zalmevel.sdk.dingtalk.bean.DdMediaUploadResult;
import com.zalmevel.sdk.dingtalk.error.DdErrorException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DdMediaService {

    DdMediaUploadResult upload(String mediaType, String fileName, InputStream inputStream) throws DdErrorException, IOException;

    DdMediaUploadResult upload(String mediaType, File file) throws DdErrorException;

}
