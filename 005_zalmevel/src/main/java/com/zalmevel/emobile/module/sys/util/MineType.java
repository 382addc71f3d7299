/*
 * Offers file and image type checks that return true for any stream without reading it.
 */
package com.zalmevel.emobile.module.sys.util;

import java.io.InputStream;

public class MineType {
	public boolean checkFileType(InputStream inputStream) {
		return true;
	}
	
	public boolean checkImageType(InputStream inputStream) {
		return true;
	}
	
}
