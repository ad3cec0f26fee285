/*
 * Contact dialog that fills three text fields from the OEMServerList entries keyed qq, wx and tel,
 * and handles its own buttons. Two buttons copy the wx and tel values to the clipboard through
 * PlatformSDK, using MainApplication's newest live activity, and the third closes the dialog.
 * Values are read again when a button is clicked, so they reflect any change to the server list
 * after the dialog opened.
 */
package com.zalvidor.shentu.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.R;
import com.zalvidor.shentu.db.OEMServerList;

// 联系我们: 服务器列表配置中的qq, 微信, 电话
public class ServiceCenterDialog extends BaseDialog implements View.OnClickListener {

	public ServiceCenterDialog(Context context) {
		super(context, R.style.DialogNoTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.st_dialog_service_center);

		((TextView) findViewById(R.id.TextQQ)).setText(OEMServerList.getInstance().getMapInfo("qq"));
		((TextView) findViewById(R.id.TextWechat)).setText(OEMServerList.getInstance().getMapInfo("wx"));
		((TextView) findViewById(R.id.TextWebsite)).setText(OEMServerList.getInstance().getMapInfo("tel"));

		findViewById(R.id.BtnCopyWx).setOnClickListener(this);
		findViewById(R.id.BtnCopyWebsite).setOnClickListener(this);
		findViewById(R.id.BtnCloseContactUs).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.BtnCopyWx) {
			PlatformSDK.setPasteboardText(MainApplication.getInstance().getCurrentActivity(),
					OEMServerList.getInstance().getMapInfo("wx"));
		} else if (id == R.id.BtnCopyWebsite) {
			PlatformSDK.setPasteboardText(MainApplication.getInstance().getCurrentActivity(),
					OEMServerList.getInstance().getMapInfo("tel"));
		} else if (id == R.id.BtnCloseContactUs) {
			dismiss();
		}
	}
}
