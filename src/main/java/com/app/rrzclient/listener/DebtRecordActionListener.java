/*
 * Implementers handle each row action in its own method. Every argument is a String, including the
 * ratio and amount values.
 */
package com.app.rrzclient.listener;

/**
 * The actions DebtRecordAdapter's row buttons ask for, each with the row's record.
 */
public interface DebtRecordActionListener {
	void onContact(String userId);

	void onMake_contract(String recordId, String contract_ratio, String clue_bond_amount, String contract_special);

	void onCheck_contract(String recordId);

	void onConfirm_Collection(String recordId);

	void onEvaluation(String recordId);

	void onChangeComission(String recordId, String clue_comission_ratio, String clue_bond_amount);
}
