/*
 * Non-cancelable dialog with two labelled progress bars. update sets all six widgets in one call:
 * title1, title2 and process1 go to the first group, and title3, title4 and process2 go to the
 * second. The views exist only after onCreate has run.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvidor.shentu.R;

// 资源下载进度: 当前文件和总进度
public class DownloadDialog extends BaseDialog {

	public DownloadDialog(Context context) {
		super(context, R.style.DialogNoTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download);
		setCancelable(false);
	}

	public void update(String title1, String title2, int process1, String title3, String title4, int process2) {
		((TextView) findViewById(R.id.TextTitle1)).setText(title1);
		((TextView) findViewById(R.id.TextTitle2)).setText(title2);
		((ProgressBar) findViewById(R.id.progressBar3)).setProgress(process1);
		((TextView) findViewById(R.id.TextTitle3)).setText(title3);
		((TextView) findViewById(R.id.TextTitle4)).setText(title4);
		((ProgressBar) findViewById(R.id.progressBar4)).setProgress(process2);
	}
}
