/*
 * Draws text watermarks. markImageByText tiles rotated text over a copy of an image file.
 * textImage renders the text once as a transparent square PNG, which the Excel and PDF watermark
 * utilities embed. Both methods use the same translucent gray.
 */
package com.zalmevel.emobile.module.csdev.tjncsyyh2894924.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * 图片加文字水印；其它格式的水印也用这里生成的文字图片
 */
public class ImgWaterMarkUtil {

    /**
     * Gray at alpha 90 of 255, about 35 percent. In markImageByText the alpha argument multiplies
     * this, so an alpha of 0.5 gives about 18 percent.
     */
    private static final Color MARK_COLOR = new Color(128, 128, 128, 90);

    /**
     * 在图片上平铺旋转degree度的水印文字（alpha为水印层的不透明度0-1，1为不再减淡），按原图格式写入targetPath；读不出的图片抛出IOException
     */
    public static void markImageByText(String markText, String srcImgPath, String targetPath, Integer degree, float alpha) throws IOException {
        BufferedImage src;
        String format;
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(srcImgPath))) {
            // A null stream or a missing reader throws IOException before anything is written.
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) {
                throw new IOException("unreadable image: " + srcImgPath);
            }
            ImageReader reader = readers.next();
            // The reader's format name is kept so the output can be written in the same format;
            // only the first image in the file is read.
            format = reader.getFormatName();
            reader.setInput(in);
            src = reader.read(0);
            reader.dispose();
        }
        // Copies the source into a new image that has an alpha channel only when the source has
        // one.
        BufferedImage image = new BufferedImage(src.getWidth(), src.getHeight(),
                src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g.setColor(MARK_COLOR);
        // Font size is a twelfth of the shorter side, but at least 12: a 600x400 image gives 33,
        // and a 100x80 image gives 12.
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(12, Math.min(image.getWidth(), image.getHeight()) / 12)));
        // Rotating about the centre before drawing means the grid below is laid out in rotated
        // coordinates.
        g.rotate(Math.toRadians(degree == null ? 0 : degree), image.getWidth() / 2.0, image.getHeight() / 2.0);
        FontMetrics fm = g.getFontMetrics();
        // Columns are the text width plus two line heights apart, and rows are four line heights
        // apart.
        int stepX = fm.stringWidth(markText) + fm.getHeight() * 2;
        int stepY = fm.getHeight() * 4;
        // The grid runs from minus to plus width plus height, so the rotated grid still reaches
        // every corner of the image whatever the angle.
        int span = image.getWidth() + image.getHeight();
        for (int y = -span; y < span; y += stepY) {
            for (int x = -span; x < span; x += stepX) {
                g.drawString(markText, x, y);
            }
        }
        // one mark across the centre, so that a small image is never missed by the grid
        g.drawString(markText, (image.getWidth() - fm.stringWidth(markText)) / 2, (image.getHeight() + fm.getAscent()) / 2);
        g.dispose();
        // When no writer handles the source format, ImageIO.write returns false, and the image is
        // written again as PNG to the same path, keeping its file name.
        if (!ImageIO.write(image, format, new File(targetPath))) {
            ImageIO.write(image, "png", new File(targetPath));
        }
    }

    /**
     * 透明底、旋转-45度的半透明水印文字，PNG字节
     */
    static byte[] textImage(String markText) throws IOException {
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 36);
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics fm = probe.getFontMetrics(font);
        // A string rotated 45 degrees spans about 0.71 of its length on each axis, so 0.75 of
        // width plus height leaves a margin: a text width of 200 and a height of 40 give a side of
        // 181.
        int side = (int) ((fm.stringWidth(markText) + fm.getHeight()) * 0.75) + 1;
        probe.dispose();
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(MARK_COLOR);
        g.rotate(Math.toRadians(-45), side / 2.0, side / 2.0);
        // Centres the text horizontally, and places its baseline so that ascent and descent sit
        // evenly about the middle.
        g.drawString(markText, (side - fm.stringWidth(markText)) / 2, (side + fm.getAscent() - fm.getDescent()) / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
