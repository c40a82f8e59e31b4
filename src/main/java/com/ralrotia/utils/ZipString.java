package com.ralrotia.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The saved password's encoding: gzip, then Base64. Empty in, empty out.
 */
public class ZipString {

	public static String json2ZipString(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			// Encoded as UTF-8 to match the decoding below.
			gzip.write(text.getBytes(StandardCharsets.UTF_8));
			gzip.close();
			// NO_WRAP keeps the result on one line. The tab-and-newline account file stores this
			// text.
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "" for an empty or undecodable text. */
	public static String zipString2Json(String zipped) {
		if (zipped == null || zipped.length() == 0) {
			return "";
		}
		try {
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(zipped, Base64.NO_WRAP)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[256];
			int n;
			while ((n = gzip.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException | IllegalArgumentException e) {
			return "";
		}
	}
}
