/*
 * File reads and writes that swallow I/O errors instead of throwing. Whole-file reads give null on
 * failure, writes only log, and header reads always return a 10-byte array. Streams are closed in
 * finally through StreamUtils.closeQuietly. The rounded-image reader hands decoding and cropping
 * to ImageUtils.
 */
package com.allanor.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具，出错时返回null或什么也不写。
 */
public class FileUtils {

	/** readFileHeader读取的字节数，够判断PNG/GIF/JPEG(JFIF) */
	private static final int HEADER_LENGTH = 10;

	/**
	 * 读出整个文件，失败返回null。
	 */
	public static byte[] readFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer grows as needed, so the whole file is held in memory at once.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	/**
	 * 按UTF-8读出文本文件，失败返回null。
	 */
	public static String readFile(String path) {
		byte[] data = readFile(new File(path));
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 按UTF-8写入文本文件(覆盖)。
	 */
	public static void writeFile(String path, String content) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			XGLog.e("FileUtils", "writeFile " + path + ": " + e);
		} finally {
			StreamUtils.closeQuietly(out);
		}
	}

	/**
	 * 读取文件开头10个字节，文件较短或读不到时其余字节为0。
	 */
	public static byte[] readFileHeader(File file) {
		byte[] header = new byte[HEADER_LENGTH];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int off = 0;
			int n;
			// read may return fewer bytes than asked, so it loops until 10 bytes are read or the
			// file ends. For a 4-byte file, bytes 4 to 9 stay 0.
			while (off < HEADER_LENGTH && (n = in.read(header, off, HEADER_LENGTH - off)) != -1) {
				off += n;
			}
		} catch (IOException e) {
		} finally {
			StreamUtils.closeQuietly(in);
		}
		// An open or read failure is ignored, so a missing file yields an array of zeros rather
		// than null.
		return header;
	}

	/**
	 * 读取图片并裁成圆形，读不出时返回null。
	 */
	public static Bitmap readRoundedImage(File file) {
		Bitmap bitmap = ImageUtils.readImageFromFile(file);
		if (bitmap == null) {
			return null;
		}
		return ImageUtils.circleToBitmap_3(bitmap);
	}
}
