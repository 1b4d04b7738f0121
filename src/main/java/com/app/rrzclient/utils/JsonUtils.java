/*
 * Static helpers that turn server replies into beans with one shared Gson, read loose text and
 * numbers without throwing, and map search and verification codes to what the server or screen
 * needs. parseArray sends each element through parseObject, so both follow the same rule: bad
 * input is logged with LogUtil.info and becomes null or a shorter list, never an exception.
 */
package com.app.rrzclient.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
	/**
	 * Gson instances can be shared across threads, so this single one serves every call.
	 */
	private static final Gson gson = new Gson();

	/**
	 * Amount ranges in yuan, "min-max" (an open end left empty), by index of
	 * R.array.search_items_creditaCount: 不限, 1万以下, 1-5万, 5-10万, 10-50万, 50-100万, 100万以上.
	 */
	private static final String[] PRICE_RANGES = { "", "0-10000", "10000-50000", "50000-100000",
			"100000-500000", "500000-1000000", "1000000-" };

	/** A bean from a JSONObject or a JSON string; null when data is null or not such an object. */
	public static <T> T parseObject(Object data, Class<T> cls) {
		// Arrays and JSONObject.NULL are turned away here; any other value, such as a JSONObject
		// or a String, is parsed from its toString text.
		if (data == null || data == JSONObject.NULL || data instanceof JSONArray)
			return null;
		try {
			// A JSONObject's toString is its JSON text, so objects and JSON strings go through the
			// same fromJson call.
			return gson.fromJson(data.toString(), cls);
		} catch (JsonParseException e) {
			LogUtil.info("JsonUtils", "not a " + cls.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * The beans of a JSONArray (or of a JSON array string), in order; an empty list when there is
	 * none. An element that does not parse is left out.
	 */
	public static <T> List<T> parseArray(Object jsonArray, Class<T> cls) {
		List<T> list = new ArrayList<>();
		JSONArray array = null;
		// Any other type, null included, leaves array null and the empty list is returned.
		if (jsonArray instanceof JSONArray) {
			array = (JSONArray) jsonArray;
		} else if (jsonArray instanceof String) {
			try {
				array = new JSONArray((String) jsonArray);
			} catch (JSONException e) {
				LogUtil.info("JsonUtils", "not a JSON array: " + e.getMessage());
			}
		}
		if (array == null)
			return list;
		// opt gives JSONObject.NULL for a JSON null, which parseObject rejects, so [{"a":1}, null,
		// []] yields a single bean.
		for (int i = 0; i < array.length(); i++) {
			T item = parseObject(array.opt(i), cls);
			if (item != null)
				list.add(item);
		}
		return list;
	}

	/** True for null, "" or blank text. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** "" for null or the text "null" (as left by appending a null to ""), the text otherwise. */
	public static String safeText(String s) {
		// Only the exact text "null" is cleared; "NULL" or " null" pass through unchanged.
		return s == null || "null".equals(s) ? "" : s;
	}

	/** The number in s, or zero when s is empty or not a number. */
	public static BigDecimal toBigDecimal(String s) {
		if (isEmpty(s))
			return BigDecimal.ZERO;
		try {
			// Trimmed first, so " 12.50 " reads as 12.50; text such as "1,000" throws
			// NumberFormatException and yields zero.
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** The range the server filters by for the chosen search item; "" (no filter) for 不限. */
	public static String getPriceRange(int index) {
		// An out-of-range index, such as -1 for no choice, gives "" like index 0.
		return index >= 0 && index < PRICE_RANGES.length ? PRICE_RANGES[index] : "";
	}

	/** 实名认证状态名："1" 审核中，"2" 未通过，"3"/"4" 已认证，其余未认证 */
	public static String getAuthName(String auth) {
		// Needed before the switch: switching on a null String throws NullPointerException.
		if (TextUtils.isEmpty(auth))
			return "未认证";
		switch (auth) {
		case "1":
			return "审核中";
		case "2":
			return "未通过";
		case "3":
		case "4":
			return "已认证";
		default:
			return "未认证";
		}
	}
}
