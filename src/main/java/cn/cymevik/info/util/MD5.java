/*
 * Hashes the UTF-8 bytes of the text and writes each digest byte as two hex digits.
 */
package cn.cymevik.info.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 lower-case hex digits.
 */
public class MD5 {

	public static String mD5(String text) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digest;
		try {
			digest = md.digest(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset. This is reached only if UTF-8 were
			// unsupported.
			digest = md.digest(text.getBytes());
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff maps the signed byte into 0..255, so -1 prints as "ff". %02x pads 10 to
			// "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
