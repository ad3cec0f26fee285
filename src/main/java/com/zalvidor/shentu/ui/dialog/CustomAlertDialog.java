/*
 * Shows a two-button dialog that the back key cannot dismiss, and reports the pressed button to
 * DialogManager along with the alertType set by the caller, so one class serves every alert kind.
 * The views are looked up in onCreate, which runs on the first show or create. setContent and
 * setOkAndCancelBtnText therefore only work after that.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.manager.DialogManager;

public class CustomAlertDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * This starts as NULL and is passed on unchanged with each click, so callers set it before
	 * showing the dialog.
	 */
	private AlertDialogType alertType = AlertDialogType.NULL;
	private TextView textContent;
	private Button btnOk;
	private Button btnCancel;

	public CustomAlertDialog(Context context) {
		super(context, R.style.DialogNoTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_alert);
		// Not cancelable, so only the two buttons close the dialog.
		setCancelable(false);

		textContent = findViewById(R.id.TextContent);
		btnOk = findViewById(R.id.BtnOk);
		btnOk.setOnClickListener(this);
		btnCancel = findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(this);
	}

	public void setAlertType(AlertDialogType alertType) {
		this.alertType = alertType;
	}

	public void setContent(String content) {
		textContent.setText(content);
	}

	public void setOkAndCancelBtnText(String okText, String cancelText) {
		btnOk.setText(okText);
		btnCancel.setText(cancelText);
	}

	@Override
	public void onClick(View v) {
		// hide rather than dismiss keeps this instance and its views for the next show. The dialog
		// is hidden before DialogManager is told of the choice.
		hide();
		// Only the two buttons use this listener, so any id other than BtnOk counts as Cancel.
		if (v.getId() == R.id.BtnOk) {
			DialogManager.getInstance().clickAlertDialogOK(alertType);
		} else {
			DialogManager.getInstance().clickAlertDialogCancel(alertType);
		}
	}
}
