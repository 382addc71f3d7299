/*
 * Spring REST controller under /emp/api/media that stores, serves, shares, moves and registers
 * media files, handing most record work to SysBaseFileService and some uploads and shares to
 * EcologyUtils. Uploads pass type, extension, chat-permission and size checks, then either go to
 * EcologyUtils or are saved locally with a numeric source code. Reads go through download, which
 * turns special ids into redirects, loads the file record, and then redirects to an external or
 * CDN URL or streams stored bytes or a disk file, honoring the Range header. Admin-only endpoints
 * move files and bulk-register file records whose paths must lie under the upload path or
 * configured roots. Settings come from SysCacheUtils, BaseSettingUtils and
 * application-custom.properties at call time, not from fields of this class.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.common.media.MediaFile;
import com.zalmevel.emobile.common.media.MediaType;
import com.zalmevel.emobile.common.util.PropertiesUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.RegexUtil;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.threadpool.TaskThreadPool;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.EcologyUtils;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.IntegrateCacheUtil;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.log.util.LogUtils;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseSettingEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysMsgSettingEntity;
import com.zalmevel.emobile.module.sys.scheduling.CreateECDocTask;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.service.SysMsgSettingService;
import com.zalmevel.emobile.module.sys.util.MineType;
import com.zalmevel.emobile.module.sys.util.SysSecurityUtils;
import com.zalmevel.emobile.module.sys.vo.SysMediaMoveVo;
import com.zalmevel.emobile.module.sys.vo.SysMediaRegisterVo;
import com.zalmevel.emobile.module.sys.vo.SysMediaShareVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 素材操作
 */
@RestController
@RequestMapping("/emp/api/media")
@Api(tags="/emp/api/media",description="素材操作api")
public class SysMediaController extends AbstractController {

    /** 一兆字节 */
	private static final long MB = (1024L * 1024L);
	/**
	 * Upper bound on the list size accepted by register; a request with 501 entries is rejected
	 * before any path is checked or any row is saved.
	 */
	private static final int MAX_REGISTER_SIZE = 500;
	/**
	 * Property key in application-custom.properties holding extra comma-separated root directories
	 * that register accepts in addition to the system upload path.
	 */
	private static final String REGISTER_ALLOW_PATHS_KEY = "emobile.media.register.allowpaths";
	/**
	 * Property key looked up on every move request; only the values "true" (any case) or "1"
	 * enable checkmove and domove.
	 */
	private static final String MEDIA_MOVE_ENABLE_KEY = "emobile.media.move.enable";

	/**
	 * Service behind nearly all file-record work here: saving uploads, record lookups for download
	 * and status, previews, sharing, and the move and register operations.
	 */
	@Autowired
	private SysBaseFileService sysBaseFileService;

	/**
	 * Supplies the per-client chat send permissions and the chat upload size limit, used only by
	 * the chat checks in upload.
	 */
	@Autowired
	private SysMsgSettingService msgSettingService;
	
	/**
	 * Only its servlet context path is used, as the first choice for building relative redirect
	 * targets in download; the request's own context path is the fallback when it is blank.
	 */
	@Autowired
	private ServerProperties serverProperties;
		
	
	/**
	 * 上传素材接口
	 * @param request
	 * @param response
	 * @param file 上传的素材
	 * @param type 素材类型
	 * @param thumbnail 是否生成缩略图
	 * @param isdir 是否是文件夹
	 * @param open 素材是否为开放素材
	 * @return R
	 * @throws Exception
	 */
	@PostMapping("/upload")
	@ApiOperation(value = "上传素材接口", notes = "上传素材接口")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "media", required = true, value = "素材文件", dataType = "__file", paramType = "form"),
		@ApiImplicitParam(name = "type", required = true, value = "素材类型：图片-image、语音-voice、视频-video、文件-file", dataType = "string", paramType = "query",allowableValues = "image,voice,video,file"),
		@ApiImplicitParam(name = "thumbnail", value = "生成缩略图，参数不为空则后台会生成缩略图", dataType = "string", paramType = "query"),
		@ApiImplicitParam(name = "isdir", value = "是否上传的文件夹", dataType = "string", paramType = "query"),
		@ApiImplicitParam(name = "open", value = "素材是否为开放素材，参数不为空则表示不经过认证也可访问该素材", dataType = "string", paramType = "query"),
		@ApiImplicitParam(name = "from", value = "素材来源类型，聊天中的图片或文件需设置为chat，群头像需设置为group,人脸图片采集设置的为face,日志记录文件为log,可信域名文件为domain", dataType = "string", paramType = "query"),
		@ApiImplicitParam(name = "targetid", value = "会话对象id，兼容以前服务，新服务不需改参数", dataType = "string", paramType = "query"),
		@ApiImplicitParam(name = "resourceids", value = "需要共享的所有成员id逗号分隔,兼容以前服务，新服务人员传递到touserids", dataType = "string", paramType = "query"),
		@ApiImplicitParam(name = "touserids", value = "需要共享的所有用户id逗号分隔", dataType = "string", paramType = "query"),
		@ApiImplicitParam(name = "toec", value = "文件是否存储到ec服务器", dataType = "string", paramType = "query"),
		@ApiImplicitParam(name = "togroupids", value = "需要共享的所有群组id逗号分隔", dataType = "string", paramType = "query")
	})
	public R upload(HttpServletRequest request, HttpServletResponse response, @RequestParam("media") MultipartFile file, @RequestParam String type,String thumbnail,String isdir,String open,String from,String targetid,String resourceids,String touserids,String toec,String togroupids) throws Exception {
		// Legacy resourceids are appended to touserids so that later calls only need touserids.
		// Example: blank touserids with resourceids "5,6" gives ",5,6", with a leading comma;
		// touserids "3" gives "3,5,6".
		touserids = StringUtils.defaultIfBlank(touserids, "");
		if(StringUtils.isNotBlank(resourceids)){
			touserids = touserids + "," + resourceids;
		}
		// A missing part and a zero-byte file are rejected with separate error codes before the
		// content stream is opened, so these early returns need no cleanup.
		if (file == null) {
			return ErrcodeUtil.getR(200);
		}
	    if(file.getSize() <= 0){
	    	return ErrcodeUtil.getR(604);
	    }
		if (StringUtils.isBlank(type)) {
			// 若type参数为空，则type默认 file
			type = "file";
		}
		// The content stream opened here is shared by the file-type and image checks below and is
		// closed in the finally block on every exit path, including the early error returns.
		SysBaseUserEntity baseUser = getBaseUser();
		MineType mineType = new MineType();
		InputStream checkStram = file.getInputStream();
		// The request proceeds when the type name is allowed and MineType accepts the content, or
		// unconditionally for the user whose id is "1"; otherwise it ends with error 134. The
		// extension check that follows applies to every user, that one included.
		try {
		// 判断文件类型是否支持该文件
		if (MediaFile.isAllowMediaType(type) && mineType.checkFileType(checkStram) || "1".equals(baseUser.getId())) {
		    // 文件后缀名验证
			if(!SysSecurityUtils.isUploadAllowedFileExtension(file.getOriginalFilename())){
				return ErrcodeUtil.getR(136);
			}
			// Uploads whose from value is chat, image, file or prtsc count as chat uploads; this
			// one flag drives the permission check, the size limit, the routing to EcologyUtils,
			// the async copy and fileFrom 1.
			boolean fromChat = ("chat".equals(from)||"image".equals(from)||"file".equals(from)||"prtsc".equals(from));
		    // Per-client send permissions apply only to chat uploads by users of user type 1 other
		    // than user "1"; images are checked against the image permission and every other type
		    // against the file permission, each failing with its own error code.
		    if(fromChat && !"1".equals(baseUser.getId()) && Integer.valueOf(1).equals(baseUser.getUserType())){
		    	int clientType = WebUtils.getClientTypeByExist(baseUser.getClientType(), request);
		    	if("image".equals(type)){
		    		if(!isAllowChatImageSend(clientType,baseUser)){
		    			return ErrcodeUtil.getR(602); 
		    		}
		    	}else{
		    		if( !"image".equals(type) && !isAllowChatFileSend(clientType,baseUser)){
		    			return ErrcodeUtil.getR(603);
		    		}
		    	}
		    }
		    
		    // Every chat upload, whatever the user, must fit within the configured size limit or
		    // fails with error 137; non-chat uploads skip the size check entirely.
		    if(fromChat && (!fromChat || !isAllChatFileLength(file.getSize(),baseUser))){
		    	 return ErrcodeUtil.getR(137);
		    }
		    boolean isOpen = false;
			// Only "true" or "1" marks the upload as open; any other value, including null, keeps
			// it restricted. Open image uploads must then also pass MineType's image check or fail
			// with 136, so only images that can be fetched without login get that extra check.
			if ("true".equals(open) || "1".equals(open)) {
				// open默认值为 false
				isOpen = true;
			}
			// 验证图片
			if("image".equals(type) && isOpen && !mineType.checkImageType(checkStram) ){
				return ErrcodeUtil.getR(136);
			}
			//来自聊天或者是文件库的需要存储到ec服务器时上传到云文档
			 if(fromChat || "group".equals(from) || "1".equals(toec)){
		    		SysMsgSettingEntity msgSettingEntity = SysCacheUtils.getMsgSetting();
		    		if("1".equals(toec) || msgSettingEntity.getFileSaveType() == 2 || "2".equals(BaseSettingUtils.getCreateECDocStatus()) || "3".equals(BaseSettingUtils.getCreateECDocStatus())){
		    			R r = EcologyUtils.uploadFile(getBaseUser(), file, BaseSettingUtils.getCreateECDocEcid(),isOpen,from,touserids,togroupids);
		    			return r.put("type", type);
		    		}
		    }
			SysBaseFileEntity baseFile = null;
			// Source code stored with the record: 1 chat, 2 face, 3 group, 5 log, 6 domain, and 0
			// for anything else, including a null from. allow302File later treats only 0 and 3 as
			// eligible for the CDN redirect.
			int fileFrom = 0;
			if(fromChat){
				fileFrom = 1;
			}else if("face".equals(from)){
				fileFrom = 2;
			}else if("group".equals(from)){
				fileFrom = 3;
			}else if("log".equals(from)){
				fileFrom = 5;
			}else if("domain".equals(from)){
				fileFrom = 6;
			}
			
			 baseFile = sysBaseFileService.saveFile(
					file, null, isOpen, MediaType.parse(type), null,fileFrom,isdir);
				
			//存文件库同时发到ec中
			if(("file".equals(from)||"chat".equals(from)) && "1".equals(BaseSettingUtils.getCreateECDocStatus())){
				SysBaseFileEntity eNoticeFile = baseFile;
				TaskThreadPool.execute(new CreateECDocTask(getBaseUser().getId(), eNoticeFile, BaseSettingUtils.getCreateECDocEcid(),isOpen,from,touserids,togroupids));
			}
			// created_at is the record's creation time in epoch milliseconds, rendered as a
			// decimal string rather than a number.
			R r = R.ok().put("type", type).put("media_id", baseFile.getId()).put("created_at", String.valueOf(baseFile.getCreateTime().getTime()));
			// A preview is requested only for thumbnail "1" or "true"; if the service returns null
			// the response simply lacks media_preview_id while the upload still succeeds.
			if("1".equals(thumbnail) || "true".equals(thumbnail)){
				// 生成缩略图
				SysBaseFileEntity previewFile = sysBaseFileService.createPreview(baseFile, isOpen, MediaType.parse(type));
				if(previewFile!=null){
					r.put("media_preview_id", previewFile.getId());
				}
			}
			return r;
		    // 文件类型不支持
		} else {
			return ErrcodeUtil.getR(134);
		}
    }finally {
        // Close failures are swallowed so they cannot replace the response already chosen inside
        // the try block.
        if (checkStram != null) {
            try {
                checkStram.close();
            } catch (Exception e) {}
        }
    }
	}
	
	/**
	 * 判断用户是否允许在聊天中发送文件
	 * @param clientType 客户端类型
	 * @param baseUser 操作人员
	 * @return
	 * @throws Exception
	 */
	private boolean isAllowChatFileSend(int clientType, SysBaseUserEntity baseUser) throws Exception {
		return msgSettingService.getIsAllowChatFileSendForClient(clientType,baseUser);
	}
	
	
	/**
	 * 判断用户是否可以在聊天中发送图片
	 * @param clientType 客户端类型
	 * @param baseUser 操作人员
	 * @return
	 * @throws Exception
	 */
	private boolean isAllowChatImageSend(int clientType, SysBaseUserEntity baseUser) throws Exception {
		return msgSettingService.getIsAllowChatImageSendForClient(clientType,baseUser);
	}
	
	/**
	 * 判断用户是否可以在聊天中发送的文件大小
	 * @param size 文件大小
	 * @param baseUser 操作人
	 * @return
	 * @throws Exception
	 */
	private boolean isAllChatFileLength(long size,SysBaseUserEntity baseUser) throws Exception{
		// The limit is in megabytes and -1 means unlimited; "1" and 2000 are passed to the service
		// as given. Example: a limit of 10 allows 10 * 1048576 = 10485760 bytes, so a
		// 10485761-byte file fails. MB is a long, so the product is computed in long and large
		// limits do not overflow int.
		int limit = msgSettingService.getFileuploadLimitForClient(baseUser,"1",2000);
		if(limit == -1){
			return true;
		}
		return (limit*MB >= size);
	} 
	
	
	/**
	 * 获取素材接口
	 * @param request
	 * @param response
	 * @param mediaId 素材文件ID
	 * @param thumbnail 是否取缩略图
	 * @param groupid 群组ID
	 * @throws Exception
	 */
	@GetMapping("/get")
	@ApiOperation(value = "获取素材接口", notes = "获取素材接口")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "media_id", required = true, value = "素材文件ID", dataType = "string", paramType = "query"),
		@ApiImplicitParam(name = "thumbnail", value = "参数不为空则后台返回缩略图，如果请求的素材文件已经是缩略图，则返回自身", dataType = "string", paramType = "query"),
		@ApiImplicitParam(name = "groupid", value = "文件所属的群组id", dataType = "string", paramType = "query")
	})
	public void get(HttpServletRequest request, HttpServletResponse response,@RequestParam(name="media_id") String mediaId,String thumbnail,String groupid) throws Exception{
		   // Authenticated reads use the shared download path with isOpen false, which keeps the
		   // CDN redirect branch in download reachable; groupid goes to the service unchanged.
		   download(request, response, mediaId, thumbnail,false,groupid);
	   }
	
	/**
	 * 获取素材状态接口
	 * @param mediaId 素材文件ID
	 * @throws Exception
	 */
	@GetMapping("/getstatus")
	@ApiOperation(value = "获取素材状态接口", notes = "获取素材状态接口")
	public R getstatus(@RequestParam(name="media_id") String mediaId) throws Exception {
		// Ids that download treats as redirects (leading slash, agentDefault, or starting with
		// http) have no record, so they skip the lookup and are answered with OK.
		if(!mediaId.startsWith("/") && !"agentDefault".equalsIgnoreCase(mediaId) && !mediaId.toLowerCase().startsWith("http")){
			//先查询数据库
			   SysBaseFileEntity baseFile = sysBaseFileService.queryObject(mediaId);
			   if (baseFile == null) {
			      return ErrcodeUtil.getR(7028);
			   } else {
			      // A found record is written to the BASE_FILE cache under this id before its
			      // status is examined.
			      CommonCacheUtils.makeCache(CommonCacheModule.BASE_FILE, mediaId, baseFile);
			      if(baseFile.getFileDelete()!=null && StringUtils.isNotBlank(baseFile.getUpdateUserId())){
						// Records deleted with update user "-1" get distinct codes by status:
						// status 10 gives 201 and status 3 gives 202. Any other combination, or a
						// null fileDelete or blank update user, returns OK.
						if(baseFile.getStatus()==10 &&  baseFile.getFileDelete()==1 && "-1".equals(baseFile.getUpdateUserId())){
							return ErrcodeUtil.getR(201); 
						}else if(baseFile.getStatus()==3 && baseFile.getFileDelete()==1 && "-1".equals(baseFile.getUpdateUserId())){
							return ErrcodeUtil.getR(202);
						}
					}
			   }
		   }
		 return R.ok();
	}
	/**下载开放图片
	 * 提供给第三方插件下载图片使用
	 * @param request
	 * @param response
	 * @param mediaId 素材ID
	 * @param thumbnail 缩略图
	 * @throws Exception
	 */
	@GetMapping("/getopen")
	@ApiOperation(value = "获取开放素材接口", notes = "获取开放素材接口")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "media_id", required = true, value = "素材文件ID", dataType = "string", paramType = "query"),
		@ApiImplicitParam(name = "thumbnail", value = "参数不为空则后台返回缩略图，如果请求的素材文件已经是缩略图，则返回自身", dataType = "string", paramType = "query")
	})
	public void getopen(HttpServletRequest request, HttpServletResponse response,@RequestParam(name="media_id") String mediaId,String thumbnail) throws Exception{
		  // The alphanumeric check rules out blank ids and ids with a leading slash; the second
		  // check also refuses purely numeric ids, agentDefault, and alphanumeric ids beginning
		  // with http. Only ordinary record ids reach download, always with isOpen true and an
		  // empty groupid.
		  if(StringUtils.isBlank(mediaId) || !mediaId.matches("[A-Za-z0-9]*")){
			  throw new HttpMessageConversionException("fileId参数格式不正确");
		   }
		  if(!RegexUtil.isNumeric(mediaId) && !mediaId.startsWith("/") && !("agentDefault".equalsIgnoreCase(mediaId)) && !mediaId.toLowerCase().startsWith("http")){
			  download(request, response, mediaId, thumbnail,true,"");
		  }else{
			  throw new HttpMessageConversionException("fileId参数格式不正确");//非法操作
		  }
	   }
	
	/**
	 * 获取临时素材
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@GetMapping("/gettemp")
	@ApiOperation(value = "获取临时素材接口", notes = "获取临时素材接口")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "filePath", required = false, value = "临时素材文件路径", dataType = "string", paramType = "query"),
		@ApiImplicitParam(name = "fileId", required = false, value = "临时素材文件ID", dataType = "string", paramType = "query")
	})
	public void gettemp(HttpServletRequest request, HttpServletResponse response, String filePath, String fileId) throws Exception {
		// Both parameters are whitelisted by pattern before use: filePath may hold letters,
		// digits, dots and dashes but no slashes, and fileId only letters and digits. When both
		// are given, fileId wins and filePath is ignored.
		if(StringUtils.isNotBlank(filePath) && !filePath.matches("[A-Za-z0-9\\.\\-]+")){
			throw new HttpMessageConversionException("filePath参数格式不正确");
		}
		if(StringUtils.isNotBlank(fileId) && !fileId.matches("[A-Za-z0-9]*")){
			throw new HttpMessageConversionException("fileId参数格式不正确");
		}
		File file = null;
		SysBaseFileEntity baseFile = null;
		if(StringUtils.isNotBlank(fileId)) {
			// The temp id is first mapped to a real file id; a blank mapping or a null record
			// leaves file null and ends in the 404 JSON response below.
			fileId = FileUtils.getFileIdByTemp(fileId);
			if(StringUtils.isNotBlank(fileId)) {
				baseFile = sysBaseFileService.gettemp(request, getBaseUser(), fileId);
				if(baseFile!=null){
					// Content already held in memory (ossContent) is streamed directly and the
					// method returns before any disk cleanup; otherwise the record's path is
					// opened as a file.
					if(baseFile.getOssContent()!=null){
					    if (StringUtils.isBlank(request.getHeader("Range"))) {
					        FileUtils.normalRender(request, response, baseFile.getOssContent(),baseFile.getSize(),baseFile);
					    } else {
					        FileUtils.rangeRender(request, response, baseFile.getOssContent(),baseFile.getSize(), baseFile);
					    }
						return;
					}else{
						file = new File(baseFile.getPath());
					}
				}
			}
		} else {
			// A filePath is resolved through FileUtils.getFilePathByTemp; there is no record in
			// this case, so one is built below from the file itself.
			String path = FileUtils.getFilePathByTemp(filePath);
			if(StringUtils.isNotBlank(path)) {
				file = new File(path);
			}
		}
		
		if (file != null && file.exists()) {
		    try {
	            // Without a record, the name comes from the file and the content type from
	            // Files.probeContentType, falling back to application/octet-stream when probing
	            // throws or returns nothing.
	            if(baseFile==null){
                    String contentType = null;
                    Path path = Paths.get(file.getAbsolutePath());
                    try {
                        contentType = Files.probeContentType(path);
                    } catch (IOException ex) {}
                    if (StringUtils.isBlank(contentType)) {
                        contentType = "application/octet-stream";
                    }
                    baseFile =  new SysBaseFileEntity();
                    baseFile.setName(file.getName());
                    baseFile.setContentType(contentType);
                }
		        // Any non-blank Range header selects partial rendering; its value is not parsed
		        // here.
		        if (StringUtils.isBlank(request.getHeader("Range"))) {
		            FileUtils.normalRender(request, response, file,baseFile);
		        } else {
		            FileUtils.rangeRender(request, response, file, baseFile);
		        }
		        // After a successful render the whole parent directory is deleted: always for
		        // filePath downloads, but for fileId downloads only when the file lies under the
		        // temp directory, so a temp id mapped to a permanent file leaves it in place. A
		        // render failure skips deletion because the exception is logged and rethrown.
		        if(file!=null) {
	                if(file.exists()) {
	                    if(StringUtils.isBlank(fileId)) {
	                        org.apache.commons.io.FileUtils.forceDelete(file.getParentFile());
	                    } else {
	                        if(file.getAbsolutePath().startsWith(FileUtils.getTempFileDir())) {
	                            org.apache.commons.io.FileUtils.forceDelete(file.getParentFile());
	                        }
	                    }
	                }
	            }
		     } catch (Exception e) {
                logger.error(e.getMessage(), e);
                throw e;
		     }
         } else {
            // Missing files are logged with whichever identifier was used and answered with JSON
            // status 404.
            logger.error("下载临时素材失败({}{}/media/gettemp，{})文件不存在", "/emp", "/api",(StringUtils.isNotBlank(fileId)?"fileId="+fileId:"filePath="+filePath));
            doJsonResponse(request, response, 404, R.error("文件不存在"));
         }
	}
	
	   
	   
	   
	   /**下载
	    * 
	    * @param request
	    * @param response
	    * @param mediaId
	    * @param thumbnail
	    * @param isOpen
	    * @param groupid
	    * @throws Exception
	    */
	   private void download(HttpServletRequest request, HttpServletResponse response,String mediaId,String thumbnail,boolean isOpen,String groupid) throws Exception {
	        // Redirect targets are prefixed with domain when the request host matches a configured
	        // URL, else with the context path if it is longer than 2 characters, else nothing.
	        // Example: with no matching domain and context path "/emp", agentDefault redirects to
	        // "/emp/common/images/agent_default.png"; a context path of "/" falls through to the
	        // bare path.
	        String contextPath = StringUtils.defaultIfBlank(serverProperties.getServlet().getContextPath(), request.getContextPath());
	        SysBaseSettingEntity baseSetting = SysCacheUtils.getBaseSetting();
	        String domain = getRequestDomain(baseSetting,request);
	        // Revoked and deleted file tips are served under the domain, else under the context path.
	        String tipImageBase = StringUtils.isNotBlank(domain) ? domain : ((StringUtils.isNotBlank(contextPath) && contextPath.length()>2) ? contextPath : "");
	        SysBaseUserEntity baseUser = getBaseUser();
	    	
	        if(StringUtils.isNotBlank(mediaId)){
	       	   SysBaseFileEntity baseFile = null;
	       	   try {
	       		// Special ids are handled before any record lookup: a leading slash redirects to
	       		// the current EC URL for the caller's client type (5 when there is no user) plus
	       		// the id, agentDefault to a bundled image, and http URLs to themselves once the
	       		// domain check passes.
	       		if(mediaId.startsWith("/")){
	       		   int clientType = baseUser != null ? baseUser.getClientType() : 5;
	       		   String logourl = EcologyUtils.getCurrentEcUrl(clientType,IntegrateCacheUtil.getIntegrateOutsysInfoCache(true),request) + mediaId;
	       		   response.sendRedirect(logourl);
	       		   return;
	       	   	}else if("agentDefault".equalsIgnoreCase(mediaId)){
	       	   		if(StringUtils.isNotBlank(domain)) {
	       	   			response.sendRedirect(domain+"/common/images/agent_default.png");
	       	   		} else {
	       	   			if(StringUtils.isNotBlank(contextPath) && contextPath.length()>2) {
	       	   				response.sendRedirect(contextPath+"/common/images/agent_default.png");
	       	   			} else {
	       	   				response.sendRedirect("/common/images/agent_default.png");
	       	   			}
	       	   		}
	       	   		return;
	       	   	}else if(mediaId.toLowerCase().startsWith("http")){
	       	   		   // External URLs are logged first, then checked by ValidatorUtils; a
	       	   		   // non-zero error code either redirects to /404, when redirect404when50001
	       	   		   // is set, or returns the check result as JSON 500. Only a URL that passes
	       	   		   // is redirected to.
	       	   		   LogUtils.doFileDownloadLogForHttp(mediaId, baseUser, request);
	       		   	   R checkr = ValidatorUtils.checkToUrlDominSafe(mediaId, 1);
					   if(checkr.getErrorCode() != 0){
						  if(BaseSettingUtils.redirect404when50001()){
							   if(StringUtils.isNotBlank(domain)) {
				       	   			response.sendRedirect(domain+"/404");
				       	   		} else {
				       	   			if(StringUtils.isNotBlank(contextPath) && contextPath.length()>2) {
				       	   				response.sendRedirect(contextPath+"/404");
				       	   			} else {
				       	   				response.sendRedirect("/404");
				       	   			}
				       	   		}
				       	   		return;
						  } 
	       		   		  doJsonResponse(request, response, 500, checkr);
	       		   		  return;
					   }
	       		   	 response.sendRedirect(mediaId);
	       		   	 return;
	       	   	}
	       	   	// The record lookup is the last step inside the try, so its EMException and other
	       	   	// failures are turned into responses below instead of propagating to the caller.
	       	   	baseFile = sysBaseFileService.getFile(
						request, baseUser, mediaId, thumbnail,isOpen,groupid,true);
	              
				} catch (EMException em) {
					// With the default-file setting on, error codes 50002, 4040 and 601 redirect
					// to a placeholder image; other EMExceptions, and all codes when the setting
					// is off, return the error message as JSON 500.
					if(BaseSettingUtils.openDefaultFileWhenFileUnExist()
							&& (em.getErrcode()==50002 || em.getErrcode() ==4040 || em.getErrcode() == 601 )){
						 if(StringUtils.isNotBlank(domain)) {
			       	   			response.sendRedirect(domain+"/common/images/ecfiledownloadpd.png");
			       	   		} else {
			       	   			if(StringUtils.isNotBlank(contextPath) && contextPath.length()>2) {
			       	   				response.sendRedirect(contextPath+"/common/images/ecfiledownloadpd.png");
			       	   			} else {
			       	   				response.sendRedirect("/common/images/ecfiledownloadpd.png");
			       	   			}
			       	   		}
			       	    return;
					}
					doJsonResponse(request, response, 500, R.error(em.getErrmsg()));
					return;
				} catch (Exception e){
					logger.error(e.getMessage()+" mediaId = "+mediaId,e);
					doJsonResponse(request, response, 500, R.error(e.getMessage()));
					return;
				}
				logger.debug("2. download File,file :{},mediaId:{}",baseFile,mediaId);
				// A found record is logged as downloaded before delivery, then served from the
				// first available source: an external download URL by redirect, in-memory content
				// by streaming, the stored path, or the backup path when the stored file is absent
				// and backup status is 1.
				if(baseFile!=null){
					 LogUtils.doFileDownloadLog(baseFile, baseUser, request);
					 if(StringUtils.isNotBlank(baseFile.getOssDownUrl())){
						 response.sendRedirect(baseFile.getOssDownUrl());
						 return;
					}else if(baseFile.getOssContent()!=null){
						 logger.debug("2.1 download File,OssContent is not null ,mediaId:"+mediaId);
						if (StringUtils.isBlank(request.getHeader("Range"))) {
				            FileUtils.normalRender(request, response, baseFile.getOssContent(),baseFile.getSize(),baseFile);
				        } else {
				            FileUtils.rangeRender(request, response, baseFile.getOssContent(),baseFile.getSize(), baseFile);
				        }
						return;
					}
					File file = null;
					if(StringUtils.isNotBlank(baseFile.getPath())){
						file = new File(baseFile.getPath());
					}
					logger.debug("2.2 download File,OssContent is null ,mediaId:"+mediaId,",Path:"+baseFile.getPath());
					if((file == null || !file.exists()) && (new Integer(1)).equals(baseFile.getBackupStatus()) && StringUtils.isNotBlank(baseFile.getBackupPath())){
						file = new File(baseFile.getBackupPath());
					}
					// When neither path exists on disk, status 10 and status 9 records redirect to
					// their own tip images under domain; any other status falls through to the
					// not-found handling after the outer block.
					if(file!=null && file.exists()){
				        // The CDN redirect applies only to non-open requests whose file
				        // allow302File accepts and whose record id is 32 characters with a
				        // non-blank extension. Example: a 32-character id X with extension pdf
				        // redirects to the CDN URL plus "/client/cdnfile/3X/X.pdf". Every other
				        // case falls through to streaming.
				        if(allow302File(mediaId,file,baseFile) && !isOpen){
				        	boolean isallow = true;
							String path = "";
				        	if(StringUtils.isNotBlank(baseFile.getId()) && baseFile.getId().length() == 32){
								String exten = FileUtils.getFileExtension(baseFile);
								if(StringUtils.isBlank(exten)){
									isallow = false;
								}
				        		path = "3"+baseFile.getId()+"/"+ baseFile.getId()+"."+exten;
				        		String cdnurl = BaseSettingUtils.getCDNUrl();
				        		if(StringUtils.isNotBlank(cdnurl) && isallow){
				        			 response.sendRedirect(cdnurl+"/client/cdnfile/"+path);
								 return;
				        		}
				        	}
				        }
				         if (StringUtils.isBlank(request.getHeader("Range"))) {
				            FileUtils.normalRender(request, response, file,baseFile);
				        } else {
				            FileUtils.rangeRender(request, response, file, baseFile);
				        }
				        // Files served from under the temp directory are removed together with
				        // their parent directory after rendering; files elsewhere are left.
				        if(file.getAbsolutePath().startsWith(FileUtils.getTempFileDir())) {
				            org.apache.commons.io.FileUtils.forceDelete(file.getParentFile());
				        }
						return;
					}else if(baseFile.getStatus() == 10){
						//被撤回
						 response.sendRedirect(tipImageBase+"/common/images/revokefiletip.png");
						 return;
					}else if(baseFile.getStatus() == 9){
						 response.sendRedirect(tipImageBase+"/common/images/monitordelfiletip.png");//被三员删除
						 return;
					}
				}
	       }
			// Reached when mediaId is blank, no record was returned, or a record had no usable
			// source and a status other than 9 or 10; the default-file setting chooses between the
			// placeholder redirect and a JSON 204 error.
			logger.info("mediaId="+mediaId+" 文件id对应文件不存在");
			if(BaseSettingUtils.openDefaultFileWhenFileUnExist()){
				 if(StringUtils.isNotBlank(domain)) {
		   	   			response.sendRedirect(domain+"/common/images/ecfiledownloadpd.png");
		   	   		} else {
		   	   			if(StringUtils.isNotBlank(contextPath) && contextPath.length()>2) {
		   	   				response.sendRedirect(contextPath+"/common/images/ecfiledownloadpd.png");
		   	   			} else {
		   	   				response.sendRedirect("/common/images/ecfiledownloadpd.png");
		   	   			}
		   	   		}
		   	     return;
			}else{
				doJsonResponse(request, response, 204, R.error("文件不存在"));
			}
	   }
	   
	   //判断是否支持直接重定向跳转
	   private boolean allow302File(String mediaId,File file,SysBaseFileEntity baseFile){
		   	// Redirect to the CDN is allowed only when a CDN URL is configured, the file path has
		   	// no Chinese characters, the id is not purely numeric, and the record's fileFrom is 0
		   	// or 3; a null fileFrom disqualifies it.
		   	if(StringUtils.isBlank(BaseSettingUtils.getCDNUrl())){//没有配置跳转地址
		   		return false;
		   	}
		   	if(RegexUtil.iscontainchinese(file.getPath())){//包含中文
		   		 return false;
		   	}
		   	if(RegexUtil.isNumeric(mediaId)){//纯数字的文件id不重定向
		   		return false;
		   	}
		   	if(baseFile.getFileFrom() == null){
		   		return false;
		   	}
			if(baseFile.getFileFrom()!=0 && baseFile.getFileFrom()!=3){//只对普通文件和群头像重定向
				return false;
			}
		   	return true;
	   }
	   
	   /**
	    * Returns the configured outer URL when it contains the request's server name, else the
	    * inner URL under the same test, each with one trailing slash removed. With no match, a
	    * blank server name or any exception, the result is empty and callers fall back to the
	    * context path. The match is a substring test, so the outer URL wins when both contain the
	    * name.
	    */
	   private String getRequestDomain(SysBaseSettingEntity baseSetting,HttpServletRequest request) {
		   try {
			   String outerUrl = StringUtils.defaultIfBlank(baseSetting.getSysOuterUrl(),"");
		       String innerUrl = StringUtils.defaultIfBlank(baseSetting.getSysInnerUrl(),"");
		       String severName = request.getServerName();
		       if(StringUtils.isNotBlank(severName) && outerUrl.contains(severName)) {
		    	   if(outerUrl.endsWith("/")) {
	            		outerUrl = outerUrl.substring(0, outerUrl.length() - 1);
	            	}
		    	   return outerUrl;
		       }else if(StringUtils.isNotBlank(severName) && innerUrl.contains(severName)) {
		    	   if(innerUrl.endsWith("/")) {
		    		   innerUrl = innerUrl.substring(0, innerUrl.length() - 1);
	            	}
		    	   return innerUrl;
		       }
		       return "";
		   } catch(Exception e) {
			   return "";
		   }
	   }
	   
	@ApiIgnore
	@GetMapping("/avatar/create")
	@ApiOperation(value = "创建默认群头像接口", notes = "创建默认群头像接口")
	@ApiImplicitParams({
		@ApiImplicitParam(name = "userids", required = true, value = "用户id列表", dataType = "string", paramType = "query")
	})
	public R createGroupAvatar(HttpServletRequest request, HttpServletResponse response,@RequestParam(name="userids")String userIds) throws Exception{
		// Group avatar creation is delegated entirely to the service, with the current user and
		// request passed along and the userids string unchanged.
		return sysBaseFileService.createGroupAvatar(userIds, getBaseUser(), request);
	}
	   
	   /**
	    * 共享文件到群组或人员
	    * @param sysMediaShareVo
	    * @return
	    * @throws Exception
	    */
	   @PostMapping("/share")
	   @ApiOperation(value = "共享素材接口", notes = "共享素材接口")
	   public R share(@RequestBody SysMediaShareVo sysMediaShareVo) throws Exception{
		   // Ids are split by whether RegexUtil.isNumeric accepts them: numeric ids go to
		   // EcologyUtils and the rest to the local service. If both kinds are present only the
		   // numeric ones are shared, because that branch returns first.
		   List<String> ecfiles  = new ArrayList<String>();
		   List<String> localfiles  = new ArrayList<String>();
		   String[] files = StringUtils.defaultIfBlank(sysMediaShareVo.getMedia_ids(), "").split(",");
		   for (String media_id : files) {
			   if(RegexUtil.isNumeric(media_id)){
				   ecfiles.add(media_id);
			   }else{
				   localfiles.add(media_id);
			   }
		   }
		   // At least one target list is required; the check runs after classification but before
		   // any share call, so a request without targets yields 70075 with nothing shared.
		   if(StringUtils.isBlank(sysMediaShareVo.getTogroupids()) && StringUtils.isBlank(sysMediaShareVo.getTouserids())){
			   return ErrcodeUtil.getR(70075);
		   }
		   if(ecfiles.size() > 0){
			   return EcologyUtils.shareFile(getBaseUser(), ecfiles, sysMediaShareVo.getGroupid(), sysMediaShareVo.getTouserids(), sysMediaShareVo.getTogroupids(), BaseSettingUtils.getCreateECDocEcid());
		   }else if(localfiles.size() > 0){
			   return sysBaseFileService.shareFile(getBaseUser(),localfiles,sysMediaShareVo.getGroupid(),sysMediaShareVo.getTouserids(),sysMediaShareVo.getTogroupids());
		   }
		   // Reached only when neither list received an id.
		   return R.ok();
	   }
	   
	   //预览文件
	   @GetMapping("/preview")
	   @ApiOperation(value = "预览素材接口", notes = "预览素材接口")
	   @ApiImplicitParams({
		   @ApiImplicitParam(name = "media_id", required = true, value = "素材文件ID", dataType = "string", paramType = "query")
	   })
	   public R preview(HttpServletRequest request, HttpServletResponse response,@RequestParam(name="media_id")String mediaId,Integer em_client_type,String groupid,String edit_online)throws Exception{
		   return sysBaseFileService.preview(getBaseUser(), request, mediaId, em_client_type, groupid, edit_online);
	   }
	   /**
	    * 获取是否是文件夹
	    * @return
	    */
	   @GetMapping("/isdir")
	   public R isdir(HttpServletRequest request, HttpServletResponse response,@RequestParam(name="media_id")String mediaId) throws Exception{
		   // A present media_id must be alphanumeric, while a blank id skips the check and goes to
		   // FileUtils.getFileInfo unchanged. The answer is 1 only for a record with isdir 1, and
		   // 0 for a missing record or any other value.
		   if(StringUtils.isNotBlank(mediaId) && !mediaId.matches("[A-Za-z0-9]*")){
			   throw new HttpMessageConversionException("fileId参数格式不正确");
		   }
			   SysBaseFileEntity baseFile = FileUtils.getFileInfo(mediaId);
			   int isdir = 0;
			   if(baseFile != null){
				   if(baseFile.getIsdir()!=null && baseFile.getIsdir()==1) {
					   isdir = 1;
				   }
			   }
			   return R.ok().put("isdir",isdir);
	   }	   
	   
	   //编辑文件
	   @GetMapping("/edit")
	   @ApiOperation(value = "在线编辑素材接口", notes = "在线编辑素材接口")
	   @ApiImplicitParams({
		   @ApiImplicitParam(name = "media_id", required = true, value = "素材文件ID", dataType = "string", paramType = "query")
	   })
	   public R editFile(HttpServletRequest request, HttpServletResponse response,@RequestParam(name="media_id")String mediaId,Integer em_client_type,String groupid)throws Exception{
		   return sysBaseFileService.editFile(getBaseUser(), request, mediaId, em_client_type, groupid);
	   }
	   
	   //发票识别
	   @GetMapping("/checkbill")
	   @ApiOperation(value = "发票识别", notes = "发票识别")
	   public R checkbill(HttpServletRequest request, HttpServletResponse response,@RequestParam(name="media_ids",required=false)String mediaIds,
			   @RequestParam(name="url",required=false)String url,@RequestParam(name="em_client_type",required=false)Integer clientType,String groupid)throws Exception{
		   return sysBaseFileService.checkbill(getBaseUser(), request, mediaIds,url,clientType,groupid);
	   }
	   
	   
	   //聊天文件存储云盘
	   @GetMapping("/cloudDisk")
	   @ApiOperation(value = "聊天文件存储云盘", notes = "聊天文件存储云盘")
	   @ApiImplicitParams({
		   @ApiImplicitParam(name = "media_id", required = true, value = "素材文件ID", dataType = "string", paramType = "query")
	   })
	   public R saveFileToCloudDisk(HttpServletRequest request, HttpServletResponse response,@RequestParam(name="media_id")String mediaId) throws Exception {
		   return sysBaseFileService.saveFileToCloudDisk(getBaseUser(),getTenantId(), request, mediaId);
	   }
	   
	   @PostMapping("/checkmove")
	   @AdminAuth
	   @ApiOperation(value = "文件迁移确认信息", notes = "文件迁移确认信息")
	   public R checkmove(@RequestBody SysMediaMoveVo mediaMove) throws Exception{
		   // The enable switch is checked before validation, so a disabled feature gives the same
		   // answer whether or not the body is valid; the body must pass the AddGroup rules before
		   // the old and new paths reach the service.
		   if(!isMediaMoveEnabled()){
			   return getMediaMoveDisabledR();
		   }
		   ValidatorUtils.validateEntity(mediaMove, AddGroup.class);
		   return sysBaseFileService.checkmove(mediaMove.getOld_path(),mediaMove.getNew_path());
	   }
	   
	   @PostMapping("/domove")
	   @AdminAuth
	   @ApiOperation(value = "文件迁移", notes = "文件迁移")
	   public R domove(@RequestBody SysMediaMoveVo mediaMove) throws Exception{
		   // Same gate and validation as checkmove, in the same order, before the service performs
		   // the move itself.
		   if(!isMediaMoveEnabled()){
			   return getMediaMoveDisabledR();
		   }
		   ValidatorUtils.validateEntity(mediaMove, AddGroup.class);
		   return sysBaseFileService.domove(mediaMove.getOld_path(),mediaMove.getNew_path());
	   }
	   
	   private boolean isMediaMoveEnabled(){
		   // The key is looked up through PropertiesUtils on every call rather than kept in this
		   // class; a missing key becomes empty through trimToEmpty and counts as disabled.
		   String enable = StringUtils.trimToEmpty(PropertiesUtils.getProperty("application-custom.properties", MEDIA_MOVE_ENABLE_KEY));
		   return "true".equalsIgnoreCase(enable)||"1".equals(enable);
	   }
	   
	   private R getMediaMoveDisabledR(){
		   return R.error("文件迁移功能未启用，如需使用请在emobile服务配置目录下的application-custom.properties文件中添加配置：emobile.media.move.enable=true，保存后无需重启服务，约5秒内自动生效；如需关闭该功能，将配置值改为false或删除该配置即可");
	   }
	   
	   /**
	    * 根据文件id查询文件表对象数据信息
	    * @param mediaId 文件ID
	    * @return R
	    * @throws Exception
	    */
	   @GetMapping("/getinfo")
	   @AdminAuth
	   @ApiOperation(value = "获取文件信息接口", notes = "根据文件id查询文件表对象数据信息")
	   @ApiImplicitParams({
		   @ApiImplicitParam(name = "media_id", required = true, value = "文件ID", dataType = "string", paramType = "query")
	   })
	   public R getinfo(@RequestParam(name="media_id")String mediaId) throws Exception{
		   // Same alphanumeric rule as getopen, but blank ids are rejected too; the whole record
		   // is returned under "file".
		   if(StringUtils.isBlank(mediaId) || !mediaId.matches("[A-Za-z0-9]*")){
			   throw new HttpMessageConversionException("media_id参数格式不正确");
		   }
		   SysBaseFileEntity baseFile = sysBaseFileService.queryObject(mediaId);
		   if(baseFile == null){
			   return ErrcodeUtil.getR(7028);
		   }
		   return R.ok().put("file", baseFile);
	   }
	   
	   
	   /**
	    * 登记文件记录接口，支持批量登记
	    * @param files 文件数据列表
	    * @return R 包含登记成功的文件id列表
	    * @throws Exception 系统异常
	    */
	   @PostMapping("/register")
	   @AdminAuth
	   @ApiOperation(value = "登记文件记录接口", notes = "批量登记文件记录到em_sys_base_file表，插入成功后返回文件id列表")
	   public R register(@RequestBody List<SysMediaRegisterVo> files) throws Exception {
	       // Every entry is validated before any entity is built or saved, so one bad row rejects
	       // the whole batch, and its 1-based position appears in the error message.
	       if (files == null || files.isEmpty()) {
	           return R.error("文件数据不能为空");
	       }
		   if (files.size() > MAX_REGISTER_SIZE) {
			   return R.error("单次最多登记" + MAX_REGISTER_SIZE + "条文件数据");
		   }
	       // The upload path is the mandatory first allowed root; configured extra roots are added
	       // after it.
	       String uploadPath = SysCacheUtils.getUploadPath();
	       if (StringUtils.isBlank(uploadPath)) {
	           return R.error("系统上传路径未配置");
	       }
		   List<String> allowRootPaths = getRegisterAllowRootPaths(uploadPath);
	       // 逐条校验file_path合法性
	       for (int i = 0; i < files.size(); i++) {
	           R checkr = checkRegisterFile(files.get(i), allowRootPaths, i + 1);
	           if (checkr != null) {
	               return checkr;
	           }
	       }
	       // 处理赋值，构造实体列表
	       List<SysBaseFileEntity> entityList = new ArrayList<SysBaseFileEntity>();
	       Date now = new Date();
	       for (SysMediaRegisterVo vo : files) {
	           entityList.add(convertToBaseFile(vo, now));
	       }
	       // 批量保存
	       try {
	           // A service failure returns its message, or a generic one when the message is null,
	           // instead of propagating.
	           sysBaseFileService.saveBatchRegister(entityList);
	       } catch (Exception e) {
	           logger.error("register文件登记失败", e);
	           return R.error(e.getMessage() != null ? e.getMessage() : "文件数据登记失败");
	       }
	       // 返回成功的id列表
	       List<String> ids = new ArrayList<String>();
	       // Ids are read from the entities after the batch save, in request order; they are
	       // whatever saveBatchRegister left in each entity.
	       for (SysBaseFileEntity entity : entityList) {
	           ids.add(entity.getId());
	       }
	       return R.ok().put("ids", ids);
	   }

		private List<String> getRegisterAllowRootPaths(String uploadPath){
			List<String> rootPaths = new ArrayList<String>();
			addCanonicalRootPath(rootPaths, uploadPath);
			// Extra roots are comma-separated; each piece is trimmed and blank pieces are skipped.
			// Example: " /data/a, ,/data/b" adds two roots.
			String allowPaths = PropertiesUtils.getProperty("application-custom.properties", REGISTER_ALLOW_PATHS_KEY);
			if(StringUtils.isNotBlank(allowPaths)){
				for(String allowPath:allowPaths.split(",")){
					if(StringUtils.isNotBlank(allowPath)){
						addCanonicalRootPath(rootPaths, allowPath.trim());
					}
				}
			}
			return rootPaths;
		}

		private void addCanonicalRootPath(List<String> rootPaths, String path){
			if(StringUtils.isBlank(path)){
				return;
			}
			try{
				// Roots containing ".." or its percent-encoded form are dropped, and the rest are
				// canonicalized with backslashes turned into slashes so they compare with the
				// canonical paths in checkRegisterFile; duplicates are kept once. A root that
				// cannot be canonicalized is logged and skipped, leaving the others in effect.
				if(path.contains("..") || path.toLowerCase().contains("%2e%2e")){
					return;
				}
				String canonicalPath = new File(path).getCanonicalPath().replace('\\', '/');
				if(!rootPaths.contains(canonicalPath)){
					rootPaths.add(canonicalPath);
				}
			} catch(IOException e){
				logger.error("register允许路径配置解析失败，已忽略该路径：" + path, e);
			}
		}
	   
	   /**
	    * 校验单条文件数据
	    * @param vo 文件数据
	    * @param allowRootPaths 允许的根路径
	    * @param index 序号（用于错误提示）
	    * @return 错误返回信息，为null则校验通过
	    */
		private R checkRegisterFile(SysMediaRegisterVo vo, List<String> allowRootPaths, int index) {
	        if (vo == null) {
	            return R.error("第" + index + "条文件数据不能为空");
	        }
	        String path = vo.getFile_path();
	        // Each row needs either a file path or storage_status 1, and a status-1 row must also
	        // carry storage_path, support_oss_url and storage_template_id. A cloud-only row with
	        // no path gets no path check at all.
	        if (StringUtils.isBlank(path) && (vo.getStorage_status() == null || vo.getStorage_status().intValue() != 1)) {
	            return R.error("第" + index + "条数据的文件路径(file_path)或者云存储状态(storage_status)不能同时不设置");
	        }
	        if(vo.getStorage_status() != null && vo.getStorage_status().intValue() == 1){
	        	if(StringUtils.isBlank(vo.getStorage_path()) || vo.getSupport_oss_url() == null || StringUtils.isBlank(vo.getStorage_template_id())){
	        		 return R.error("第" + index + "条数据的云存储参数不完整，需要storage_path、support_oss_url、storage_template_id");
	        	}
	        }
	        if (StringUtils.isNotBlank(path)) {
				path = path.trim();
				// Traversal text is refused on the trimmed raw path first, before canonicalization
				// could hide it.
				String normalized = path.replace('\\', '/');
	            // 路径必须是安全路径，不能包含非法路径穿越字符
				if (normalized.contains("..") || normalized.toLowerCase().contains("%2e%2e")) {
	                return R.error("第" + index + "条数据的文件路径包含非法的路径穿越字符，不是安全路径");
	            }
				try {
					String canonicalPath = new File(path).getCanonicalPath().replace('\\', '/');
					boolean allowed = false;
					if (allowRootPaths != null) {
						for (String rootPath : allowRootPaths) {
							// The canonical path must equal an allowed root or start with the root
							// plus a slash. Example: with root /data/upload, /data/upload/a.txt
							// passes but /data/upload2/a.txt fails, because the slash stops a bare
							// prefix match.
							if (canonicalPath.equals(rootPath) || canonicalPath.startsWith(rootPath + "/")) {
								allowed = true;
								break;
							}
						}
					}
					if (!allowed) {
						logger.warn("register文件路径校验未通过，file_path：" + path + "，允许的根路径：" + allowRootPaths);
						return R.error("第" + index + "条数据的文件路径必须是系统上传路径(upload_path)或已配置的允许路径下的子路径");
					}
				} catch (IOException e) {
					// An IOException from canonicalization rejects the row instead of propagating.
					return R.error("第" + index + "条数据的文件路径不合法");
				}
	        }
	        return null;
	    }
	   
	   /**
	    * SysMediaRegisterVo 转 SysBaseFileEntity
	    * 状态固定为1（正常）
	    * @param vo 文件数据
	    * @param now 当前时间
	    * @return 文件实体
	    */
	   private SysBaseFileEntity convertToBaseFile(SysMediaRegisterVo vo, Date now) {
	       SysBaseFileEntity baseFile = new SysBaseFileEntity();
	       // 仅云存储的数据可以不设置 file_path
	       String path = StringUtils.trimToNull(vo.getFile_path());
	       // 文件名：未指定则从 file_path 解析
	       String name = StringUtils.isNotBlank(vo.getFile_name()) ? vo.getFile_name().trim() : (path != null ? new File(path).getName() : null);
	       // Blank paths were turned into null, which is what cloud-only rows store. A missing
	       // name falls back to the last path element, so /data/upload/x/report.pdf yields
	       // report.pdf.
	       baseFile.setName(name);
	       // 文件后缀：未指定则从文件名或 file_path 解析
	       String extension = StringUtils.trimToNull(vo.getFile_extension());
	       // The extension comes from the supplied value, else from the name, else from the path;
	       // a supplied value is stored as given while parsed ones are lower-cased.
	       if (extension == null) {
	           extension = parseExtension(name);
	       }
	       if (extension == null) {
	           extension = parseExtension(path);
	       }
	       baseFile.setExtension(extension);
	       // 文件类型：未指定则根据后缀自动识别
	       String contentType = vo.getFile_content_type();
	       // Only a blank content type triggers the suffix-based default.
	       if (StringUtils.isBlank(contentType)) {
	           contentType = getDefaultContentType(extension);
	       }
	       baseFile.setContentType(contentType);
	       baseFile.setSize(vo.getFile_size());
	       baseFile.setPath(path);
	       // fileFrom, fileDelete and open default to 0 when absent; size, mediaType, thumbnail
	       // and the backup fields are copied as given, nulls included.
	       baseFile.setFileFrom(vo.getFile_from() != null ? vo.getFile_from().intValue() : 0);
	       baseFile.setFileDelete(vo.getFile_delete() != null ? vo.getFile_delete().intValue() : 0);
	       baseFile.setOpen(vo.getIs_open() != null ? vo.getIs_open().intValue() : 0);
	       baseFile.setMediaType(vo.getMedia_type());
	       baseFile.setThumbnail(vo.getThumbnail());
		   baseFile.setStorageStatus(vo.getStorage_status());
		   // Storage fields are copied only when all three are present, which checkRegisterFile
		   // has already required for status-1 rows.
		   if(vo.getStorage_status() != null && vo.getStorage_status().intValue() == 1){
				if(!StringUtils.isBlank(vo.getStorage_path()) && vo.getSupport_oss_url() != null  && !StringUtils.isBlank(vo.getStorage_template_id())){
					baseFile.setSupportOssUrl(vo.getSupport_oss_url());
					baseFile.setStoragePath(vo.getStorage_path());
					baseFile.setStorageTemplateId(vo.getStorage_template_id());
				}
		   }
	       baseFile.setBackupStatus(vo.getBackup_status());
	       baseFile.setBackupPath(vo.getBackup_path());
	       // 状态固定为1（正常）
	       baseFile.setCreateTime(now);
	       // Every row in one request shares the same creation time and gets status 1, no update
	       // time and update user "-2", whatever the request sent.
	       baseFile.setStatus(1);
	       baseFile.setUpdateTime(null);
	       // 用户id：固定为-2
	       baseFile.setUpdateUserId("-2");
	       return baseFile;
	   }
	   
	   /**
	    * 从文件名中解析后缀（不包含点号），无后缀返回null
	    * @param fileName 文件名或路径
	    * @return 文件后缀
	    */
	   private String parseExtension(String fileName) {
	       // Uses only the last path element and the text after its last dot. Examples:
	       // "dir/Report.PDF" gives "pdf", "README" gives null, "archive." gives null, and
	       // ".bashrc" gives "bashrc".
	       if (StringUtils.isBlank(fileName)) {
	           return null;
	       }
	       String simpleName = new File(fileName).getName();
	       if(simpleName.indexOf(".")<0){
	    	   return null;
	       }
	       String extension = simpleName.substring(simpleName.lastIndexOf(".") + 1);
	       return StringUtils.isBlank(extension) ? null : extension.toLowerCase();
	   }
	   
	   /**
	    * 根据后缀获取默认的文件类型
	    * @param extension 文件后缀
	    * @return 文件类型
	    */
	   private String getDefaultContentType(String extension) {
	       // Case-insensitive lookup over a small fixed set of suffixes; a null or unlisted
	       // extension yields application/octet-stream. Example: "DOC" gives application/msword.
	       extension = extension == null ? "" : extension.toLowerCase();
	       if ("doc".equals(extension)) {
	           return "application/msword";
	       }
	       if ("mp4".equals(extension)) {
	           return "video/mp4";
	       }
	       if ("log".equals(extension)) {
	           return "text/plain";
	       }
	       if("jpg".equals(extension) || "jpeg".equals(extension)) {
	           return "image/jpeg";
	       }
	       if ("png".equals(extension)) {
	           return "image/png";
	       }
	       if ("gif".equals(extension)) {
	           return "image/gif";
	       }
	       if ("bmp".equals(extension)) {
	           return "image/bmp";
	       }
	       return "application/octet-stream";
	   }
}
