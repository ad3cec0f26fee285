package com.zalvidor.shentu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class BaseDialog extends Dialog {
	protected Context mContext;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public BitmapDrawable getBitMap(int imageId) {
		return new BitmapDrawable(mContext.getResources(),
				BitmapFactory.decodeStream(mContext.getResources().openRawResource(imageId)));
	}

	// 弹框保持布局中的大小
	public void setDialogWindowAttr() {
	}
}
