/*
 * Receives WeChat Pay results and forwards them to Unity as message id 4. The intent is handed to
 * IWXAPI.handleIntent in onCreate and again in onNewIntent, and the SDK then calls back onResp.
 * Incoming requests are ignored, while every response closes the activity.
 */
package com.zy.zzxq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zy.zzxq.utils.UnityMsgSender;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI m_wxApi;
	private static final String	TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		m_wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		m_wxApi.handleIntent(intent, this);
	}

	/**
	 * Requests are ignored and, unlike responses, do not close the activity.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("sdk_test", "onPayFinish, errCode = " + resp.errCode);
		// finish only schedules the close, so the rest of this method still runs and the result is
		// still sent.
		finish();

		// Only COMMAND_PAY_BY_WX responses produce a message; any other type closes the activity
		// without a report.
		switch (resp.getType()) {
			case ConstantsAPI.COMMAND_PAY_BY_WX: {
				Log.d("StSdk", "OnSendPayResp, resp.getType:" + resp.getType());
				PayResp payResp = (PayResp) resp;
				Log.d("StSdk", "OnSendPayResp, resp.errCode:" + payResp.errCode);
				try {
					JSONObject msgJson = new JSONObject();
					msgJson.put("errCode", payResp.errCode);
					if (payResp.errStr != null)
						msgJson.put("errStr", payResp.errStr);

					// These are put without null checks; org.json's put with a null value removes
					// the key, so absent fields simply do not appear.
					msgJson.put("prepayId", payResp.prepayId);
					msgJson.put("returnKey", payResp.returnKey);
					msgJson.put("extData", payResp.extData);
					UnityMsgSender.SendMsg(4, msgJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}
}
