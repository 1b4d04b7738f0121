/*
 * Holds one debtor as plain strings: a name and number, a company name and number, a phone, and
 * three numbered address slots. Each slot has code, brief and detail parts. There is a setter for
 * every field, so a form can fill it one input at a time. Being Serializable, it can travel whole
 * in an Intent extra or Bundle between screens.
 */
package com.app.rrzclient.bean;

import java.io.Serializable;

/**
 * One debtor of a case with up to three addresses; every field "" when not filled.
 */
public class DebtorBean implements Serializable {
	/**
	 * With "" as the default, an untouched debtor reads back empty strings, not null. Only an
	 * explicit setter call with null brings null in.
	 */
	private String debter_name = "";
	private String debter_number = "";
	/**
	 * The company name and number sit beside the personal ones, and the bean does not record which
	 * set applies.
	 */
	private String corporation_name = "";
	private String corporation_number = "";
	private String telephone = "";
	/**
	 * Slot 1 of 3. Code, brief and detail are separate strings kept side by side, and nothing here
	 * keeps them in step. A screen that clears one part must clear the others.
	 */
	private String debter_address_code_1 = "";
	private String debter_address_brief_1 = "";
	private String debter_address_detail_1 = "";
	/**
	 * Slot 2 mirrors slot 1, and an unused slot stays all "".
	 */
	private String debter_address_code_2 = "";
	private String debter_address_brief_2 = "";
	private String debter_address_detail_2 = "";
	/**
	 * Slot 3 is the last. There is no list, so a fourth address has no place here.
	 */
	private String debter_address_code_3 = "";
	private String debter_address_brief_3 = "";
	private String debter_address_detail_3 = "";

	public String getDebter_name() { return debter_name; }
	public void setDebter_name(String debter_name) { this.debter_name = debter_name; }
	public String getDebter_number() { return debter_number; }
	public void setDebter_number(String debter_number) { this.debter_number = debter_number; }
	public String getCorporation_name() { return corporation_name; }
	public void setCorporation_name(String corporation_name) { this.corporation_name = corporation_name; }
	public String getCorporation_number() { return corporation_number; }
	public void setCorporation_number(String corporation_number) { this.corporation_number = corporation_number; }
	public String getTelephone() { return telephone; }
	public void setTelephone(String telephone) { this.telephone = telephone; }
	public String getDebter_address_code_1() { return debter_address_code_1; }
	public void setDebter_address_code_1(String debter_address_code_1) { this.debter_address_code_1 = debter_address_code_1; }
	public String getDebter_address_brief_1() { return debter_address_brief_1; }
	public void setDebter_address_brief_1(String debter_address_brief_1) { this.debter_address_brief_1 = debter_address_brief_1; }
	public String getDebter_address_detail_1() { return debter_address_detail_1; }
	public void setDebter_address_detail_1(String debter_address_detail_1) { this.debter_address_detail_1 = debter_address_detail_1; }
	public String getDebter_address_code_2() { return debter_address_code_2; }
	public void setDebter_address_code_2(String debter_address_code_2) { this.debter_address_code_2 = debter_address_code_2; }
	public String getDebter_address_brief_2() { return debter_address_brief_2; }
	public void setDebter_address_brief_2(String debter_address_brief_2) { this.debter_address_brief_2 = debter_address_brief_2; }
	public String getDebter_address_detail_2() { return debter_address_detail_2; }
	public void setDebter_address_detail_2(String debter_address_detail_2) { this.debter_address_detail_2 = debter_address_detail_2; }
	public String getDebter_address_code_3() { return debter_address_code_3; }
	public void setDebter_address_code_3(String debter_address_code_3) { this.debter_address_code_3 = debter_address_code_3; }
	public String getDebter_address_brief_3() { return debter_address_brief_3; }
	public void setDebter_address_brief_3(String debter_address_brief_3) { this.debter_address_brief_3 = debter_address_brief_3; }
	public String getDebter_address_detail_3() { return debter_address_detail_3; }
	public void setDebter_address_detail_3(String debter_address_detail_3) { this.debter_address_detail_3 = debter_address_detail_3; }
}
