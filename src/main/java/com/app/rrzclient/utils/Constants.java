/*
 * Shared constants plus two mutable static counters. Because the counters are plain statics, every
 * class reads and writes the same values.
 */
package com.app.rrzclient.utils;

public class Constants {
	/** 发送验证码时的 category 参数 */
	public static final String VERIFY_CODE_CATEGORY = "1";
	/** 悬赏发布最多可选图片数 */
	public static final int MAX_SELECT_COUNT = 9;
	/** 案件草稿计数，CasePrefs.clearAll 清零 */
	public static int count = 0;
	/** 发布页图片网格已加载的数量 */
	public static int loadedCount = 0;
}
