/*
 * Receives callbacks from the WeChat Open SDK for login and message sharing and forwards each
 * result to Unity as a JSON message through UnityMsgSender. onCreate and onNewIntent pass the
 * incoming intent to IWXAPI.handleIntent, which calls back onReq or onResp on this activity. Each
 * callback logs the type, dispatches on it, and then finishes the activity. Login results go out
 * as message ids 1 or 2, and share results as id 3.
 */
package com.zy.zzxq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zy.zzxq.utils.UnityMsgSender;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate; onNewIntent reuses this instance for later intents delivered to the
	 * same activity.
	 */
	private IWXAPI m_wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		m_wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this one rather than the
		// intent that first started the activity.
		setIntent(intent);
		m_wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("sdk_test", "WXEntryActivity onReq, req.getType:" + req.getType());
		UnityMsgSender.Log("WXEntryActivity onReq, req.getType:" + req.getType());
		// Every case falls through to break, so no request type gets special handling beyond
		// logging and closing.
		switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			default:
				break;
		}
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("sdk_test", "WXEntryActivity onResp, resp.getType:" + resp.getType());
		UnityMsgSender.Log("WXEntryActivity onResp, resp.getType:" + resp.getType()
				+ ", resp.errCode: " + resp.errCode);

		// Only login and share responses are forwarded; any other type is logged and the activity
		// just closes.
		switch (resp.getType()) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				OnAuthResp(resp);
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				OnSendMessageToWXResp(resp);
				break;
			default:
		}

		finish();
	}

	// Reports the login result to Unity: message 2 on failure, 1 with the auth code on success
	private void OnAuthResp(BaseResp resp){
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			JSONObject msgJson = new JSONObject();
			try {
				msgJson.put("errCode", resp.errCode);
				UnityMsgSender.SendMsg(2, msgJson);
			} catch (Exception ex) {
				Log.e("sdk_test", ex.getMessage());
			}
		} else {
			// The cast holds because OnAuthResp is only reached for COMMAND_SENDAUTH responses.
			SendAuth.Resp sendResp = (SendAuth.Resp) resp;
			UnityMsgSender.Log("WXEntryActivity on COMMAND_SENDAUTH, code: " + sendResp.code);

			JSONObject msgJson = new JSONObject();
			try {
				msgJson.put("wxCode", sendResp.code);
				UnityMsgSender.SendMsg(1, msgJson);
			} catch ( Exception ex) {
				Log.e("sdk_test", ex.getMessage());

			}
		}
	}

	void OnSendMessageToWXResp(BaseResp resp)
	{
		// The cast relies on onResp routing only COMMAND_SENDMESSAGE_TO_WX responses here.
		SendMessageToWX.Resp swxResp = (SendMessageToWX.Resp)resp;
		Log.d("sdk_test", "OnSendMessageToWXResp, resp.getType:" + resp.getType() + "resp.errCode:" + swxResp.errCode );

		try {
			JSONObject msgJson = new JSONObject();
			msgJson.put("errCode", swxResp.errCode);
			// errStr is added only when present, so a successful share with no error text sends
			// just {"errCode":0}.
			if (swxResp.errStr != null)
				msgJson.put("errStr", swxResp.errStr);

			UnityMsgSender.SendMsg(3, msgJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
