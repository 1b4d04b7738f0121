/*
 * Collects real-name verification data and submits it in two stages: name, gender, ethnicity, ID
 * number, region, detail address, email and one ID photo. First, upLoadPictrue validates the form
 * and uploads the bitmap through ImageUploader. Then onUploadSuccess hands the returned image URL
 * to sendData, which posts every field as JSON to the real-name endpoint. onClick copies all text
 * fields into member strings before dispatching, so validation sees the values as of the tap. The
 * "from" extra, kept in type, decides how the screen exits, and a successful response saves the
 * returned user before leaving.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.b.r;
import com.app.rrzclient.MainActivity;
import com.app.rrzclient.R;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.listener.UploadListener;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.http.ImageUploader;
import com.app.rrzclient.utils.ActionSheetDialog;
import com.app.rrzclient.utils.ImageChooser;
import com.app.rrzclient.utils.InputValidator;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;
import com.app.rrzclient.api.ApiUrls;
import com.zensavia.addresspicker.OnAddressPickListener;
import com.zensavia.addresspicker.AddressPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 * 
 */
public class Activity_Attestation_Input extends BaseActivity implements
		HttpCallbacks.ResponseListener, UploadListener {
	private TextView tv_titlebar_left;
	private TextView tv_titlebar_right;
	private TextView tv_titlebar_title;
	private TextView tv_register_next;
	private TextView tv_register_nation;
	private TextView tv_register_sex;
	private TextView tv_register_address;
	/**
	 * Built with this activity at field initialization; it opens the image chooser and decodes its
	 * result in onActivityResult.
	 */
	private ImageChooser imgUtil = new ImageChooser(this);
	private EditText et_register_id;
	private EditText et_register_realName;
	private EditText et_register_detail;
	private EditText et_register_email;
	private ImageView iv_register_realPhoto;
	private String[] sexes;
	private String[] nations;
	private ActionSheetDialog actionSheetDialog;
	private AddressPicker addressPicker;
	/**
	 * The last chosen image; this is what gets uploaded on submit.
	 */
	private Bitmap bitmap;

	private String lawyer_address;
	private String lawyer_code;
	/**
	 * Set only by the sex dialog, as "1" for the first option and "2" for the second; it stays
	 * null until a choice is made, and validation rejects that.
	 */
	private String gender;
	private String realName;
	private String lawyer_detail_address;
	private String nation;
	private String identify;
	private String email;

	private int type;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm,
			Bundle savedInstanceState) {
		// Keeps the keyboard hidden on entry and resizes the window when it opens.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_realname);
		type = getIntent().getIntExtra("from", 0);// 0退完成时跳转首页，1时关闭activity
		init();

	}

	private void init() {
		sexes = getResources().getStringArray(R.array.sex);
		nations = getResources().getStringArray(R.array.nation);
		tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		tv_titlebar_right = (TextView) findViewById(R.id.tv_titlebar_right);
		tv_register_next = (TextView) findViewById(R.id.tv_register_next);
		tv_register_nation = (TextView) findViewById(R.id.tv_register_nation);
		tv_register_sex = (TextView) findViewById(R.id.tv_register_sex);
		tv_register_address = (TextView) findViewById(R.id.tv_register_address);
		et_register_id = (EditText) findViewById(R.id.et_register_id);
		et_register_realName = (EditText) findViewById(R.id.et_register_realName);
		et_register_detail = (EditText) findViewById(R.id.et_register_detail);
		et_register_email = (EditText) findViewById(R.id.et_register_email);
		iv_register_realPhoto = (ImageView) findViewById(R.id.iv_register_realPhoto);

		tv_titlebar_left.setOnClickListener(this);
		iv_register_realPhoto.setOnClickListener(this);
		tv_titlebar_title.setText(R.string.title_realName);
		tv_register_sex.setOnClickListener(this);
		tv_register_nation.setOnClickListener(this);
		tv_register_next.setOnClickListener(this);
		tv_register_address.setOnClickListener(this);
		tv_titlebar_right.setOnClickListener(this);
		// With type 1 the skip action is hidden and back closes the screen; otherwise skip is
		// shown and the back arrow is hidden, so leaving goes through toMain.
		if (type == 1) {
			tv_titlebar_right.setVisibility(View.GONE);
		} else {
			tv_titlebar_right.setText("跳过");
			tv_titlebar_left.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Fields are captured on every click, before the open-dialog checks, so the submit case
		// validates these snapshots.
		identify = et_register_id.getText().toString().trim();// 身份证号
		nation = tv_register_nation.getText().toString().trim();// 民族
		realName = et_register_realName.getText().toString().trim();// 真实姓名
		lawyer_detail_address = et_register_detail.getText().toString().trim();// 详细地址
		lawyer_address = tv_register_address.getText().toString().trim();// 地址
		email = et_register_email.getText().toString().trim();
		// While an option sheet or the address picker is showing, taps are ignored.
		if (actionSheetDialog != null && actionSheetDialog.isShowing()) {
			return;
		}
		if (addressPicker != null && addressPicker.isShowing()) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			finish();
			break;
		case R.id.tv_titlebar_right:
			toMain();
			break;
		case R.id.tv_register_sex:// 性别
			actionSheetDialog = new ActionSheetDialog(this).builder();
			actionSheetDialog.setCancelable(false).setCanceledOnTouchOutside(false)
					.setItems(sexes, new ActionSheetDialog.OnOptionClickListener() {
						@Override
						public void onClick(int which) {
							tv_register_sex.setText(sexes[which]);
							// Indexes other than 0 and 1 change the label but leave gender
							// unchanged.
							switch (which) {
							case 0:
								gender = "1";
								break;
							case 1:
								gender = "2";
								break;
							}
						}
					}).show();
			break;
		case R.id.tv_register_nation:// 民族
			actionSheetDialog = new ActionSheetDialog(this).builder();
			actionSheetDialog.setCancelable(false).setCanceledOnTouchOutside(false)
					.setItems(nations, new ActionSheetDialog.OnOptionClickListener() {
						@Override
						public void onClick(int which) {
							// Only the label changes here; nation is read back from this view on
							// the next click.
							tv_register_nation.setText(nations[which]);
						}
					}).show();
			break;
		case R.id.tv_register_address:
			addressPicker = AddressPicker.getInstance();
			// The picker writes the chosen region into tv_register_address itself, so the listener
			// has nothing to do.
			addressPicker.show(this, new OnAddressPickListener() {
				@Override
				public void onPick() {
				}
			}, tv_register_address);

			// This reads the view as it is when the picker opens; upLoadPictrue reads it again at
			// submit.
			lawyer_address = tv_register_address.getText().toString().trim();// 地址
			break;
		case R.id.iv_register_realPhoto:
			imgUtil.showChooser();
			break;
		case R.id.tv_register_next:
			upLoadPictrue();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		if (type == 1) {
			finish();
		} else {
			toMain();
		}
	}

	private void toMain() {
		Intent intent = new Intent();
		intent.setClass(Activity_Attestation_Input.this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity in the
		// task; this screen then finishes itself.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A chosen image replaces bitmap; a cancelled or unreadable result keeps the earlier one. The
		// placeholder is set as a background, not as the image drawable, so submit still treats the
		// photo as missing.
		Bitmap chosen = imgUtil.getBitmap(requestCode, resultCode, data);
		if (chosen != null)
			bitmap = chosen;
		// Only a returned intent updates the view; when data is null, the image view is left as it
		// is.
		if (data != null) {
			if (bitmap != null)
				iv_register_realPhoto.setImageBitmap(bitmap);
			else if (iv_register_realPhoto.getDrawable() == null)
				iv_register_realPhoto.setBackgroundResource(R.drawable.my_photo);
		}
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url,
			int actionId) {
		// The dialog is dismissed and the server message shown for every status. Only status "200"
		// saves the user and leaves.
		LoadingDialog.dismiss();
		BaseToast.showText(Activity_Attestation_Input.this, rInfo.getMsg())
				.show();
		if (rInfo.getStatus().equals("200")) {
			// The returned user is stored through UserManager before leaving the screen.
			UserBean bean = JsonUtils.parseObject(object, UserBean.class);
			UserManager.saveUser(bean);
			if (type == 1) {
				finish();
			} else {
				toMain();
			}
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		LoadingDialog.dismiss();
		// ErrorMessages turns the error into text, which is shown as a long toast.
		BaseToast.showText(Activity_Attestation_Input.this,
				ErrorMessages.getMessage(error, this), Toast.LENGTH_LONG).show();
	}

	/**
	 * Checks run in a fixed order, and the first failure shows one toast and returns. The order is
	 * name (empty, format), gender, ethnicity, ID (empty, format), region, region codes, detail
	 * address (empty, format), email (empty, format), photo. The loading dialog and upload start
	 * only when all of them pass.
	 */
	private void upLoadPictrue() {
		if (TextUtils.isEmpty(realName)) {// 真实姓名
			BaseToast.showText(Activity_Attestation_Input.this,
					getResources().getString(R.string.null_realName)).show();
			return;
		} else if (!InputValidator.isRealName(realName)) {
			BaseToast.showText(Activity_Attestation_Input.this,
					R.string.error_realName).show();
			return;
		} else if (TextUtils.isEmpty(gender)) {// 性别
			BaseToast.showText(Activity_Attestation_Input.this,
					R.string.null_sex).show();
			return;
		} else if (TextUtils.isEmpty(nation)) {// 民族
			BaseToast.showText(Activity_Attestation_Input.this,
					R.string.null_nation).show();
			return;
		} else if (TextUtils.isEmpty(identify)) {// 身份证号
			BaseToast.showText(Activity_Attestation_Input.this,
					R.string.null_id).show();
			return;
		} else if (!InputValidator.isIdCard(identify)) {
			BaseToast.showText(Activity_Attestation_Input.this,
					R.string.error_identify).show();
			return;
		} else if (TextUtils.isEmpty(lawyer_address)) {// 地址
			lawyer_address = "";
			BaseToast.showText(Activity_Attestation_Input.this,
					R.string.null_city).show();
			return;
		} else {
			// Hyphens become '#', so "A-B-C" is sent as "A#B#C".
			lawyer_address = tv_register_address.getText().toString().trim()
					.replace("-", "#");
			if (addressPicker != null) {
				// Codes are joined with '#', but each separator check looks at the whole buffer.
				// Province "11", city "01" and district "02" give "11#01#02". Province "" and city
				// "01" give "01#02". Province "11" with an empty city gives "11##02".
				StringBuffer strBuf = new StringBuffer();
				strBuf.append(addressPicker.getProvinceCode());
				if (!"".equals(strBuf.toString())) {
					strBuf.append("#");
				}
				strBuf.append(addressPicker.getCityCode());
				if (!"".equals(strBuf.toString())) {
					strBuf.append("#");
				}
				strBuf.append(addressPicker.getDistrictCode());
				lawyer_code = strBuf.toString();
			} else {
				lawyer_code = "";
				BaseToast.showText(Activity_Attestation_Input.this,
						R.string.null_city).show();
				return;
			}
		}
		if (TextUtils.isEmpty(lawyer_detail_address)) {
			BaseToast.showText(Activity_Attestation_Input.this,
					R.string.null_address).show();
			return;
		} else if (!InputValidator.isValidInput(lawyer_detail_address)) {
			BaseToast.showText(Activity_Attestation_Input.this,
					R.string.error_address).show();
			return;
		} else if (TextUtils.isEmpty(email)) {
			BaseToast.showText(Activity_Attestation_Input.this, "邮箱不能为空！")
					.show();
			return;
		} else if (!InputValidator.isEmail(email)) {
			BaseToast.showText(Activity_Attestation_Input.this, "邮箱格式不正确！")
					.show();
			return;
		} else if (iv_register_realPhoto.getDrawable() == null ||bitmap==null) {
			BaseToast.showText(Activity_Attestation_Input.this, "请选择一张证件图片！")
					.show();
			return;
		}
		LoadingDialog.show(Activity_Attestation_Input.this, "提交中，请稍后...");
		// This activity is both the context and the UploadListener, so the result comes back to
		// onUploadSuccess or onUploadFailure.
		ImageUploader ossUpload = new ImageUploader(Activity_Attestation_Input.this,
				Activity_Attestation_Input.this);
		ossUpload.upload(bitmap);
	}

	/**
	 * Builds the request from the snapshots taken at the last click and from lawyer_address and
	 * lawyer_code computed in upLoadPictrue. It posts with action id 0, and the reply arrives in
	 * onSuccess or onError. A JSONException is only printed, and no request is sent.
	 */
	private void sendData(String url) {
		JSONObject json = new JSONObject();
		try {
			json.put("lawyer_address", lawyer_address);
			json.put("lawyer_code", lawyer_code);
			json.put("gender", gender);
			json.put("real_name", realName);
			json.put("lawyer_detail_address", lawyer_detail_address);
			json.put("nation", nation);
			json.put("identify_number", identify);
			json.put("identify_front_uri", url);
			json.put("email", email);
			postJson(ApiUrls.REALNAME_AUTH, json, Activity_Attestation_Input.this, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUploadSuccess(String[] urls) {
		// Only one image is uploaded, so its URL is the first entry.
		sendData(urls[0]);
	}

	@Override
	public void onUploadFailure(String[] urls) {
		// The dialog and toast are posted with runOnUiThread, so they run on the UI thread
		// whichever thread reports the failure.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.dismiss();
				BaseToast.showText(Activity_Attestation_Input.this,
						"注册失败，请重新尝试！").show();
			}
		});
	}

}
