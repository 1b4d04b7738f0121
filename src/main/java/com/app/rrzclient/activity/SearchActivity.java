/*
 * Collects search filters (order type, area, credit amount, commission and debtor name) and opens
 * NearbyOrderActivity with them in a Bundle under "bundle". Each picker dialog writes into a
 * string field that starts empty, and the search button copies those fields into the Bundle.
 * Searched debtor names are kept in the search_history SharedPreferences as one '#'-joined string,
 * oldest first. saveHistory writes that string, getHistory splits it, and onResume shows the
 * entries newest first in five text views. Tapping one of those views repeats a search on that
 * debtor alone, with every other filter empty.
 */
package com.app.rrzclient.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.utils.ActionSheetDialog;
import com.app.rrzclient.utils.JsonUtils;
import com.zensavia.addresspicker.AddressPicker;
import com.zensavia.addresspicker.OnAddressPickListener;

public class SearchActivity extends BaseActivity {
	/**
	 * Key of the joined history string inside the search_history preferences.
	 */
	private static String KEY_HISTORY = "key_history";
	private TextView tv_search_type;
	private TextView tv_search_area;
	private TextView tv_search_creditaCount;
	private TextView tv_search_commission;
	private TextView tv_debetor1;
	private TextView tv_debetor2;
	private TextView tv_debetor3;
	private TextView tv_debetor4;
	private TextView tv_debetor5;

	/**
	 * The five history views in display order. onResume fills them from index 0, and saveHistory's
	 * cap of five keeps the indexes in range.
	 */
	private TextView tvs[];
	private EditText et_search_debtor;
	private ActionSheetDialog actionSheetDialog;
	private AddressPicker addressPicker;

	public int[] ids = { R.id.tv_titlebar_left, R.id.btn_search,
			R.id.tv_search_type, R.id.tv_search_area,
			R.id.tv_search_creditaCount, R.id.tv_search_commission,
			R.id.tv_debetor1, R.id.tv_debetor2, R.id.tv_debetor3,
			R.id.tv_debetor4, R.id.tv_debetor5 };

	/**
	 * Filter values stay empty until a picker sets them and are sent as-is, so an unchosen filter
	 * goes out as an empty string.
	 */
	private String debt_type = "";
	private String debt_price = "";
	private String comission_price = "";
	private String debt_province = "";
	private String debt_city = "";
	private String debt_destrict = "";
	private String debtor = "";

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fragmentManager,
			Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when the screen opens, even though an EditText is
		// present.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.search);
		init();
	}

	private void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("搜索案件");
		tv_search_type = (TextView) findView(R.id.tv_search_type);
		tv_search_area = (TextView) findView(R.id.tv_search_area);
		tv_search_creditaCount = (TextView) findView(R.id.tv_search_creditaCount);
		tv_search_commission = (TextView) findView(R.id.tv_search_commission);
		et_search_debtor = (EditText) findView(R.id.et_search_debtor);
		tv_debetor1 = (TextView) findView(R.id.tv_debetor1);
		tv_debetor2 = (TextView) findView(R.id.tv_debetor2);
		tv_debetor3 = (TextView) findView(R.id.tv_debetor3);
		tv_debetor4 = (TextView) findView(R.id.tv_debetor4);
		tv_debetor5 = (TextView) findView(R.id.tv_debetor5);
		tvs = new TextView[] { tv_debetor1, tv_debetor2, tv_debetor3,
				tv_debetor4, tv_debetor5 };
	}

	@Override
	protected void onResume() {
		super.onResume();
		String[] strHis = getHistory();
		// History is stored oldest first, so the view at index i shows element length-1-i. For
		// "a#b#c", the first view shows c, the second b and the third a.
		for (int i = 0; i < strHis.length; i++) {
			// Views are only ever made visible here; those with no entry keep whatever state the
			// layout gave them.
			tvs[i].setVisibility(View.VISIBLE);
			tvs[i].setText(strHis[strHis.length - 1 - i]);
		}
	}

	@Override
	public void onClick(View v) {
		// While a picker dialog or the address picker is showing, every click is ignored.
		if (actionSheetDialog != null && actionSheetDialog.isShowing()) {
			return;
		}

		if (addressPicker != null && addressPicker.isShowing()) {
			return;
		}

		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			super.onBackPressed();
			break;
		case R.id.tv_search_type:
			final String items_orderType[] = getResources().getStringArray(
					R.array.search_items_orderType);
			actionSheetDialog = new ActionSheetDialog(this).builder();
			actionSheetDialog
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setItems(items_orderType, new ActionSheetDialog.OnOptionClickListener() {

						@Override
						public void onClick(int which) {
							// The first option maps to an empty type, and any other option sends
							// its index as text, so option 3 becomes "3".
							if (which == 0) {
								debt_type = "";
							} else {
								debt_type = which + "";
							}
							tv_search_type.setText(items_orderType[which]);

						}
					}).show();
			break;
		case R.id.tv_search_area:
			if (addressPicker != null && addressPicker.isShowing()) {
				return;
			}
			addressPicker = AddressPicker.getInstance();
			addressPicker.show(SearchActivity.this,
					new OnAddressPickListener() {

						@Override
						public void onPick() {
							// Values are read back from the picker only when a pick is made; until
							// then the area filters stay empty.
							debt_province = addressPicker.getProvince();
							debt_city = addressPicker.getCity();
							debt_destrict = addressPicker.getDistrict();

						}
					}, tv_search_area);
			break;
		case R.id.tv_search_creditaCount:
			final String items_creditaCount[] = getResources().getStringArray(
					R.array.search_items_creditaCount);
			actionSheetDialog = new ActionSheetDialog(this).builder();
			actionSheetDialog
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setItems(items_creditaCount, new ActionSheetDialog.OnOptionClickListener() {

						@Override
						public void onClick(int which) {
							// JsonUtils.getPriceRange turns the option index into the range string
							// sent as creditaCount.
							debt_price = JsonUtils.getPriceRange(which);
							tv_search_creditaCount
									.setText(items_creditaCount[which]);
						}
					}).show();
			break;
		case R.id.tv_search_commission:
			// Uses the same option array and getPriceRange mapping as the credit amount picker,
			// storing the result as the commission filter.
			final String items_commission[] = getResources().getStringArray(
					R.array.search_items_creditaCount);
			actionSheetDialog = new ActionSheetDialog(this).builder();
			actionSheetDialog
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setItems(items_commission, new ActionSheetDialog.OnOptionClickListener() {

						@Override
						public void onClick(int which) {
							comission_price = JsonUtils.getPriceRange(which);
							tv_search_commission
									.setText(items_commission[which]);
						}
					}).show();
			break;
		case R.id.btn_search:

			// The debtor text is taken untrimmed, while history taps trim their text.
			debtor = et_search_debtor.getText().toString();
			// History is saved before the new screen starts, so returning here shows this search
			// in onResume.
			saveHistory();
			Bundle bundle = new Bundle();
			bundle.putString("proviceId", debt_province);
			bundle.putString("cityId", debt_city);
			bundle.putString("countyId", debt_destrict);
			bundle.putString("search_type", debt_type);
			bundle.putString("creditaCount", debt_price);
			bundle.putString("commission", comission_price);

			// The creditor key is always sent empty.
			bundle.putString("et_search_creditor", "");
			bundle.putString("et_search_debtor", debtor);

			Intent intent = new Intent(this, NearbyOrderActivity.class);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		case R.id.tv_debetor1:
			jumpOfHistory(tv_debetor1.getText().toString().trim());
			break;
		case R.id.tv_debetor2:
			jumpOfHistory(tv_debetor2.getText().toString().trim());
			break;
		case R.id.tv_debetor3:
			jumpOfHistory(tv_debetor3.getText().toString().trim());
			break;
		case R.id.tv_debetor4:
			jumpOfHistory(tv_debetor4.getText().toString().trim());
			break;
		case R.id.tv_debetor5:
			jumpOfHistory(tv_debetor5.getText().toString().trim());
			break;

		}
	}

	private void jumpOfHistory(String debtor) {
		// Uses only the tapped debtor; filters chosen on this screen are not carried over.
		Bundle bundle = new Bundle();
		bundle.putString("proviceId", "");
		bundle.putString("cityId", "");
		bundle.putString("countyId", "");
		bundle.putString("search_type", "");
		bundle.putString("creditaCount", "");
		bundle.putString("commission", "");
		bundle.putString("et_search_creditor", "");
		bundle.putString("et_search_debtor", debtor);

		Intent intent = new Intent(this, NearbyOrderActivity.class);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	// Stores up to the five latest distinct searches, joined by '#'
	private void saveHistory() {
		// Empty input leaves history untouched.
		if (debtor.isEmpty()) {
			return;
		}
		String oldHis[] = getHistory();
		for (int i = 0; i < oldHis.length; i++) {
			// An exact match already in history stops here, so repeating an older search does not
			// move it to the newest slot.
			if (debtor.equals(oldHis[i])) {
				return;
			}
		}

		StringBuffer savaHis = new StringBuffer();

		String[] newHis = oldHis;
		// With five or more entries, the oldest (index 0) is dropped and the next four are kept.
		// For example, "a#b#c#d#e" plus "f" is saved as "b#c#d#e#f".
		if (oldHis.length >= 5) {
			newHis = new String[4];
			for (int i = 0; i < newHis.length; i++) {
				newHis[i] = oldHis[i + 1];
			}
		}
		for (int i = 0; i < newHis.length; i++) {
			if (i != 0) {
				savaHis.append("#");
			}
			savaHis.append(newHis[i]);
		}
		// The separator goes before the new name only when earlier entries exist, so a first entry
		// is saved without a leading '#'.
		if (savaHis.length() > 0) {
			savaHis.append("#");
		}
		savaHis.append(debtor);
		SharedPreferences sp = getSharedPreferences("search_history",
				Context.MODE_PRIVATE);
		// commit writes the value synchronously before returning.
		sp.edit().putString(KEY_HISTORY, savaHis.toString()).commit();
	}

	private String[] getHistory() {
		SharedPreferences sp = getSharedPreferences("search_history",
				Context.MODE_PRIVATE);
		String savedHis = sp.getString(KEY_HISTORY, "");
		String historys[] = new String[] {};
		// Guards the empty case because splitting an empty string would yield one empty entry,
		// which onResume would then display.
		if (!savedHis.isEmpty()) {
			historys = savedHis.split("#");
		}

		return historys;
	}
}
