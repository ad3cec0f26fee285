/*
 * Builds one short-duration toast with a custom layout. The toast keeps its TextView, so
 * setMessage can change the text of the same toast, and show and cancel act on that one Toast.
 */
package com.zalvidor.shentu.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvidor.shentu.R;

public class ToastUtil {
	private Toast toast;
	private TextView textMessage;

	public ToastUtil(Context context) {
		// The view is inflated without a parent because a toast's view is attached by the toast
		// itself.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		textMessage = view.findViewById(R.id.TextMessage);
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
	}

	public void setMessage(String message) {
		textMessage.setText(message);
	}

	public void show() {
		toast.show();
	}

	public void cancel() {
		toast.cancel();
	}
}
