/*
 * Hashes a password with MD5 over its UTF-8 bytes and returns the digest as lowercase hex.
 */
package com.app.rrzclient.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordEncoder {

	/** 密码的 MD5 值（32 位小写十六进制），null 按空串处理 */
	public static String encode(String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((password == null ? "" : password).getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x pads every byte to two digits, so 0x0a gives "0a" and 16 bytes always give
				// 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
