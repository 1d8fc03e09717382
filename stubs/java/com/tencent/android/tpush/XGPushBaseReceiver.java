// Stand-in for Tencent XG push's com.tencent.android.tpush.XGPushBaseReceiver (not the real SDK):
// turns the push broadcasts into the callbacks, with the data taken from the broadcast's extras.
//   action com.tencent.android.tpush.action.PUSH_MESSAGE, String extras "type", "title", "content",
//     "custom_content"; type "showed" -> onNotifactionShowedResult, "clicked" ->
//     onNotifactionClickedResult, "text" -> onTextMessage.
//   action com.tencent.android.tpush.action.FEEDBACK, String extra "operation", int extra
//     "errorCode" (default 0); operation "register" (String extra "token") -> onRegisterResult,
//     "unregister" -> onUnregisterResult, "set_tag" / "delete_tag" (String extra "tag") ->
//     onSetTagResult / onDeleteTagResult.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * An intent whose action is neither of the two is dropped without a log line, while an unknown
 * type or operation is only logged at verbose level and reaches no callback. Each result object is
 * built fresh from that one broadcast, and any String extra that is absent reaches the callback as
 * null.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    private static final String TAG = "XGPushBaseReceiver";
    private static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    private static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            String type = intent.getStringExtra("type");
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String customContent = intent.getStringExtra("custom_content");
            if ("showed".equals(type)) {
                onNotifactionShowedResult(context, new XGPushShowedResult(title, content, customContent));
            } else if ("clicked".equals(type)) {
                onNotifactionClickedResult(context, new XGPushClickedResult(title, content, customContent));
            } else if ("text".equals(type)) {
                onTextMessage(context, new XGPushTextMessage(title, content, customContent));
            } else {
                Log.v(TAG, "unknown push message type: " + type);
            }
        } else if (ACTION_FEEDBACK.equals(action)) {
            String operation = intent.getStringExtra("operation");
            int errorCode = intent.getIntExtra("errorCode", 0);
            if ("register".equals(operation)) {
                onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
            } else if ("unregister".equals(operation)) {
                onUnregisterResult(context, errorCode);
            } else if ("set_tag".equals(operation)) {
                onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
            } else if ("delete_tag".equals(operation)) {
                onDeleteTagResult(context, errorCode, intent.getStringExtra("tag"));
            } else {
                Log.v(TAG, "unknown feedback operation: " + operation);
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
