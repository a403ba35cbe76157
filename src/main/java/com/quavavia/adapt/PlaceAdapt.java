/*
 * Shows each string of a list as one row, writing it into tv_place of a view_place_item layout and
 * reusing recycled rows.
 */
package com.quavavia.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavavia.R;

import java.util.List;

/**
 * 发现地图页 地区适配器
 */
public class PlaceAdapt extends BaseAdapter {
	private Context context;
	private List<String> list;

	public PlaceAdapt(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null. Its size is read on each call, so changes show after
		// notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent ignores the layout params of the row's root element.
			convertView = LayoutInflater.from(context).inflate(R.layout.view_place_item, null);
		}
		TextView tvPlace = (TextView) convertView.findViewById(R.id.tv_place);
		tvPlace.setText(list.get(position));
		return convertView;
	}
}
