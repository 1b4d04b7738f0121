/*
 * Read-only carrier for values a page passes up. Fields default to "", so a key the parser leaves
 * unset reads back empty.
 */
package com.app.rrzclient.bean;

import java.io.Serializable;

/**
 * What a detail page hands to the app through BaseWebView's JavaScript interface.
 */
public class JsClickInfo implements Serializable {
	private String debteeName = "";
	private String debteeCorperationName = "";
	private String realName = "";
	/**
	 * Start and end times stay as the page's text and are never parsed here.
	 */
	private String lawyerStartTime = "";
	private String lawyerEndTime = "";
	private String debtComissionRatio = "";

	public String getDebteeName() { return debteeName; }
	public String getDebteeCorperationName() { return debteeCorperationName; }
	public String getRealName() { return realName; }
	public String getLawyerStartTime() { return lawyerStartTime; }
	public String getLawyerEndTime() { return lawyerEndTime; }
	public String getDebtComissionRatio() { return debtComissionRatio; }
}
