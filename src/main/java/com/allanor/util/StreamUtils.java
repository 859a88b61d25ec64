/*
 * Copies a file and closes streams while ignoring close errors. FileUtils relies on closeQuietly
 * for its cleanup.
 */
package com.allanor.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具。
 */
public class StreamUtils {

	/**
	 * 把src的内容复制到aim(覆盖)；失败时删掉aim，调用方据aim是否存在判断成败。
	 */
	public static void copyFileToAimFile(File src, File aim) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(aim);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			// The output is closed and set to null before delete, so the open stream does not
			// block removal and finally does not close it twice.
			closeQuietly(out);
			out = null;
			aim.delete();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	static void closeQuietly(Closeable c) {
		// null is accepted so callers can pass streams that failed to open.
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
