/*
 * Base list adapter that holds title strings and one selected position; each row shows its title
 * and is marked selected when its position matches. Subclasses pass their own row layout and keep
 * extra per-row lists in step with the titles.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;

// 标题列表, 选中项高亮
public class ServerGroupList2Adapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int layoutId;
	private ArrayList<String> titles = new ArrayList<String>();
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectItem = -1;

	public ServerGroupList2Adapter(Context context) {
		this(context, R.layout.st_listview_servergroup);
	}

	protected ServerGroupList2Adapter(Context context, int layoutId) {
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
	}

	public void addTitle(String title) {
		titles.add(title);
	}

	public void clear() {
		titles.clear();
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, so every visible field has to be reset here and in
		// subclasses.
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
		}
		((TextView) convertView.findViewById(R.id.TextTitle)).setText(titles.get(position));
		convertView.setSelected(position == selectItem);
		return convertView;
	}
}
