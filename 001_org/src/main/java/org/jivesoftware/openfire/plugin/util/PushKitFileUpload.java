/*
 * Stores an uploaded stream as conf/voip.p12 under the server home directory and reports the
 * result as an int code. The single static method checks the input and strips any directory part
 * from the name. It rejects every other file name, then writes the data to a .part file before
 * moving that file onto the target.
 */
package org.jivesoftware.openfire.plugin.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上传 voip.p12
 * @ClassName: PushKitFileUpload 
 */
public class PushKitFileUpload {	
	private static final Logger Log = LoggerFactory.getLogger(PushKitFileUpload.class);
	/**
	 * Returns 0 for a null stream or a null or empty name, 3 for a name other than voip.p12, 2
	 * when copying or moving fails, and 1 on success.
	 */
	public static int uploadPushKit(InputStream in, String filename) {		
		if (in == null || filename == null || filename.length() < 1) {
            Log.error("Error installing plugin: Input stream was null or pluginFilename was null or had no length.");
            return 0;
        }
		try {
			// Only the platform separator is searched, so a path whose prefix uses the other
			// separator keeps that prefix and is rejected with 3.
			int index = filename.lastIndexOf(File.separator);
			if(index != -1){
				// 取文件名
				filename = filename.substring(index + 1);
			}
			if(!"voip.p12".equals(filename)){
				Log.warn("uploadPushKit filename is not voip.p12.fileName:{}",filename);
				return 3;
			}
			//目标文件
			File file = new File(JiveGlobals.getHomeDirectory() + File.separator + "conf" + File.separator + filename);
			if (file.exists()) {
				Log.warn("file is exist.now replace file .");
				file.delete();
			}
			//目标文件的临时文件
			File partfile = new File(JiveGlobals.getHomeDirectory() + File.separator + "conf" + File.separator + filename + ".part");
			Path absolutePath = file.toPath();
			Path partFile = partfile.toPath();
            // Writing the whole stream to the .part file first means the target path only ever
            // receives a fully written file through the move.
            Files.copy(in, partFile, StandardCopyOption.REPLACE_EXISTING);
            Files.move(partFile, absolutePath, StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e) {
			Log.error("Error installing new version of plugin: " + filename, e);
			return 2;
		}
		return 1;
	}
	
}
