/*
 * Serves chat files with a watermark, either by stamping it locally or by asking the integrated EC
 * system for a watermarked copy. getFile is the entry point: it loads the file record, keeps only
 * files whose fileFrom is 1, and reads the emobile.file.watermark.local setting to choose a path.
 * The local path picks a tool by extension, writes the stamped file to a temp file and returns a
 * copy of the record that points at it. The remote path sets a download URL on the record itself.
 * Unsupported cases end in UnsupportedOperationException rather than a return value.
 */
package com.zalmevel.emobile.module.csdev.tjncsyyh2894924.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.IntegrateCacheUtil;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.csdev.tjncsyyh2894924.util.ExcelWaterMarkUtil;
import com.zalmevel.emobile.module.csdev.tjncsyyh2894924.util.ImgWaterMarkUtil;
import com.zalmevel.emobile.module.csdev.tjncsyyh2894924.util.PPTWaterMarkUtil;
import com.zalmevel.emobile.module.csdev.tjncsyyh2894924.util.WordPDFWaterMarkUtil;
import com.zalmevel.emobile.module.integrate.entity.IntegrateOutsysInfoEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserTokenEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.service.SysBaseUserTokenService;
import com.zalmevel.emobile.module.sys.service.SysWatermarkSettingService;
import com.zalmevel.emobile.module.sys.service.impl.AbstractSysCustomBaseFileServiceImpl;
import com.zalmevel.emobile.module.urlmapping.entity.SysUrlMappingEntity;
import com.zalmevel.emobile.module.urlmapping.service.SysUrlMappingService;
import com.zalmevel.emobile.plugin.httpclient.HttpClientUtils;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TjncsyyhBaseFileServiceImpl extends AbstractSysCustomBaseFileServiceImpl{
    private Logger logger = LoggerFactory.getLogger(TjncsyyhBaseFileServiceImpl.class);
    /**
     * Injected services for file records, watermark settings, user tokens and URL mappings.
     */
    @Autowired
    private SysBaseFileService sysBaseFileService;
    @Resource
    private SysWatermarkSettingService sysWatermarkSettingService;
    @Resource
    private SysBaseUserTokenService sysBaseUserTokenService;
    @Resource
    private SysUrlMappingService sysUrlMappingService;

    /**
     * Returns null only when no record exists for mediaId. Every other refusal, including gettemp
     * requests, non-chat files and failed EC calls, throws UnsupportedOperationException.
     */
    @Override
    public SysBaseFileEntity getFile(HttpServletRequest request, SysBaseUserEntity baseUser, String mediaId, String thumbnail, boolean isOpen, String groupid, boolean incloudStream, boolean gettemp) throws Exception {
        if(gettemp){
            throw new UnsupportedOperationException();
        }
        boolean isfalg=getLocalWaterMark();
        SysBaseFileEntity baseFile=sysBaseFileService.queryObject(mediaId);
        if(baseFile == null){
            return null;
        }
        //是否是协同上传的文件
        if(baseFile.getFileFrom() != null && baseFile.getFileFrom() == 1){

        } else{
            logger.info("mediaId:{},is not a chat file",mediaId);
            throw new UnsupportedOperationException();
        }
        //当为本地加水印且为ppt，word，pdf，excel，图片格式时，进行本地加水印
        if(isfalg == true){
            return getLocalWaterMarkFile(baseFile,baseUser,request);
        }
        SysBaseSettingEntity baseSetting=SysCacheUtils.getBaseSetting();
        // The EC side fetches the original through this inner-URL gettemp link, which is built
        // from a temp id derived from the file id.
        String emFileUrl=baseSetting.getSysInnerUrl()+"/emp"+"/api"+"/media/gettemp?fileId="+FileUtils.getTempByFileId(baseFile.getId());
        IntegrateOutsysInfoEntity outsysInfo = IntegrateCacheUtil.getIntegrateOutsysInfoCache(true);
        Map<String,String> queryParams =new HashMap<String,String>();
        queryParams.put("ismobile", "1");
        queryParams.put("imagefileId", emFileUrl);
        queryParams.put("fileId", emFileUrl);
        queryParams.put("fileName", baseFile.getName());
        queryParams.put("userid", baseUser.getId());
        // ec_url is resolved per client type and request, and it also prefixes the download path
        // that EC returns.
        String ec_url = getCurrentEcUrl(baseUser.getClientType(),outsysInfo, request);
        queryParams.put("ec_url", ec_url);

        String requestUrl = StringUtils.defaultIfBlank(outsysInfo.getSysUrl(), "");
        // Joins the base URL and the API path with exactly one slash: a base of host or host/ both
        // give host/api/tjnc/addWaterMark, and a blank base gives /api/tjnc/addWaterMark.
        requestUrl += (requestUrl.endsWith("/") ? "" : "/") + "api/tjnc/addWaterMark";
        JsonNode backJson=null;
        try{
            // The query string carries userid, ismobile=1, fileId and fileName, fileId and fileName
            // URL-encoded (fileId itself holds a query string).
            requestUrl+="?userid="+baseUser.getId()+"&ismobile=1"+"&fileId="+URLEncoder.encode(emFileUrl,"UTF-8")+"&fileName="+URLEncoder.encode(baseFile.getName(),"UTF-8");
            backJson=HttpClientUtils.getForJson(requestUrl);
            // Request and response are logged only when that setting equals 2.
            if(StringUtils.isNotBlank(BaseSettingUtils.getIsLogSyncOauserDate()) && BaseSettingUtils.getIsLogSyncOauserDate().equals("2")){
                logger.info("对接EC获取水印文件，地址："+requestUrl+",参数："+queryParams);
                logger.info("对接EC获取水印文件，地址："+requestUrl+",返回数据："+backJson);
            }
        }catch (Exception e){
            // A failed call is logged and swallowed; backJson stays null, so the checks below end
            // in UnsupportedOperationException.
            logger.error("对接EC获取水印文件：requestUrl:"+requestUrl+",params"+queryParams,e);
        }
        // Success needs api_status true and a non-blank download_url. The same record is then
        // switched to be served from ec_url plus that path, with its content cleared.
        if(backJson != null && backJson.has("api_status") && backJson.get("api_status").asBoolean()){
            String download_url = HttpClientUtils.getStr(backJson, "download_url");
            if(StringUtils.isBlank(download_url)){
                logger.error("对接EC获取水印文件，缺少参数download_url：requestUrl:"+requestUrl+",params"+queryParams+",backJson:"+backJson);
                throw new UnsupportedOperationException();
            }
            String downUrl = ec_url+download_url;
            baseFile.setOssDownUrl(downUrl);
            baseFile.setSupportOssUrl(1);
            baseFile.setOpen(1);
            baseFile.setOssContent(null);
            return baseFile;
        }
        throw new UnsupportedOperationException();
    }

    private SysBaseFileEntity getLocalWaterMarkFile(SysBaseFileEntity baseFile, SysBaseUserEntity baseUser, HttpServletRequest request) throws Exception{
        // The backup path is used only when the primary file is missing and a backup path is set.
        File oldFile=new File(baseFile.getPath());
        if(!oldFile.exists() && StringUtils.isNotBlank(baseFile.getBackupPath())){
            oldFile=new File(baseFile.getBackupPath());
        }
        // The stamped output is written to a fresh temp file, and that path becomes the returned
        // record's path.
        String tempFile=FileUtils.getTempFile().getAbsolutePath();
        String oldPath=oldFile.getAbsolutePath();
        String newPath=tempFile;
        String fileExtension=getFileExtension(baseFile);
        //是否需要加水印
       if(!isNeedWatermarkFile(fileExtension,baseFile)){
           throw new UnsupportedOperationException();
       }
        String markText=getmarkText(request, baseUser);
        if(("ppt").equals(fileExtension) || ("pptx").equals(fileExtension)){//ppt加水印
            PPTWaterMarkUtil.setWaterMarkToPpt(oldPath,newPath,markText);
        }else if(("doc").equals(fileExtension) || ("docx").equals(fileExtension)){//word加水印
            WordPDFWaterMarkUtil.addWordWaterMark( oldPath , newPath ,markText,fileExtension);
        }else if(("pdf").equals(fileExtension)){//pdf加水印
            WordPDFWaterMarkUtil.addPDFWaterMark( oldPath ,newPath , markText);
        }else if(("xls").equals(fileExtension) || ("xlsx").equals(fileExtension)){//excel加水印
            ExcelWaterMarkUtil.setExcelWaterMark(oldPath, newPath, markText);
        }else if(inTypeList("bmp,jpg,png,tif,gif,pcx,tga,exif,fpx,svg,psd,cdr,pcd,dxf,ufo,eps,ai,raw,WMF,webp,avif,apng,jpeg", fileExtension)){//图片加水印
            ImgWaterMarkUtil.markImageByText(markText,oldPath,newPath, -45,1);
        } else {
            logger.info("mediaId:{},{}文件类型不支持水印功能，",baseFile.getId(),fileExtension);
            throw new UnsupportedOperationException();
        }
        // A new entity is built instead of changing baseFile, so the loaded record keeps its
        // original path while the caller gets the temp path under the same id.
        SysBaseFileEntity newFile=new SysBaseFileEntity();
        newFile.setPath(newPath);
        newFile.setBackupPath(baseFile.getBackupPath());
        newFile.setBackupStatus(baseFile.getBackupStatus());
        newFile.setContentType(baseFile.getContentType());
        newFile.setCreateTime(baseFile.getCreateTime());
        newFile.setCreateUserId(baseFile.getCreateUserId());
        newFile.setExtension(baseFile.getExtension());
        newFile.setFileDelete(baseFile.getFileDelete());
        newFile.setFileFrom(baseFile.getFileFrom());
        newFile.setId(baseFile.getId());
        newFile.setMediaType(baseFile.getMediaType());
        newFile.setName(baseFile.getName());
        newFile.setOpen(baseFile.getOpen());
        newFile.setOssContent(baseFile.getOssContent());
        newFile.setThumbnail(baseFile.getThumbnail());
        newFile.setTenantId(baseFile.getTenantId());
        newFile.setSupportOssUrl(baseFile.getSupportOssUrl());
        newFile.setStorageTemplateId(baseFile.getStorageTemplateId());
        newFile.setStorageStatus(baseFile.getStorageStatus());
        newFile.setStoragePath(baseFile.getStoragePath());
        newFile.setStatus(baseFile.getStatus());
        newFile.setSize(baseFile.getSize());
        newFile.setParentId(baseFile.getParentId());
        newFile.setOssDownUrl(baseFile.getOssDownUrl());
        return newFile;
    }

    /**
     * The client type used for the watermark settings comes from the token found by the request's
     * access token, not from baseUser.
     */
    private String getmarkText(HttpServletRequest request,SysBaseUserEntity baseUser) throws Exception{
        SysBaseUserTokenEntity token=sysBaseUserTokenService.queryByToken(sysBaseUserTokenService.getAccessToken(request));
        Map<String, Object> waterMap = sysWatermarkSettingService.getClientWatermarkSetting(token.getClientType(), SysCacheUtils.getWatermarkSetting(), baseUser, null);
        if(waterMap.containsKey("content_list")){
            String markText="";
            List<Map<String, Object>> contentList = (List<Map<String, Object>>)waterMap.get("content_list");
            // Each content_val is appended after a space, so entries A and B give " A B", with the
            // leading space included.
            for (Map<String, Object> temp : contentList) {
               markText+=" "+ temp.get("content_val");
            }
            return markText;
        }else{
            // Without content_list, the text is the user name followed directly by the current
            // date in yyyy-MM-dd form.
            return baseUser.getUserName() + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }
    }

    /**
     * Prefers the stored extension and otherwise takes the part after the last dot of the name.
     * For example, report.v2.pdf gives pdf, while name. gives an empty string because split drops
     * the trailing empty piece.
     */
    private String getFileExtension(SysBaseFileEntity baseFile){
        String filetype=baseFile.getExtension();
        if(StringUtils.isBlank(filetype)){
            String fileName= StringUtils.defaultIfBlank(baseFile.getName(), "");
            if(fileName.contains(".")){
                String[] fileNameArry=fileName.split("\\.");
                if(fileNameArry.length>1){
                    filetype=fileNameArry[fileNameArry.length-1];
                }
            }
        }
        return StringUtils.defaultIfBlank(filetype, "");
    }

    /**
     * 是否是需要加水印的格式
     */
    private boolean isNeedWatermarkFile(String filetype,SysBaseFileEntity baseFile){
        if(StringUtils.isBlank(filetype)){
            logger.info("mediaId:{},unknown file type",baseFile.getId());
            return false;
        }
        String supportType=getSupportWatermarkFileType();
        // Whole items of the configured list match, regardless of case; an unset list rejects every type.
        if(inTypeList(supportType, filetype)){
            return true;
        }
        logger.info("mediaId:{},file without watermark type,support type:{},file type:{}",baseFile.getId(),supportType,filetype);
        return false;

    }

    /**
     * Whether the type is a whole item of the comma-separated list, regardless of case.
     */
    private static boolean inTypeList(String typeList, String type){
        return Arrays.asList(typeList.trim().toLowerCase(Locale.ROOT).split("\\s*,\\s*")).contains(type.toLowerCase(Locale.ROOT));
    }

    private String getSupportWatermarkFileType(){
        // An unset or blank setting becomes an empty string, which isNeedWatermarkFile treats as
        // supporting nothing.
        String supportType=(String) ConfigDataCacheUtil.getSysConfigData().get("emobile.file.watermark.support");
        return StringUtils.defaultIfBlank(supportType, "");
    }

    private boolean getLocalWaterMark(){
        // Only the exact value 1 selects local watermarking; a missing setting defaults to 0.
        String local=(String) ConfigDataCacheUtil.getSysConfigData().get("emobile.file.watermark.local");
        local=StringUtils.defaultIfBlank(local, "0");
        if("1".equals(local)){
            return true;
        }
        return false;
    }


    /**
     * Picks the EC base URL for this request. A URL mapping matched on domain, client type, IP and
     * the outside system id wins; otherwise the address is chosen by client type.
     */
    public String getCurrentEcUrl(int emClientType, IntegrateOutsysInfoEntity outSysInfo, HttpServletRequest request) throws Exception {
        String backUrl ="";

        SysUrlMappingEntity sysUrlMappingEntity = sysUrlMappingService.getSysUrlMappingEntity(1, BaseSettingUtils.getRequestDomain(request),
                emClientType, WebUtils.getIpAddr(request), outSysInfo.getId());
        if (null != sysUrlMappingEntity) {
            backUrl = sysUrlMappingEntity.getMappingUrl();
        }

        if(StringUtils.isBlank(backUrl)){
            // Client types 1 and 4 use the PC address, 2, 3 and 6 use the open address, and all
            // others use sysUrl; a blank pick also falls back to sysUrl.
            if(1 == emClientType || 4 == emClientType){
                backUrl = outSysInfo.getSysUrlPc();
            }else if(2 == emClientType || 3 == emClientType || 6 == emClientType) {
                backUrl = outSysInfo.getSysUrlOpen();
            }else {
                backUrl = outSysInfo.getSysUrl();
            }

            if(StringUtils.isBlank(backUrl)){
                backUrl =  outSysInfo.getSysUrl();
            }
        }
        return backUrl;
    }

}
