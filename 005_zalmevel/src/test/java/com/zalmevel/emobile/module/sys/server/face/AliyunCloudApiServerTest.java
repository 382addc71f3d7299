/*
 * Exercises AliyunCloudApiServer.compareFace against the local OutsideServers, reached through
 * endpoint and protocol rows in em_sys_config_data. The facebody.keys property is set before the
 * servers start. Before each test, both rows are written and the static ConfigDataCacheUtil cache
 * is cleared so they are read. After each test, the rows are deleted and the cache is cleared
 * again. Generated gradient images give a matching pair and a differing pair. The tests check the
 * error code for a match and a mismatch, and the exceptions for a blank key, a wrong secret and a
 * bad image.
 */
package com.zalmevel.emobile.module.sys.server.face;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.exception.EMException;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.module.sys.entity.SysFaceSettingEntity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import outside.OutsideServers;

/**
 * 人脸比对：真实的facebody客户端经设置指向本地替身
 */
class AliyunCloudApiServerTest extends AppTestBase {

	/**
	 * Shared by every test in the class: started once and stopped once, so all tests use the same
	 * port.
	 */
	static OutsideServers servers;

	@BeforeAll
	static void startOutsideServers() throws Exception {
		// Holds the same id and secret that the passing tests put into authKeyId, but joined by a
		// colon instead of a bar.
		System.setProperty("facebody.keys", "k-face-id:k-face-secret");
		// The endpoint row is built from servers.port() rather than from this argument.
		servers = OutsideServers.start(0);
	}

	@AfterAll
	static void stopOutsideServers() {
		servers.stop();
	}

	@AfterEach
	void removeSettings() {
		// Deletes both rows so later tests in the shared database see no endpoint override.
		jdbc.update("delete from em_sys_config_data where data_tag in ('emobile.aliyunCloud.endpoint', 'emobile.aliyunCloud.protocol')");
		// Nulls the static cache field by reflection, so the cached rows that pointed at the local
		// server are dropped along with the table rows.
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
	}

	@BeforeEach
	void pointAtStandIn() {
		// replace into overwrites an existing row with the same key instead of failing on the
		// duplicate.
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.aliyunCloud.endpoint', ?)", "127.0.0.1:" + servers.port());
		// Set together with the endpoint so the client reaches the local host and port over plain
		// HTTP.
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.aliyunCloud.protocol', 'HTTP')");
		// Cleared after both writes so the next read sees endpoint and protocol together.
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
	}

	/**
	 * Builds a 64x64 grey gradient and returns it Base64-encoded in the given ImageIO format.
	 * Column x gets grey level x*4, so x=0 is 0 and x=63 is 252; inverted uses 255-x*4, so x=0 is
	 * 255 and x=63 is 3. The same gradient in png and jpg is the matching pair, and the inverted
	 * one is the differing face.
	 */
	private static String image(boolean inverted, String format) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		for (int x = 0; x < 64; x++) {
			int v = inverted ? 255 - x * 4 : x * 4;
			g.setColor(new Color(v, v, v));
			g.fillRect(x, 0, 1, 64);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	private static SysFaceSettingEntity setting(String authKeyId) {
		SysFaceSettingEntity face = new SysFaceSettingEntity();
		face.setAuthKeyId(authKeyId);
		return face;
	}

	@Test
	void sameFacePassesOtherFaceFails() throws Exception {
		SysFaceSettingEntity face = setting("k-face-id|k-face-secret");
		// The same gradient encoded as png and as jpg must compare with error code 0, so the
		// format of the two images makes no difference.
		assertEquals(0, AliyunCloudApiServer.compareFace(face, image(false, "png"), image(false, "jpg")).getErrorCode());
		// The inverted gradient counts as another face and yields code 11009.
		assertEquals(11009, AliyunCloudApiServer.compareFace(face, image(false, "png"), image(true, "png")).getErrorCode());
	}

	@Test
	void badKeysAndImagesAreErrors() {
		// A one-space authKeyId throws EMException with errcode 11010, even though 'a' and 'b' are
		// not images either.
		assertEquals(11010, assertThrows(EMException.class, () -> AliyunCloudApiServer.compareFace(setting(" "), "a", "b")).getErrcode());
		// The right id with a wrong secret throws even with two valid images.
		assertThrows(EMException.class, () -> AliyunCloudApiServer.compareFace(setting("k-face-id|wrong"), image(false, "png"), image(false, "png")));
		// With valid keys, an invalid first image string still throws EMException.
		assertThrows(EMException.class, () -> AliyunCloudApiServer.compareFace(setting("k-face-id|k-face-secret"), "bm02UIFeKUtpHDoh", image(false, "png")));
	}
}
