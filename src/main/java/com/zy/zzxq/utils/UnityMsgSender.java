package com.zy.zzxq.utils;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands WeChat results and log lines to the game's C# side, through one Unity game object.
 */
public class UnityMsgSender {
	private static final String GAME_OBJECT = "UnityMsgReceiver";

	// Sends {"msgId":msgId,"msgData":{...}} so that Unity can tell the messages apart.
	public static void SendMsg(int msgId, JSONObject msgData) throws JSONException {
		JSONObject msgJson = new JSONObject();
		msgJson.put("msgId", msgId);
		msgJson.put("msgData", msgData);
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnMsg", msgJson.toString());
	}

	public static void Log(String msg) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnLog", msg);
	}
}
