/*
 * Form for one debtor's name, ID number, company, phone and up to three addresses, returned to the
 * caller as a DebtorBean. Tapping an address field opens the picker for that slot, which records
 * the province, city and district codes in codes and fills the field's text. save reads every
 * field, runs the checks in order and shows only the first failure; on success it builds the bean
 * and finishes with RESULT_OK. All clicks are ignored while a picker is showing.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.DebtorBean;
import com.app.rrzclient.utils.InputValidator;
import com.zensavia.addresspicker.AddressPicker;
import com.zensavia.addresspicker.OnAddressPickListener;

/**
 * 添加债务人：填写 DebtorBean 的各项（未填为 ""），以 "bean" 返回。
 * 三个地址各自用 AddressPicker 选择省市区：名称以 "#" 连接存入 brief，编码以 "#" 连接存入 code。
 */
public class Activity_Debtor extends BaseActivity {
	/**
	 * Slot i of ADDRESS_IDS, DETAIL_IDS and codes all describe the same address, with i from 0 to
	 * 2.
	 */
	private static final int[] ADDRESS_IDS = { R.id.tv_debtor_address1, R.id.tv_debtor_address2, R.id.tv_debtor_address3 };
	private static final int[] DETAIL_IDS = { R.id.et_debtor_detail1, R.id.et_debtor_detail2, R.id.et_debtor_detail3 };
	public int[] ids = { R.id.tv_titlebar_left, R.id.tv_titlebar_right, R.id.tv_debtor_address1,
			R.id.tv_debtor_address2, R.id.tv_debtor_address3 };
	/**
	 * Each entry stays empty until a pick is made for that slot; save treats an empty code as an
	 * address that was not chosen.
	 */
	private final String[] codes = { "", "", "" };
	private AddressPicker addressPicker;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
		setContentView(R.layout.activity_debtor);
		((TextView) findView(R.id.tv_titlebar_title)).setText("添加债务人");
		((TextView) findView(R.id.tv_titlebar_right)).setText("保存");
	}

	@Override
	public void onClick(View v) {
		// Blocks every click, including save and back, while a picker is open.
		if (addressPicker != null && addressPicker.isShowing()) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			finish();
			return;
		case R.id.tv_titlebar_right:
			save();
			return;
		}
		// Address clicks fall through the switch and are matched to their slot here.
		for (int i = 0; i < ADDRESS_IDS.length; i++) {
			if (v.getId() == ADDRESS_IDS[i]) {
				pick(i);
			}
		}
	}

	private void pick(final int i) {
		// The picker is kept in a field so onClick can check isShowing and the listener can read
		// the chosen codes.
		addressPicker = AddressPicker.getInstance();
		addressPicker.show(this, new OnAddressPickListener() {
			@Override
			public void onPick() {
				// Example: a pick with codes A, B and C stores "A#B#C" for that slot.
				codes[i] = addressPicker.getProvinceCode() + "#" + addressPicker.getCityCode() + "#"
						+ addressPicker.getDistrictCode();
			}
		}, (TextView) findView(ADDRESS_IDS[i]));
	}

	private String text(int id) {
		return ((TextView) findView(id)).getText().toString().trim();
	}

	/** 空或不含表情、特殊字符 */
	private boolean valid(String s) {
		return TextUtils.isEmpty(s) || InputValidator.isValidInput(s);
	}

	private void save() {
		String name = text(R.id.et_debtor_name);
		String number = text(R.id.et_debtor_number);
		String corporation = text(R.id.et_debtor_corporation);
		String corporationNumber = text(R.id.et_debtor_corporation_number);
		String phone = text(R.id.et_debtor_phone);
		String[] briefs = new String[3];
		String[] details = new String[3];
		for (int i = 0; i < 3; i++) {
			// The brief is the field text with each "-" turned into "#", but only for slots that
			// were picked. An unpicked slot gets "" whatever the field shows.
			briefs[i] = TextUtils.isEmpty(codes[i]) ? "" : text(ADDRESS_IDS[i]).replace("-", "#");
			details[i] = text(DETAIL_IDS[i]);
		}
		String error = null;
		// Only the name is required. The ID number and phone are checked only when given, and the
		// company fields and details only when non-empty.
		if (TextUtils.isEmpty(name)) {
			error = "债务人姓名不能为空！";
		} else if (!InputValidator.isRealName(name)) {
			error = getString(R.string.error_realName);
		} else if (!TextUtils.isEmpty(number) && !InputValidator.isIdCard(number)) {
			error = getString(R.string.error_identify);
		} else if (!valid(corporation) || !valid(corporationNumber)) {
			error = getString(R.string.error_companyName);
		} else if (!TextUtils.isEmpty(phone) && !InputValidator.isPhone(phone)) {
			error = getString(R.string.error_format);
		} else if (!valid(details[0] + details[1] + details[2])) {
			error = getString(R.string.error_address);
		}
		if (error != null) {
			BaseToast.showText(this, error).show();
			return;
		}
		DebtorBean bean = new DebtorBean();
		bean.setDebter_name(name);
		bean.setDebter_number(number);
		bean.setCorporation_name(corporation);
		bean.setCorporation_number(corporationNumber);
		bean.setTelephone(phone);
		bean.setDebter_address_code_1(codes[0]);
		bean.setDebter_address_brief_1(briefs[0]);
		bean.setDebter_address_detail_1(details[0]);
		bean.setDebter_address_code_2(codes[1]);
		bean.setDebter_address_brief_2(briefs[1]);
		bean.setDebter_address_detail_2(details[1]);
		bean.setDebter_address_code_3(codes[2]);
		bean.setDebter_address_brief_3(briefs[2]);
		bean.setDebter_address_detail_3(details[2]);
		Intent data = new Intent();
		data.putExtra("bean", bean);
		// The result goes back under "bean" with RESULT_OK. Pressing back instead returns no data,
		// and the caller then keeps its previous debtor.
		setResult(RESULT_OK, data);
		finish();
	}
}
