/*
 * Shows the signed-in user's profile as a list under a tappable head image. It reloads the profile
 * from the server on each resume and replaces the head picture by upload. init builds the rows
 * from the Title array and builds the header from the cached UserManager user. onResume posts
 * USER_INFO with actionId 0, and onSuccess fills the nick, auth, phone and email rows. Tapping the
 * header sets isUploadImg and opens the image chooser, then onActivityResult uploads the chosen
 * bitmap. The upload callbacks post to mHandler, which stores the new URL and posts
 * UPDATE_USER_INFO with actionId 1.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.adapter.MeListAdapter;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.MeListInfo;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.bean.UserBean;
import com.app.rrzclient.listener.UploadListener;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.http.ImageUploader;
import com.app.rrzclient.utils.ImageChooser;
import com.app.rrzclient.utils.ImageLoaderUtil;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeInfoActivity extends BaseActivity implements
		UploadListener, HttpCallbacks.ResponseListener {
	
	public int[] ids = { R.id.tv_titlebar_left, R.id.me_listview };
	private ListView listView = null;
	private List<MeListInfo> mList = null;
	private MeListAdapter meAdapter;
	private ImageView headImg = null;
	private ImageChooser imageChooseUtil = new ImageChooser(this);
	private UserBean user;
	private boolean isUploadImg = false;
	/**
	 * Row titles in list order; the empty entries give rows without a title. The header view takes
	 * list position 0, so the row for Title[i] is clicked as position i + 1.
	 */
	private final String[] Title = { "昵　　称", "我的关注", "实名认证", "", "手机号码",
			"电子邮箱", "", "修改密码" };

	private final String[] Content = { "", "", "", "", "", "", "", "", "", "" };

	/**
	 * Upload results are posted here so the dialog, toast and follow-up request run on the thread
	 * that created the handler, the activity's UI thread. what 200 carries the URL array from
	 * onUploadSuccess, and what 400 marks onUploadFailure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				LoadingDialog.dismiss();
				String[] urls=(String[]) msg.obj;
				// Only a single-URL result replaces the stored face URI; any other result still
				// calls updateUserHead, which then posts the current, unchanged face_uri.
				if (urls!=null && urls.length==1) {
					user.setFace_uri(urls[0]);
					UserManager.setFaceUri(urls[0]);//上传头像成功后
				}
				updateUserHead();//执行头像信息更新
				break;
			case 400:
				LoadingDialog.dismiss();
				BaseToast.showText(MeInfoActivity.this, "头像更改失败!").show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(SharedPreferences sp, FragmentManager manager,
			Bundle savedInstanceState) {
		setContentView(R.layout.me_info);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This stays true from tapping the header until the upload reports back, or until the
		// choice ends with no image. Returning from the image chooser resumes the activity, and
		// skipping the refresh here keeps a server reload from replacing user and the head image
		// while the new picture is pending.
		if(!isUploadImg){
			updateUserInfo();
		}
	}

	/**
	 * Order matters here: initData must run first, because getHeadView reads user for the header
	 * image and the adapter needs mList.
	 */
	private void init() {
		((TextView) findView(R.id.tv_titlebar_title)).setText("个人信息");
		initData();
		listView = (ListView) findView(R.id.me_listview);
		// Added as a non-selectable header, so taps on it go to its own click listener rather than
		// onItemClick, and every row's position is shifted by one.
		listView.addHeaderView(getHeadView(), null, false);
		meAdapter = new MeListAdapter(this, mList);
		listView.setAdapter(meAdapter);
	}
	
	private View getHeadView() {
		View headView = LayoutInflater.from(this).inflate(
				R.layout.me_item_headlayout, null);
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isUploadImg=true;
				imageChooseUtil.showChooser();
			}
		});
		headImg = (ImageView) findView(headView, R.id.me_item_head);
		ImageLoaderUtil.imageLoader.displayImage(user.getFace_uri(), headImg,
				ImageLoaderUtil.options);
		return headView;
	}
	
	public void setIsUploadImg(boolean isUploadImg){
		this.isUploadImg=isUploadImg;
	}
/**
 * 初始化数据
 */
	public void initData() {
		// Takes the cached user from UserManager, which the header image and the auth checks in
		// onItemClick read until the server reload replaces it.
		user=UserManager.getUser();
		mList = new ArrayList<MeListInfo>();
		for (int i = 0; i < Title.length; i++) {
			MeListInfo meListInfo = new MeListInfo();
			meListInfo.setTitle(Title[i]);
			meListInfo.setContent(Content[i]);
			meListInfo.setImgId(-1);
			mList.add(meListInfo);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_titlebar_left:
			super.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		Bundle bundle = null;
		// Positions are shifted by the header: 1 is the nick row, 2 the follow row, 3 real-name
		// auth, 5 phone, 6 email and 8 password. Positions 4 and 7 are the untitled rows and fall
		// to default.
		switch (position) {
		case 1:
			startActivity(Activity_ModifyNick.class);
			break;
		case 2:
			intent = new Intent(this, Activity_Personal_Made.class);
			bundle = new Bundle();
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 3:
			// The user type is always read from UserManager, while the auth state below comes from
			// the field user.
			if ("1".equals(UserManager.getUser().getType())) {
				BaseToast.showText(this, "律师用户必须去律师版操作!").show();
				break;
			}
			// 个人或公司类型
			if (!"3".equals(user.getAuth())&&!"4".equals(user.getAuth())) {
				// 如果未通过实名认证
				intent = new Intent(this, Activity_Attestation.class);
				bundle = new Bundle();
				// The attestation screen gets from 0 for type "3" users and 1 for any other type.
				if ("3".equals(UserManager.getUser().getType())) {
					bundle.putInt("from", 0);
				} else {
					bundle.putInt("from", 1);
				}
				bundle.putSerializable("user", user);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				if ("3".equals(UserManager.getUser().getType())) {
					// 公司用户进入，必须进入到企业版的Activity中
					intent = new Intent(this, Activity_RealName_Company.class);
					intent.putExtra("from", 1);
					startActivity(intent);
				} else {
					intent = new Intent(this, Activity_Attestation_Input.class);
					intent.putExtra("from", 1);
					startActivity(intent);
				}
			}
			break;
		case 5:
			startActivity(Activity_ChangePhone.class);
			break;
		case 6:
			startActivity(Activity_ChangeEmail.class);
			break;
		case 8:
			startActivity(Activity_ModifyPwd.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// getBitmap gives null when no usable image came back; then nothing is uploaded and the
		// next onResume refreshes user info again.
		Bitmap headBitmap = imageChooseUtil.getBitmap(requestCode, resultCode,
				data);
		if (headBitmap != null) {
			// The picked bitmap is shown at once, before the upload finishes; the 400 branch only
			// shows a toast and does not restore the old image.
			headImg.setImageBitmap(headBitmap);
			LoadingDialog.show(this, "上传头像中,请稍后...");
			new ImageUploader(this, this).upload(headBitmap);
		} else {
			setIsUploadImg(false);
		}
	}

	@Override
	public void onUploadSuccess(String[] urls) {
		// Clearing the flag before posting lets the next onResume reload user info again.
		isUploadImg=false;
		mHandler.obtainMessage(200, urls).sendToTarget();
	}

	@Override
	public void onUploadFailure(String[] urls) {
		isUploadImg=false;
		mHandler.obtainMessage(400).sendToTarget();
	}

	/**
	 * Sends the face URI already stored on user by the 200 branch, with update_flg "1". A
	 * JSONException is only printed, and the request is still posted.
	 */
	private void updateUserHead() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("face_uri", user.getFace_uri());
			jsonObject.put("update_flg", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postJson(ApiUrls.UPDATE_USER_INFO, jsonObject, this, 1);// actionId=1 请求头像修改
	}

	/**
	 * The dialog shown here is dismissed by onSuccess, or by onError for actionId 0.
	 */
	private void updateUserInfo() {
		LoadingDialog.show(this, "个人信息更新中,请稍后...");
		postJson(ApiUrls.USER_INFO, new JSONObject(), this, 0);
	}

	
	@Override
	public void onRequest() {

	}

	@Override
	public void onSuccess(Object object, ResponseInfo rInfo, String url,
			int actionId) {
		LoadingDialog.dismiss();
		// A status other than "200" shows the server's msg for either action and skips the row
		// updates.
		if (rInfo.getStatus().equals("200")) {
			switch (actionId) {
			case 0: 
				// Replaces the field user with the server copy, so later auth checks and head
				// uploads use it.
				user = JsonUtils.parseObject(object, UserBean.class);
				// 实名认证标志
				if (null != user && !"".equals(user.getAuth())) {
					UserManager.setAuth(user.getAuth());
				}
				// The nick row reads UserManager, not the parsed response.
				mList.get(0).setContent(UserManager.getUser().getNick());
				mList.get(2).setContent(JsonUtils.getAuthName(user.getAuth()));
				if (user.getEmail() != null && !"".equals(user.getEmail())) {
					// 邮箱设置
					mList.get(5).setContent(user.getEmail() + "");
				} else {
					// 显示未绑定
					mList.get(5).setContent("未绑定");
				}
				mList.get(4).setContent(user.getPhone());
				meAdapter.notifyDataSetChanged();
				ImageLoaderUtil.imageLoader.displayImage(user.getFace_uri(), headImg,
						ImageLoaderUtil.options);
				break;
			// The head-update response only redraws the image from user's face URI; its body is
			// not parsed.
			case 1:
				ImageLoaderUtil.imageLoader.displayImage(user.getFace_uri(), headImg,
						ImageLoaderUtil.options);
				BaseToast.showText(this, "头像修改成功!").show();
				break;
			default:
				break;
			}
		} else {
			BaseToast.showText(this, rInfo.getMsg()).show();
		}
	}

	@Override
	public void onError(r error, String url, int actionId) {
		// Only the info load needs dismissing here: for actionId 1, the handler already dismissed
		// the upload dialog before updateUserHead posted.
		switch (actionId) {
		case 0:
			LoadingDialog.dismiss();
			break;
		default:
			break;
		}
		BaseToast.showText(this, ErrorMessages.getMessage(error, this)).show();
	}

}
