/*
 * Builds a reward posting about a debt and sends it as JSON. The posting holds up to three
 * debtors, debt amounts, court details, a commission ratio, a bond, a payment term, photos and a
 * payment password. State lives in the activity's fields: debtorBeans and tempBitmap hold the
 * lists, and the picker callbacks set the codes that sendData posts. Submit runs nullJudge, asks
 * for the password through dialogPay, uploads photos not yet uploaded via ImageUploader, and
 * sendData posts once the upload callback has stored their remote paths. The form is kept as a
 * draft through CasePrefs: saved on back, restored by putData2View at start, and cleared after a
 * successful post or a clear.
 */
package com.app.rrzclient.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.b.r;
import com.app.rrzclient.R;
import com.app.rrzclient.api.ApiUrls;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.CaseBean;
import com.app.rrzclient.bean.DebtorBean;
import com.app.rrzclient.bean.ImageItem;
import com.app.rrzclient.bean.ResponseInfo;
import com.app.rrzclient.listener.UploadListener;
import com.app.rrzclient.http.ErrorMessages;
import com.app.rrzclient.http.HttpCallbacks;
import com.app.rrzclient.http.ImageUploader;
import com.app.rrzclient.utils.ActionAlertDialog;
import com.app.rrzclient.utils.ActionSheetDialog;
import com.app.rrzclient.utils.BitmapLoader;
import com.app.rrzclient.utils.CasePrefs;
import com.app.rrzclient.utils.Constants;
import com.app.rrzclient.utils.FileUtils;
import com.app.rrzclient.utils.InputValidator;
import com.app.rrzclient.utils.JsonUtils;
import com.app.rrzclient.utils.LoadingDialog;
import com.app.rrzclient.utils.LogUtil;
import com.app.rrzclient.utils.PasswordEncoder;
import com.app.rrzclient.view.MyGridView;
import com.zensavia.datepicker.ForexDatePicker;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This screen publishes a reward. It receives the post result through HttpCallbacks.ResponseListener and the
 * image upload result through UploadListener.
 */
public class Activity_Reward_Publish extends BaseActivity implements HttpCallbacks.ResponseListener, UploadListener {
    public static String account;
    private MyGridView gv_select; // 展示图片的控件
    private static final int SELECT_PHOTO = 0x100;
    private GridAdapter adapter;
    /**
     * The chosen photos, shared by the grid adapter, the picker and gallery screens (passed as the
     * "tempBitmap" extra), the upload step and the draft cache. Each item carries its local path,
     * its remote path and an upload flag, and these decide what is sent again on the next submit.
     */
    private ArrayList<ImageItem> tempBitmap = new ArrayList<>();

    private TextView tv_titleBar_title, tv_titleBar_left, tv_titlebar_right, tv_debt_debtName, tv_debt_debtId,
            tv_debt_debtLegal, tv_debt_debtLegalId, tv_debt_address_11, tv_debt_address_12, tv_debt_address_13,
            tv_debt_debtPhone,
            tv_debt_debtName_2, tv_debt_debtId_2,
            tv_debt_debtLegal_2, tv_debt_debtLegalId_2, tv_debt_address_21, tv_debt_address_22, tv_debt_address_23, tv_debt_debtPhone_2,
            tv_debt_debtName_3, tv_debt_debtId_3, tv_debt_debtLegal_3, tv_debt_debtLegalId_3, tv_debt_address_31,
            tv_debt_address_32, tv_debt_address_33, tv_debt_debtPhone_3, tv_reward_cashDate,
            tv_debt_delete_1, tv_debt_delete_2, tv_debt_delete_3, tv_reward_add, tv_reward_creatTime, tv_reward_category,
            tv_reward_submit, tv_reward_agree, tv_reward_reward, tv_reward_bond;
    private LinearLayout ll_debtor_1, ll_debtor_2, ll_debtor_3;
    /**
     * Both arrays are loaded from resources in init. The picker dialogs index them by the chosen
     * row, and that same index picks the code stored in fulfil_term_number or debt_category_code.
     */
    private String []days, categorys;
    private EditText et_reward_otherCat, et_reward_debtTotal, et_reward_principal, et_reward_derivative, et_reward_interest,
            et_reward_penalty, et_reward_court, et_reward_courtCode, et_reward_detail, et_reward_reward, et_reward_bond;

    private CheckBox cb_reward_agree;
    private ForexDatePicker datePicker;

    /**
     * Debtors in panel order, so index 0 fills panel 1. The add button stops at three entries, and
     * sendData numbers the JSON keys by this index.
     */
    private List<DebtorBean> debtorBeans = new ArrayList<>();

    private static final int TAKE_PICTURE = 0x000001;
    private static final int GALLERY = 17;
    private static final int ADD_DEBTOR = 0x101;

    /**
     * Most of these are copied from the views by nullJudge just before posting. debt_category_code
     * and fulfil_term_number are set by the pickers or restored from the draft, and they are what
     * gets posted in place of the shown labels.
     */
    private String debt_category, debt_category_extra, debt_price, debt_principal,
            debt_derivative, debt_time, judgment_court, judgment_number,
            claim, debt_commission, debt_bond, debt_category_code, debt_bond_ratio, debt_commission_ratio, fulfil_term, fulfil_term_number;

    /**
     * Holds the payment password typed in dialogPay until sendData uses it. While it is null or
     * fails InputValidator.isPassword, upLoadPictrue opens the dialog instead of uploading.
     */
    private String password;

    /**
     * money is the computed commission and f_custody the bond amount; both are set by the text
     * watchers that calculate attaches.
     */
    private BigDecimal money, f_custody;

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager fm, Bundle savedInstanceState) {
        // Resizing keeps the long form usable above the keyboard, and the hidden state stops the
        // keyboard from opening on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_reward_publish);
        init();
    }

    protected void init() {
        // findViewById runs first and ends with putData2View. The string arrays are loaded after
        // that, so only the click handlers use them later.
        findViewById();
        days = getResources().getStringArray(R.array.days);
        categorys = getResources().getStringArray(R.array.debt_category);

    }

    private void findViewById() {
        cb_reward_agree = (CheckBox) findViewById(R.id.cb_reward_agree);
        tv_reward_agree = (TextView) findViewById(R.id.tv_reward_agree);

        tv_titleBar_title = (TextView) findViewById(R.id.tv_titlebar_title);
        tv_titleBar_left = (TextView) findViewById(R.id.tv_titlebar_left);
        tv_titlebar_right = (TextView) findViewById(R.id.tv_titlebar_right);

        tv_debt_debtName = (TextView) findViewById(R.id.tv_debt_debtName);
        tv_debt_debtId = (TextView) findViewById(R.id.tv_debt_debtId);
        tv_debt_debtLegal = (TextView) findViewById(R.id.tv_debt_debtLegal);
        tv_debt_debtLegalId = (TextView) findViewById(R.id.tv_debt_debtLegalId);
        tv_debt_address_11 = (TextView) findViewById(R.id.tv_debt_address_11);
        tv_debt_address_12 = (TextView) findViewById(R.id.tv_debt_address_12);
        tv_debt_address_13 = (TextView) findViewById(R.id.tv_debt_address_13);
        tv_debt_debtPhone = (TextView) findViewById(R.id.tv_debt_debtPhone);

        tv_debt_debtName_2 = (TextView) findViewById(R.id.tv_debt_debtName_2);
        tv_debt_debtId_2 = (TextView) findViewById(R.id.tv_debt_debtId_2);
        tv_debt_debtLegal_2 = (TextView) findViewById(R.id.tv_debt_debtLegal_2);
        tv_debt_debtLegalId_2 = (TextView) findViewById(R.id.tv_debt_debtLegalId_2);
        tv_debt_address_21 = (TextView) findViewById(R.id.tv_debt_address_21);
        tv_debt_address_22 = (TextView) findViewById(R.id.tv_debt_address_22);
        tv_debt_address_23 = (TextView) findViewById(R.id.tv_debt_address_23);
        tv_debt_debtPhone_2 = (TextView) findViewById(R.id.tv_debt_debtPhone_2);

        tv_debt_debtName_3 = (TextView) findViewById(R.id.tv_debt_debtName_3);
        tv_debt_debtId_3 = (TextView) findViewById(R.id.tv_debt_debtId_3);
        tv_debt_debtLegal_3 = (TextView) findViewById(R.id.tv_debt_debtLegal_3);
        tv_debt_debtLegalId_3 = (TextView) findViewById(R.id.tv_debt_debtLegalId_3);
        tv_debt_address_31 = (TextView) findViewById(R.id.tv_debt_address_31);
        tv_debt_address_32 = (TextView) findViewById(R.id.tv_debt_address_32);
        tv_debt_address_33 = (TextView) findViewById(R.id.tv_debt_address_33);
        tv_debt_debtPhone_3 = (TextView) findViewById(R.id.tv_debt_debtPhone_3);

        tv_debt_delete_1 = (TextView) findViewById(R.id.tv_debt_delete_1);
        tv_debt_delete_2 = (TextView) findViewById(R.id.tv_debt_delete_2);
        tv_debt_delete_3 = (TextView) findViewById(R.id.tv_debt_delete_3);

        tv_reward_add = (TextView) findViewById(R.id.tv_reward_add);
        tv_reward_category = (TextView) findViewById(R.id.tv_reward_category);
        tv_reward_creatTime = (TextView) findViewById(R.id.tv_reward_creatTime);
        tv_reward_reward = (TextView) findViewById(R.id.tv_reward_reward);
        tv_reward_bond = (TextView) findViewById(R.id.tv_reward_bond);
        tv_reward_cashDate = (TextView) findViewById(R.id.tv_reward_cashDate);
        tv_reward_submit = (TextView) findViewById(R.id.tv_reward_submit);

        ll_debtor_1 = (LinearLayout) findViewById(R.id.ll_debtor_1);
        ll_debtor_2 = (LinearLayout) findViewById(R.id.ll_debtor_2);
        ll_debtor_3 = (LinearLayout) findViewById(R.id.ll_debtor_3);

        et_reward_otherCat = (EditText) findViewById(R.id.et_reward_otherCat);
        et_reward_debtTotal = (EditText) findViewById(R.id.et_reward_debtTotal);
        et_reward_principal = (EditText) findViewById(R.id.et_reward_principal);
        et_reward_derivative = (EditText) findViewById(R.id.et_reward_derivative);
        et_reward_court = (EditText) findViewById(R.id.et_reward_court);
        et_reward_courtCode = (EditText) findViewById(R.id.et_reward_courtCode);
        et_reward_detail = (EditText) findViewById(R.id.et_reward_detail);
        et_reward_reward = (EditText) findViewById(R.id.et_reward_reward);
        et_reward_bond = (EditText) findViewById(R.id.et_reward_bond);

        /**
         * gv_select 是否有焦点
         */
        gv_select = (MyGridView) findViewById(R.id.gv_reward_photo);

        // Requesting focus on the grid means no text field holds focus when the screen opens. The
        // transparent selector removes the press highlight on photo cells.
        gv_select.setFocusable(true);
        gv_select.requestFocus();
        gv_select.setSelector(new ColorDrawable(0));
        adapter = new GridAdapter(this);
        // update starts the background refresh in loading. The adapter must exist before
        // putData2View runs, because that method calls notifyDataSetChanged on it.
        adapter.update();
        gv_select.setAdapter(adapter);

        // Listeners are attached before putData2View restores the draft. calculate adds its text
        // watchers only after the restored text is set, so restoring does not recompute the
        // commission or bond labels.
        setListner();
        putData2View();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
        // On return from another screen, onActivityResult runs before onResume. This refresh
        // therefore also shows a photo added by the camera branch, which does not notify the
        // adapter itself.
        adapter.notifyDataSetChanged();
    }

    private void  setListner() {
        tv_titleBar_title.setText(R.string.title_pReward);
        tv_titlebar_right.setText("清空");
        tv_titleBar_left.setOnClickListener(this);
        tv_titlebar_right.setOnClickListener(this);
        tv_debt_delete_1.setOnClickListener(this);
        tv_debt_delete_2.setOnClickListener(this);
        tv_debt_delete_3.setOnClickListener(this);
        tv_reward_add.setOnClickListener(this);
        tv_reward_category.setOnClickListener(this);
        tv_reward_creatTime.setOnClickListener(this);
        tv_reward_cashDate.setOnClickListener(this);
        tv_reward_agree.setOnClickListener(this);
        tv_reward_submit.setOnClickListener(this);

        gv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
                // The cell at index tempBitmap.size() is the extra add button from getCount. Any
                // lower index is an existing photo and opens the gallery at that index.
                if (position == tempBitmap.size()) {
                    new ActionSheetDialog(Activity_Reward_Publish.this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                            .setItems(getResources().getStringArray(R.array.picks_item), new ActionSheetDialog.OnOptionClickListener() {
                                @Override
                                public void onClick(int which) {
                                    switch (which) {
                                        case 0: // 拍照
                                            photo();
                                            break;
                                        case 1: // 相册
                                            Intent intent = new Intent(Activity_Reward_Publish.this, Activity_SelectPhoto.class);
                                            // When the list is empty, the cached draft images are
                                            // added first, so the picker starts from the saved
                                            // selection. Its result then replaces tempBitmap in
                                            // onActivityResult.
                                            if (tempBitmap.size() == 0)
                                                tempBitmap.addAll(CasePrefs.loadImageItems());
                                            intent.putExtra("tempBitmap", tempBitmap);
                                            startActivityForResult(intent, SELECT_PHOTO);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).show();
                } else {
                    Intent intent = new Intent(Activity_Reward_Publish.this, Activity_Gallery.class);
                    // Activity_Gallery gets the whole list plus the tapped index as "ID". Whatever
                    // it returns under "tempBitmap" replaces the list, so changes made there take
                    // effect here.
                    intent.putExtra("position", "1");
                    intent.putExtra("type", "Activity_Reward_Publish");
                    intent.putExtra("tempBitmap", tempBitmap);
                    intent.putExtra("ID", position);
                    startActivityForResult(intent, GALLERY);
                }
            }
        });

        cb_reward_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Submit can only be pressed while the agreement box is ticked; nullJudge still
                // checks the box again before posting.
                if (isChecked)
                    tv_reward_submit.setEnabled(true);
                else
                    tv_reward_submit.setEnabled(false);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titlebar_left:
                this.onBackPressed();
                break;
            case R.id.tv_titlebar_right:
                // Clearing goes through a confirm dialog, and only its positive button calls
                // clear.
                clearDialog();
                break;

            case R.id.tv_reward_add:
                // The form has three debtor panels, so at most three debtors are taken.
                if (debtorBeans.size() >= 3) {
                    BaseToast.showText(this, "最多只能添加3个债务人！").show();
                    break;
                }
                Intent intent = new Intent(Activity_Reward_Publish.this, Activity_Debtor.class);
                startActivityForResult(intent, ADD_DEBTOR);

                break;

            case R.id.tv_reward_category:
                new ActionSheetDialog(Activity_Reward_Publish.this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                        .setItems(categorys, new ActionSheetDialog.OnOptionClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_reward_category.setText(categorys[which]);
                                // Rows map to posted codes: rows 0 to 3 give "1" to "4" and row 4
                                // gives "100". For example, picking the fifth entry posts
                                // debt_category "100". Any other row leaves the previous code in
                                // place, and the label text itself is not posted.
                                switch (which) {
                                    case 0:
                                        debt_category_code = "1";
                                        break;
                                    case 1:
                                        debt_category_code = "2";
                                        break;
                                    case 2:
                                        debt_category_code = "3";
                                        break;
                                    case 3:
                                        debt_category_code = "4";
                                        break;
                                    case 4:
                                        debt_category_code = "100";
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
                break;


            case R.id.tv_reward_creatTime:
                // The picker is built once and reused. Each open seeds it with today's date as
                // yyyy-MM-dd and passes tv_reward_creatTime, the view that nullJudge later reads
                // as debt_time.
                if (datePicker == null) {
                    datePicker = new ForexDatePicker(Activity_Reward_Publish.this);
                }
                String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                datePicker.show(tv_reward_creatTime, date);

                break;

            case R.id.tv_reward_cashDate:
                new ActionSheetDialog(Activity_Reward_Publish.this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                        .setItems(days, new ActionSheetDialog.OnOptionClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_reward_cashDate.setText(days[which]);
                                // The row index becomes the term posted as fulfil_term: row 0
                                // gives "5", row 1 gives "15", row 2 gives "30", and every later
                                // row gives "-1". For example, picking the third row posts "30".
                                if(which == 0)
                                    fulfil_term_number = "5";
                                else if(which == 1)
                                    fulfil_term_number = "15";
                                else if(which == 2)
                                    fulfil_term_number = "30";
                                else
                                    fulfil_term_number = "-1";
                            }
                        }).show();
                break;

            case R.id.tv_reward_agree:
                startActivity(Activity_Agreement.class);
                break;

            case R.id.tv_reward_submit:
                // Submit starts the whole chain: validation, payment password, photo upload, then
                // the post.
                upLoadPictrue();
                break;

            case R.id.tv_debt_delete_1:
                // Each panel's delete button passes its 1-based panel number, and deleteDebtor
                // turns that into a list index.
                deleteDebtor(1);
                break;

            case R.id.tv_debt_delete_2:
                deleteDebtor(2);
                break;

            case R.id.tv_debt_delete_3:
                deleteDebtor(3);
                break;
        }
    }


    /**
     * The switch on the list size decides how many panels to show and fill, starting from index 0.
     * An empty list shows nothing, and hiding panels beyond the size is left to the callers,
     * deleteDebtor and clear.
     */
    private void addDebtor(List<DebtorBean> bean){
        for(int i = 0; i < bean.size(); i++) {
            switch (bean.size()) {
                case 1:
                    ll_debtor_1.setVisibility(View.VISIBLE);

                    tv_debt_debtName.setText(bean.get(0).getDebter_name());
                    tv_debt_debtId.setText(bean.get(0).getDebter_number());
                    tv_debt_debtLegal.setText(bean.get(0).getCorporation_name());
                    tv_debt_debtLegalId.setText(bean.get(0).getCorporation_number());
                    // Each address line is the brief part with every '#' removed, followed by the
                    // detail. For example, brief "X#Y" with detail "Z" shows as "XYZ".
                    tv_debt_address_11.setText(bean.get(0).getDebter_address_brief_1().replaceAll("#", "") + bean.get(0).getDebter_address_detail_1());
                    tv_debt_address_12.setText(bean.get(0).getDebter_address_brief_2().replaceAll("#", "") + bean.get(0).getDebter_address_detail_2());
                    tv_debt_address_13.setText(bean.get(0).getDebter_address_brief_3().replaceAll("#", "") + bean.get(0).getDebter_address_detail_3());
                    tv_debt_debtPhone.setText(bean.get(0).getTelephone());

                    break;
                case 2:
                    ll_debtor_1.setVisibility(View.VISIBLE);
                    ll_debtor_2.setVisibility(View.VISIBLE);

                    tv_debt_debtName.setText(bean.get(0).getDebter_name());
                    tv_debt_debtId.setText(bean.get(0).getDebter_number());
                    tv_debt_debtLegal.setText(bean.get(0).getCorporation_name());
                    tv_debt_debtLegalId.setText(bean.get(0).getCorporation_number());
                    tv_debt_address_11.setText(bean.get(0).getDebter_address_brief_1().replaceAll("#", "") + bean.get(0).getDebter_address_detail_1());
                    tv_debt_address_12.setText(bean.get(0).getDebter_address_brief_2().replaceAll("#", "") + bean.get(0).getDebter_address_detail_2());
                    tv_debt_address_13.setText(bean.get(0).getDebter_address_brief_3().replaceAll("#", "") + bean.get(0).getDebter_address_detail_3());
                    tv_debt_debtPhone.setText(bean.get(0).getTelephone());

                    tv_debt_debtName_2.setText(bean.get(1).getDebter_name());
                    tv_debt_debtId_2.setText(bean.get(1).getDebter_number());
                    tv_debt_debtLegal_2.setText(bean.get(1).getCorporation_name());
                    tv_debt_debtLegalId_2.setText(bean.get(1).getCorporation_number());
                    tv_debt_address_21.setText(bean.get(1).getDebter_address_brief_1().replaceAll("#", "") + bean.get(1).getDebter_address_detail_1());
                    tv_debt_address_22.setText(bean.get(1).getDebter_address_brief_2().replaceAll("#", "") + bean.get(1).getDebter_address_detail_2());
                    tv_debt_address_23.setText(bean.get(1).getDebter_address_brief_3().replaceAll("#", "") + bean.get(1).getDebter_address_detail_3());
                    tv_debt_debtPhone_2.setText(bean.get(1).getTelephone());

                    break;
                case 3:
                    ll_debtor_1.setVisibility(View.VISIBLE);
                    ll_debtor_2.setVisibility(View.VISIBLE);
                    ll_debtor_3.setVisibility(View.VISIBLE);

                    tv_debt_debtName.setText(bean.get(0).getDebter_name());
                    tv_debt_debtId.setText(bean.get(0).getDebter_number());
                    tv_debt_debtLegal.setText(bean.get(0).getCorporation_name());
                    tv_debt_debtLegalId.setText(bean.get(0).getCorporation_number());
                    tv_debt_address_11.setText(bean.get(0).getDebter_address_brief_1().replaceAll("#", "") + bean.get(0).getDebter_address_detail_1());
                    tv_debt_address_12.setText(bean.get(0).getDebter_address_brief_2().replaceAll("#", "") + bean.get(0).getDebter_address_detail_2());
                    tv_debt_address_13.setText(bean.get(0).getDebter_address_brief_3().replaceAll("#", "") + bean.get(0).getDebter_address_detail_3());
                    tv_debt_debtPhone.setText(bean.get(0).getTelephone());

                    tv_debt_debtName_2.setText(bean.get(1).getDebter_name());
                    tv_debt_debtId_2.setText(bean.get(1).getDebter_number());
                    tv_debt_debtLegal_2.setText(bean.get(1).getCorporation_name());
                    tv_debt_debtLegalId_2.setText(bean.get(1).getCorporation_number());
                    tv_debt_address_21.setText(bean.get(1).getDebter_address_brief_1().replaceAll("#", "") + bean.get(1).getDebter_address_detail_1());
                    tv_debt_address_22.setText(bean.get(1).getDebter_address_brief_2().replaceAll("#", "") + bean.get(1).getDebter_address_detail_2());
                    tv_debt_address_23.setText(bean.get(1).getDebter_address_brief_3().replaceAll("#", "") + bean.get(1).getDebter_address_detail_3());
                    tv_debt_debtPhone_2.setText(bean.get(1).getTelephone());

                    tv_debt_debtName_3.setText(bean.get(2).getDebter_name());
                    tv_debt_debtId_3.setText(bean.get(2).getDebter_number());
                    tv_debt_debtLegal_3.setText(bean.get(2).getCorporation_name());
                    tv_debt_debtLegalId_3.setText(bean.get(2).getCorporation_number());
                    tv_debt_address_31.setText(bean.get(2).getDebter_address_brief_1().replaceAll("#", "") + bean.get(2).getDebter_address_detail_1());
                    tv_debt_address_32.setText(bean.get(2).getDebter_address_brief_2().replaceAll("#", "") + bean.get(2).getDebter_address_detail_2());
                    tv_debt_address_33.setText(bean.get(2).getDebter_address_brief_3().replaceAll("#", "") + bean.get(2).getDebter_address_detail_3());
                    tv_debt_debtPhone_3.setText(bean.get(2).getTelephone());

                    break;
            }
        }
    }

    private void deleteDebtor(int id){
        // Panels are hidden according to the count before removal, then addDebtor refills the
        // remaining debtors in list order, so later debtors move up. For example, with three
        // debtors, deleting panel 2 removes index 1, hides panel 3 and shows the former third
        // debtor in panel 2.
        switch (debtorBeans.size()) {
            // With a single debtor, all panels are hidden and the list ends up empty, so addDebtor
            // draws nothing.
            case 1:
                ll_debtor_1.setVisibility(View.GONE);
                ll_debtor_2.setVisibility(View.GONE);
                ll_debtor_3.setVisibility(View.GONE);
                debtorBeans.remove(id -1);
                addDebtor(debtorBeans);
                break;
            case 2:
                ll_debtor_1.setVisibility(View.VISIBLE);
                ll_debtor_2.setVisibility(View.GONE);
                ll_debtor_3.setVisibility(View.GONE);
                debtorBeans.remove(id -1);
                addDebtor(debtorBeans);
                break;
            case 3:
                ll_debtor_1.setVisibility(View.VISIBLE);
                ll_debtor_2.setVisibility(View.VISIBLE);
                ll_debtor_3.setVisibility(View.GONE);
                debtorBeans.remove(id -1);
                addDebtor(debtorBeans);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The draft is saved before leaving, so reopening the screen restores the form. The finish
        // call after a successful post does not go through here, so the cache cleared in onSuccess
        // stays empty.
        saveData2SharePrefrence();
        super.onBackPressed();
    }

    /**
     * Feeds the photo grid from the activity's tempBitmap. Any change to that list needs
     * notifyDataSetChanged on this adapter before it shows up.
     */
    public class GridAdapter extends BaseAdapter {
        private boolean shape;
        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public void update() {
            loading();
        }

        public int getCount() {
            // There is one cell more than the photos, for the add button, until the list reaches
            // Constants.MAX_SELECT_COUNT. For example, two photos give three cells, and the third
            // is the add button.
            return (tempBitmap.size() != Constants.MAX_SELECT_COUNT) ? tempBitmap.size() + 1 : Constants.MAX_SELECT_COUNT; // 多出一个添加按钮
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled cells keep their ViewHolder in the tag, so the image view is looked up only
            // once per inflated cell.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grid, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LogUtil.print("position", "" + position);
            LogUtil.print("tempBitmap.size()", "" + tempBitmap.size());
            // The cell just past the last photo shows the add icon. Photo cells decode the item's
            // local image path through BitmapLoader.
            if (position == tempBitmap.size()) {
                holder.image.setImageResource(R.drawable.icon_addpic_unfocused);
                if (position == Constants.MAX_SELECT_COUNT) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                if (TextUtils.isEmpty(tempBitmap.get(position).getThumbnailPath())) {
                    holder.image.setImageBitmap(BitmapLoader.load(tempBitmap.get(position).getImagePath()));
                } else {
                    holder.image.setImageBitmap(BitmapLoader.load(tempBitmap.get(position).getImagePath()));
                }
            }
            return convertView;
        }

        /**
         * The handler is created with the adapter on the main thread, so handleMessage runs there
         * and can touch the grid. The worker in loading posts message 1 to ask for a redraw.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * On threadPoolManager, the loop raises the shared counter Constants.loadedCount by one
         * every 500 ms and posts a redraw after each step. When the counter equals
         * tempBitmap.size(), it posts one last redraw and ends. For example, starting at 0 with
         * two photos gives three redraws over about a second; an interrupted sleep is only
         * printed.
         */
        public void loading() {
            threadPoolManager.execute(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (Constants.loadedCount == tempBitmap.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            Constants.loadedCount++;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

        public class ViewHolder {
            public ImageView image;
        }
    }

    public void photo() {
        // Without an output file, the camera returns a small bitmap in the "data" extra, and
        // onActivityResult saves that bitmap to a file.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // A photo is kept only when the camera reported success and the limit is not
                // reached. It is saved under the current time in milliseconds as its name, and
                // nothing marks it as uploaded here, so upLoadPictrue will send it.
                if (tempBitmap.size() < Constants.MAX_SELECT_COUNT && resultCode == RESULT_OK) {
                    String fileName = String.valueOf(System.currentTimeMillis());
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    String path = FileUtils.saveBitmap(fileName, bm);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setImagePath(path);
                    tempBitmap.add(takePhoto);
                }
                break;
            case GALLERY:
                // Both picker screens hand back the full selection, so the list is cleared and
                // replaced rather than merged. A result without data keeps the current photos.
                if (data != null) {
                    tempBitmap.clear();
                    tempBitmap.addAll((ArrayList<ImageItem>) data.getSerializableExtra("tempBitmap"));
                    adapter.notifyDataSetChanged();
                }
                break;
            case SELECT_PHOTO:
                if (data != null) {
                    tempBitmap.clear();
                    tempBitmap.addAll((ArrayList<ImageItem>) data.getSerializableExtra("tempBitmap"));
                    adapter.notifyDataSetChanged();
                }
                break;

            case ADD_DEBTOR:
                // A debtor returned from Activity_Debtor is appended and all panels are redrawn.
                // The three-debtor cap is checked before that screen opens, not here.
                if(data != null){
                    DebtorBean bean = (DebtorBean) data.getSerializableExtra("bean");
                    if(bean != null){
                        debtorBeans.add(bean);
                        addDebtor(debtorBeans);
                    }
                }

                break;
        }
    }

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(Object object, ResponseInfo rInfo, String url, int actionId) {
        // The loading dialog is closed on every response, and the server message is shown either
        // way. Only status "200" sets result 1, wipes the draft and closes the screen; any other
        // status leaves the form open for another try.
        LoadingDialog.dismiss();
        BaseToast.showText(this, rInfo.getMsg(), Toast.LENGTH_LONG).show();
        if (rInfo.getStatus().equals("200")) {
            setResult(1);
            CasePrefs.clearAll(this);
            finish();
        }
    }

    @Override
    public void onError(r error, String url, int actionId) {
        LoadingDialog.dismiss();
        // Errors only close the dialog and show a message from ErrorMessages. Photos keep their
        // upload state, so a resubmit asks for the password again and skips photos already
        // uploaded.
        BaseToast.showText(this, ErrorMessages.getMessage(error, Activity_Reward_Publish.this), Toast.LENGTH_LONG).show();
    }

    private void sendData() {
        // Remote photo paths are posted in grid order, taken from what the upload callbacks stored
        // on each item.
        JSONArray array = new JSONArray();
        for (int i = 0; i < tempBitmap.size(); i++) {
            array.put(tempBitmap.get(i).getOssPath());
        }

        JSONObject json = new JSONObject();
        try {
            for(int i = 0; i < debtorBeans.size(); i++){
                // Keys for the first debtor have no suffix, and later debtors get their 1-based
                // number: i = 0 writes "debter_name" and i = 1 writes "debter_name2".
                json.put("debter_name" + (i > 0 ? (i + 1) : ""), debtorBeans.get(i).getDebter_name());
                json.put("debter_number" + (i > 0 ? (i + 1) : ""), debtorBeans.get(i).getDebter_number());
                json.put("corporation_name" + (i > 0 ? (i + 1) : ""), debtorBeans.get(i).getCorporation_name());
                json.put("corporation_number" + (i > 0 ? (i + 1) : ""), debtorBeans.get(i).getCorporation_number());
                json.put("telephone" + (i > 0 ? (i + 1) : ""), debtorBeans.get(i).getTelephone());

                // 第一条债务人地址信息
                json.put("debter_address_code" + (i > 0 ? ("_" + (i + 1)) : "") +  "_1", debtorBeans.get(i).getDebter_address_code_1());
                // Address keys place the debtor number after an underscore, before the address
                // slot. Debtor 1, slot 1 is "debter_address_brief_1"; debtor 2, slot 1 is
                // "debter_address_brief_2_1".
                json.put("debter_address_brief" + (i > 0 ? ("_" + (i + 1)) : "") + "_1", debtorBeans.get(i).getDebter_address_brief_1());
                json.put("debter_address_detail" + (i > 0 ? ("_" + (i + 1)) : "") + "_1", debtorBeans.get(i).getDebter_address_detail_1());

                // 第二条债务人地址信息
                json.put("debter_address_code" + (i > 0 ? ("_" + (i + 1)) : "") + "_2", debtorBeans.get(i).getDebter_address_code_2());
                json.put("debter_address_brief" + (i > 0 ? ("_" + (i + 1)) : "") + "_2", debtorBeans.get(i).getDebter_address_brief_2());
                json.put("debter_address_detail" + (i > 0 ? ("_" + (i + 1)) : "") + "_2", debtorBeans.get(i).getDebter_address_detail_2());

                // 第三条债务人地址信息
                json.put("debter_address_code" + (i > 0 ? ("_" + (i + 1)) : "") + "_3", debtorBeans.get(i).getDebter_address_code_3());
                json.put("debter_address_brief" + (i > 0 ? ("_" + (i + 1)) : "") + "_3", debtorBeans.get(i).getDebter_address_brief_3());
                json.put("debter_address_detail" + (i > 0 ? ("_" + (i + 1)) : "") + "_3", debtorBeans.get(i).getDebter_address_detail_3());
            }

            // The code from the category picker is posted here, not the shown label that nullJudge
            // checked.
            json.put("debt_category", debt_category_code);
            json.put("debt_category_extra", debt_category_extra);
            json.put("debt_price", debt_price);
            json.put("debt_principal", debt_principal);
            json.put("debt_derivative", debt_derivative);
            json.put("debt_time", debt_time);
            json.put("judgment_court", judgment_court);
            json.put("judgment_number", judgment_number);
            json.put("claim", claim);
            json.put("photo_uri", array);

            // The commission goes out as the typed ratio; the computed amount shown in
            // tv_reward_reward stays on screen.
            json.put("debt_commission_ratio", debt_commission_ratio);
            json.put("debt_bond", debt_bond);
            // The value from the term picker is posted; the label held in fulfil_term is only
            // checked for emptiness.
            json.put("fulfil_term", fulfil_term_number);
            // The password passes through PasswordEncoder before it goes into the body.
            json.put("pay_password", PasswordEncoder.encode(password));
            // each submit asks for the payment password again
            password = null;

            // The activity is passed as the listener, so the response arrives in onSuccess or
            // onError.
            postJson(ApiUrls.PUBLISH_REWARD, json, this, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when every required field passes. It also copies the form into the debt_*
     * fields that sendData posts, so it must run before sendData. The first failing check shows
     * its toast and returns, so only one message appears at a time.
     */
    private boolean nullJudge() {
        if(debtorBeans.size() <= 0){
            BaseToast.showText(this, "请添加债务人信息！").show();
            return false;
        }
        debt_category = tv_reward_category.getText().toString();
        debt_category_extra = et_reward_otherCat.getText().toString();
        debt_price = et_reward_debtTotal.getText().toString().trim();
        debt_principal = et_reward_principal.getText().toString().trim();
        debt_derivative = et_reward_derivative.getText().toString().trim();
        debt_time = tv_reward_creatTime.getText().toString().trim();
        judgment_court = et_reward_court.getText().toString().trim();
        judgment_number = et_reward_courtCode.getText().toString().trim();
        claim = et_reward_detail.getText().toString().trim();
        debt_commission_ratio = et_reward_reward.getText().toString().trim();
        debt_bond = et_reward_bond.getText().toString().trim();
        fulfil_term = tv_reward_cashDate.getText().toString().trim();


        if (TextUtils.isEmpty(debt_category)) {
            BaseToast.showText(this, R.string.null_debtCategory).show();
            return false;
        }
        // The free-text category is required and validated only when the chosen label is exactly
        // "其他". For any other label, its text is still posted but not checked.
        if (TextUtils.equals("其他", debt_category)) {
            if (TextUtils.isEmpty(debt_category_extra)) {
                BaseToast.showText(this, R.string.null_debt_category_extra).show();
                return false;
            }
            if (!InputValidator.isValidInput(debt_category_extra)) {
                BaseToast.showText(this, R.string.error_debt_category_extra).show();
                return false;
            }
        }

        if (TextUtils.isEmpty(debt_price)) {
            BaseToast.showText(this, getString(R.string.null_debtPrice)).show();
            return false;
        } else {
            // The total must cover principal plus derivative. For example, total 1000, principal
            // 800 and derivative 300 give -100.00 after rounding, which is below zero and
            // rejected, while a total of 1100 passes. Principal and derivative may be empty here,
            // and their conversion is left to JsonUtils.toBigDecimal.
            BigDecimal total = JsonUtils.toBigDecimal(debt_price);
            BigDecimal principal = JsonUtils.toBigDecimal(debt_principal);
            BigDecimal derivative = JsonUtils.toBigDecimal(debt_derivative);
            if ((total.subtract(principal.add(derivative))
                    .setScale(2, BigDecimal.ROUND_HALF_UP)).compareTo(BigDecimal.ZERO) < 0) {
                BaseToast.showText(this, getString(R.string.info_debt)).show();
                return false;
            }
        }
        if (TextUtils.isEmpty(debt_time)) {
            BaseToast.showText(this, R.string.null_debt_time).show();
            return false;
        }
        if (TextUtils.isEmpty(judgment_court)) {
            BaseToast.showText(this, R.string.null_judgment_court).show();
            return false;
        } else if (!InputValidator.isValidInput(judgment_court)) {
            BaseToast.showText(this, R.string.error_judgment_court).show();
            return false;
        }
        if (TextUtils.isEmpty(judgment_number)) {
            BaseToast.showText(this, getString(R.string.null_reward_judgmentNumber)).show();
            return false;
        } else if (!InputValidator.isValidInput(judgment_number)) {
            BaseToast.showText(this, R.string.error_judgment_number).show();
            return false;
        }

        // Claim details are optional, but when given they must pass the same input check as the
        // court fields.
        if (!TextUtils.isEmpty(claim) && !InputValidator.isValidInput(claim)) {
            BaseToast.showText(this, R.string.error_claim).show();
            return false;
        }

        if(TextUtils.isEmpty(debt_commission_ratio)){
            BaseToast.showText(this, getResources().getString(R.string.null_reward_radio)).show();
            return false;
        }

        if(TextUtils.isEmpty(debt_bond)){
            BaseToast.showText(this, getResources().getString(R.string.null_reward_bond)).show();
            return false;
        }

        if(TextUtils.isEmpty(fulfil_term)){
            BaseToast.showText(this, getResources().getString(R.string.null_reward_time)).show();
            return false;
        }

        // The agreement box is checked here as well, on top of the submit button being disabled
        // while it is unticked.
        if (!cb_reward_agree.isChecked()) {
            BaseToast.showText(this, R.string.info_rrzAgreement).show();
            return false;
        }
        return true;
    }

    private void upLoadPictrue() {
        // Each gate stops at the first unmet need: a valid form, at least one photo, then a valid
        // password. dialogPay calls back into this method after a valid entry, so the chain starts
        // again from the top.
        if (nullJudge())
            if (tempBitmap.isEmpty())
                BaseToast.showText(this, "请至少选择一张图片！").show();
            else if (!InputValidator.isPassword(password))
                // the payment password is asked first; a valid one comes back here from the dialog
                dialogPay();
            else {
                // The loading dialog stays up through the upload and the post; onSuccess, onError
                // and onUploadFailure close it.
                LoadingDialog.show(this, "发布中...");
                List<File> listBitmaps = new ArrayList<File>();
                for (int i = 0; i < tempBitmap.size(); i++) {
                    // A photo is sent when its remote path is empty or it is not flagged as
                    // uploaded. Photos that succeeded in an earlier partial upload are skipped,
                    // and if none remain the post goes out at once.
                    if ("".equals(tempBitmap.get(i).getOssPath()) || !tempBitmap.get(i).isUploadSuccess()) {
                        File file = new File(tempBitmap.get(i).getImagePath());
                        listBitmaps.add(file);
                    }
                }

                if (listBitmaps.isEmpty())
                    sendData();
                else {
                    // Results come back through onUploadSuccess or onUploadFailure, since the
                    // activity is passed as the listener.
                    ImageUploader ossUpload = new ImageUploader(this, this);
                    ossUpload.upload(listBitmaps);
                }

            }
    }

    @Override
    public void onUploadSuccess(String[] strs) {
        // Equal counts mean every photo was in the batch, so paths are matched by index.
        if (strs.length == tempBitmap.size()) {
            for (int i = 0; i < tempBitmap.size(); i++) {
                tempBitmap.get(i).setOssPath(strs[i]);
                tempBitmap.get(i).setUploadSuccess(true);
            }
        } else {
            // each returned path goes to the next image that is not uploaded yet
            for (int i = 0; i < strs.length; i++) {
                // For example, with three photos where the first was already uploaded and two
                // paths are returned, the first path goes to index 1 and the second to index 2.
                // Each inner search stops at the first unflagged photo.
                for (int j = 0; j < tempBitmap.size(); j++) {
                    if (!tempBitmap.get(j).isUploadSuccess()) {
                        tempBitmap.get(j).setOssPath(strs[i]);
                        tempBitmap.get(j).setUploadSuccess(true);
                        break;
                    }
                }
            }
        }
        // sendData runs only after the remote paths are set, because it reads them into photo_uri.
        sendData();
    }

    @Override
    public void onUploadFailure(final String[] strs) {
        // The failure callback moves to the UI thread before touching the dialog and the toast.
        // strs is read as one entry per sent file, with an empty string marking a file that
        // failed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss();
                BaseToast.showText(Activity_Reward_Publish.this, "发布失败，请重新尝试！").show();
                if (strs.length == tempBitmap.size()) {
                    for (int i = 0; i < tempBitmap.size(); i++) {
                        // Success flags are rebuilt from the paths: a non-empty path marks the
                        // photo uploaded, and an empty one leaves it to be sent again on the next
                        // submit.
                        if (!"".equals(strs[i]))
                            tempBitmap.get(i).setUploadSuccess(true);
                        else
                            tempBitmap.get(i).setUploadSuccess(false);
                        tempBitmap.get(i).setOssPath(strs[i]);
                    }
                } else {
                    // a resend: the paths belong, in order, to the images not uploaded before it
                    for (int i = 0, j = 0; i < strs.length; i++, j++) {
                        // j skips photos uploaded before this batch. For example, flags [true,
                        // false, false] with paths ["p", ""] give index 1 path p, marked uploaded,
                        // and index 2 an empty path, left to retry.
                        while (tempBitmap.get(j).isUploadSuccess())
                            j++;
                        if (!"".equals(strs[i]))
                            tempBitmap.get(j).setUploadSuccess(true);
                        else
                            tempBitmap.get(j).setUploadSuccess(false);
                        tempBitmap.get(j).setOssPath(strs[i]);
                    }
                }
            }
        });
    }

    private void saveData2SharePrefrence() {
        // The cache is cleared before saving, so fields left blank do not keep older values. Both
        // the picker labels and their codes are stored so that putData2View can restore both.
        CaseBean bean = new CaseBean();
        CasePrefs.clearAll(this);
        bean.setDebtorBeans(debtorBeans);
        bean.setDebt_category(tv_reward_category.getText().toString().trim());
        bean.setDebt_category_code(debt_category_code);
        bean.setDebt_category_extra(et_reward_otherCat.getText().toString().trim());
        bean.setDebt_price(et_reward_debtTotal.getText().toString());
        bean.setDebt_principal(et_reward_principal.getText().toString().trim());
        bean.setDebt_derivative(et_reward_derivative.getText().toString().trim());
        bean.setDebt_time(tv_reward_creatTime.getText().toString().trim());
        bean.setJudgment_court(et_reward_court.getText().toString().trim());
        bean.setJudgment_number(et_reward_courtCode.getText().toString());
        bean.setClaim(et_reward_detail.getText().toString().trim());

        bean.setDebt_commission_ratio(et_reward_reward.getText().toString().trim());
        // The computed commission and bond ratio labels are saved as shown, because the text
        // watchers are not yet attached when the draft is restored and would not recompute them.
        bean.setDebt_commission(tv_reward_reward.getText().toString().trim());
        bean.setDebt_bond(et_reward_bond.getText().toString().trim());
        bean.setDebt_bond_ratio(tv_reward_bond.getText().toString().trim());
        bean.setFulfil_term(tv_reward_cashDate.getText().toString());
        bean.setFulfil_term_number(fulfil_term_number);

        CasePrefs.saveCase(bean);
        // Photo items are saved apart from the case bean and are read back through
        // CasePrefs.loadImageItems.
        CasePrefs.saveImagePaths(tempBitmap);
    }

    private void putData2View() {
        // With no saved case nothing is restored, but calculate still runs, so the watchers are
        // attached in every case.
        CaseBean bean = CasePrefs.loadCase();
        if (bean != null) {
            // Restored debtors go into the list first, so deletes and sendData see them; addDebtor
            // then draws them.
            debtorBeans.addAll(bean.getDebtorBeans());
            addDebtor(bean.getDebtorBeans());
            tv_reward_category.setText(bean.getDebt_category() + "");
            et_reward_otherCat.setText(bean.getDebt_category_extra() + "");
            et_reward_debtTotal.setText(bean.getDebt_price() + "");
            et_reward_principal.setText(bean.getDebt_principal() + "");
            et_reward_derivative.setText(bean.getDebt_derivative() + "");
            tv_reward_creatTime.setText(bean.getDebt_time() + "");
            et_reward_court.setText(bean.getJudgment_court() + "");
            et_reward_courtCode.setText(bean.getJudgment_number() + "");
            et_reward_detail.setText(bean.getClaim() + "");

            et_reward_reward.setText(bean.getDebt_commission_ratio() + "");
            // The label is overwritten only when the saved value is non-empty; otherwise it keeps
            // its current text.
            if(!TextUtils.isEmpty(bean.getDebt_commission()))
                tv_reward_reward.setText(bean.getDebt_commission() + "");
            et_reward_bond.setText(bean.getDebt_bond() + "");
            if(!TextUtils.isEmpty(bean.getDebt_bond_ratio()))
                tv_reward_bond.setText(bean.getDebt_bond_ratio() + "");
            tv_reward_cashDate.setText(bean.getFulfil_term() + "");

            // The codes are restored from the bean because the pickers that normally set them do
            // not run again.
            debt_category_code = bean.getDebt_category_code();
            fulfil_term_number = bean.getFulfil_term_number();

            // Cached photos are loaded only into an empty list, so a list that already has items
            // does not get duplicates.
            if (tempBitmap.size() == 0)
                if (CasePrefs.loadImageItems().size() > 0)
                    tempBitmap.addAll(CasePrefs.loadImageItems());
            adapter.notifyDataSetChanged();
        }
        calculate();
    }

    private void clear() {
        // All three panels are hidden here, and the debtor list itself is emptied further down
        // along with the rest of the state.
        ll_debtor_1.setVisibility(View.GONE);
        ll_debtor_2.setVisibility(View.GONE);
        ll_debtor_3.setVisibility(View.GONE);
        tv_reward_category.setText("");
        tv_reward_creatTime.setText("");
        tv_reward_reward.setText("");
        tv_reward_bond.setText("");
        tv_reward_cashDate.setText("");
        et_reward_debtTotal.setText("");
        et_reward_courtCode.setText("");
        et_reward_court.setText("");
        et_reward_bond.setText("");
        et_reward_detail.setText("");
        // these two views are never looked up, so they may be null
        if (et_reward_interest != null)
            et_reward_interest.setText("");
        et_reward_otherCat.setText("");
        if (et_reward_penalty != null)
            et_reward_penalty.setText("");
        et_reward_principal.setText("");
        et_reward_reward.setText("");

        // The debtors, picker codes and computed values are reset with the views, so a cleared
        // form does not post old ones. The draft cache is cleared too.
        debtorBeans.clear();
        debt_category_code = "";
        debt_commission_ratio = "";
        debt_bond = "";
        fulfil_term_number = "";
        if (tempBitmap.size() > 0) {
            tempBitmap.clear();
            adapter.notifyDataSetChanged();
        }
        CasePrefs.clearAll(this);
    }

    /**
     * Called once from putData2View. It computes money from the restored total and ratio, for
     * example total 10000 and ratio 5 give 10000 × 5 / 100 = 500.00 at two decimals, half up, and
     * then attaches the watchers. Calling it again would add a second set of watchers.
     */
    private void calculate() {
        debt_price = et_reward_debtTotal.getText().toString().trim();
        debt_commission_ratio = et_reward_reward.getText().toString().trim();
        if ((!TextUtils.isEmpty(debt_price)) && (!TextUtils.isEmpty(debt_commission_ratio))) {
            money = (JsonUtils.toBigDecimal(debt_price).multiply(JsonUtils.toBigDecimal(debt_commission_ratio))
                    .divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP));
        }

        // debt_bond is read once here, and the bond watcher refreshes it on each edit.
        debt_bond = et_reward_bond.getText().toString().trim();

        // Edits to the total or the ratio recompute the commission label, and then the bond check
        // and bond ratio against it. When either value is empty, money is reset to zero and the
        // label is blanked.
        TextWatcher commissionWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                debt_price = et_reward_debtTotal.getText().toString().trim();
                debt_commission_ratio = et_reward_reward.getText().toString().trim();
                if ((!TextUtils.isEmpty(debt_price)) && (!TextUtils.isEmpty(debt_commission_ratio))) {
                    // Same formula as in calculate: total 10000 with ratio 5 writes "500.00" into
                    // tv_reward_reward.
                    tv_reward_reward.setText("" + JsonUtils.toBigDecimal(debt_price).multiply(JsonUtils.toBigDecimal(debt_commission_ratio))
                            .divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).toString());
                    money = (JsonUtils.toBigDecimal(debt_price).multiply(JsonUtils.toBigDecimal(debt_commission_ratio))
                            .divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP));
                } else {
                    money = BigDecimal.ZERO;
                    tv_reward_reward.setText("");
                }
                // Setting the bond field to its own text fires the bond watcher, so the bond is
                // checked again against the new commission whenever the total or the ratio
                // changes.
                et_reward_bond.setText(et_reward_bond.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // One watcher serves both fields, since an edit to either needs the same recomputation.
        et_reward_reward.addTextChangedListener(commissionWatcher);
        et_reward_debtTotal.addTextChangedListener(commissionWatcher);

        et_reward_bond.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                debt_bond = et_reward_bond.getText().toString().trim();
                // The bond is compared with the commission label text, not with the raw fields, so
                // it relies on the commission watcher having updated that label first.
                debt_commission = tv_reward_reward.getText().toString().trim();
                if ((!TextUtils.isEmpty(debt_bond)) && (!TextUtils.isEmpty(debt_commission))) {
                    f_custody = JsonUtils.toBigDecimal(debt_bond);
                    money = JsonUtils.toBigDecimal(debt_commission);
                    // A bond above the commission clears both the bond field and its ratio; for
                    // example, bond 600 against commission 500 is wiped. Clearing the field
                    // re-enters this watcher, which then takes the empty branch. Otherwise the
                    // ratio is bond × 100 / commission at two decimals, half up, so bond 100
                    // against 500 shows 20.00. A zero commission leaves the ratio blank instead of
                    // dividing.
                    if (f_custody.compareTo(money) > 0) {
                        et_reward_bond.setText("");
                        tv_reward_bond.setText("");
                    } else if (!TextUtils.isEmpty(debt_bond) && (money.compareTo(BigDecimal.ZERO) > 0)) {
                        debt_bond_ratio = f_custody.multiply(new BigDecimal(100)).divide(money, 2, BigDecimal.ROUND_HALF_UP).toString();
                        tv_reward_bond.setText(debt_bond_ratio);
                    } else {
                        tv_reward_bond.setText("");
                    }
                } else {
                    // With either value empty, the stored ratio is set to "0" and the label is
                    // blanked.
                    debt_bond_ratio = "0";
                    tv_reward_bond.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    protected void clearDialog() {
        // Only the positive button has an action; it empties the form, the lists and the draft
        // cache through clear.
        new ActionAlertDialog(this).builder().setTitle("提  示！").setMsg("确定要清空数据么？").setNegativeButton("", null).setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 支付弹出框
     */
    private void dialogPay(){
        // inputBuilder gives a dialog with a text input, which the confirm handler reads with
        // getInputText.
        final ActionAlertDialog actionAlertDialog = new ActionAlertDialog(this).inputBuilder();
        actionAlertDialog.setTitle("支付密码")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认支付", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The input is stored as the password before it is checked. A valid one
                        // goes on to the upload, and sendData encodes it when it posts.
                        password = actionAlertDialog.getInputText();
                        // Empty and malformed entries only show a toast, so upLoadPictrue is not
                        // called and the next submit opens the dialog again.
                        if (TextUtils.isEmpty(actionAlertDialog.getInputText())){
                            BaseToast.showText(Activity_Reward_Publish.this, "支付密码不能为空！").show();
                        } else if (!InputValidator.isPassword(actionAlertDialog.getInputText())){
                            BaseToast.showText(Activity_Reward_Publish.this, "支付密码格式不正确!").show();
                        } else {
                            upLoadPictrue();
                        }
                    }
                })
                .show();
    }
}
