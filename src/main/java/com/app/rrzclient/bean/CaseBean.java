/*
 * Holds a publish draft as plain string fields plus a list of debtors, with getters and setters
 * and no logic. Every field starts as "" and the list starts empty. A fresh draft therefore holds
 * no nulls until a setter passes one in.
 */
package com.app.rrzclient.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The reward-publish draft that CasePrefs keeps.
 */
public class CaseBean {
	/**
	 * The getter returns this same list, so adding a debtor through it changes the draft directly.
	 * setDebtorBeans swaps in the caller's list without copying.
	 */
	private List<DebtorBean> debtorBeans = new ArrayList<>();
	/**
	 * debt_category, its _extra and its _code are three independent strings. A screen that changes
	 * one must set the others itself.
	 */
	private String debt_category = "";
	private String debt_category_extra = "";
	private String debt_category_code = "";
	/**
	 * Amounts, ratios and terms are kept as the text entered. Nothing here parses or checks them,
	 * so "" or a non-number passes through to whoever reads them.
	 */
	private String debt_price = "";
	private String debt_principal = "";
	private String debt_derivative = "";
	private String debt_time = "";
	private String judgment_court = "";
	private String judgment_number = "";
	private String claim = "";
	/**
	 * Bond and bond ratio are stored separately and never derived from each other here, and the
	 * same holds for commission and commission ratio.
	 */
	private String debt_bond = "";
	private String debt_bond_ratio = "";
	private String debt_commission_ratio = "";
	private String debt_commission = "";
	/**
	 * fulfil_term and fulfil_term_number are likewise two separate values with no link kept.
	 */
	private String fulfil_term = "";
	private String fulfil_term_number = "";
	private String appoint_time = "";
	/**
	 * appoint_lawyer and appoint_lawyer_code are separate strings, and setting one leaves the
	 * other as it was.
	 */
	private String appoint_lawyer = "";
	private String appoint_lawyer_code = "";

	public List<DebtorBean> getDebtorBeans() { return debtorBeans; }
	/**
	 * Passing null replaces the empty list, and getDebtorBeans then returns null.
	 */
	public void setDebtorBeans(List<DebtorBean> debtorBeans) { this.debtorBeans = debtorBeans; }
	public String getDebt_category() { return debt_category; }
	public void setDebt_category(String debt_category) { this.debt_category = debt_category; }
	public String getDebt_category_extra() { return debt_category_extra; }
	public void setDebt_category_extra(String debt_category_extra) { this.debt_category_extra = debt_category_extra; }
	public String getDebt_category_code() { return debt_category_code; }
	public void setDebt_category_code(String debt_category_code) { this.debt_category_code = debt_category_code; }
	public String getDebt_price() { return debt_price; }
	public void setDebt_price(String debt_price) { this.debt_price = debt_price; }
	public String getDebt_principal() { return debt_principal; }
	public void setDebt_principal(String debt_principal) { this.debt_principal = debt_principal; }
	public String getDebt_derivative() { return debt_derivative; }
	public void setDebt_derivative(String debt_derivative) { this.debt_derivative = debt_derivative; }
	public String getDebt_time() { return debt_time; }
	public void setDebt_time(String debt_time) { this.debt_time = debt_time; }
	public String getJudgment_court() { return judgment_court; }
	public void setJudgment_court(String judgment_court) { this.judgment_court = judgment_court; }
	public String getJudgment_number() { return judgment_number; }
	public void setJudgment_number(String judgment_number) { this.judgment_number = judgment_number; }
	public String getClaim() { return claim; }
	public void setClaim(String claim) { this.claim = claim; }
	public String getDebt_bond() { return debt_bond; }
	public void setDebt_bond(String debt_bond) { this.debt_bond = debt_bond; }
	public String getDebt_bond_ratio() { return debt_bond_ratio; }
	public void setDebt_bond_ratio(String debt_bond_ratio) { this.debt_bond_ratio = debt_bond_ratio; }
	public String getDebt_commission_ratio() { return debt_commission_ratio; }
	public void setDebt_commission_ratio(String debt_commission_ratio) { this.debt_commission_ratio = debt_commission_ratio; }
	public String getDebt_commission() { return debt_commission; }
	public void setDebt_commission(String debt_commission) { this.debt_commission = debt_commission; }
	public String getFulfil_term() { return fulfil_term; }
	public void setFulfil_term(String fulfil_term) { this.fulfil_term = fulfil_term; }
	public String getFulfil_term_number() { return fulfil_term_number; }
	public void setFulfil_term_number(String fulfil_term_number) { this.fulfil_term_number = fulfil_term_number; }
	public String getAppoint_time() { return appoint_time; }
	public void setAppoint_time(String appoint_time) { this.appoint_time = appoint_time; }
	public String getAppoint_lawyer() { return appoint_lawyer; }
	public void setAppoint_lawyer(String appoint_lawyer) { this.appoint_lawyer = appoint_lawyer; }
	public String getAppoint_lawyer_code() { return appoint_lawyer_code; }
	public void setAppoint_lawyer_code(String appoint_lawyer_code) { this.appoint_lawyer_code = appoint_lawyer_code; }
}
