/*
 * List adapter for agents that adds a start time, a description and favourite, new and hot flags
 * to each title row. addItem appends to the title list and to two parallel lists at once, so a
 * position refers to the same agent in all three, and clear empties all of them together. Tapping
 * a row's star calls the registered listener with that position. changeFavoriteStatus only flips
 * the stored flag, so the star changes the next time getView binds that row.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;

// 运营商列表: 名字, 开区时间, 描述, 收藏按钮, 新区, 火爆
public class AgentListAdapter extends ServerGroupList2Adapter {

	public interface onItemBtnListener {
		void onBtnClick(int position);
	}

	private onItemBtnListener itemBtnListener;
	private ArrayList<String[]> texts = new ArrayList<String[]>();
	private ArrayList<boolean[]> flags = new ArrayList<boolean[]>();

	public AgentListAdapter(Context context) {
		super(context, R.layout.listview_agent);
	}

	public void setOnItemBtnClickListener(onItemBtnListener listener) {
		itemBtnListener = listener;
	}

	public void addItem(String name, String startTime, String desc, boolean isFavorite, boolean isNew,
			boolean isHot) {
		addTitle(name);
		texts.add(new String[] { startTime, desc });
		// The flags are in the order favourite, new, hot; getView and changeFavoriteStatus read
		// them at indexes 0, 1 and 2.
		flags.add(new boolean[] { isFavorite, isNew, isHot });
	}

	public void changeFavoriteStatus(int position) {
		flags.get(position)[0] = !flags.get(position)[0];
	}

	@Override
	public void clear() {
		super.clear();
		texts.clear();
		flags.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.TextTime)).setText(texts.get(position)[0]);
		((TextView) view.findViewById(R.id.TextDesc)).setText(texts.get(position)[1]);
		View star = view.findViewById(R.id.ImageStar);
		star.setSelected(flags.get(position)[0]);
		// A new listener is set on every bind, so a recycled view reports its current position,
		// not an old one.
		star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemBtnListener != null) {
					itemBtnListener.onBtnClick(position);
				}
			}
		});
		view.findViewById(R.id.ImageIsNew).setVisibility(flags.get(position)[1] ? View.VISIBLE : View.INVISIBLE);
		view.findViewById(R.id.ImageHot).setVisibility(flags.get(position)[2] ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
