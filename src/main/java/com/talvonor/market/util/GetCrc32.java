/*
 * Streams the file through java.util.zip.CRC32 in 8 KB chunks and formats the finished checksum as
 * lowercase hex.
 */
package com.talvonor.market.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * CRC32 of an installed package's file, which tells the server which build is installed.
 */
public class GetCrc32 {

	/**
	 * The CRC32 in hexadecimal, or "" when the file cannot be read.
	 */
	public static String getApkFileSFCrc32(String path) {
		CRC32 crc = new CRC32();
		byte[] buf = new byte[8192];
		try {
			InputStream in = new FileInputStream(path);
			try {
				// The loop stops at the end of the file, when read returns -1; each pass adds only
				// the n bytes actually read.
				for (int n; (n = in.read(buf)) > 0;) {
					crc.update(buf, 0, n);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
		// toHexString drops leading zeros, so a CRC of 0x0000abcd comes out as "abcd", not as
		// eight digits.
		return Long.toHexString(crc.getValue());
	}
}
