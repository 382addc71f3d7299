/*
 * Stores uploaded files encrypted through the HSM service and reads them back by decrypting into a
 * temporary file. saveFile encrypts inputs under 32 MB in one call and larger ones in an
 * init/update/final sequence of 32 KB chunks, writes the ciphertext to the destination, then saves
 * a SysBaseFileEntity and may queue an upload to external storage. getFile looks that record up,
 * picks the same mode from the recorded size, decrypts the stored file into a temp file and points
 * the returned entity's path at it. Both methods share the static SDK instance and service handle
 * opened once at class load.
 */
package com.zalmevel.emobile.module.csdev.xzdw1737482.service.impl;

import com.cetc.jsdk.core.dto.BasicApiSdkInterface;
import com.cetc.jsdk.core.dto.impl.BasicApiSdkImpl;
import com.cetc.jsdk.core.params.ContextWithHeadLen;
import com.cetc.jsdk.core.params.DataWithHead;
import com.cetc.jsdk.core.params.HSMContext;
import com.cetc.jsdk.core.params.HSMService;
import com.zalmevel.emobile.common.media.MediaType;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.core.threadpool.TaskThreadPool;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileStorageStatusConsts;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.scheduling.SysBaseFileUploadToOSSTask;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.service.impl.AbstractSysCustomBaseFileServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 客户文件存储管理
 * 文件经密码机服务加密后落盘，读取时解密到临时文件
 *
 */
@Service
public class XzdwFileServiceImpl extends AbstractSysCustomBaseFileServiceImpl {

    protected static Logger logger = LoggerFactory.getLogger(XzdwFileServiceImpl.class);

    /**
     * Shared by every call in both methods and obtained once when the class is loaded, so a
     * failure here surfaces at class initialisation rather than on a request.
     */
    public static BasicApiSdkInterface basicApiSdk = BasicApiSdkImpl.getInstance();
    /**
     * Handle passed to every init and one-shot encrypt or decrypt call below, opened by name once
     * at class load.
     */
    public static HSMService hsmService = basicApiSdk.SMSBA_OpenService("mmj_1");

    private static int MB = 1024 * 1024;
    /**
     * Inputs of at least 32 MB (33,554,432 bytes) take the chunked path; smaller ones are
     * encrypted in a single call with the whole content held in memory.
     */
    private static int dataStorage = 32 * MB ;//分块加密阈值
    /**
     * Chunk size for the chunked path, 32 KB (32,768 bytes), used by both saveFile and getFile so
     * the chunk boundaries line up.
     */
    private static int dataLength = 32 * 1024 ; //分块大小


    /**
     * Persists the record built in saveFile and looks it up by media id in getFile.
     */
    @Autowired
    private SysBaseFileService sysBaseFileService;

    /**
     * Reports success without touching the stored file or its record.
     */
    @Override
    public R deleteFile(String mediaId, String userid, HttpServletRequest request) throws Exception {
        return R.ok();
    }


    /**
     * Encrypts the stream into destination and returns the saved record; dataLengthTotal must be
     * the plaintext length, since on the chunked path it alone sets how many bytes are read, while
     * the stored size is the ciphertext file length.
     */
    @Override
    public SysBaseFileEntity saveFile(InputStream is, long dataLengthTotal, File destination,
                                      int from, String originalFilename, String contentType,
                                      boolean open, MediaType mediaType, String parentId) throws Exception {
        // With no destination a new path is generated from the from code; an existing directory is
        // rejected before anything is written.
        if (destination == null) {
            destination = new File(FileUtils.getFilePath(from));
        } else if (destination.exists() && !destination.isFile()) {
            throw new IllegalArgumentException("destination must be a file");
        }
        File parent = destination.getParentFile();
        if (!parent.exists() || parent.isFile()) {
            parent.mkdirs();
        }
        if (!destination.exists()) {
            destination.createNewFile();
        }
        String fileName = originalFilename;
        if (StringUtils.isBlank(originalFilename)) {//如果为空,则使用目标文件的文件名
            fileName = destination.getName();
        }

        // Text after the last dot, e.g. "a.b.pdf" gives "pdf" and "report." gives an empty string;
        // a name without a dot gives null.
        String extension = fileName.indexOf(".") > -1 ? fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()) : null;


        FileOutputStream out = new FileOutputStream(destination);
        ByteArrayOutputStream outputStream = null;
        try {
            if (dataLengthTotal >= dataStorage) {// 判断分块加密
                ContextWithHeadLen contextWithHeadLen = basicApiSdk.SMSBA_FileDataStorage_EncryptInit(hsmService);
                HSMContext encContext = contextWithHeadLen.getContext();
                int i = 0;

                // Sends full chunks while another chunk ends strictly before the total; e.g.
                // 33,554,433 bytes gives 1,024 updates of 32,768 bytes and leaves 1 byte for the
                // final call.
                while ((i + 1) * dataLength < dataLengthTotal) {
                    byte[] bytes = new byte[dataLength];
                    outputStream = new ByteArrayOutputStream();
                    int temp = IOUtils.read(is, bytes);
                    outputStream.write(bytes, 0, temp);
                    byte[] update = basicApiSdk.SMSBA_FileDataStorage_EncryptUpdate(encContext,outputStream.toByteArray());
                    out.write(update, 0, update.length);
                    closeOutputStream(outputStream);
                    i++;
                }
                outputStream = new ByteArrayOutputStream();
                // The remainder is the total minus the chunks already sent, between 1 byte and one
                // full chunk, and is the only data passed to the final call, whose output ends the
                // ciphertext.
                byte[] encUpd = new byte[(int) (dataLengthTotal - i * dataLength)];
                int temp = IOUtils.read(is, encUpd);
                outputStream.write(encUpd, 0, temp);
                DataWithHead encFinal = basicApiSdk.SMSBA_FileDataStorage_EncryptFinal(encContext,outputStream.toByteArray());
                out.write(encFinal.getpOutData(), 0, encFinal.getpOutData().length);
                // Closing again in the finally block has no effect on an already closed
                // FileOutputStream.
                out.close();
                closeOutputStream(outputStream);
            } else {
                // Reads to end of stream in 1 MB buffers, so here the length comes from the stream
                // itself rather than dataLengthTotal, and the whole plaintext is held in memory
                // before the one-shot call.
                byte[] bytes = new byte[1 * MB];
                outputStream = new ByteArrayOutputStream();
                int temp = 0;
                while ((temp = is.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, temp);
                }
                byte[] resultBytes = basicApiSdk.SMSBA_FileDataStorage_Encrypt(hsmService,outputStream.toByteArray());
                out.write(resultBytes);

            }
        } finally {
            // Both streams are closed even when encryption throws; the helpers swallow close
            // errors so the original exception propagates.
            closeOutputStream(out);
            closeOutputStream(outputStream);
        }
        SysBaseFileEntity baseFile = new SysBaseFileEntity();
        baseFile.setName(fileName);
        baseFile.setExtension(extension);
        baseFile.setContentType(contentType);
        // Size is the length of the encrypted file on disk, which getFile later compares against
        // the chunking threshold.
        baseFile.setSize(destination.length());
        baseFile.setPath(destination.getCanonicalPath());
        baseFile.setFileFrom(from);
        // New records start undeleted, not backed up and not yet in external storage; the upload
        // task receives this same saved entity.
        baseFile.setFileDelete(0);
        if (open) {
            baseFile.setOpen(1);
        }
        if (mediaType != null) {
            baseFile.setMediaType(mediaType.mediaType());
        }
        baseFile.setBackupStatus(0);
        baseFile.setStorageStatus(SysBaseFileStorageStatusConsts.NOT_STORE);
        sysBaseFileService.save(baseFile);
        //文件外存存储
        SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
        //判断是否需要外存存储（是否打开外存存储、外存存储类型）
        if (new Integer(1).equals(baseSetting.getEnableFileStorage()) && baseSetting.getOssTemplate() != null) {
            TaskThreadPool.execute(new SysBaseFileUploadToOSSTask(baseSetting.getOssTemplate().getId(), baseFile));
        }
        return baseFile;
    }

    /**
     * Accepts only media ids that are neither numeric nor start with "/", throwing
     * UnsupportedOperationException otherwise. An unknown id returns null; a found record comes
     * back with its path replaced by a new decrypted temp file, while the stored ciphertext stays
     * in place.
     */
    @Override
    public SysBaseFileEntity getFile(HttpServletRequest request, SysBaseUserEntity baseUser, String mediaId, String thumbnail, boolean isOpen, String groupid, boolean incloudStream, boolean gettemp) throws Exception {
        if (!RegexUtil.isNumeric(mediaId) && !mediaId.startsWith("/")) {
            SysBaseFileEntity baseFile = sysBaseFileService.queryObject(mediaId);
            if(baseFile!=null){
                File downLoadFile = new File(baseFile.getPath());
                File tempFile = FileUtils.getTempFile();
                File parent = tempFile.getParentFile();
                if (!parent.exists() || parent.isFile()) {
                    parent.mkdirs();
                }
                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                }

                // The input stream is opened before the exists check, so a missing stored file
                // fails here with an exception instead of producing an empty temp file.
                InputStream is = new FileInputStream(downLoadFile);
                OutputStream out = new FileOutputStream(tempFile);
                try {
                    if(downLoadFile.exists()){
                        long dataLengthTotal = downLoadFile.length();
                        // The mode is chosen from the recorded size while the chunk loop runs on
                        // the current file length; the loop mirrors saveFile's, and decrypt init
                        // returns the context directly rather than a wrapper with a header length.
                        if (baseFile.getSize() >= dataStorage) {
                            ByteArrayOutputStream outputStream = null;
                            HSMContext hSMContext = basicApiSdk.SMSBA_FileDataStorage_DecryptInit(hsmService);
                            int i = 0;
                            while ((i + 1) * dataLength < dataLengthTotal) {
                                byte[] bytes = new byte[dataLength];
                                outputStream = new ByteArrayOutputStream();
                                int temp = IOUtils.read(is, bytes);
                                outputStream.write(bytes, 0, temp);
                                byte[] update = basicApiSdk.SMSBA_FileDataStorage_DecryptUpdate(hSMContext,outputStream.toByteArray());
                                out.write(update, 0, update.length);
                                closeOutputStream(outputStream);
                                i++;
                            }
                            outputStream = new ByteArrayOutputStream();
                            byte[] encUpd = new byte[(int) (dataLengthTotal - i * dataLength)];
                            int temp = IOUtils.read(is, encUpd);
                            outputStream.write(encUpd, 0, temp);
                            byte[] encFinal = basicApiSdk.SMSBA_FileDataStorage_DecryptFinal(hSMContext,outputStream.toByteArray());
                            out.write(encFinal, 0, encFinal.length);
                            closeOutputStream(outputStream);
                        } else {
                            // One-shot path: the whole ciphertext is read into memory and
                            // decrypted in a single call.
                            byte[] bytes = new byte[1 * MB];
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            int temp = 0;
                            while ((temp = is.read(bytes)) != -1) {
                                outputStream.write(bytes, 0, temp);
                            }
                            byte[] finalBytes = outputStream.toByteArray();
                            byte[] resultBytes = basicApiSdk.SMSBA_FileDataStorage_Decrypt(hsmService,finalBytes);
                            out.write(resultBytes);
                        }
                    }
                } finally {
                    closeOutputStream(out);
                    closeInputStream(is);
                }
                // Only the in-memory entity is repointed at the temp file; no save call follows,
                // so the stored record keeps the ciphertext path.
                baseFile.setPath(tempFile.getAbsolutePath());

            }
            return baseFile;
        } else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Sharing, preview and editing are not offered by this storage, and each of these methods
     * always throws.
     */
    @Override
    public R shareFile(SysBaseUserEntity baseUser, List<String> fileids, String groupid, String touserids, String togroupids) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public R preview(SysBaseUserEntity baseUser, Integer clientType, HttpServletRequest request, String mediaId, String groupid) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public R editFile(SysBaseUserEntity baseUser, Integer clientType, HttpServletRequest request, String mediaId, String groupid) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Null-tolerant close that swallows IOException, so cleanup in a finally block never replaces
     * an exception already thrown by the try body.
     */
    private void closeOutputStream(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }

    private void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }


}
