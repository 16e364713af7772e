/*
 * Writes a set of files into one zip archive. zipFiles opens the archive, copies each file into
 * its own entry through a shared buffer, and closes every stream in finally blocks, so an
 * IOException still releases them.
 */
package com.evdevex.easyimproveclient.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs photos into a zip archive for upload.
 */
public class ZipUtils {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Writes the files into zipFile (replacing it), one entry each, named File.getName().
	 */
	public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
		// FileOutputStream truncates an existing archive, so the old content is lost even if
		// zipping fails later.
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFFER_SIZE));
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			for (File file : files) {
				// Only the bare file name is used, so a second file with the same name from
				// another folder makes putNextEntry throw a ZipException.
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				// Each entry is closed after its data, so the next putNextEntry starts a fresh
				// entry.
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
