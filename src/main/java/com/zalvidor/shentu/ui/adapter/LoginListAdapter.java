/*
 * Title-only adapter that keeps the base class's highlighting and uses the listview_center row
 * layout.
 */
package com.zalvidor.shentu.ui.adapter;

import android.content.Context;

import com.zalvidor.shentu.R;

// 运营商分组列表
public class LoginListAdapter extends ServerGroupList2Adapter {
	public LoginListAdapter(Context context) {
		super(context, R.layout.listview_center);
	}
}
