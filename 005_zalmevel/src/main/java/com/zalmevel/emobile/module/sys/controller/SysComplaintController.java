/*
 * Lets a client record a complaint with optional media files, and lets an admin page through the
 * recorded complaints. record screens every uploaded file before the service sees any of the
 * request. It first checks the file content through MineType on the file's input stream, then
 * checks the original file name's extension against SysSecurityUtils. The first file that fails
 * either check ends the request with a fixed error result. Only when every file passes, or no file
 * was sent, are the request, response, files and text fields handed to SysComplaintService.record.
 * list is guarded by @AdminAuth and unpacks the paging fields of PageVo for the service.
 */
package com.zalmevel.emobile.module.sys.controller;

import com.zalmevel.emobile.api.annotation.AdminAuth;
import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.api.vo.PageVo;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.module.sys.service.SysComplaintService;
import com.zalmevel.emobile.module.sys.util.MineType;
import com.zalmevel.emobile.module.sys.util.SysSecurityUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 投诉建议
 *
 */
@RestController
@RequestMapping("/emp/api/complaint")
@Api(tags = "/emp/api/complaint", description = "投诉建议api")
public class SysComplaintController extends AbstractController {

    @Resource
    private SysComplaintService sysComplaintService;

    /**
     * 客户端记录投诉
     *
     * @return
     */
    @PostMapping("/client/record")
    public R record(HttpServletRequest request, HttpServletResponse response,
                    @RequestParam(value = "medias",required = false) List<MultipartFile> medias, @RequestParam String complaintType, @RequestParam String problemDescription) throws Exception
    {
        // medias is optional, so a null list and an empty list both skip screening and go straight
        // to the service.
        if (medias != null && !medias.isEmpty()) {
            /**
             * 检查文件类型
             */
            MineType mineType = new MineType();
            // The content check runs before the extension check, so a file that fails both gets
            // the content error. Screening stops at the first bad file, and the service is not
            // called for any of the files.
            for (MultipartFile file : medias) {
                if (!mineType.checkFileType(file.getInputStream())) {
                    return ErrcodeUtil.getR(134);
                }
                // The extension is taken from the client-supplied original file name, which is
                // separate from the content check above.
                if(!SysSecurityUtils.isUploadAllowedFileExtension(file.getOriginalFilename())){
                    return ErrcodeUtil.getR(136);
                }
            }
        }
        // complaintType and problemDescription are required request parameters, so Spring rejects
        // a request that lacks them before this method runs.
        return sysComplaintService.record(request,response,medias,complaintType,problemDescription);
    }

    @PostMapping("/list")
    @AdminAuth
    @ApiOperation(value = "获取列表", notes = "获取列表")
    public R list(HttpServletRequest request, @RequestBody PageVo pageVo) throws Exception {
        // Keyword, page number and page size are passed on unchanged, along with the request.
        return sysComplaintService.list(pageVo.getKeyword(), pageVo.getPagenum(),
                pageVo.getPagesize(), request);
    }
}
