/*
 * Checks the address picker opened from Activity_Debtor and the date picker opened from
 * Activity_Reward_Publish. Both show as dialogs whose NumberPicker wheels are found by
 * ResourceIds. turn moves a wheel through NumberPicker's setValueInternal with notify true, so the
 * change listener runs and dependent wheels refill as after a scroll. wheel reads a wheel's
 * displayed values and current index as one string for comparison.
 */
package com.app.rrzclient.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.app.rrzclient.AppTestBase;
import com.app.rrzclient.R;
import com.app.rrzclient.bean.DebtorBean;
import com.zensavia.resources.ResourceIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PickerTest extends AppTestBase {

	/** Turns the wheel to the value as a user's scroll does, telling its listener. */
	static void turn(Dialog dialog, int id, int value) {
		// Plain setValue passes false for notify, so the listener would not run and dependent
		// wheels would stay as they were.
		ReflectionHelpers.callInstanceMethod(dialog.findViewById(id), "setValueInternal", ClassParameter.from(int.class, value),
				ClassParameter.from(boolean.class, true));
	}

	static String wheel(Dialog dialog, int id) {
		NumberPicker picker = dialog.findViewById(id);
		// For example [北京市]0 is a single choice at index 0.
		return Arrays.toString(picker.getDisplayedValues()) + picker.getValue();
	}

	@Test
	public void addressPickerCascadesAndGivesNamesAndCodes() throws Exception {
		Activity_Debtor form = Robolectric.buildActivity(Activity_Debtor.class).setup().get(); // as Activity_Reward_Publish opens it
		TextView area = form.findViewById(R.id.tv_debtor_address1);
		area.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals("[北京市]0", wheel(picker, ResourceIds.Id.id_city));
		// Index 2 of the provinces refills the cities, and the city change then refills the
		// districts.
		turn(picker, ResourceIds.Id.id_province, 2);
		assertEquals("[广州市, 深圳市, 珠海市]0", wheel(picker, ResourceIds.Id.id_city));
		turn(picker, ResourceIds.Id.id_city, 1);
		assertEquals("[罗湖区, 福田区, 南山区]0", wheel(picker, ResourceIds.Id.id_district));
		turn(picker, ResourceIds.Id.id_district, 2);
		picker.findViewById(ResourceIds.Id.btn_confirm).performClick();
		assertFalse(picker.isShowing());
		assertEquals("广东省-深圳市-南山区", area.getText().toString());

		area.performClick();
		picker = ShadowDialog.getLatestDialog();
		// Reopening starts from the last confirmed choice.
		assertEquals("[广州市, 深圳市, 珠海市]1", wheel(picker, ResourceIds.Id.id_city));
		assertEquals("[罗湖区, 福田区, 南山区]2", wheel(picker, ResourceIds.Id.id_district));
		turn(picker, ResourceIds.Id.id_province, 0);
		// Cancel discards the province turned back to 0 and keeps the text.
		picker.findViewById(ResourceIds.Id.btn_cancle).performClick();
		assertEquals("广东省-深圳市-南山区", area.getText().toString());

		((EditText) form.findViewById(R.id.et_debtor_corporation)).setText("某某公司");
		form.findViewById(R.id.tv_titlebar_right).performClick();
		// The debtor's name is required even with a company filled in.
		assertEquals("债务人姓名不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_debtor_name)).setText("赵四");
		form.findViewById(R.id.tv_titlebar_right).performClick();
		DebtorBean bean = (DebtorBean) Shadows.shadowOf(form).getResultIntent().getSerializableExtra("bean");
		// The result bean holds codes and names, each joined with #, in province, city, district
		// order.
		assertEquals("440000#440300#440305 广东省#深圳市#南山区", bean.getDebter_address_code_1() + " " + bean.getDebter_address_brief_1());
	}

	@Test
	public void datePickerWritesChosenDayFittedToMonth() throws Exception {
		Activity form = Robolectric.buildActivity(Activity_Reward_Publish.class).setup().get();
		TextView day = form.findViewById(R.id.tv_reward_creatTime);
		day.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Submitting untouched writes today's date as yyyy-MM-dd.
		picker.findViewById(ResourceIds.Id.submit).performClick();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), day.getText().toString());

		day.performClick();
		picker = ShadowDialog.getLatestDialog();
		turn(picker, ResourceIds.Id.year, 2023);
		// Month values are 1-based here: 1 then 2 give January then February.
		turn(picker, ResourceIds.Id.month, 1);
		((NumberPicker) picker.findViewById(ResourceIds.Id.day)).setValue(31);
		// Day 31 was set without notifying. Turning to February 2023, which has 28 days, fits the
		// day to the month, so 2023-02-28 is written.
		turn(picker, ResourceIds.Id.month, 2);
		picker.findViewById(ResourceIds.Id.submit).performClick();
		assertEquals("2023-02-28", day.getText().toString());
		day.performClick();
		// Cancel leaves the earlier date.
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.cancel).performClick();
		assertEquals("2023-02-28", day.getText().toString());
	}
}
