/*
 * Drives WXEntryActivity and WXPayEntryActivity with WeChat responses and requests that the SDK's
 * MMessageActV2 sender packs into intents. It then checks what reached Unity by reading the log
 * lines that UnityPlayer.UnitySendMessage writes under UnityPlayer.TAG. fromWeChat builds the
 * intent, start launches an activity with it, and onlyMsg parses the single OnMsg line back into
 * its msgData. The tests expect message ids 1 to 4 for login success, login failure, share and pay
 * results, and check which fields are left out.
 */
package com.zy.zzxq.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivitiesTest {

	/** Sends the bundle as WeChat does, through the SDK's own sender, and returns the intent it starts. */
	private static Intent fromWeChat(Class<?> cls, Bundle bundle) {
		Application app = RuntimeEnvironment.getApplication();
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = cls.getName();
		args.bundle = bundle;
		// The test fails here if send reports false, before the started-activity lookup below.
		assertTrue(MMessageActV2.send(app, args));
		// Robolectric records the start instead of launching it, and this takes the recorded
		// intent off the queue, so each call returns its own intent.
		return shadowOf(app).getNextStartedActivity();
	}

	private static Intent fromWeChat(Class<?> cls, BaseResp resp) {
		Bundle bundle = new Bundle();
		// toBundle writes the response's fields, such as errCode and code, into the bundle that
		// the activity reads back.
		resp.toBundle(bundle);
		return fromWeChat(cls, bundle);
	}

	private static <T extends Activity> T start(Class<T> cls, BaseResp resp) {
		// setup runs create, start and resume, so the activity has already handled the intent when
		// it is returned.
		return Robolectric.buildActivity(cls, fromWeChat(cls, resp)).setup().get();
	}

	/** The msgData of the one message that reached Unity, which must be numbered msgId. */
	private static JSONObject onlyMsg(int msgId) throws Exception {
		// Each UnitySendMessage call is logged as "gameObject.method: message", so OnLog lines are
		// dropped here and only OnMsg lines are counted.
		List<String> msgs = ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(item -> item.msg)
				.filter(line -> line.contains(".OnMsg: ")).toList();
		assertEquals(1, msgs.size());
		// The text after the marker is the JSON built by UnityMsgSender.SendMsg, e.g.
		// {"msgId":1,"msgData":{"wxCode":"abc"}} yields id 1 and data {"wxCode":"abc"}.
		JSONObject msg = new JSONObject(msgs.get(0).split(".OnMsg: ")[1]);
		assertEquals(msgId, msg.getInt("msgId"));
		return msg.getJSONObject("msgData");
	}

	@Test
	public void loginCodeReachesUnityAsMessage1AndCloses() throws Exception {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "abc";
		assertTrue(start(WXEntryActivity.class, resp).isFinishing());
		assertEquals("abc", onlyMsg(1).getString("wxCode"));
	}

	@Test
	public void failedLoginIsMessage2WithoutCode() throws Exception {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
		// A code is set so that the test shows it is dropped when errCode is not a success.
		resp.code = "ignored";
		start(WXEntryActivity.class, resp);
		JSONObject data = onlyMsg(2);
		assertEquals(BaseResp.ErrCode.ERR_AUTH_DENIED, data.getInt("errCode"));
		assertFalse(data.has("wxCode"));
	}

	@Test
	public void shareResultIsMessage3WithErrStrOnlyWhenSent() throws Exception {
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
		resp.errStr = "no network";
		start(WXEntryActivity.class, resp);
		JSONObject data = onlyMsg(3);
		assertEquals(BaseResp.ErrCode.ERR_SENT_FAILED, data.getInt("errCode"));
		assertEquals("no network", data.getString("errStr"));

		// The first message is cleared, since onlyMsg demands exactly one OnMsg line.
		ShadowLog.clear();
		// A fresh Resp leaves errStr null and errCode 0, so errStr must be absent.
		start(WXEntryActivity.class, new SendMessageToWX.Resp());
		assertFalse(onlyMsg(3).has("errStr"));
	}

	@Test
	public void payResultIsMessage4WithoutNullFields() throws Exception {
		PayResp resp = new PayResp();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		resp.prepayId = "wx123";
		resp.extData = "order-7";
		assertTrue(start(WXPayEntryActivity.class, resp).isFinishing());
		JSONObject data = onlyMsg(4);
		assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, data.getInt("errCode"));
		assertEquals("wx123", data.getString("prepayId"));
		assertEquals("order-7", data.getString("extData"));
		// errStr and returnKey were left null on resp, so neither may appear as a key.
		assertFalse(data.has("errStr") || data.has("returnKey"));
	}

	@Test
	public void requestsAreLoggedAndCloseEntryButLeavePayEntryOpen() {
		ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
		req.message = new WXMediaMessage();
		Bundle bundle = new Bundle();
		req.toBundle(bundle);
		// A copy is sent because fromWeChat adds to the bundle it is given, and the original is
		// reused for the pay activity below.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class,
				fromWeChat(WXEntryActivity.class, new Bundle(bundle))).setup().get().isFinishing());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
		// Exactly one line is expected: the OnLog from onReq, with no OnMsg.
		assertEquals(1, logs.size());
		assertTrue(logs.get(0).msg.contains(".OnLog: WXEntryActivity onReq"));

		assertFalse(Robolectric.buildActivity(WXPayEntryActivity.class,
				fromWeChat(WXPayEntryActivity.class, bundle)).setup().get().isFinishing());
	}

	@Test
	public void runningInstanceHandlesNewIntent() throws Exception {
		SendAuth.Resp login = new SendAuth.Resp();
		login.code = "abc";
		// The activity starts without the WeChat intent and receives it through newIntent, so the
		// running instance has to handle it.
		Robolectric.buildActivity(WXEntryActivity.class).setup()
				.newIntent(fromWeChat(WXEntryActivity.class, login));
		assertEquals("abc", onlyMsg(1).getString("wxCode"));

		ShadowLog.clear();
		Robolectric.buildActivity(WXPayEntryActivity.class).setup()
				.newIntent(fromWeChat(WXPayEntryActivity.class, new PayResp()));
		// This is called for its assertions only: one message, numbered 4.
		onlyMsg(4);
	}
}
