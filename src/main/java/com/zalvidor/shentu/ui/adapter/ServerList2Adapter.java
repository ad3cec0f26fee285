/*
 * Server grid adapter that adds new, recommended and status values to each title row. The
 * four-argument addTitle appends to the titles and to all three lists, so they share indexes, and
 * clear empties all four. getView shows or hides the new and recommended badges and sets the
 * status as the level of the status image.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;

// 服务器列表: 名字, 新服, 推荐, 状态(0正常 1爆满 2维护)
public class ServerList2Adapter extends ServerGroupList2Adapter {
	private ArrayList<Boolean> news = new ArrayList<Boolean>();
	private ArrayList<Boolean> recommands = new ArrayList<Boolean>();
	private ArrayList<Integer> statuses = new ArrayList<Integer>();

	public ServerList2Adapter(Context context) {
		super(context, R.layout.st_gridview_adapter);
	}

	public void addTitle(String name, boolean isNew, int status, boolean isRecommand) {
		addTitle(name);
		news.add(isNew);
		statuses.add(status);
		recommands.add(isRecommand);
	}

	@Override
	public void clear() {
		super.clear();
		news.clear();
		statuses.clear();
		recommands.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.ImageIsNew).setVisibility(news.get(position) ? View.VISIBLE : View.INVISIBLE);
		view.findViewById(R.id.ImageIsRecommand).setVisibility(recommands.get(position) ? View.VISIBLE : View.INVISIBLE);
		((ImageView) view.findViewById(R.id.ImageStatus)).setImageLevel(statuses.get(position));
		return view;
	}
}
