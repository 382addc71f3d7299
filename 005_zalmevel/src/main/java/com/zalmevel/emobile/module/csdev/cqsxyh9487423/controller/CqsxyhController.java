/*
 * Maps two POST endpoints under /emp/csdev/cqsxyh9487423/api/file, each returning R.ok() without
 * reading its input; they differ only in how Spring binds the request.
 */
package com.zalmevel.emobile.module.csdev.cqsxyh9487423.controller;

import com.zalmevel.emobile.api.controller.AbstractController;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.module.csdev.cqsxyh9487423.vo.CqsxyhDownloadFileVo;
import com.zalmevel.emobile.module.csdev.cqsxyh9487423.vo.CqsxyhUploadFileVo;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/emp/csdev/cqsxyh9487423/api/file")
@Api(tags = "/emp/csdev/cqsxyh9487423/api/file", description = "示例客户对象存储二次开发api")
public class CqsxyhController extends AbstractController {
	
	@PostMapping("/download")
    public R downloadFile(@Validated @RequestBody CqsxyhDownloadFileVo cqsxyhDownloadFileVo, HttpServletRequest request) throws Exception {
        return R.ok();
    }

    @PostMapping("/upload")
    public R uploadFile(CqsxyhUploadFileVo cqsxyhUploadFileVo, HttpServletRequest request) throws Exception {
        return R.ok();
    }
}
