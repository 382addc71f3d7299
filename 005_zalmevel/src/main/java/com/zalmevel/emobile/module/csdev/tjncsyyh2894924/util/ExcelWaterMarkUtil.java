/*
 * Adds one watermark picture to every sheet of a workbook read from srcPath, then writes the
 * result to targetPath.
 */
package com.zalmevel.emobile.module.csdev.tjncsyyh2894924.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * xls、xlsx加水印：每个工作表放一张半透明的水印文字图片
 */
public class ExcelWaterMarkUtil {

    public static void setExcelWaterMark(String srcPath, String targetPath, String markText) throws Exception {
        try (InputStream in = new FileInputStream(srcPath); Workbook workbook = WorkbookFactory.create(in)) {
            // The PNG is added to the workbook once, and the picture on each sheet refers to that
            // one index.
            int pictureIdx = workbook.addPicture(ImgWaterMarkUtil.textImage(markText), Workbook.PICTURE_TYPE_PNG);
            for (Sheet sheet : workbook) {
                // Reusing an existing drawing keeps the shapes already on the sheet.
                Drawing<?> drawing = sheet.getDrawingPatriarch() != null ? sheet.getDrawingPatriarch() : sheet.createDrawingPatriarch();
                ClientAnchor anchor = workbook.getCreationHelper().createClientAnchor();
                // Anchors are zero-based, so the picture's top-left corner sits at cell B2, and
                // resize gives the picture the image's own size.
                anchor.setCol1(1);
                anchor.setRow1(1);
                drawing.createPicture(anchor, pictureIdx).resize();
            }
            try (OutputStream out = new FileOutputStream(targetPath)) {
                workbook.write(out);
            }
        }
    }
}
