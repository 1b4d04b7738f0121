/*
 * Shows a read-only verification summary for the user passed in the intent, in one of two layouts
 * chosen by the "from" extra. The firm layout shows company name, organization code, legal
 * representative name and ID number. The personal layout shows name, gender, ethnicity and ID
 * number. Both layouts add address and email rows. onCreate binds the six text views in init and
 * then fills them in initIntent. The title bar's left view leaves the screen.
 */
package com.app.rrzclient.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.utils.JsonUtils;

//我的&个人认证
public class Activity_Attestation extends BaseActivity {
	private TextView tv_attestation_name;
	private TextView tv_attestation_gender;
	private TextView tv_attestation_nation;
	private TextView tv_attestation_idcard;
	private TextView tv_attestation_lawyer_area;
	private TextView tv_attestation_email;

	public int[] ids = new int[] { R.id.tv_titlebar_left };
	/**
	 * Read from the intent's "user" serializable extra; stays null when the extra is absent.
	 */
	private UserBean user;
	private int from = 0;// 0 律所认证 1 个人认证

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm,
			Bundle savedInstanceState) {
		setContentView(R.layout.activity_meinfo_attestation);
		// initIntent writes into the views bound here, so init must run first.
		init();
		initIntent();
	}

	private void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("实名认证");
		tv_attestation_name = (TextView) findView(R.id.tv_attestation_name);
		tv_attestation_gender = (TextView) findView(R.id.tv_attestation_gender);
		tv_attestation_nation = (TextView) findView(R.id.tv_attestation_nation);
		tv_attestation_idcard = (TextView) findView(R.id.tv_attestation_idcard);
		tv_attestation_email = (TextView) findView(R.id.tv_attestation_email);
		tv_attestation_lawyer_area = (TextView) findView(R.id.tv_attestation_lawyer_area);

	}

	private void initIntent() {
		try {
			// getExtras() returns null for an intent without extras, which throws
			// NullPointerException into the catch below; a missing "from" key yields 0, the firm
			// layout.
			from = getIntent().getExtras().getInt("from");
			user = (UserBean) getIntent().getExtras().getSerializable("user");
			if (from == 0) {
				tv_attestation_name.setText("公司名称:　"
						+ JsonUtils.safeText(user.getName()));
				// Concatenating with "" turns each value into a String before safeText sees it, so
				// numeric fields can be passed too.
				tv_attestation_gender.setText("组织机构代码:　"
						+ JsonUtils.safeText(user
								.getCorporation_organization_num() + ""));
				tv_attestation_nation.setText("法人姓名:　"
						+ JsonUtils.safeText(user.getCorporation_real_name() + ""));
				tv_attestation_idcard.setText("身份证号:　"
						+ JsonUtils.safeText(user.getCorporation_identify_num() + ""));
				// When province and city are the same string, it is printed only once. For
				// example, "X", "X", "D", "addr" gives "X D addr". A missing part prints as "".
				if (TextUtils.equals(user.getLawyer_firm_province(),
						user.getLawyer_firm_city())) {
					tv_attestation_lawyer_area.setText("地　　址:　"
							+ JsonUtils.safeText(user.getLawyer_firm_city())
							+ " "
							+ JsonUtils.safeText(user.getLawyer_firm_district())
							+ " "
							+ JsonUtils.safeText(user.getLawyer_detail_address()));
				} else {
					tv_attestation_lawyer_area.setText("地　　址:　"
							+ JsonUtils.safeText(user.getLawyer_firm_province())
							+ " "
							+ JsonUtils.safeText(user.getLawyer_firm_city())
							+ " "
							+ JsonUtils.safeText(user.getLawyer_firm_district())
							+ " "
							+ JsonUtils.safeText(user.getLawyer_detail_address()));
				}

			} else {
				tv_attestation_name.setText("姓　　名:　"
						+ JsonUtils.safeText(user.getName()));
				// Gender code "1" shows male; any other value, null included, shows female.
				if("1".equals(user.getGender())){
					tv_attestation_gender.setText("性　　别:　男");
				}else{
					tv_attestation_gender.setText("性　　别:　女");
				}
				tv_attestation_nation.setText("民　　族:　"
						+ JsonUtils.safeText(user.getNation()));
				tv_attestation_idcard.setText("身份证号:　"
						+ JsonUtils.safeText(user.getId_number()));
				// Same province/city rule as in the firm branch above.
				if (TextUtils.equals(user.getLawyer_firm_province(),
						user.getLawyer_firm_city())) {
					tv_attestation_lawyer_area.setText("地　　址:　"
							+ JsonUtils.safeText(user.getLawyer_firm_city()) + " "
							+ JsonUtils.safeText(user.getLawyer_firm_district()) + " "
							+ JsonUtils.safeText(user.getLawyer_detail_address()));
				} else {
					tv_attestation_lawyer_area.setText("地　　址:　"
							+ JsonUtils.safeText(user.getLawyer_firm_province())
							+ " "
							+ JsonUtils.safeText(user.getLawyer_firm_city())
							+ " "
							+ JsonUtils.safeText(user.getLawyer_firm_district())
							+ " "
							+ JsonUtils.safeText(user.getLawyer_detail_address()));
				}
			}
			// The email row is filled the same way in both layouts.
			tv_attestation_email.setText("邮　　箱:　"
					+ JsonUtils.safeText(user.getEmail()));
		} catch (NullPointerException e) {
			e.printStackTrace();
			if (from == 0) {
				tv_attestation_name.setText("公司名称:　");
				tv_attestation_gender.setText("组织机构代码:　");
				tv_attestation_nation.setText("法人姓名:　");
				tv_attestation_idcard.setText("身份证号:　");
				tv_attestation_lawyer_area.setText("地　　址:　");
				tv_attestation_email.setText("邮　　箱：");
			} else {
				tv_attestation_name.setText("姓　　名:");
				tv_attestation_gender.setText("性　　别:");
				tv_attestation_nation.setText("民　　族:　");
				tv_attestation_idcard.setText("身份证号:　");
				tv_attestation_lawyer_area.setText("地　　址:　");
				tv_attestation_email.setText("邮　　箱：");
			}
		}

	}

	@Override
	public void onClick(View v) {
		// The base class's click handling runs first; the left title view then acts as back.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			super.onBackPressed();
			break;
		}

	}
}
