/*
 * Checks that a chat file remembers the host it was uploaded from, with the zxbxyh3890308 customer
 * setting active. A temp file is saved through SysBaseFileService while a mock request for one
 * host is bound to the thread. That host must then appear in the row's domain column. Fetching the
 * file with a request for another host must throw EMException 50002, and fetching it from the
 * first host must return the stored bytes. The host reaches saveFile only through the thread-bound
 * request, since none of its arguments carry it, and the binding is reset after each test.
 */
package com.zalmevel.emobile.module.csdev.zxbxyh3890308;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.module.sys.entity.SysBaseFileEntity;
import com.zalmevel.emobile.module.sys.service.SysBaseFileService;
import com.zalmevel.emobile.module.sys.util.SysBaseFileShardingUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 客户包zxbxyh3890308：聊天文件记下上传时的域名，从其他域名下载被拒绝
 */
@TestPropertySource(properties = "emobile.csdev.customer=zxbxyh3890308")
class ZxbxyhBaseFileServiceImplTest extends AppTestBase {

	@Autowired
	private SysBaseFileService sysBaseFileService;

	/**
	 * Binds the request to the thread as a side effect and also returns it, so the same request
	 * can be passed to getFile explicitly.
	 */
	private MockHttpServletRequest requestFrom(String host) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setServerName(host);
		request.setServerPort(80);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		return request;
	}

	@AfterEach
	void clear() {
		// Without this reset the last bound request would stay on the thread and be seen by later
		// tests.
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	void chatFileOnlyFromItsUploadDomain() throws Exception {
		byte[] data = "chat file".getBytes(StandardCharsets.UTF_8);
		File src = File.createTempFile("q-zx", ".txt");
		Files.write(src.toPath(), data);
		requestFrom("intra.example");
		SysBaseFileEntity saved = sysBaseFileService.saveFile(src, null, false, null, null, 1, "c.txt", "text/plain", null);
		String table = SysBaseFileShardingUtil.getTableName(saved.getId());
		try {
			// The table is derived from the saved id, the same table the cleanup in finally
			// deletes from.
			assertEquals("intra.example", jdbc.queryForObject("select domain from " + table + " where id = ?", String.class, saved.getId()));

			// Held in a local variable because the lambda below can only capture effectively final
			// variables.
			MockHttpServletRequest other = requestFrom("internet.example");
			EMException refused = assertThrows(EMException.class,
					() -> sysBaseFileService.getFile(other, null, saved.getId(), "", false, "", false));
			assertEquals(50002, refused.getErrcode());

			// The download is made with the same host as the upload, so it must pass the domain
			// check.
			SysBaseFileEntity got = sysBaseFileService.getFile(requestFrom("intra.example"), null, saved.getId(), "", false, "", false);
			assertArrayEquals(data, Files.readAllBytes(new File(got.getPath()).toPath()));
		} finally {
			jdbc.update("delete from " + table + " where id = ?", saved.getId());
		}
	}
}
