/*
 * Connects the app to the WeChat SDK and two payment plugins: it starts payments, shares text,
 * images and web pages, asks for WeChat login, and receives the results as broadcasts. init must
 * run before every other static method, because it stores the activity and creates wxApi and
 * paynowplugin, which those methods use. Each payment method takes a URL-encoded query string and
 * decodes it. It then either splits the string into key=value pairs for a PayReq or a RequestMsg,
 * or hands the whole decoded string to IpaynowPlugin. Results arrive in onReceive under the
 * categories wechat_pay, wechat_auth and wechat_share, and only auth and share results reach
 * PlatformSDK.
 */
package com.zalvidor.shentu.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.constants.WXAuthCode;
import com.zalvidor.shentu.ui.activity.AppActivity;
import com.zalvidor.shentu.util.Tools;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances only receive broadcasts; all other state is static and shared by every caller.
 */
public class WechatDelegate extends BroadcastReceiver
{
	/**
	 * 1024 * 32 = 32768 bytes; no method shown here reads it.
	 */
	public static final int IMAGE_SIZE = 1024 * 32;
	/**
	 * init copies this into GlobalStatus.WechatAPPID, but only when the current platform is
	 * common.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Set by init; wftPay, miniPay and nowWapPay post their work to this activity's UI thread, so
	 * calling them before init throws NullPointerException.
	 */
	private static AppActivity mActivity;
	/**
	 * Edge length in pixels of the square thumbnail made in shareCapture.
	 */
	private static final int THUMB_SIZE = 100;
	
	private static String mRefreshToken;
	
	/**
	 * Created in init; the share, sign-in and install-check methods call it without a null check.
	 */
	static private IWXAPI wxApi;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The extras hold the SDK response fields; each branch rebuilds a typed response from them
		// with fromBundle.
		Bundle bundle = intent.getExtras();
		if(intent.hasCategory("wechat_pay"))
		{
			PayResp payResp = new PayResp();
        	payResp.fromBundle(bundle);
            // The pay outcome is only logged and is not passed on to PlatformSDK.
            switch(payResp.errCode)
            {
                case BaseResp.ErrCode.ERR_OK:
                	Tools.log("wechat pay success");
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                	Tools.log("wechat pay failure");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
        			Tools.log("wechat pay cancel");
                    break;
                default:
                    break;
            }
		}
		else if(intent.hasCategory("wechat_auth"))
		{
			// If getLoadSo() is false, the auth response is dropped after a log line, so
			// onAuthResponse never runs.
			if (MainApplication.getInstance().getLoadSo()) {
				Tools.log("already load so");
				Tools.log("wechat-auth");
                SendAuth.Resp authResp = new SendAuth.Resp();
            	authResp.fromBundle(bundle);
            	onAuthResponse(authResp);
			}else
			{
				Tools.log("not load so");
			}
		}
		else if(intent.hasCategory("wechat_share"))
		{
			if (MainApplication.getInstance().getLoadSo()) {
				// A missing "wechat_share" extra reads as false. Only success reaches PlatformSDK;
				// a failure is just logged.
				boolean sucess = bundle.getBoolean("wechat_share");
				if(sucess)
				{
					Tools.log("wechat share success");
					PlatformSDK.onWeChatShare(true);
				}
				else
				{
					Tools.log("wechat share false");
				}
			}
		}
	}
	
	public static void init(Activity activity)
	{
    	// Throws ClassCastException unless the activity is an AppActivity.
    	mActivity = (AppActivity)activity;
		//判断渠道加载对应的appid
		if(Constants.CUR_PLATFORM == Constants.PlatformType.common){
			// On other platforms, WechatAPPID keeps whatever value it already holds.
			GlobalStatus.WechatAPPID = APP_ID;
		}
		// 获取IWXAPI实例

		wxApi = WXAPIFactory.createWXAPI(mActivity, GlobalStatus.WechatAPPID, true);
		
		// 将应用的appid注册到微信
		wxApi.registerApp(GlobalStatus.WechatAPPID);
		
		// nowWapPay relies on this plugin instance.
		paynowplugin = IpaynowPlugin.getInstance().init(activity);  //初始化支付控件
		
	}
	
	public static boolean isWXAppInstalled(){
		return wxApi.isWXAppInstalled();
	}
	
	public static void pay(String orderUrl)
	{
		// A null or empty order string is ignored without any callback.
		if(orderUrl == null || orderUrl.equals(""))
			return;
		
		String orderinfo;
		try
		{
			// Decoding comes before splitting, so an encoded "appid%3Dwx1%26sign%3Dab" becomes
			// "appid=wx1&sign=ab" and then yields two pairs.
			orderinfo = URLDecoder.decode(orderUrl, "UTF-8");
		}
		catch(Exception e)
		{
			Tools.printExceptionInfo(e);
			return;
		}

		if(orderinfo == null || orderinfo.equals(""))
			return;
		PayReq req = new PayReq();
		
		Map<String, String> params = new HashMap<String, String>();
		String[] orderParams = orderinfo.split("&");
		for(String orderParam : orderParams)
		{
			// The value is everything after the first '=', so "sign=a=b" gives key "sign" and
			// value "a=b". A later duplicate key overwrites an earlier one.
			int i = orderParam.indexOf("=");
			String key = orderParam.substring(0, i);
			String value = orderParam.substring(i + 1, orderParam.length());
			Tools.log("key = " +key + " value = " + value);
			params.put(key, value);
		}
		
		// Any key that is absent from the order leaves its PayReq field null.
		req.appId = params.get("appid");
		req.partnerId = params.get("partnerid");
		req.packageValue = params.get("package");
		req.timeStamp = params.get("timestamp");
		req.prepayId = params.get("prepayid");
		req.nonceStr = params.get("noncestr");
		req.sign = params.get("sign");

		if(wxApi != null){
			// The order's own appid is registered before sending, so it can differ from the one
			// init registered.
			wxApi.registerApp(req.appId);
			wxApi.sendReq(req);
		}
	}

	public static void wftPay(final String orderUrl)
	{
		// Returns at once; the parsing and the plugin call run later on the UI thread.
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run(){

				if (orderUrl == null || orderUrl.equals(""))
					return;

				String orderinfo;
				try
				{
					orderinfo = URLDecoder.decode(orderUrl, "UTF-8");
				}
				catch(Exception e)
				{
					Tools.printExceptionInfo(e);
					return;
				}

				if (orderinfo == null || orderinfo.equals(""))
					return;

				Tools.log("orderinfo = " + orderinfo);
				Map<String, String> params = new HashMap<String, String>();
				String[] orderParams = orderinfo.split("&");
				for (String orderParam : orderParams) {
					int i = orderParam.indexOf("=");
					// A pair with no '=' (i is -1) or with '=' first (i is 0) aborts the whole
					// payment. For example, "token_id" or "=abc" stops it before the plugin is
					// called.
					if (i <= 0 || i >= orderParam.length()) {
						Tools.log("orderinfo error  i <= 0");
						return;
					}
					String key = orderParam.substring(0, i);
					String value = orderParam.substring(i + 1, orderParam.length());
					Tools.log("key = " + key + " value = " + value);
					params.put(key, value);
				}
				// Only token_id is required; without it the method ends silently.
				if(params.get("token_id") != null){
					RequestMsg msg = new RequestMsg();
					msg.setTokenId(params.get("token_id"));
					msg.setTradeType(com.swiftfintech.pay.MainApplication.PAY_WX_WAP);
					PayPlugin.unifiedH5Pay(mActivity,msg);
				}
			}
		});

	}

	public static void miniPay(final String orderUrl)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {

				if (orderUrl == null || orderUrl.equals(""))
					return;

				String orderinfo;
				try
				{
					orderinfo = URLDecoder.decode(orderUrl, "UTF-8");
				}
				catch(Exception e)
				{
					Tools.printExceptionInfo(e);
					return;
				}

				if (orderinfo == null || orderinfo.equals(""))
					return;

				Tools.log("orderinfo = " + orderinfo);
				Map<String, String> params = new HashMap<String, String>();
				String[] orderParams = orderinfo.split("&");
				for (String orderParam : orderParams) {
					int i = orderParam.indexOf("=");
					if (i <= 0 || i >= orderParam.length()) {
						Tools.log("orderinfo error  i <= 0");
						return;
					}
					String key = orderParam.substring(0, i);
					String value = orderParam.substring(i + 1, orderParam.length());
					params.put(key, value);
				}
				String token_id = params.get("token_id");
				String appid = params.get("appid");
				String mini_programid = params.get("mini_programid");

				// All three values must be present; if any is missing, no payment starts and
				// nothing is reported.
				if(token_id != null && appid != null && mini_programid != null){
					RequestMsg msg = new RequestMsg();
					msg.setTokenId(token_id);
					msg.setAppId(appid);
					//小程序原始ID
					msg.setMiniProgramId(mini_programid);
					msg.setMiniProgramType(0);
					msg.setTradeType(com.swiftfintech.pay.MainApplication.PAY_MINI_PROGRAM);
					PayPlugin.unifiedH5Pay(mActivity,msg);
				}
			}
		});

	}
	/**
	 * Assigned in init; nowWapPay uses it.
	 */
	static private IpaynowPlugin paynowplugin;
	public static void nowWapPay(final String orderUrl)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {

				if (orderUrl == null || orderUrl.equals(""))
					return;

				String orderinfo;
				try
				{
					orderinfo = URLDecoder.decode(orderUrl, "UTF-8");
				}
				catch(Exception e)
				{
					Tools.printExceptionInfo(e);
					return;
				}

				if (orderinfo == null || orderinfo.equals(""))
					return;

				Tools.log("orderinfo = " + orderinfo);
				// Unlike the other pay methods, the decoded string goes to the plugin whole,
				// without being parsed.
				paynowplugin.pay(orderinfo);
			}
		});
	}
	
	public static void shareText(int senceType, String toShare)
	{
		WXTextObject textObj = new WXTextObject();
		textObj.text = toShare;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the text plus the current milliseconds, e.g. "hi" at 12345 ms
        // gives "hi12345".
        req.transaction = buildTransaction(toShare);
        req.message = msg;
        // senceType 1 targets a chat session and 2 the timeline; any other value leaves the Req's
        // default scene.
        if(senceType == 1)
        	req.scene = SendMessageToWX.Req.WXSceneSession;
        else if(senceType == 2)
        	req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
	}
	
	public static void shareCapture(int senceType, String screenCapturePath)
	{
		// The path must decode to an image. Decoding is at full size with two bytes per pixel, so
		// 1080x1920 gives 4,147,200 bytes, logged as "4050K".
		Bitmap bmp = getRGB565Bitmap(screenCapturePath);
		Tools.log("after compress = " + String.valueOf(bmp.getByteCount() / 1024) + "K");
		
		WXImageObject imgObj = new WXImageObject(bmp);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		
		// The scaled copy must be made before bmp is recycled, because a recycled bitmap cannot be
		// scaled. Scaling to 100x100 ignores the aspect ratio.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		// Passing true makes bmpToByteArray recycle the thumbnail once it is encoded.
		msg.thumbData = bmpToByteArray(thumbBmp, true);
		Tools.log("thumbBmp data = " + String.valueOf(msg.thumbData.length / 1024) + "K");

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		if(senceType == 1)
			req.scene = SendMessageToWX.Req.WXSceneSession;
		else if(senceType == 2)
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		// sendReq's result is only logged; the share outcome comes back later through onReceive.
		boolean res = wxApi.sendReq(req);
		if(res)
		{
			Tools.log("share capture success");
		}
		else
		{
			Tools.log("share capture false");
		}
	}
	
	public static void shareWebpage(int senceType, String webUrl, String title, String description)
	{
		WXWebpageObject webPage =  new WXWebpageObject();
		webPage.webpageUrl = webUrl;
		WXMediaMessage msg =  new WXMediaMessage(webPage);
		
		msg.title = title;
		msg.description = description;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		if(senceType == 1)
			req.scene = SendMessageToWX.Req.WXSceneSession;
		else if(senceType == 2)
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	
	/**
	 * Encodes the bitmap as JPEG at quality 100. If closing the stream fails, the error is logged
	 * and the bytes are still returned.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // Recycling is safe here because compress has already written the pixels into output.
        if(needRecycle)
        {
        	bmp.recycle();
        }
 
        byte[] result = output.toByteArray();
        try
        {
            output.close();
        }
        catch (Exception e)
        {
        	Tools.printExceptionInfo(e);
        }
        
        return result;
	}
	
	public static Bitmap getRGB565Bitmap(String imagePath)
	{
		Bitmap bitmap;
		 
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = false;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        // A sample size of 1 keeps every pixel, so no downscaling happens.
        newOpts.inSampleSize = 1;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeFile(imagePath, newOpts);
        return bitmap;
    }
	
	private static String buildTransaction(String type)
	{
		// A null type gives only the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	public static void signIn()
	{
		// If the app id is empty, NO_APPID is reported with an empty code and no request goes to
		// WeChat.
		if("".equals(GlobalStatus.WechatAPPID))
    	{
    		PlatformSDK.onWechatAuthResult(WXAuthCode.NO_APPID.value(), "");
    	}
    	else{
            final SendAuth.Req req = new SendAuth.Req();
            // The state string and both scopes are sent with the auth request.
            req.state = "shentu";
            req.scope = "snsapi_base,snsapi_userinfo";
    		wxApi.sendReq(req);
        }
	}
	
	public static void onAuthResponse(SendAuth.Resp resp)
    {
    	Tools.log("onAuthResponse");
    	// The result maps to CANCEL for a user cancel, FAILURE for any other non-OK code, and
    	// SUCCESS only for ERR_OK. Only SUCCESS carries the auth code; the others pass an empty
    	// string.
    	if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
    	{
    		PlatformSDK.onWechatAuthResult(WXAuthCode.CANCEL.value(), "");
    	}
    	else if(resp.errCode != BaseResp.ErrCode.ERR_OK)
    	{
    		PlatformSDK.onWechatAuthResult(WXAuthCode.FAILURE.value(), "");
    	}
    	else
    	{
    		Tools.log("wx auth code = " + resp.code);
    		PlatformSDK.onWechatAuthResult(WXAuthCode.SUCCESS.value(), resp.code);
    	}
    }
	
}
