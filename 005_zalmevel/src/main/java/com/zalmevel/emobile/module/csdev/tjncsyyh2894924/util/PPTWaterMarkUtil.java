/*
 * Adds a text box to every slide of a presentation read from srcPath, then writes the presentation
 * to targetPath.
 */
package com.zalmevel.emobile.module.csdev.tjncsyyh2894924.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.sl.usermodel.Slide;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;
import org.apache.poi.sl.usermodel.TextBox;
import org.apache.poi.sl.usermodel.TextRun;

/**
 * ppt、pptx加水印：每页中部加一个旋转-45度的浅灰文字框
 */
public class PPTWaterMarkUtil {

    public static void setWaterMarkToPpt(String srcPath, String targetPath, String markText) throws Exception {
        try (InputStream in = new FileInputStream(srcPath); SlideShow<?, ?> ppt = SlideShowFactory.create(in)) {
            Dimension size = ppt.getPageSize();
            for (Slide<?, ?> slide : ppt.getSlides()) {
                TextBox<?, ?> box = slide.createTextBox();
                TextRun run = box.setText(markText);
                run.setFontColor(Color.LIGHT_GRAY);
                run.setFontSize(40.0);
                // The box spans the full page width and is 80 points high, centred on the page's
                // middle: a 720x540 page gives a box at y 230.
                box.setAnchor(new Rectangle2D.Double(0, size.getHeight() / 2 - 40, size.getWidth(), 80));
                box.setRotation(-45);
            }
            try (OutputStream out = new FileOutputStream(targetPath)) {
                ppt.write(out);
            }
        }
    }
}
