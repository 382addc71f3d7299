/*
 * Checks the tjncsyyh2894924 watermarking of chat files on download. Each test logs in as 9180021
 * (钱七) and writes three config rows with config(). It then uploads through the inherited helper
 * with a from value and downloads through /emp/api/media/get. With local stamping on, listed
 * formats from chat come back stamped. With it off, the download redirects to ec. Unlisted types
 * and non-chat files come back unchanged. restore() deletes the config and watermark rows and
 * clears their caches, so tests do not see each other's settings.
 */
package com.zalmevel.emobile.module.csdev.tjncsyyh2894924;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalmevel.emobile.AppTestBase;
import com.zalmevel.emobile.core.util.ConfigDataCacheUtil;
import com.zalmevel.emobile.core.util.cache.CommonCacheModule;
import com.zalmevel.emobile.core.util.cache.CommonCacheUtils;
import com.zalmevel.emobile.core.util.cache.SysCacheUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.util.ReflectionTestUtils;

import outside.OutsideServers;

/**
 * 客户包tjncsyyh2894924：聊天文件下载时加水印，本地按格式加（水印文字取水印设置），或请ec生成水印文件后跳转下载
 */
@TestPropertySource(properties = "emobile.csdev.customer=tjncsyyh2894924")
class TjncsyyhBaseFileServiceImplTest extends AppTestBase {

	/**
	 * The random server port, used to build the inner URL in the ec test.
	 */
	@LocalServerPort
	private int port;

	/**
	 * Per-instance field; JUnit's default lifecycle creates a new instance per test, so each test
	 * starts with fresh headers.
	 */
	private HttpHeaders headers = new HttpHeaders();

	@BeforeEach
	void user() {
		// The same token header is used for both upload and download.
		headers.set("emaccesstk", tokenFor("9180021", "钱七"));
	}

	@AfterEach
	void restore() {
		jdbc.update("delete from em_sys_config_data where data_tag in ('emobile.uploadAllowFileExtensions', 'emobile.file.watermark.local', 'emobile.file.watermark.support')");
		// Nulling the static cache field makes ConfigDataCacheUtil reload from the table.
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
		jdbc.update("delete from em_sys_watermark_setting");
		CommonCacheUtils.removeCache(CommonCacheModule.DEFAULTCACHE, "sys_watermark_setting");
	}

	/**
	 * local '1' turns on local stamping and '0' turns it off. support is a comma-separated list of
	 * extensions. '*.*' lets any extension be uploaded. The cache is cleared afterwards so the new
	 * values are read.
	 */
	private void config(String local, String support) {
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.uploadAllowFileExtensions', '*.*')");
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.file.watermark.local', ?)", local);
		jdbc.update("replace into em_sys_config_data (data_tag, data_value) values ('emobile.file.watermark.support', ?)", support);
		ReflectionTestUtils.setField(ConfigDataCacheUtil.class, "cache", null);
	}

	private String upload(String name, byte[] data, String from) throws Exception {
		// Sends type=file and the given from value, and returns media_id from the JSON reply.
		return upload(headers.getFirst("emaccesstk"), name, data, "type=file&from=" + from).path("media_id").asText();
	}

	private byte[] get(String mediaId) {
		// Returns the raw download body; with the default client a redirect response yields no
		// file bytes.
		return rest.exchange("/emp/api/media/get?media_id=" + mediaId, HttpMethod.GET, new HttpEntity<Void>(headers), byte[].class).getBody();
	}

	@Test
	void localWatermarkStampsEachFormatWithTheSettingText() throws Exception {
		config("1", "png,docx,pptx,xlsx,pdf");
		// With the setting content "user_name,tjnc-mark", the expected stamp is " 钱七 tjnc-mark":
		// user_name is replaced by the uploader's name, each part is preceded by a space, and the
		// assertions compare exactly that.
		jdbc.update("insert into em_sys_watermark_setting (id, tenant_id, content) values ('w1', '1', 'user_name,tjnc-mark')");
		String mark = " 钱七 tjnc-mark";

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XWPFDocument doc = new XWPFDocument()) {
			doc.createParagraph().createRun().setText("body");
			doc.write(out);
		}
		try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(get(upload("a.docx", out.toByteArray(), "chat"))))) {
			// For docx the stamp text must appear in the XML of one of the document's headers.
			assertTrue(doc.getHeaderList().stream().anyMatch(h -> h._getHdrFtr().xmlText().contains(mark)));
		}

		out.reset();
		try (XMLSlideShow ppt = new XMLSlideShow()) {
			ppt.createSlide();
			ppt.write(out);
		}
		try (XMLSlideShow ppt = new XMLSlideShow(new ByteArrayInputStream(get(upload("a.pptx", out.toByteArray(), "chat"))))) {
			// For pptx the first slide must gain a text shape whose text equals the mark exactly.
			assertTrue(ppt.getSlides().get(0).getShapes().stream().anyMatch(s -> s instanceof XSLFTextShape && mark.equals(((XSLFTextShape) s).getText())));
		}

		out.reset();
		try (XSSFWorkbook book = new XSSFWorkbook()) {
			book.createSheet("s").createRow(0).createCell(0).setCellValue("cell");
			book.write(out);
		}
		try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(get(upload("a.xlsx", out.toByteArray(), "chat"))))) {
			XSSFSheet sheet = book.getSheetAt(0);
			// The workbook was made with a single cell and no drawing, so one drawing shape means
			// the stamp was added.
			assertEquals(1, sheet.getDrawingPatriarch().getShapes().size());
		}

		out.reset();
		try (PDDocument pdf = new PDDocument()) {
			pdf.addPage(new PDPage());
			pdf.save(out);
		}
		try (PDDocument pdf = Loader.loadPDF(get(upload("a.pdf", out.toByteArray(), "chat")))) {
			// A blank new page has no XObjects, so any XObject name shows something was drawn onto
			// it.
			assertTrue(pdf.getPage(0).getResources().getXObjectNames().iterator().hasNext());
		}

		out.reset();
		// A new TYPE_INT_RGB image is all black, so any non-black pixel after download must come
		// from the stamp.
		ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", out);
		BufferedImage marked = ImageIO.read(new ByteArrayInputStream(get(upload("a.png", out.toByteArray(), "chat"))));
		assertEquals(120, marked.getWidth());
		boolean stamped = false;
		for (int x = 0; x < 120 && !stamped; x++) {
			for (int y = 0; y < 120 && !stamped; y++) {
				// Masking with 0xFFFFFF drops the alpha byte, so only color decides; both loops
				// stop at the first hit.
				stamped = (marked.getRGB(x, y) & 0xFFFFFF) != 0;
			}
		}
		assertTrue(stamped);
	}

	@Test
	void ecMakesTheWatermarkedCopyFromTheTempLink() throws Exception {
		// Local stamping is off and no format is listed, so the download must be handed to ec.
		config("0", "");
		OutsideServers servers = OutsideServers.start(0);
		try {
			jdbc.update("delete from em_integrate_outsys_info where id = 'r-tjnc'");
			// An enabled ec system row at the server's /ecology path, with the fixed id 'r-tjnc'
			// deleted first to avoid a duplicate.
			jdbc.update("insert into em_integrate_outsys_info (id, tenant_id, sys_name, sys_type, sys_url, status, create_time) values ('r-tjnc', '1', 'ec', 'ec', ?, 1, '2000-01-01')",
					servers.url() + "/ecology");
			CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "default");
			// Points the inner URL at this running application on its random port.
			jdbc.update("update em_sys_base_setting set sys_inner_url = ? where id = '1'", "http://127.0.0.1:" + port);
			SysCacheUtils.removeBaseSettingCache();
			byte[] data = "tjnc chat file".getBytes(StandardCharsets.UTF_8);
			ResponseEntity<byte[]> got = rest.exchange("/emp/api/media/get?media_id=" + upload("b.txt", data, "chat"), HttpMethod.GET, new HttpEntity<Void>(headers), byte[].class);
			// The download answers with a redirect (302) rather than the file bytes.
			assertEquals(302, got.getStatusCodeValue());
			String location = got.getHeaders().getLocation().toString();
			assertTrue(location.startsWith(servers.url() + "/ecology/api/doc/download?docid="), location);
			// Fetching the redirect target yields the uploaded bytes unchanged.
			assertArrayEquals(data, new URL(location).openStream().readAllBytes());
		} finally {
			// Every setting changed above is reset here, even if an assertion fails.
			servers.stop();
			jdbc.update("delete from em_integrate_outsys_info where id = 'r-tjnc'");
			CommonCacheUtils.removeCache(CommonCacheModule.INTEGRATE_INFO, "default");
			jdbc.update("update em_sys_base_setting set sys_inner_url = null where id = '1'");
			SysCacheUtils.removeBaseSettingCache();
		}
	}

	@Test
	void unlistedTypesAndNonChatFilesAreServedAsStored() throws Exception {
		// Local stamping is on, but only png is listed.
		config("1", "png");
		byte[] text = "no watermark for text".getBytes(StandardCharsets.UTF_8);
		// txt is not listed, so the bytes come back identical.
		assertArrayEquals(text, get(upload("c.txt", text, "chat")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", out);
		// The same png uploaded from group, not chat, also comes back identical.
		assertArrayEquals(out.toByteArray(), get(upload("c.png", out.toByteArray(), "group")));
		// From chat the png is stamped, so its length differs from the original.
		assertNotEquals(out.size(), get(upload("d.png", out.toByteArray(), "chat")).length);
	}
}
