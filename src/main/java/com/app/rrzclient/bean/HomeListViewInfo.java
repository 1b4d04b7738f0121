/*
 * Read-only row of a case list: ids, type, money fields, place, debtor and creation time, all text
 * defaulting to "". Being Serializable, a row can be handed to another screen inside an Intent.
 */
package com.app.rrzclient.bean;

import java.io.Serializable;

/**
 * One debt of a case list (debt_type "1" 委托追债, "2" 强执悬赏, "3" 债权转让).
 */
public class HomeListViewInfo implements Serializable {
	private String debt_id = "";
	/**
	 * Compared as text against "1", "2" or "3", and any other value matches none of them.
	 */
	private String debt_type = "";
	private String debt_price = "";
	private String debt_commission_ratio = "";
	private String debt_bond = "";
	/**
	 * Province, city and debt_destrict are separate strings, and joining them for display is left
	 * to the reader.
	 */
	private String debt_province = "";
	private String debt_city = "";
	private String debt_destrict = "";
	private String debter_name = "";
	private String debt_create_time = "";
	private String level = "";
	private String publish_user_id = "";

	public String getDebt_id() { return debt_id; }
	public String getDebt_type() { return debt_type; }
	public String getDebt_price() { return debt_price; }
	public String getDebt_commission_ratio() { return debt_commission_ratio; }
	public String getDebt_bond() { return debt_bond; }
	public String getDebt_province() { return debt_province; }
	public String getDebt_city() { return debt_city; }
	public String getDebt_destrict() { return debt_destrict; }
	public String getDebter_name() { return debter_name; }
	public String getDebt_create_time() { return debt_create_time; }
	public String getLevel() { return level; }
	public String getPublish_user_id() { return publish_user_id; }
}
