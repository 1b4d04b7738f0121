/*
 * Read-only record of one clue row, with every field defaulting to "". No shown code changes it
 * after it is built.
 */
package com.app.rrzclient.bean;

/**
 * A clue record on a reward debt as the publisher sees it; last_time is the paging cursor.
 */
public class ClueBean {
	private String record_id = "";
	/**
	 * A String, so status checks compare text such as "2", not numbers.
	 */
	private String record_status = "";
	private String last_time = "";
	private String clue_type = "";
	private String property_value = "";
	private String clue_province = "";
	private String clue_content = "";
	private String clue_comission_ratio = "";
	private String clue_bond_amount = "";

	public String getRecord_id() { return record_id; }
	public String getRecord_status() { return record_status; }
	public String getLast_time() { return last_time; }
	public String getClue_type() { return clue_type; }
	public String getProperty_value() { return property_value; }
	public String getClue_province() { return clue_province; }
	public String getClue_content() { return clue_content; }
	public String getClue_comission_ratio() { return clue_comission_ratio; }
	public String getClue_bond_amount() { return clue_bond_amount; }
}
