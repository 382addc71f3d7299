/*
 * Builds a single composite avatar from up to four cells. It draws a grey background, which is
 * clipped to a circle when the shape is 1. For each cell, getCell works out the rectangle and
 * drawCell fills it, using the model's image file or, failing that, a coloured square with centred
 * text. The result is written to the file in the requested format.
 */
package com.zalmevel.emobile.common.avatar;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 组合头像生成：把1-4个人员头像（图片或姓名文字）拼成一张图
 */
public class AvatarGenerator {

	private static Logger logger = LoggerFactory.getLogger(AvatarGenerator.class);

	/** 文字头像背景色 */
	private static final Color[] COLORS = { new Color(0x4A90E2), new Color(0x50B7C1), new Color(0xF5A623), new Color(0x7ED321) };

	/** 格子间距 */
	private static final int GAP = 2;

	private AvatarParam param;

	private List<AvatarModel> models;

	public AvatarGenerator(AvatarParam param, List<AvatarModel> models) {
		this.param = param;
		this.models = models;
	}

	/**
	 * 生成头像写入文件
	 * @param file 目标文件
	 * @param fileType 图片格式，如png
	 */
	public File generateAvatar(File file, String fileType) throws Exception {
		int width = param.getWidth();
		int height = param.getHeight();
		// An ARGB image is used so that the area outside the circular clip stays transparent in
		// formats that keep alpha.
		BufferedImage avatar = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = avatar.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		if (param.getAvatarBackgroundShape() == 1) {
			g.setClip(new Ellipse2D.Float(0, 0, width, height));
		}
		g.setColor(new Color(0xDDDEE0));
		g.fillRect(0, 0, width, height);

		// The cell count is the smallest of the requested count, the number of models and 4; zero
		// or less leaves only the background.
		int count = Math.min(Math.min(param.getCount(), models.size()), 4);
		for (int i = 0; i < count; i++) {
			int[] cell = getCell(i, count, width, height);
			drawCell(g, models.get(i), i, cell[0], cell[1], cell[2], cell[3]);
		}
		g.dispose();

		// Creates any missing parent directories, since ImageIO.write does not create them.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// Returns false rather than throwing when no writer exists for fileType; that result is
		// not checked, and the file is returned either way.
		ImageIO.write(avatar, fileType, file);
		return file;
	}

	/**
	 * 第index格的位置：1个占满，2个左右，3个上一下二，4个田字
	 */
	private int[] getCell(int index, int count, int width, int height) {
		// Each half leaves room for the gap, so with a width of 100, halfW is 49, and the right
		// cell starts at 51 and ends at 100.
		int halfW = (width - GAP) / 2;
		int halfH = (height - GAP) / 2;
		if (count == 1) {
			return new int[] { 0, 0, width, height };
		}
		if (count == 2) {
			// Two cells split the width, each at full height, with index 0 on the left.
			return new int[] { index * (halfW + GAP), 0, halfW, height };
		}
		if (count == 3 && index == 0) {
			// With three cells, the first takes the whole top half.
			return new int[] { 0, 0, width, halfH };
		}
		// Shifting by one puts cells 1 and 2 of three into the bottom row: i=2 gives x=0 and
		// y=halfH+GAP, and i=3 gives x=halfW+GAP.
		int i = count == 3 ? index + 1 : index;
		return new int[] { (i % 2) * (halfW + GAP), (i / 2) * (halfH + GAP), halfW, halfH };
	}

	private void drawCell(Graphics2D g, AvatarModel model, int index, int x, int y, int w, int h) {
		// Image cells fall back to the text drawing when ImageIO.read returns null or throws; the
		// failure is only logged.
		if (model.getType() == 2 && model.getFile() != null) {
			try {
				BufferedImage image = ImageIO.read(model.getFile());
				if (image != null) {
					g.drawImage(image, x, y, w, h, null);
					return;
				}
			} catch (Exception e) {
				logger.error("读取头像图片失败：" + model.getFile() + "," + e.getMessage());
			}
		}
		// The colour comes from the cell index, not the model, so the same position always gets
		// the same colour.
		g.setColor(COLORS[index % COLORS.length]);
		g.fillRect(x, y, w, h);
		String content = StringUtils.defaultString(model.getContent());
		if (content.length() > 0) {
			g.setColor(Color.WHITE);
			// The font size is half the shorter side, but at least 10; a cell 49 wide and 100 tall
			// gets 24.
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(10, Math.min(w, h) / 2)));
			FontMetrics fm = g.getFontMetrics();
			int tx = x + (w - fm.stringWidth(content)) / 2;
			// The baseline is placed so that the line's full height is centred vertically in the
			// cell.
			int ty = y + (h - fm.getHeight()) / 2 + fm.getAscent();
			g.drawString(content, tx, ty);
		}
	}
}
