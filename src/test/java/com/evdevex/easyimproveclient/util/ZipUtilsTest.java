package com.evdevex.easyimproveclient.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The photo archive the uploads send: one entry per file, named by the file's own name. */
public class ZipUtilsTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void archivesEachFileUnderItsNameWithItsBytes() throws Exception {
		File a = write(mFolder.newFolder("x"), "1700000000000.png", new byte[] {1, 2, 3});
		File b = write(mFolder.newFolder("y"), "tmp.jpg", new byte[] {4, 5});
		File zip = new File(mFolder.getRoot(), "newpa12.zip");

		ZipUtils.zipFiles(Arrays.asList(a, b), zip);

		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
			entries.put(e.getName(), readAll(in));
		}
		in.close();
		assertEquals(2, entries.size());
		assertArrayEquals(new byte[] {1, 2, 3}, entries.get("1700000000000.png"));
		assertArrayEquals(new byte[] {4, 5}, entries.get("tmp.jpg"));
	}

	private static File write(File dir, String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
