/*
 * Turns a ZXing BitMatrix into an RGB image with one pixel per matrix cell.
 */
package com.zalmevel.emobile.module.sys.captcha;

import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

/**
 * 扫码登录二维码图片
 */
public class CreateScanCode {

	private static final int BLACK = 0xFF000000;

	private static final int WHITE = 0xFFFFFFFF;

	/**
	 * 二维码矩阵转为图片，由调用方按format写入stream
	 */
	public static BufferedImage writeToStream(BitMatrix matrix, String format, OutputStream stream) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Set bits become BLACK and clear bits WHITE; a 200x200 matrix gives a 200x200
				// image, so any scaling has to be in the matrix already.
				image.setRGB(x, y, matrix.get(x, y) ? BLACK : WHITE);
			}
		}
		return image;
	}
}
