/*
 * Feeds an ExpandableListView with titled groups of string rows and marks one row as selected.
 * addGroupItem adds a title and an empty child list at the same index, so groups and children stay
 * aligned, and addChildItem later replaces that list. setSelectItem only records a position, and
 * rows pick it up the next time getChildView binds them. Ids are plain positions and hasStableIds
 * reports false.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalvidor.shentu.R;

import java.util.ArrayList;
import java.util.List;

// 最近登录和收藏的运营商(分组)
public class RecentLoginListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> groups = new ArrayList<String>();
	private ArrayList<List<String>> children = new ArrayList<List<String>>();
	/**
	 * Both fields start at -1, and since list positions are never negative, no row matches until
	 * setSelectItem is called.
	 */
	private int selectGroup = -1;
	private int selectChild = -1;

	public RecentLoginListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addGroupItem(String title) {
		groups.add(title);
		children.add(new ArrayList<String>());
	}

	public void addChildItem(int groupPosition, List<String> list) {
		// Indexes past the last group are ignored, so a group's children must be set after
		// addGroupItem. The given list is stored as it is, not copied, so later changes to it show
		// in the adapter.
		if (groupPosition < children.size()) {
			children.set(groupPosition, list);
		}
	}

	public void setSelectItem(int groupPosition, int childPosition) {
		selectGroup = groupPosition;
		selectChild = childPosition;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has a list from addGroupItem, so this returns 0 for a group whose children
		// were never set, rather than failing.
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, for example (0,0) and (1,0) both give 0, which matches
		// hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled convertView is reused and only its text is reset, so inflation happens only
		// when there is nothing to reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandablelistview_parent, parent, false);
		}
		((TextView) convertView.findViewById(R.id.TextParent)).setText(groups.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandablelistview_child, parent, false);
		}
		((TextView) convertView.findViewById(R.id.TextChild)).setText(children.get(groupPosition).get(childPosition));
		// Selection is set on every bind, false included, because convertView may be a recycled
		// row that was selected before. For example, with selection (1,0) only group 1, child 0
		// shows as selected, and a view reused for (0,0) is cleared.
		convertView.setSelected(groupPosition == selectGroup && childPosition == selectChild);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child clicks, which callers can use to call
		// setSelectItem.
		return true;
	}
}
