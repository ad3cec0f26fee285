/*
 * A progress dialog with no title that inflates the dialog_progress layout and lets callers change
 * its explanatory text.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalvidor.shentu.R;

public class LoadingDialog extends BaseDialog {

	private TextView mTextExplain = null;
	
	public LoadingDialog(Context context) {
		super(context, R.style.DialogNoTitle);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.dialog_progress, null);
	    setContentView(layout);
	    
	    mTextExplain = findViewById(R.id.TextExplain);
	}
	
	public void setDialogWindowAttr() {
	}
	
	/**
	 * Text passed before onCreate has inflated the layout is dropped rather than stored, because
	 * mTextExplain is still null then; call this after show().
	 */
	public void setExplain(String info) {
		if ( mTextExplain != null ) {
			mTextExplain.setText(info);
		}
	}
	
	@Override
	public void dismiss() {
	    super.dismiss();
	}
	
}
