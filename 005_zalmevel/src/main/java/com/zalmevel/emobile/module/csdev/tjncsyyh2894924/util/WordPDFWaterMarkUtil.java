/*
 * Applies a watermark to a Word or PDF file read from srcPath and writes it to targetPath; the PDF
 * method reuses the PNG from ImgWaterMarkUtil.textImage.
 */
package com.zalmevel.emobile.module.csdev.tjncsyyh2894924.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * word、pdf加水印：docx在页眉加水印，doc在正文开头加一段水印文字，pdf每页中部盖一张半透明的水印文字图片
 */
public class WordPDFWaterMarkUtil {

    public static void addWordWaterMark(String srcPath, String targetPath, String markText, String fileExtension) throws Exception {
        // Both streams open before the format is chosen, so the target file is created even if
        // parsing then fails.
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(targetPath)) {
            // Only the exact lowercase doc goes to the binary format; any other extension,
            // including DOC, is parsed as docx.
            if ("doc".equals(fileExtension)) {
                try (HWPFDocument doc = new HWPFDocument(in)) {
                    // The trailing carriage return ends a paragraph in the binary format, so the
                    // mark becomes its own first paragraph.
                    doc.getRange().insertBefore(markText + "\r");
                    doc.write(out);
                }
            } else {
                try (XWPFDocument doc = new XWPFDocument(in)) {
                    doc.createHeaderFooterPolicy().createWatermark(markText);
                    doc.write(out);
                }
            }
        }
    }

    public static void addPDFWaterMark(String srcPath, String targetPath, String markText) throws Exception {
        try (PDDocument doc = Loader.loadPDF(new File(srcPath))) {
            // The image is embedded once and drawn on every page.
            PDImageXObject image = PDImageXObject.createFromByteArray(doc, ImgWaterMarkUtil.textImage(markText), "watermark.png");
            for (PDPage page : doc.getPages()) {
                PDRectangle box = page.getMediaBox();
                // The side is 80 percent of the shorter page edge: an A4 page of 595 by 842 gives
                // 476, drawn at 59.5 and 183 from the lower-left corner.
                float side = Math.min(box.getWidth(), box.getHeight()) * 0.8f;
                // Appending with a reset context starts from a clean graphics state, so transforms
                // left by the page's own content do not move the image.
                try (PDPageContentStream content = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                    content.drawImage(image, box.getLowerLeftX() + (box.getWidth() - side) / 2, box.getLowerLeftY() + (box.getHeight() - side) / 2, side, side);
                }
            }
            doc.save(new File(targetPath));
        }
    }
}
