/*
 * Contract with two operations: record takes the raw request and response, the uploaded files and
 * two text fields, and list pages results by keyword using primitive int pagenum and pagesize.
 */
package com.zalmevel.emobile.module.sys.service;

import com.zalmevel.emobile.common.util.R;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 投诉建议
 */
public interface SysComplaintService {

	R record(HttpServletRequest request, HttpServletResponse response, List<MultipartFile> medias, String complaintType,
			String problemDescription) throws Exception;

	R list(String keyword, int pagenum, int pagesize, HttpServletRequest request) throws Exception;
}
