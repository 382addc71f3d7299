/*
 * Spring REST controller under /emp/api/msg whose handlers mostly resolve the current user through
 * the inherited getBaseUser or getUserId and hand the request data to MsgBaseService or
 * SysBaseFileService, returning that service's R result unchanged. Two endpoints do their own
 * work. The group export turns loose query parameters into a SearchMsgGroupVo, runs the same group
 * search as searchGroups and writes the rows to an xlsx workbook. The batch download resolves each
 * media id to a SysBaseFileEntity and picks a delivery mode: a redirect, JSON listing OSS links,
 * or a zip stream; the mixed mode points the client at downloadBatchZip, which resolves the ids
 * again and streams a zip through writeZipStream and writeZipToStream.
 */
package com.zalmevel.emobile.module.msg.controller;

import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vaildator.group.AddGroup;
import com.zalmevel.emobile.common.util.ExcelUtil;
import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.TimeUtils;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.BaseSettingUtils;
import com.zalmevel.emobile.core.util.FileUtils;
import com.zalmevel.emobile.core.util.ValidatorUtils;
import com.zalmevel.emobile.module.e10.service.E10MsgService;
import com.zalmevel.emobile.module.msg.service.MsgBaseService;
import com.zalmevel.emobile.module.msg.vo.AudioToTextVo;
import com.zalmevel.emobile.module.msg.vo.DisMsgGroupVo;
import com.zalmevel.emobile.module.msg.vo.MsgDeleteDesignVo;
import com.zalmevel.emobile.module.msg.vo.MsgDeleteVo;
import com.zalmevel.emobile.module.msg.vo.MsgDoServerVo;
import com.zalmevel.emobile.module.msg.vo.MsgSearchVo;
import com.zalmevel.emobile.module.msg.vo.MsgUserInfoIdsVo;
import com.zalmevel.emobile.module.msg.vo.SearchMsgGroupVo;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 消息基础相关api
 */
@RestController
@RequestMapping("/emp/api/msg")
@Api(tags = "/emp/api/msg", description = "消息基础api")
public class MsgBaseController extends AbstractController {


  /**
   * Handles almost every endpoint here: token, user lists, history search and delete, groups,
   * server calls and voice-to-text.
   */
  @Resource
  private MsgBaseService msgBaseService;

  /**
   * Resolves media ids to file entities for both batch downloads and deletes a single message file
   * by media id.
   */
  @Resource
  private SysBaseFileService sysBaseFileService;

  @Resource
  private E10MsgService e10MsgService;

  /**
   * 获取消息服务交互token
   * @param expression_version
   * @param sensitive_version
   * @param request
   * @return
   * @throws Exception
   */
  @GetMapping(value = "/gettoken")
  @ApiOperation(value = "获取消息服务交互token", notes = "获取消息服务交互token")
  @ResponseBody
  public R getToken(String expression_version, String sensitive_version, HttpServletRequest request) throws Exception {
    SysBaseUserEntity baseUser = getBaseUser();
    String address = BaseSettingUtils.getRequestDomain(request);
    String ip = WebUtils.getIpAddr(request);
    // Domain and client IP both come from the request; the client type is chosen by
    // WebUtils.getClientTypeByExist from the user's stored client type and the request, and the
    // raw request is passed along as well.
    return msgBaseService.getToken(WebUtils.getClientTypeByExist(baseUser.getClientType(), request), baseUser, address, ip, expression_version, sensitive_version, request);
  }

  /**
   * 获取消息人员数据列表
   * @param msgUserInfoIdsVo
   * @return
   * @throws Exception
   */
  @PostMapping(value = "/userinfo/simplelist")
  @ApiOperation(value = "获取消息人员数据列表", notes = "获取消息人员数据列表")
  public R simplelist(@RequestBody MsgUserInfoIdsVo msgUserInfoIdsVo , HttpServletRequest request) throws Exception {
    // The caller's IP is sent with the id list so the service gets it alongside the current user.
    return msgBaseService.simplelist(msgUserInfoIdsVo, WebUtils.getIpAddr(request), getBaseUser());
  }

  /**
   * 获取系统类用户基本信息
   * @return
   * @throws Exception
   */
  @GetMapping(value = "/userinfo/sys/simplelist")
  @ApiOperation(value = "获取系统类用户基本信息", notes = "获取系统类用户基本信息")
  public R simplelistForSys(Integer user_type) throws Exception {
    // user_type is not marked required, so it arrives as null when the query parameter is absent
    // and is passed on as is.
    return msgBaseService.getUserListOfSys(user_type, getBaseUser());
  }

  /**
   * 获取消息扩展功能列表
   * @param client_type
   * @param version
   * @return
   * @throws Exception
   */
  @GetMapping(value = "/extend/list")
  @ApiOperation(value = "获取消息扩展功能列表", notes = "获取消息扩展功能列表")
  @ResponseBody
  public R extendList(Integer client_type, String version) throws Exception {
    return msgBaseService.getExtendMsgAgentList(client_type, getBaseUser(), version);
  }


  /**
   * 删除历史消息
   * @param msgDeleteVo
   * @return
   * @throws Exception
   */
  @PostMapping(value = "/delete")
  @ApiOperation(value = "删除消息", notes = "删除消息")
  @AdminAuth
  public R deleteMsg(@RequestBody MsgDeleteVo msgDeleteVo ) throws Exception {
    return msgBaseService.deleteHistoryMsg(msgDeleteVo, getBaseUser());
  }


  /**
   * 获取删除消息进度
   * @param task_id
   * @return
   * @throws Exception
   */
  @GetMapping(value = "/delete_progress")
  @ApiOperation(value = "获取删除消息进度", notes = "获取删除消息进度")
  public R getDeleteMsgStatus(String task_id) throws Exception {
    // Progress is looked up by task_id alone; no current user is passed to the service.
    return msgBaseService.getDeleteMsgTaskProgress(task_id);
  }

  /**
   * 删除某条历史消息
   * @param msgDeleteDesignVo
   * @param request
   * @return
   * @throws Exception
   */
  @PostMapping(value = "/deleteDesignateMsg")
  @AdminAuth
  @ApiOperation(value = "删除某条历史消息", notes = "删除某条历史消息")
  public R deleteDesignateMsg(@RequestBody MsgDeleteDesignVo msgDeleteDesignVo, HttpServletRequest request) throws Exception {
    return msgBaseService.deleteDesignateMsg(msgDeleteDesignVo, getBaseUser(), WebUtils.getIpAddr(request));
  }

  /**
   * 删除某条历史消息对应的文件
   * @param request
   * @return
   * @throws Exception
   */
  @GetMapping(value = "/deleteDesignateMsgForFile")
  @AdminAuth
  @ApiOperation(value = "删除某条历史消息对应的文件", notes = "删除某条历史消息对应的文件")
  public R deleteDesignateMsg(@RequestParam(required = true) String media_id, HttpServletRequest request) throws Exception {
    // Shares its Java name with the POST handler above but is a separate GET mapping; it removes a
    // stored file by media_id rather than a message record.
    return sysBaseFileService.deleteFileForMonitor(media_id, getBaseUser(), request);
  }


  /**
   * 查询历史消息记录
   * @param msgSearchVo
   * @return
   * @throws Exception
   */
  @PostMapping(value = "/search")
  @ApiOperation(value = "查询历史消息记录", notes = "查询历史消息记录")
  @AdminAuth
  public R searchHistoryMsg(@RequestBody MsgSearchVo msgSearchVo) throws Exception {
    return msgBaseService.getSearchHistoryMsg(msgSearchVo, getBaseUser());
  }

  /**
   * 查询组合消息记录
   * @param msgSearchVo
   * @return
   * @throws Exception
   */
  @PostMapping(value = "/search/uniteMsg")
  @ApiOperation(value = "查询组合消息记录", notes = "查询组合消息记录")
  @AdminAuth
  public R getUniteMsg(@RequestBody MsgSearchVo msgSearchVo) throws Exception {
    return msgBaseService.getUniteMsg(msgSearchVo, getBaseUser());
  }
  /**
   * 查询群组信息
   * @param searchMsgGroupVo
   * @return
   * @throws Exception
   */
  @PostMapping(value = "/searchgroups")
  @ApiOperation(value = "查询群组信息", notes = "查询群组信息")
  @AdminAuth
  public R searchGroups (HttpServletRequest request, HttpServletResponse response, @RequestBody SearchMsgGroupVo searchMsgGroupVo)  throws Exception {
    return msgBaseService.getSerachGroup(searchMsgGroupVo, getBaseUser());
  }

  /**
   * 群组数据导出
   * @param create_time_start
   * @param create_time_end
   * @param create_user_id
   * @param user_id
   * @param group_name
   * @param del_status
   * @param leader_user_id
   * @param group_status
   * @param response
   * @throws Exception
   */
  @GetMapping(value = "/groups/export")
  @ApiOperation(value = "群组数据导出", notes = "群组数据导出")
  @AdminAuth
  public void exportAccessQuery(String create_time_start, String create_time_end, String create_user_id, String[] user_id,
                         String group_name, String del_status, String[] leader_user_id, Integer group_status, HttpServletResponse response)  throws Exception {

    // Only values that are non-blank and not the literal text "undefined" are copied into the
    // criteria; anything else leaves that filter unset.
    SearchMsgGroupVo searchMsgGroupVo = new SearchMsgGroupVo();
    if (StringUtils.isNotBlank(create_time_start)) {
      // Both time bounds must use the pattern yyyy-MM-dd HH:mm:ss.
      searchMsgGroupVo.setCreate_time_start(TimeUtils.getDateFromStr(create_time_start, "yyyy-MM-dd HH:mm:ss"));
    }

    if (StringUtils.isNotBlank(create_time_end)) {
      searchMsgGroupVo.setCreate_time_end(TimeUtils.getDateFromStr(create_time_end, "yyyy-MM-dd HH:mm:ss"));
    }

    if (StringUtils.isNotBlank(create_user_id) && !"undefined".equals(create_user_id)) {
      searchMsgGroupVo.setCreate_user_id(create_user_id);
    }

    // Blank and "undefined" entries are dropped one by one, and the filter is set only if
    // something remains; for example ["", "undefined"] leaves no user filter, while ["u1", ""]
    // gives ["u1"].
    if (user_id != null && user_id.length > 0) {
      List<String> userIds = new ArrayList<>();
      for (String temp: user_id) {
        if (StringUtils.isNotBlank(temp) && !"undefined".equals(temp)) {
          userIds.add(temp);
        }
      }

      if (userIds.size() > 0) {
        searchMsgGroupVo.setUser_id(userIds.toArray(new String[0]));
      }
    }

    // 导出传递分页参数
    searchMsgGroupVo.setPage_num(-1);
    if (StringUtils.isNotBlank(group_name)  && !"undefined".equals(group_name)) {
      searchMsgGroupVo.setGroup_name(group_name);
    }
    if (StringUtils.isNotBlank(del_status) && !"undefined".equals(del_status)) {
      searchMsgGroupVo.setDel_status(del_status);
    }

    // Only the first leader id is used; ["a", "b"] becomes the filter ["a"].
    if (leader_user_id != null && leader_user_id.length > 0) {
      String leaderUserId = leader_user_id[0];
      if (StringUtils.isNotBlank(leaderUserId)  && !"undefined".equals(leaderUserId)) {
        searchMsgGroupVo.setLeader_user_id(new String[]{leaderUserId});
      }
    }
    // group_status is copied even when null, unlike the string filters above.
    searchMsgGroupVo.setGroup_status(group_status);
    R r = msgBaseService.getSerachGroup(searchMsgGroupVo, getBaseUser());
    // A non-zero error code stops the export before any workbook is built or any byte is written
    // to the response.
    if (r.getErrorCode() != 0) {
      throw new EMException(r.getErrorMsg());
    }
    // The group rows are read from the allGroups list inside the searchGroups map of the service
    // result.
    Map<String, Object> resultJson = (Map<String, Object>)r.get("searchGroups");
    List<Map<String, Object>> expotrList = (List<Map<String, Object>>)resultJson.get("allGroups");

    //写入header
    List<String> headLine = new ArrayList<>();
    headLine.add("群组名称");
    headLine.add("群人数");
    headLine.add("群主");
    headLine.add("群成员");
    headLine.add("创建人");
    headLine.add("群状态");
    headLine.add("创建时间");
    headLine.add("解散时间");

    // ExcelUtil returns the workbook, sheet and header row in a map under the keys read below;
    // data rows start at index 1, leaving row 0 for this header line.
    Map<String, Object> map = ExcelUtil.createXSSExcel(headLine, "群组");
    XSSFRow row = (XSSFRow) map.get("xssfrow");
    XSSFSheet sheet = (XSSFSheet) map.get("xssfsheet");
    XSSFWorkbook wb = (XSSFWorkbook) map.get("xssfworkbook");
    XSSFCellStyle cellstyle = ExcelUtil.createXSSCellStyle(wb);
    // 遍历创建数据行
    for (int i = 0; i < expotrList.size(); i++) {
      Map<String, Object> json = expotrList.get(i);
      // Row index is the list position plus one, so the first group lands directly below the
      // header.
      row = sheet.createRow(i + 1);
      row.setHeightInPoints(24); // 调整行数单元格高度

      // Values are turned into text by concatenating with an empty string, so a missing key is
      // written as the text null.
      row.createCell(0).setCellValue(new HSSFRichTextString(json.get("group_name") + ""));
      row.getCell(0).setCellStyle(cellstyle);

      row.createCell(1).setCellValue(new HSSFRichTextString(json.get("member_size") + ""));
      row.getCell(1).setCellStyle(cellstyle);

      row.createCell(2).setCellValue(new HSSFRichTextString(json.get("member_leader") + ""));
      row.getCell(2).setCellStyle(cellstyle);

      row.createCell(3).setCellValue(new HSSFRichTextString(json.get("group_member") + ""));
      row.getCell(3).setCellStyle(cellstyle);
      // Column width is measured in 1/256 of a character, so 256*70 gives the member column about
      // 70 characters; setting it on every row repeats the same value.
      sheet.setColumnWidth(3, 256* 70);

      row.createCell(4).setCellValue(new HSSFRichTextString(json.get("create_user_id") + ""));
      row.getCell(4).setCellStyle(cellstyle);

      String delStatus = json.get("del_status") + "";


      // Only the text "1" marks a group as dissolved; any other value, including a missing one
      // that becomes "null", is shown as normal.
      if ("1".equals(delStatus)) {
        row.createCell(5).setCellValue(new HSSFRichTextString("解散"));
      } else {
        row.createCell(5).setCellValue(new HSSFRichTextString("正常"));
      }
      row.getCell(5).setCellStyle(cellstyle);

      // The creation-time column is filled from the create_time_start key of each row.
      row.createCell(6).setCellValue(new HSSFRichTextString(json.get("create_time_start") + ""));
      row.getCell(6).setCellStyle(cellstyle);

      row.createCell(7).setCellValue(new HSSFRichTextString(json.get("dissolution_time") + ""));
      row.getCell(7).setCellStyle(cellstyle);

    }

    // Encoding and headers are set before the body is written; the file name carries only hour
    // precision, so two exports in the same hour get the same name, such as Group_ followed by
    // yyyyMMddHH and .xlsx.
    response.setCharacterEncoding("gb2312");
    OutputStream os = response.getOutputStream();
    response.setHeader("Content-disposition", "attachment;filename=" + "Group_" +  TimeUtils.getFormartString(Calendar.getInstance(), "yyyyMMddHH") + ".xlsx");
    response.setContentType("application/vnd.ms-excel");
    wb.write(os);
    os.flush();
    os.close();

  }


  /**
   * 解散群组
   * @param disMsgGroupVo
   * @return
   * @throws Exception
   */
  @PostMapping(value = "/disgroups")
  @ApiOperation(value = "解散群组", notes = "解散群组")
  @AdminAuth
  public R disMsgGroups(HttpServletRequest request, HttpServletResponse response, @RequestBody DisMsgGroupVo disMsgGroupVo)  throws Exception {
    // Unlike most handlers, this passes only the current user id, not the full user entity.
    return msgBaseService.getDisMsgGroup(disMsgGroupVo, getUserId());
  }

  /**
   * 是否 置顶群组
   * @param groupId
   * @param isTop
   * @return
   */
  @GetMapping(value = "/isUpGroup")
  @ApiOperation(value = "是否置顶群组", notes = "是否置顶群组")
  @AdminAuth
  public R isUpGroup(@RequestParam(required = true) String groupId, @RequestParam(required = true) Integer isTop) {
    // Both groupId and isTop are required, so a request missing either is rejected by Spring
    // before this method runs.
    return msgBaseService.isUpGroup(groupId, isTop);
  }


  /**
   * 客户端和消息服务交互接口
   * @param msgDoServerVo
   * @return
   * @throws Exception
   */
  @PostMapping(value = "/doserver")
  @ApiOperation(value = "客户端和消息服务交互服务", notes = "客户端和消息服务交互服务")
  public R doServerForClient(@RequestBody MsgDoServerVo msgDoServerVo) throws Exception {
    // Client variant: open to any logged-in user, while the manage variant below carries
    // @AdminAuth and calls a separate service method.
    return msgBaseService.doServerForClient(msgDoServerVo, getBaseUser());
  }

  /**
   * 管理员和消息服务交互接口
   * @param msgDoServerVo
   * @return
   * @throws Exception
   */
  @PostMapping(value = "/manage/doserver")
  @ApiOperation(value = "管理员和消息服务交互服务", notes = "管理员和消息服务交互服务")
  @AdminAuth
  public R doServerForManage(@RequestBody MsgDoServerVo msgDoServerVo) throws Exception {
    return msgBaseService.doServerForManage(msgDoServerVo, getBaseUser());
  }

  /**
   * 语音转文字
   * @param audioToTextVo
   * @return
   * @throws Exception
   */
  @PostMapping(value = "/audioToText")
  @ApiOperation(value = "语音转文字", notes = "语音转文字")
  public R audioToText(@RequestBody AudioToTextVo audioToTextVo) throws Exception {
    // Validation under the AddGroup group runs before the conversion is requested.
    ValidatorUtils.validateEntity(audioToTextVo, AddGroup.class);
    return msgBaseService.doVoiceToText(audioToTextVo);
  }

  /**
   * 消息文件批量下载
   * 逻辑：
   * - 单个文件：直接redirect到OSS或本地服务
   * - 多个文件：如果全部来自OSS（OssDownUrl 不为 NULL），返回 JSON 由前端循环触发浏览器单文件下载；
   *             如果OSS与非OSS混合，返回 JSON（zip下载地址 + OSS列表）；
   *             如果全部为非OSS文件，打zip流返回
   * @param mediaIds  逗号分隔的file_id列表
   */
  @GetMapping(value = "/downloadBatch")
  @ApiOperation(value = "消息文件批量下载", notes = "单个文件直接下载，多个可打包文件返回zip，混入OSS DownUrl时返回JSON由前端串行下载")
  @AdminAuth
  public void downloadBatch(@RequestParam(name = "media_ids") String mediaIds,
                            HttpServletRequest request, HttpServletResponse response) throws Exception {
    // A blank parameter gets a 400 before any user lookup or file resolution.
    if (StringUtils.isBlank(mediaIds)) {
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "media_ids不能为空");
      return;
    }

    SysBaseUserEntity baseUser = getBaseUser();
    // Ids are split on commas, trimmed, and blank pieces dropped; "a, ,b," yields [a, b].
    // Duplicate ids are kept and resolved twice.
    String[] idArr = mediaIds.split(",");
    List<String> idList = new ArrayList<>();
    for (String id : idArr) {
      if (StringUtils.isNotBlank(id)) {
        idList.add(id.trim());
      }
    }
    if (idList.isEmpty()) {
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "media_ids不能为空");
      return;
    }

    List<SysBaseFileEntity> fileList = new ArrayList<>();
    for (String mediaId : idList) {
      try {
        // Each id is resolved on its own; a failure is logged and skipped and a null result is
        // ignored, so one bad id does not fail the whole batch.
        SysBaseFileEntity entity = sysBaseFileService.getFile(request, baseUser, mediaId, null, false, "", true);
        if (entity != null) {
          fileList.add(entity);
        }
      } catch (Exception e) {
        logger.warn("获取文件失败, mediaId={}, err={}", mediaId, e.getMessage());
      }
    }

    // A 404 is sent only when no id resolved to a file at all.
    if (fileList.isEmpty()) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "所有文件不存在或无权访问");
      return;
    }

    // 单张直接下载：优先 OSS DownUrl，否则重定向到媒体获取接口
    if (fileList.size() == 1) {
      SysBaseFileEntity f = fileList.get(0);
      // A single file never gets a zip: it is redirected to its OSS download URL, or else to the
      // media get endpoint by file id.
      if (StringUtils.isNotBlank(f.getOssDownUrl())) {
        response.sendRedirect(f.getOssDownUrl());
      } else {
        response.sendRedirect("/emp/api/media/get?media_id=" + f.getId());
      }
      return;
    }

    // 多张文件：拆分 OSS文件（可单独下载）和 非OSS文件（需打包）
    List<SysBaseFileEntity> canZipList = new ArrayList<>();
    List<Map<String, String>> ossItems = new ArrayList<>();
    // A file with a non-blank OSS download URL goes to the JSON list; every other file must be
    // packed into the zip.
    for (SysBaseFileEntity f : fileList) {
      if (StringUtils.isNotBlank(f.getOssDownUrl())) {
        Map<String, String> m = new HashMap<>();
        m.put("mediaId", f.getId());
        // The display name falls back to the file id when the stored name is blank.
        m.put("name", StringUtils.defaultIfBlank(f.getName(), f.getId()));
        m.put("ossDownUrl", f.getOssDownUrl());
        ossItems.add(m);
      } else {
        canZipList.add(f);
      }
    }

    // Every file is on OSS, so no zip is needed and the client receives only the link list with
    // mode oss-only.
    if (canZipList.isEmpty()) {
      // 全部为OSS文件，返回JSON给前端逐个触发下载
      Map<String, Object> json = new HashMap<>();
      json.put("mode", "oss-only");
      json.put("ossItems", ossItems);
      WebUtils.doJsonResponseDirectly(request, response, json);
      return;
    }

    // Mixed case: no zip is built now; the JSON carries a URL to downloadBatchZip for the non-OSS
    // files plus the OSS link list.
    if (!ossItems.isEmpty()) {
      // 混合：构造含非OSS文件的 zip URL + OSS下载列表
      String zipTempUrl = buildZipAndPutUrl(canZipList);
      Map<String, Object> json = new HashMap<>();
      json.put("mode", "mixed");
      json.put("zipUrl", zipTempUrl);
      json.put("ossItems", ossItems);
      WebUtils.doJsonResponseDirectly(request, response, json);
      return;
    }

    // 全部非OSS文件：走流式zip下载
    writeZipStream(canZipList, response);
  }

  /**
   * 将文件列表打zip写入response流
   * 用于：消息文件批量下载（全部非OSS时）和 downloadBatchZip
   */
  private void writeZipStream(List<SysBaseFileEntity> fileList, HttpServletResponse response) throws Exception {
    // URLEncoder encodes spaces as plus signs, so they are replaced with %20 to keep the header
    // name readable; both a plain filename and a UTF-8 filename* form are sent.
    String zipFileName = "msg_files_" + System.currentTimeMillis() + ".zip";
    String encodedName = java.net.URLEncoder.encode(zipFileName, StandardCharsets.UTF_8.name()).replace("+", "%20");
    response.setContentType("application/zip");
    response.setHeader("Content-Disposition", "attachment; filename=\"" + encodedName + "\"; filename*=UTF-8''" + encodedName);
    // Content type and headers are set before the output stream is handed to the zip writer.
    writeZipToStream(fileList, response.getOutputStream());
  }

  /**
   * 构建zip下载URL（消息文件批量下载的混合方案）
   */
  private String buildZipAndPutUrl(List<SysBaseFileEntity> canZipList) throws Exception {
    // 把非OSS文件列表以逗号分隔encode进URL参数，指向 downloadBatchZip 接口
    StringBuilder sb = new StringBuilder();
    // Ids are joined with commas and the whole list encoded once; ids a and b give
    // media_ids=a%2Cb, which the servlet decodes back to a,b for downloadBatchZip.
    for (SysBaseFileEntity f : canZipList) {
      if (sb.length() > 0) {
        sb.append(",");
      }
      sb.append(f.getId());
    }
    // The URL is a path relative to the server root with no context path added.
    return "/emp/api/msg/downloadBatchZip?media_ids=" + URLEncoder.encode(sb.toString(), StandardCharsets.UTF_8.name());
  }

  /**
   * 将文件复制到临时目录后打zip写入输出流，结束后清理临时目录
   */
  private void writeZipToStream(List<SysBaseFileEntity> fileList, OutputStream os) throws Exception {
    // Each call gets its own directory under the temp folder, named with a fresh UUID, so parallel
    // downloads do not share files.
    String tempDir = FileUtils.getTempFileDir() + File.separator + "msg_download_" + IdUtils.getUuidByJdk(true);
    new File(tempDir).mkdirs();
    // The canonical path plus a trailing separator is the prefix every copied file must start
    // with.
    String tempDirPath = new File(tempDir).getCanonicalPath() + File.separator;
    try {
      int index = 1;
      List<File> tempFiles = new ArrayList<>();
      Set<String> nameSet = new HashSet<>();
      for (SysBaseFileEntity baseFile : fileList) {
        // FilenameUtils.getName drops any directory part, so dir/a.txt becomes a.txt; blank, "."
        // and ".." names fall back to the file id.
        String fileName = org.apache.commons.io.FilenameUtils.getName(baseFile.getName());
        if (StringUtils.isBlank(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
          fileName = baseFile.getId();
        }
        String realName = fileName;
        // A repeated name gets a counter before its extension; the counter is shared by all names
        // in the call, so a.txt, a.txt, b.txt, b.txt become a.txt, a_1.txt, b.txt, b_2.txt. A name
        // with no dot, or only a leading dot, gets the suffix at its end.
        if (nameSet.contains(realName)) {
          int dot = fileName.lastIndexOf('.');
          realName = dot > 0 ? (fileName.substring(0, dot) + "_" + (index++) + fileName.substring(dot)) : (fileName + "_" + (index++));
        }
        File tempCopy = new File(tempDir, realName);
        // A name whose canonical path falls outside the temp directory is skipped and not recorded
        // in the name set.
        if (!tempCopy.getCanonicalPath().startsWith(tempDirPath)) {
          logger.warn("文件名不合法，跳过打包: mediaId={}", baseFile.getId());
          continue;
        }
        nameSet.add(realName);
        // OSS content is streamed to the temp copy in 4 KB chunks; try-with-resources closes both
        // streams even if the copy fails.
        if (baseFile.getOssContent() != null) {
          try (InputStream in = baseFile.getOssContent(); FileOutputStream out = new FileOutputStream(tempCopy)) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
              out.write(buf, 0, len);
            }
          }
          tempFiles.add(tempCopy);
        } else {
          File srcFile = null;
          // The primary path is tried first; the backup path is used only when the primary file is
          // missing and backupStatus equals 1.
          if (StringUtils.isNotBlank(baseFile.getPath())) {
            srcFile = new File(baseFile.getPath());
            if (!srcFile.exists()) {
              srcFile = null;
            }
          }
          if (srcFile == null && Integer.valueOf(1).equals(baseFile.getBackupStatus()) && StringUtils.isNotBlank(baseFile.getBackupPath())) {
            srcFile = new File(baseFile.getBackupPath());
            if (!srcFile.exists()) {
              srcFile = null;
            }
          }
          if (srcFile != null && srcFile.exists()) {
            org.apache.commons.io.FileUtils.copyFile(srcFile, tempCopy);
            tempFiles.add(tempCopy);
          } else {
            // A file found in neither location is logged and left out, so the zip may hold fewer
            // entries than requested.
            logger.warn("文件不存在，跳过打包: mediaId={}", baseFile.getId());
          }
        }
      }
      // Entry names are the temp file names, so the renamed duplicates appear as such in the
      // archive; closing the ZipOutputStream also closes the response stream it wraps.
      try (ZipOutputStream zos = new ZipOutputStream(os)) {
        for (File tempFile : tempFiles) {
          try (java.io.FileInputStream fis = new java.io.FileInputStream(tempFile)) {
            ZipEntry entry = new ZipEntry(tempFile.getName());
            zos.putNextEntry(entry);
            byte[] buf = new byte[4096];
            int len;
            while ((len = fis.read(buf)) != -1) {
              zos.write(buf, 0, len);
            }
            zos.closeEntry();
          }
        }
        // finish writes the zip central directory, without which the archive cannot be opened.
        zos.finish();
        os.flush();
      }
    } finally {
      // The temp directory is removed in finally, even when copying or zipping fails; a cleanup
      // failure is only logged so it does not mask the original result.
      try {
        org.apache.commons.io.FileUtils.deleteDirectory(new File(tempDir));
      } catch (Exception e) {
        logger.warn("清理临时目录失败: {}", e.getMessage());
      }
    }
  }

  /**
   * 消息文件批量下载 - 纯zip版本
   * 只包含可打包文件（非OSS），不含OSS DownUrl
   */
  @GetMapping(value = "/downloadBatchZip")
  @ApiOperation(value = "批量下载-纯zip", notes = "只包含可打包文件，不含OSS DownUrl")
  @AdminAuth
  public void downloadBatchZip(@RequestParam(name = "media_ids") String mediaIds,
                               HttpServletRequest request, HttpServletResponse response) throws Exception {
    // Parameter checks and id parsing match downloadBatch: blank input gives 400, and ids are
    // comma-split, trimmed and blank-filtered.
    if (StringUtils.isBlank(mediaIds)) {
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "media_ids不能为空");
      return;
    }
    SysBaseUserEntity baseUser = getBaseUser();
    String[] idArr = mediaIds.split(",");
    List<String> idList = new ArrayList<>();
    for (String id : idArr) {
      if (StringUtils.isNotBlank(id)) {
        idList.add(id.trim());
      }
    }
    if (idList.isEmpty()) {
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "media_ids不能为空");
      return;
    }

    List<SysBaseFileEntity> fileList = new ArrayList<>();
    for (String mediaId : idList) {
      try {
        SysBaseFileEntity entity = sysBaseFileService.getFile(request, baseUser, mediaId, null, false, "", true);
        // 只包含非OSS文件（可实际打包的文件）
        if (entity != null && StringUtils.isBlank(entity.getOssDownUrl())) {
          fileList.add(entity);
        }
      } catch (Exception e) {
        logger.warn("获取文件失败, mediaId={}, err={}", mediaId, e.getMessage());
      }
    }

    if (fileList.isEmpty()) {
      // A 404 is sent when no id resolved to a file without an OSS URL.
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "所有文件不可打包或不存在");
      return;
    }
    // Shares the zip streaming path with the all-local case of downloadBatch.
    writeZipStream(fileList, response);
  }
}
