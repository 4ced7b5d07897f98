/*
 * Shows a list of upgrade files, each a map with "external", "fileName" and "path" entries, sorted
 * by FileNameMonthComparator whenever setItems is called. Each row gets the handler set through
 * setHandler and a storage label. That label is replaced by "hide" on every row after the first in
 * a run of equal "external" values.
 */
package com.ralsadex.ota;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SdcardUpgradeAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<HashMap<String, Object>> items;
	private Handler handler;
	Comparator<HashMap<String, Object>> comparator = new FileNameMonthComparator(
			this);

	public void setItems(ArrayList<HashMap<String, Object>> items) {
		// The caller's list is sorted in place before it is stored.
		Collections.sort(items, comparator);
		this.items = items;
		this.notifyDataSetChanged();
	}

	public SdcardUpgradeAdapter(Context context) {
		this.context = context;

	}

	@Override
	public int getCount() {
		// Until setItems is called the count is 0, so getView is never asked for a row.
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setHandler(Handler h) {
		this.handler = h;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SdcardupgradeListItem v = null;
		if (convertView == null) {
			v = (SdcardupgradeListItem) LayoutInflater.from(context).inflate(
					R.layout.sdcardupgrade_list_item, parent, false);
		} else {
			v = (SdcardupgradeListItem) convertView;
		}

		HashMap<String, Object> file = items.get(position);
		String typeName = null;
		Resources res = context.getResources();
		// Only the string value "1" counts as external storage; anything else is labelled
		// internal.
		if (TextUtils.equals(file.get("external").toString(), "1")) {
			typeName = res.getString(R.string.SdCardUpdate_external);
		} else {

			typeName = res.getString(R.string.SdCardUpdate_internal);
		}
		// only the first item of each storage group shows its header
		if (position > 0
				&& (TextUtils.equals(
						items.get(position - 1).get("external").toString(),
						file.get("external").toString()))) {
			// For "external" values 1, 1, 0, the rows get the external label, "hide", and the
			// internal label.
			typeName = "hide";
		}

		v.setListItemHandler(handler);
		v.bind(file.get("fileName").toString(), typeName, file.get("path")
				.toString());
		return v;
	}

}
