/*
 * Appends UTF-8 text to files, creating missing parent folders, and remembers the absolute path of
 * the last successful write; a static helper deletes a folder tree depth-first.
 */
package hk.teltetec.android.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * 最后写入的文件路径
	 */
	private String absolutePath;

	/**
	 * 追加写入文件，目录不存在时创建
	 * 
	 * @param data 内容
	 * @param path 文件路径
	 * @return 成功返回true
	 */
	public synchronized boolean write(String data, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		// getParentFile is null for a bare file name, which is then written relative to the
		// working directory without creating anything.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(data.getBytes("UTF-8"));
			// The path is stored only after the bytes are written, so a failed write leaves the
			// previous path in place.
			this.absolutePath = file.getAbsolutePath();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	/**
	 * 删除文件夹下的文件
	 * 
	 * @param path 路径
	 * @param deleteSelf 是否删除自身
	 */
	public static void deleteFolderFile(String path, boolean deleteSelf) {
		File file = new File(path);
		// listFiles returns null for a plain file or an unreadable path, which ends the recursion;
		// deleteSelf then decides whether that entry itself goes.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are always deleted with true, because File.delete only removes a folder
				// once it is empty.
				deleteFolderFile(f.getPath(), true);
			}
		}
		if (deleteSelf) {
			file.delete();
		}
	}
}
