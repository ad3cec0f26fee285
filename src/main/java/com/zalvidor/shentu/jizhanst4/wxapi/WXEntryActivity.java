/*
 * Receives WeChat SDK callbacks in an Activity and turns them into in-app broadcasts. onCreate
 * either hands off to the mini-program path via UnifiedPay.sendTag or has the WeChat API dispatch
 * the launching intent to onReq or onResp. Authorization results are broadcast only to this
 * package as a bundle, share results as a success flag, and the activity finishes after each.
 */
package com.zalvidor.shentu.jizhanst4.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.UnifiedPay;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvidor.shentu.constants.GlobalStatus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate's normal branch and reused by onNewIntent to dispatch later intents.
	 */
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 微信小程序回调
		if (MainApplication.MINI_PROGRAM_TAG) {
			// finish only schedules closing, so this activity is still a usable context for
			// sendTag.
			finish();

			UnifiedPay.sendTag(WXEntryActivity.this);
		} else {
			// 普通的回调

			api = WXAPIFactory.createWXAPI(this, GlobalStatus.WechatAPPID, false);

			api.handleIntent(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the intent being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("cocos2dx", "WXEntryActivity on new intent");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("cocos2dx", "onResp type = " + String.valueOf(resp.getType()));
		Log.d("cocos2dx", "onResp code = " + String.valueOf(resp.errCode));
		Log.d("cocos2dx", "onResp err  = " + resp.errStr);

		// Response types other than auth and send-message are only logged.
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH: // 微信授权登陆
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			onAuthResp(authResp);
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			onSendMsgToWX(resp);
			break;
		default:
			break;
		}
	}

	private void onAuthResp(SendAuth.Resp resp) {
		Log.d("cocos2dx", "onAuthResp");

		Intent intent = new Intent();
		intent.setAction("com.zalvidor.shentu.Intent.WECHAT_AUTH");
		intent.addCategory("wechat_auth");
		intent.setPackage(getPackageName()); // 授权码只发给本应用

		Bundle bundle = new Bundle();
		// Copies the SDK's auth response fields into the extras so the receiver can read the
		// result.
		resp.toBundle(bundle);

		intent.putExtras(bundle);
		sendBroadcast(intent);
		
		finish();
	}

	private void onSendMsgToWX(BaseResp resp) {
		Intent intent = new Intent();
		intent.setAction("com.zalvidor.shentu.Intent.WECHAT_SHARE");
		intent.addCategory("wechat_share");

		boolean isSuccess = false;
		Bundle bundle = new Bundle();
		// Only ERR_OK counts as success; a cancel, denial or any other code sends false.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			isSuccess = true;
			break;
		default:
			break;
		}
		bundle.putBoolean("wechat_share", isSuccess);

		intent.putExtras(bundle);
		sendBroadcast(intent);
		
		finish();
	}
}
