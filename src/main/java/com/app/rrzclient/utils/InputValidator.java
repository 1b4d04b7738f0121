/*
 * Each public check runs one precompiled full-match regex on the text, and null answers false.
 * isIdCard also verifies a checksum on 18-digit numbers.
 */
package com.app.rrzclient.utils;

import java.util.regex.Pattern;

/** Input checks; each answers false for null or empty text. */
public class InputValidator {
	/**
	 * Exactly 11 digits; e.g. a number starting 15 passes, and one starting 12 fails on the second
	 * digit.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern ID_15 = Pattern.compile("^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");
	private static final Pattern ID_18 = Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
	/**
	 * 2 to 15 characters from the CJK range or the middle dot; letters and digits fail.
	 */
	private static final Pattern REAL_NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]{2,15}$");
	/**
	 * Letters and digits only, so a password containing any symbol fails.
	 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
	private static final Pattern LEGAL_CHARS = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");
	private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}$");
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** Chinese, letters, digits, spaces and common Chinese and ASCII punctuation. */
	private static final Pattern VALID_INPUT = Pattern.compile(
			"^[\\u4e00-\\u9fa5A-Za-z0-9 \\t\\r\\n,.;:?!'\"()\\-_/#&+%·，。、；：？！“”‘’（）《》【】—…]+$");
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] ID_CHECK = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	private static boolean matches(Pattern p, String s) {
		return s != null && p.matcher(s).matches();
	}

	/** 11 位大陆手机号，1 开头，第二位 3-9 */
	public static boolean isPhone(String s) {
		return matches(PHONE, s);
	}

	/** 15 位身份证号，或末位校验码正确的 18 位身份证号 */
	public static boolean isIdCard(String s) {
		// 15-digit numbers are checked by pattern alone: month 01–12 and day 01–31. They have no
		// check character.
		if (matches(ID_15, s))
			return true;
		if (!matches(ID_18, s))
			return false;
		// The weighted sum of the first 17 digits, taken mod 11, indexes ID_CHECK; e.g. a
		// remainder of 2 requires a final X or x.
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
		// toUpperCase lets a lowercase x pass the same check.
		return Character.toUpperCase(s.charAt(17)) == ID_CHECK[sum % 11];
	}

	/** 2 到 15 个汉字，可含间隔号 · */
	public static boolean isRealName(String s) {
		return matches(REAL_NAME, s);
	}

	/** 6 到 16 位字母或数字 */
	public static boolean isPassword(String s) {
		return matches(PASSWORD, s);
	}

	/** 不含表情和特殊符号：只允许汉字、字母、数字、空白和常用标点 */
	public static boolean isValidInput(String s) {
		return matches(VALID_INPUT, s);
	}

	/** 只含中文、字母、数字、下划线 */
	public static boolean isLegalChars(String s) {
		return matches(LEGAL_CHARS, s);
	}

	public static boolean isEmail(String s) {
		return matches(EMAIL, s);
	}

	/** 2 到 16 位中文、字母、数字、下划线 */
	public static boolean isNickname(String s) {
		return matches(NICKNAME, s);
	}
}
