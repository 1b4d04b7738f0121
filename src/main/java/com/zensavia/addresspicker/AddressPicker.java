/*
 * Reads the region tree once per process from the asset into the static regions list, then on each
 * show builds a dialog whose three NumberPickers show one level each. Changing the province
 * refills the city and district wheels from their first entries, and changing the city refills the
 * districts. The chosen Region objects are stored only on confirm, so cancelling keeps the earlier
 * choice; province, city and district are both the starting point of the next show and what the
 * getters return.
 */
package com.zensavia.addresspicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zensavia.resources.ResourceIds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择对话框: three cascading wheels over the regions in assets/region.json. Confirm writes
 * "省-市-区" into the given TextView and calls the listener; the getters then give the chosen
 * names and codes ("" before anything is chosen).
 */
public class AddressPicker {

	/**
	 * Shared by every picker once loaded; every wheel reads these same lists, so they must not be
	 * changed.
	 */
	private static List<Region> regions;
	private Dialog dialog;
	/**
	 * Set together, only by select or the confirm handler, so either all three are null or they
	 * form one path through the tree.
	 */
	private Region province, city, district;

	/** A new picker each call; it starts from the region its TextView already shows, if any. */
	public static AddressPicker getInstance() {
		return new AddressPicker();
	}

	public void show(Activity activity, final OnAddressPickListener listener, final TextView textView) {
		final List<Region> data = load(activity);
		// Text that does not match, such as an empty field, leaves this instance's earlier choice
		// in place.
		select(data, textView.getText().toString().trim());
		dialog = new Dialog(activity);
		dialog.setTitle("选择地区");
		dialog.setContentView(ResourceIds.Layout.picker_address);
		final NumberPicker npProvince = (NumberPicker) dialog.findViewById(ResourceIds.Id.id_province);
		final NumberPicker npCity = (NumberPicker) dialog.findViewById(ResourceIds.Id.id_city);
		final NumberPicker npDistrict = (NumberPicker) dialog.findViewById(ResourceIds.Id.id_district);
		// With no choice yet the wheels open at the first province and its first city, which needs
		// the asset to hold at least one province with at least one city.
		Region p = province != null ? province : data.get(0);
		Region c = city != null ? city : p.children.get(0);
		// indexOf finds the chosen regions because they are the very objects held in data; Region
		// does not override equals.
		fill(npProvince, data, data.indexOf(p));
		fill(npCity, p.children, p.children.indexOf(c));
		fill(npDistrict, c.children, district != null ? c.children.indexOf(district) : 0);
		npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// A new province resets both lower wheels to their first entries, so the
				// previously shown city is not kept.
				Region p = data.get(newVal);
				fill(npCity, p.children, 0);
				fill(npDistrict, p.children.get(0).children, 0);
			}
		});
		npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// The district list is found through the province wheel's current value, because a
				// city index means nothing without its province.
				fill(npDistrict, data.get(npProvince.getValue()).children.get(newVal).children, 0);
			}
		});
		dialog.findViewById(ResourceIds.Id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the wheels' current values rather than change events, so an opening
				// position left untouched is taken too.
				province = data.get(npProvince.getValue());
				city = province.children.get(npCity.getValue());
				district = city.children.get(npDistrict.getValue());
				// Writes the same 省-市-区 form that select parses, so a picker shown later on this
				// TextView opens at this region.
				textView.setText(province.name + "-" + city.name + "-" + district.name);
				dialog.dismiss();
				if (listener != null) {
					listener.onPick();
				}
			}
		});
		// Closing without confirm leaves province, city and district as they were.
		dialog.findViewById(ResourceIds.Id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/** The province's code, the id the search filters by. */
	public String getProvince() {
		return getProvinceCode();
	}

	/** The city's code. */
	public String getCity() {
		return getCityCode();
	}

	/** The district's code. */
	public String getDistrict() {
		return getDistrictCode();
	}

	public String getProvinceCode() {
		return province == null ? "" : province.code;
	}

	public String getCityCode() {
		return city == null ? "" : city.code;
	}

	public String getDistrictCode() {
		return district == null ? "" : district.code;
	}

	public String getProvinceName() {
		return province == null ? "" : province.name;
	}

	public String getCityName() {
		return city == null ? "" : city.name;
	}

	public String getDistrictName() {
		return district == null ? "" : district.name;
	}

	/** Takes "省-市-区" text naming a known region as the current choice. */
	private void select(List<Region> data, String text) {
		// A name that itself contains "-" splits into more than three parts and is never matched.
		String[] parts = text.split("-");
		if (parts.length != 3) {
			return;
		}
		Region p = find(data, parts[0]);
		Region c = p == null ? null : find(p.children, parts[1]);
		Region d = c == null ? null : find(c.children, parts[2]);
		// Only a match at all three levels is taken; a known province with an unknown city changes
		// nothing.
		if (d != null) {
			province = p;
			city = c;
			district = d;
		}
	}

	private static Region find(List<Region> list, String name) {
		for (Region r : list) {
			// The first exact name match wins, so a name repeated among siblings always resolves
			// to the earlier one.
			if (r.name.equals(name)) {
				return r;
			}
		}
		return null;
	}

	private static void fill(NumberPicker picker, List<Region> items, int value) {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = items.get(i).name;
		}
		// Blocking descendant focus keeps the wheel's inner text field from taking focus and
		// opening the keyboard.
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Displayed values are cleared before the range changes, because NumberPicker throws when
		// the range outgrows the current displayed array, e.g. going from 3 cities to 20.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		picker.setValue(value);
		picker.setWrapSelectorWheel(false);
	}

	private static synchronized List<Region> load(Context context) {
		// Synchronized so two first calls cannot both read and parse the file; after that it is
		// only a field read.
		if (regions == null) {
			try {
				InputStream in = context.getAssets().open("region.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// Copies 4 KB at a time until read reports the end of the stream.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				regions = parse(new JSONArray(out.toString("UTF-8")));
			} catch (Exception e) {
				// Any read or JSON error is rethrown unchecked, so show fails rather than opening
				// an empty picker; regions stays null and the next call tries again.
				throw new IllegalStateException("地区数据读取失败", e);
			}
		}
		return regions;
	}

	private static List<Region> parse(JSONArray array) {
		List<Region> list = new ArrayList<Region>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			// A region without a children array, such as a district, gets an empty list; optString
			// gives "" for a missing name or code.
			JSONArray children = o.optJSONArray("children");
			list.add(new Region(o.optString("name"), o.optString("code"),
					children == null ? new ArrayList<Region>() : parse(children)));
		}
		return list;
	}

	private static class Region {
		final String name;
		final String code;
		final List<Region> children;

		Region(String name, String code, List<Region> children) {
			this.name = name;
			this.code = code;
			this.children = children;
		}
	}
}
