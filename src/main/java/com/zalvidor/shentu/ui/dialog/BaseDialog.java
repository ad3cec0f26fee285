/*
 * Base for the app's dialogs. It keeps the creating Context for subclasses and turns raw resources
 * into drawables through that context's Resources.
 */
package com.zalvidor.shentu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.zalvidor.shentu.util.Tools;

import java.io.IOException;
import java.io.InputStream;

public class BaseDialog extends Dialog {
	protected Context mContext;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * The raw resource is decoded as a stream. If reading throws an IOException, or decodeStream
	 * returns null, the result wraps a null bitmap instead of throwing.
	 */
	public BitmapDrawable getBitMap(int imageId) {
		Bitmap bm = null;
		try (InputStream is = mContext.getResources().openRawResource(imageId)) {
			bm = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			Tools.printExceptionInfo(e);
		}
		return new BitmapDrawable(mContext.getResources(), bm);
	}

	// 弹框保持布局中的大小
	public void setDialogWindowAttr() {
	}
}
