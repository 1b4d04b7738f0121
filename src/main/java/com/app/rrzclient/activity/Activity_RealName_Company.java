/*
 * Collects a company's real-name verification data, checks it, uploads a document photo and then
 * posts the whole record as JSON. The data covers name, organisation code, legal representative
 * and id, an address from a picker, a detail address, an email and the photo. onClick copies every
 * input into member strings, then the submit button runs upLoadPictrue, which validates and starts
 * ImageUploader. Its success callback calls sendData, which posts through postJson, and the reply
 * comes to onSuccess or onError. The photo bitmap arrives separately through onActivityResult and
 * is read at submit time. The "from" extra decides whether skip, back and success close the screen
 * or jump to MainActivity.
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
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.listener.UploadListener;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.http.ImageUploader;
import com.app.rrzclient.utils.ImageChooser;
import com.app.rrzclient.utils.InputValidator;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;
import com.zensavia.addresspicker.AddressPicker;
import com.zensavia.addresspicker.OnAddressPickListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证Activity
 * 
 * @ClassName: Activity_RealName_Company
 */
public class Activity_RealName_Company extends BaseActivity implements
		HttpCallbacks.ResponseListener, UploadListener {

	private TextView tv_titlebar_left, tv_titlebar_right, tv_titlebar_title,
			tv_realNameC_next, tv_realNameC_address;
	private EditText et_realNameC_name, et_realNameC_code, et_realNameC_legal,
			et_realNameC_id, et_realNameC_address,et_realNameC_email;
	private ImageView iv_realNameC_realPhoto;
	/**
	 * Bound to this activity when the field is created; images it picks come back through
	 * onActivityResult.
	 */
	private ImageChooser imgUtil = new ImageChooser(this);
	private Bitmap bitmap;
	/**
	 * Refreshed on every click, so sendData sends whatever these held at the most recent click,
	 * even if the upload finishes later.
	 */
	private String name, number, legal, identify, address, address_detail,
			lawyer_code, email;
	/**
	 * From the "from" extra, defaulting to 0. With 1 the back arrow shows and skip is hidden; any
	 * other value hides the back arrow and shows skip.
	 */
	private int type;
	private AddressPicker addressPicker;

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager fm,
			Bundle savedInstanceState) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_realname_company);

		type = getIntent().getIntExtra("from", 0);
		init();
	}

	private void init() {

		tv_titlebar_left = (TextView) findViewById(R.id.tv_titlebar_left);
		tv_titlebar_right = (TextView) findViewById(R.id.tv_titlebar_right);
		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		tv_realNameC_next = (TextView) findViewById(R.id.tv_realNameC_next);
		tv_realNameC_address = (TextView) findViewById(R.id.tv_realNameC_address);

		et_realNameC_name = (EditText) findViewById(R.id.et_realNameC_name);
		et_realNameC_code = (EditText) findViewById(R.id.et_realNameC_code);
		et_realNameC_legal = (EditText) findViewById(R.id.et_realNameC_legal);
		et_realNameC_id = (EditText) findViewById(R.id.et_realNameC_id);
		et_realNameC_address = (EditText) findViewById(R.id.et_realNameC_address);
		et_realNameC_email = (EditText) findViewById(R.id.et_realNameC_email);

		iv_realNameC_realPhoto = (ImageView) findViewById(R.id.iv_realNameC_realPhoto);
		iv_realNameC_realPhoto.setOnClickListener(this);

		tv_titlebar_title.setText(R.string.title_realName);
		tv_titlebar_right.setOnClickListener(this);
		tv_realNameC_address.setOnClickListener(this);
		tv_titlebar_left.setOnClickListener(this);
		tv_realNameC_next.setOnClickListener(this);

		if (type == 1) {
			tv_titlebar_right.setVisibility(View.GONE);
		} else {
			tv_titlebar_right.setText("跳过");
			tv_titlebar_left.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Read before the dispatch on every click, including clicks that do not submit.
		name = et_realNameC_name.getText().toString().trim();
		number = et_realNameC_code.getText().toString().trim();
		legal = et_realNameC_legal.getText().toString().trim();
		identify = et_realNameC_id.getText().toString().trim();
		address_detail = et_realNameC_address.getText().toString().trim();
		address = tv_realNameC_address.getText().toString().trim();
		email = et_realNameC_email.getText().toString().trim();

		// Ignore clicks while the address picker is open
		if (addressPicker != null && addressPicker.isShowing()) {
			return;
		}

		switch (v.getId()) {

		case R.id.tv_titlebar_left:
			finish();
			break;
		case R.id.tv_titlebar_right: // 跳过事件
			toMain();
			break;

		case R.id.tv_realNameC_address:
			// Kept in a field because upLoadPictrue builds lawyer_code from it, so the address
			// must be picked during this screen's life.
			addressPicker = AddressPicker.getInstance();
			addressPicker.show(this, new OnAddressPickListener() {

						@Override
						public void onPick() {
						}
					}, tv_realNameC_address);
			break;

		case R.id.iv_realNameC_realPhoto:
			imgUtil.showChooser();
			break;

		case R.id.tv_realNameC_next:
			upLoadPictrue();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors the title-bar buttons: with type 1 it just closes, otherwise it behaves like
		// skip.
		if (type == 1) {
			finish();
		} else {
			toMain();
		}
	}

	private void toMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity in the task, so it comes
		// to the front instead of a new copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result keeps the image already chosen and shown. The placeholder is set only when
		// the view has nothing.
		Bitmap chosen = imgUtil.getBitmap(requestCode, resultCode, data);
		if (chosen != null)
			bitmap = chosen;

		if (bitmap != null) {
			iv_realNameC_realPhoto.setImageBitmap(bitmap);
		} else {
			if (iv_realNameC_realPhoto.getDrawable() == null) {
				iv_realNameC_realPhoto.setBackgroundResource(R.drawable.my_photo);
			}
		}
	}

	@Override
	public void onRequest() {
	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url,
			int actionId) {
		LoadingDialog.dismiss();
		BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
		// The toast shows the message for every status. Only the string "200" parses the reply
		// into a UserBean, saves it as the current user and leaves the screen.
		if (rInfo.getStatus().equals("200")) {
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
	public void onError(r ex, String url, int actionId) {
		// Closes the dialog opened in upLoadPictrue before showing the mapped error text.
		LoadingDialog.dismiss();
		BaseToast.showText(this, ErrorMessages.getMessage(ex, this),
				Toast.LENGTH_LONG).show();
	}

	private void upLoadPictrue() {
		// Checks run in a fixed order and stop at the first failure with a single toast: name,
		// code, legal name, id number, then city text.
		if (TextUtils.isEmpty(name)) {
			BaseToast.showText(this, R.string.null_company).show();
		} else if (!InputValidator.isValidInput(name)) { // 机构名称
			BaseToast.showText(this, R.string.error_companyName).show();
		} else if (TextUtils.isEmpty(number)) {
			BaseToast.showText(this, R.string.null_companyCode).show();
		} else if (!InputValidator.isValidInput(number)) {// 机构代码
			BaseToast.showText(this, "组织机构代码格式不正确！").show();
		} else if (TextUtils.isEmpty(legal)) {
			BaseToast.showText(this, R.string.null_legal).show();
		} else if (!InputValidator.isRealName(legal)) {// 法人
			BaseToast.showText(this, R.string.error_legal).show();
		} else if (TextUtils.isEmpty(identify)) {
			BaseToast.showText(this, R.string.null_id).show();
		} else if (!InputValidator.isIdCard(identify)) {// 身份证号
			BaseToast.showText(this, R.string.error_identify).show();
		} else if (TextUtils.isEmpty(address)) {
			address = "";
			BaseToast.showText(this, R.string.null_city).show();
		} else {
			// Hyphens in the picked text become "#", for example "A-B-C" becomes "A#B#C".
			address = tv_realNameC_address.getText().toString().trim()
					.replace("-", "#");
			if (addressPicker != null) {
				// Joins the province, city and district codes with "#". For example "11", "01",
				// "02" gives "11#01#02". An empty province adds no separator, so "", "01", "02"
				// gives "01#02".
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
				// Detail address and email are checked next. The upload starts only when a bitmap
				// exists and the view shows a drawable.
				if (TextUtils.isEmpty(address_detail)) {
					BaseToast.showText(this, R.string.null_address).show();
				} else if (!InputValidator.isValidInput(address_detail)) {
					BaseToast.showText(this, R.string.error_address).show();
				} else if (TextUtils.isEmpty(email)) {
					BaseToast.showText(this,"邮箱不能为空！").show();
				} else if (!InputValidator.isEmail(email)) {
					BaseToast.showText(this,"邮箱格式不正确！").show();
				} else if (bitmap != null
						&& iv_realNameC_realPhoto.getDrawable() != null) {
					// The dialog stays open until onSuccess, onError or onUploadFailure dismisses
					// it.
					LoadingDialog.show(this, "提交中，请稍后...");
					ImageUploader ossUpload = new ImageUploader(this, this);
					ossUpload.upload(bitmap);
				} else {
					BaseToast.showText(this, "请选择一张证件图片！")
							.show();
				}
			} else {
				// City text is present but no picker was used in this session, so the same city
				// prompt shows and lawyer_code is cleared.
				BaseToast.showText(this, R.string.null_city).show();
				lawyer_code = "";
			}
		}
		
	}

	private void sendData(String url) {
		JSONObject json = new JSONObject();
		try {
			json.put("lawyer_address", address);
			json.put("lawyer_code", lawyer_code);
			json.put("lawyer_detail_address", address_detail);
			json.put("real_name", name);// 企业名称
			json.put("corporation_real_name", legal);// 法人名称
			json.put("corporation_identify_number", identify);// 法人身份证
			json.put("identify_number", number);// 法人组织机构代码证
			json.put("email", email);
			json.put("identify_front_uri", url);// 证件照
			// Uses actionId 0, and the reply goes to this activity's onSuccess or onError.
			postJson(ApiUrls.URL_REAL_NAME_COMPANY, json, this, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUploadSuccess(final String[] filePaths) {
		// Only the first returned path is sent, as the document photo URI.
		sendData(filePaths[0]);
	}

	@Override
	public void onUploadFailure(String[] fileUri) {
		// Dismissing the dialog and showing the toast are posted to the main thread, whatever
		// thread calls this.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LoadingDialog.dismiss();
				BaseToast.showText(Activity_RealName_Company.this,
						 "实名认证失败!，请重新尝试！").show();

			}
		});
	}

}
