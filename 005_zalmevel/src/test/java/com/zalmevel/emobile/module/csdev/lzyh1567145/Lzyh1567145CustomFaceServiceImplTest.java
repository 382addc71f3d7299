/*
 * Checks that for customer lzyh1567145 a face photo is sent through ESB with the user's ID number
 * and name taken from OA. Before each test it starts OutsideServers and writes esb.properties
 * pointing at it. It also inserts an enabled OA system record whose URL is on the same server, and
 * registers the plain gradient face for the user there. A matching image must pass. A missing
 * image must fail with 11008, and an inverted image with 500 and "人脸比对不通过". After each test the
 * server is stopped and the system row and its cache entry are removed.
 */
package com.zalmevel.emobile.module.csdev.lzyh1567145;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.common.util.R;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.module.csdev.CsdevConfig;
import com.zalmevel.emobile.module.face.service.CustomFaceService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.TestPropertySource;

import outside.OutsideServers;

/**
 * 客户包lzyh1567145：人脸照片连同OA取得的身份证号、姓名经ESB送人脸比对
 */
@TestPropertySource(properties = "emobile.csdev.customer=lzyh1567145")
class Lzyh1567145CustomFaceServiceImplTest extends AppTestBase {

	/**
	 * The same id is used for the login token, the face registered on the server and every verify
	 * call.
	 */
	private static final String USER = "9180107";

	@Autowired
	private CustomFaceService faceService;

	/**
	 * A new server is started per test and stopped in stop().
	 */
	private OutsideServers servers;

	@BeforeEach
	void esb() throws Exception {
		servers = OutsideServers.start(0);
		File eaiHome = new File(CsdevConfig.dir(), "lzyh-eai");
		eaiHome.mkdirs();
		// esb.url targets the /esb/service path of this test's server.
		Files.write(new File(eaiHome, "esb.properties").toPath(), ("esb.url=" + servers.url() + "/esb/service\n").getBytes(StandardCharsets.UTF_8));
		// Forward slashes keep the Windows path readable in the properties file.
		CsdevConfig.write("lzyh1567145", "emobile.lzyh.eaiHome=" + eaiHome.getAbsolutePath().replace("\\", "/") + "\n");
		// The name 孙八 matches the name registered with the face below.
		tokenFor(USER, "孙八");
		// 最早的启用系统即默认外部系统（OA），身份证号从其zlyh/selectsfz.jsp取
		jdbc.update("delete from em_integrate_outsys_info where id = 'r-lzyh'");
		jdbc.update("insert into em_integrate_outsys_info (id, tenant_id, sys_name, sys_type, sys_url, status, create_time) values ('r-lzyh', '1', 'oa', 'ec', ?, 1, '2000-01-01')",
				servers.url() + "/esb/oa");
		// Clears the cached default system so the new row is read instead of a cached one.
		CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "default");
		// Registers the non-inverted face, with ID number and name, for the user on the server.
		rest.postForObject(servers.url() + "/esb/faces?userid=" + USER + "&idNo=110101199001011234&name=孙八", face(false), String.class);
	}

	@AfterEach
	void stop() {
		servers.stop();
		jdbc.update("delete from em_integrate_outsys_info where id = 'r-lzyh'");
		CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "default");
	}

	@Test
	void sameFacePasses() throws Exception {
		// The image goes in the image_best slot with 1 as the integer argument. Error code 0 means
		// the comparison passed, and r.toString() shows the whole result if it did not.
		R r = faceService.verify(null, null, null, new MockMultipartFile("image_best", "face.png", "image/png", face(false)), null, 1, USER, null, null);
		assertEquals(0, r.getErrorCode(), r.toString());
	}

	@Test
	void noImageOrAnotherFaceIsRefused() throws Exception {
		// With no image at all, verify returns 11008.
		assertEquals(11008, faceService.verify(null, null, null, null, null, 1, USER, null, null).getErrorCode());
		// The inverted face is given in the image_env slot instead of image_best.
		R r = faceService.verify(null, null, null, null, new MockMultipartFile("image_env", "face.png", "image/png", face(true)), 1, USER, null, null);
		assertEquals(500, r.getErrorCode());
		assertEquals("人脸比对不通过", r.getErrorMsg());
	}

	/**
	 * 64x64灰度渐变图，other为反相的另一张脸
	 */
	private static byte[] face(boolean other) throws Exception {
		// Column x gets the gray level v = 4x, from 0 to 252. The other face uses 255 - 4x, from
		// 255 down to 3. For example, at x = 10 the values are 40 and 215, so the two images
		// differ at almost every pixel.
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				int v = other ? 255 - x * 4 : x * 4;
				// Packs v into red, green and blue: v = 40 gives 0x282828.
				img.setRGB(x, y, v << 16 | v << 8 | v);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
