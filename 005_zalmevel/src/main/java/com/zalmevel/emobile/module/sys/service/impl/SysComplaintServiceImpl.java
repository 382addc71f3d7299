/*
 * Records user complaints with optional uploaded attachments and lists them page by page. record
 * needs a current user from BaseUserCacheUtil. It writes each file into a directory named after
 * the new complaint id and saves the row with the stored file names joined by commas. list clamps
 * the paging input and returns the total count with one page.
 */
package com.zalmevel.emobile.module.sys.service.impl;

import com.zalmevel.emobile.common.util.IdUtils;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.common.util.WebUtils;
import com.zalmevel.emobile.core.util.BaseUserCacheUtil;
import com.zalmevel.emobile.core.util.ErrcodeUtil;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;
import com.zalmevel.emobile.module.sys.dao.SysComplaintDao;
import com.zalmevel.emobile.module.sys.entity.SysBaseUserEntity;
import com.zalmevel.emobile.module.sys.entity.SysComplaintEntity;
import com.zalmevel.emobile.module.sys.service.SysComplaintService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class SysComplaintServiceImpl implements SysComplaintService {

	@Autowired
	private SysComplaintDao complaintDao;

	/**
	 * 附件保存在上传目录的complaint/<投诉id>/下，记录保存的文件名
	 */
	@Override
	public R record(HttpServletRequest request, HttpServletResponse response, List<MultipartFile> medias, String complaintType,
			String problemDescription) throws Exception {
		// Without a current user it returns 40001 before any file is written.
		SysBaseUserEntity baseUser = BaseUserCacheUtil.getCurrentBaseUser();
		if (baseUser == null) {
			return ErrcodeUtil.getR(40001);
		}
		SysComplaintEntity complaint = new SysComplaintEntity();
		// The id is made first because the attachment directory is named after it.
		complaint.setId(IdUtils.getUuidByJdk(true));
		List<String> mediaNames = new ArrayList<String>();
		if (medias != null && !medias.isEmpty()) {
			File dir = new File(SysCacheUtils.getUploadPath(), "complaint" + File.separator + complaint.getId());
			dir.mkdirs();
			for (MultipartFile media : medias) {
				// Each stored name is a new UUID, "_" and the last path element of the original
				// name, or "file" when that is missing. "a/b/c.png" becomes "<uuid>_c.png", so
				// equal names do not collide and directory parts sent by the client are dropped.
				String name = IdUtils.getUuidByJdk(true) + "_" + new File(StringUtils.defaultString(media.getOriginalFilename(), "file")).getName();
				// Writes the upload to the absolute path inside the complaint directory.
				media.transferTo(new File(dir, name).getAbsoluteFile());
				mediaNames.add(name);
			}
		}
		complaint.setTenantId(baseUser.getTenantId());
		complaint.setBaseUserId(baseUser.getId());
		complaint.setUserName(baseUser.getUserName());
		complaint.setComplaintType(complaintType);
		complaint.setProblemDescription(problemDescription);
		// Names are joined with commas; with no attachments the field is "".
		complaint.setMediaIds(StringUtils.join(mediaNames, ","));
		// Client type and IP are both taken from the request.
		complaint.setClientType(WebUtils.getClientType(request, null));
		complaint.setIp(WebUtils.getIpAddr(request));
		complaint.setCreateTime(new Date());
		complaintDao.save(complaint);
		return R.ok().put("id", complaint.getId());
	}

	@Override
	public R list(String keyword, int pagenum, int pagesize, HttpServletRequest request) throws Exception {
		// Page below 1 becomes 1 and size below 1 becomes 10; the offset is (page − 1) × size, so
		// page 3 of size 20 starts at 40.
		pagenum = pagenum < 1 ? 1 : pagenum;
		pagesize = pagesize < 1 ? 10 : pagesize;
		// A blank keyword becomes null, and the count and the page query both get that same value.
		keyword = StringUtils.trimToNull(keyword);
		return R.ok().put("total", complaintDao.count(keyword))
				.put("list", complaintDao.queryPage(keyword, (pagenum - 1) * pagesize, pagesize));
	}
}
