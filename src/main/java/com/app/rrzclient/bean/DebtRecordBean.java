/*
 * Read-only view of one clue record from the provider's side. It ties record_id to its debt_id and
 * to the publisher's user id, and every field defaults to "".
 */
package com.app.rrzclient.bean;

/**
 * The provider's clue record on a reward debt. record_status: "0" opened, "1" clue submitted,
 * "2" accepted, "3" reward paid, "4" receipt confirmed, "5" evaluated.
 */
public class DebtRecordBean {
	private String record_id = "";
	private String debt_id = "";
	/**
	 * Compared as text, so a check must use "3", not 3. An unknown value matches none of the
	 * listed states.
	 */
	private String record_status = "";
	private String publish_user_id = "";
	private String clue_comission_ratio = "";
	private String clue_bond_amount = "";
	private String contract_special = "";
	private String last_time = "";

	public String getRecord_id() { return record_id; }
	public String getDebt_id() { return debt_id; }
	public String getRecord_status() { return record_status; }
	public String getPublish_user_id() { return publish_user_id; }
	public String getClue_comission_ratio() { return clue_comission_ratio; }
	public String getClue_bond_amount() { return clue_bond_amount; }
	public String getContract_special() { return contract_special; }
	public String getLast_time() { return last_time; }
}
