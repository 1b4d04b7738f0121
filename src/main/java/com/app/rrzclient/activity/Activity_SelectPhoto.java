/*
 * Shows every image found by ImageHelper, taken from all buckets into one grid, and lets the user
 * toggle images into tempBitmap up to Constants.MAX_SELECT_COUNT. The starting selection arrives
 * as the tempBitmap extra. The updated list is handed back with result code 0 whenever the screen
 * is left through system back, the back view or the ok button. init must run before initListener,
 * because it finds the views and creates the adapter that initListener attaches to.
 */
package com.app.rrzclient.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.app.rrzclient.R;
import com.app.rrzclient.adapter.GridImageAdapter;
import com.app.rrzclient.base.BaseActivity;
import com.app.rrzclient.base.BaseToast;
import com.app.rrzclient.bean.ImageBucket;
import com.app.rrzclient.bean.ImageItem;
import com.app.rrzclient.utils.ImageHelper;
import com.app.rrzclient.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class Activity_SelectPhoto extends BaseActivity {

    private TextView back;
    /**
     * These fields are public and static, so they are shared across instances and overwritten each
     * time this screen is created.
     */
    public static List<ImageBucket> contentList;
    public static Bitmap bitmap;

    private TextView okButton;
    private Intent intent;
    private TextView tv_null;
    private GridView gridView;
    private GridImageAdapter gridImageAdapter;
    /**
     * The current selection. It is handed to the adapter in setListner, filled from the Intent
     * afterwards in onCreate, and returned when the user goes back.
     */
    private ArrayList<ImageItem> tempBitmap = new ArrayList<>();
    private ImageHelper helper;
    /**
     * Every image of every bucket, in bucket order; grid positions index into this list.
     */
    private ArrayList<ImageItem> dataList;

    @Override
    public void onCreate(SharedPreferences sp, FragmentManager manager, Bundle savedInstanceState) {
        setContentView(R.layout.activity_selectphoto);
        init();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_camera_no_pictures);
        tempBitmap.addAll((ArrayList) getIntent().getSerializableExtra("tempBitmap"));
        initListener();
        isShowOkBt();

    }

    @Override
    public void onBackPressed() {
        // Every exit path ends here, so the selection is always returned with result code 0.
        Intent intent = new Intent();
        intent.putExtra("tempBitmap", tempBitmap);
        setResult(0, intent);
        super.onBackPressed();
    }

    protected void init() {
        helper = ImageHelper.getInstance();
        helper.init(getApplicationContext());
        contentList = helper.getImageBuckets(false);
        dataList = new ArrayList<>();
        for (int i = 0; i < contentList.size(); i++) {
            dataList.addAll(contentList.get(i).imageList);
        }
        findViewById();
        intent = getIntent();
    }

    private void initListener() {

        gridImageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(ToggleButton toggleButton,int position, boolean isChecked, Button chooseBt) {
               // At the limit a tap never adds an image: the toggle is forced off, and the tapped
               // image is removed if it was already selected. Only a new image triggers the
               // too-many toast. Example: with the limit reached, tapping a selected image
               // deselects it, while tapping an unselected one shows the toast.
               if (tempBitmap.size() >= Constants.MAX_SELECT_COUNT) {
                   toggleButton.setChecked(false);
                   chooseBt.setVisibility(View.GONE);
                    if (!removeOneData(dataList.get(position))) {
                        BaseToast.showText(Activity_SelectPhoto.this, "超出可选图片张数").show();
                    }
                } else {
                    if (isChecked) {
                        chooseBt.setVisibility(View.VISIBLE);
                        tempBitmap.add(dataList.get(position));
                    } else {
                        tempBitmap.remove(dataList.get(position));
                        chooseBt.setVisibility(View.GONE);
                    }
                   isShowOkBt();
                }
            }
        });
        okButton.setOnClickListener(new AlbumSendListener());
    }

    /**
     * 移除图片
     */
    private boolean removeOneData(ImageItem imageItem) {
        if (tempBitmap.contains(imageItem)) {
            tempBitmap.remove(imageItem);
            return true;
        }
        return false;
    }

    /**
     * setPressed gives the button its active look; the button is clickable only while at least one
     * image is selected.
     */
    public void isShowOkBt() {
        if (tempBitmap.size() > 0) {
            okButton.setPressed(true);
            okButton.setClickable(true);
        } else {
            okButton.setPressed(false);
            okButton.setClickable(false);
        }
    }

    @Override
    protected void onRestart() {
        // Refreshes the button state when the screen comes back from the background.
        isShowOkBt();
        super.onRestart();
    }

    private class AlbumSendListener implements View.OnClickListener {
        public void onClick(View v) {
            onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * 初始化控件
     */
    protected void findViewById() {
        gridView = (GridView) findViewById(R.id.myGrid);
        tv_null = (TextView) findViewById(R.id.myText);
        okButton = (TextView) findViewById(R.id.ok_button);
        back = (TextView) findViewById(R.id.back);
        setListner();
    }

    protected void setListner() {
        back.setOnClickListener(this);
        gridImageAdapter = new GridImageAdapter(this, dataList,tempBitmap);
        gridView.setAdapter(gridImageAdapter);
        gridView.setEmptyView(tv_null);
    }
}
