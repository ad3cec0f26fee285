/*
 * Non-cancelable dialog that shows the progress of an APK download; setProcess sets the bar's
 * progress and needs onCreate to have set the content view first.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.zalvidor.shentu.R;

// 安装包下载进度
public class DownloadApkDialog extends BaseDialog {

	public DownloadApkDialog(Context context) {
		super(context, R.style.DialogNoTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download_apk);
		setCancelable(false);
	}

	public void setProcess(int process) {
		((ProgressBar) findViewById(R.id.LoadingBar)).setProgress(process);
	}
}
