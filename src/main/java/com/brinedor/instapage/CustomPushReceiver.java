/*
 * Receives callbacks from the push library; only the shown-notification and text-message callbacks
 * do anything. When a shown notification carries custom JSON content with "t" equal to 1, its
 * "count" is sent out as a "notification_message" broadcast. Text messages are only logged.
 */
package com.brinedor.instapage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯推送
 */
public class CustomPushReceiver extends XGPushBaseReceiver {


    @Override
    public void onDeleteTagResult(Context arg0, int arg1, String arg2) {

    }


    @Override
    public void onNotifactionClickedResult(Context arg0, XGPushClickedResult arg1) {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        if (context == null || xgPushShowedResult== null) {
            return;
        }
        String text = " notification title:"+ xgPushShowedResult.getTitle()+ ", content :"+xgPushShowedResult.getContent() + ", custom content : " + xgPushShowedResult.getCustomContent();
        Log.d("notification", text);

        String countString =xgPushShowedResult.getCustomContent();

        try {
            // Non-JSON custom content, a missing "t", or a missing "count" when t is 1 throws
            // JSONException, which is caught below, and no broadcast is sent.
            JSONObject dataJson = new JSONObject(countString);
            int type =dataJson.getInt("t");
            if (type == 1){
                int count =dataJson.getInt("count");
                Intent intent = new Intent();
                intent.putExtra("count",count);
                intent.setAction("notification_message");
                // An implicit broadcast with only an action, so every receiver registered for
                // "notification_message" gets the count extra.
                context.sendBroadcast(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
     public void 
    onRegisterResult(Context arg0, int arg1, XGPushRegisterResult arg2) {

    }

    @Override
    public void onSetTagResult(Context arg0, int arg1, String arg2) {

    }

    @Override
    public void onTextMessage(Context arg0, XGPushTextMessage arg1) {
        // Null arguments are ignored; otherwise the message is only logged.
        if (arg0 == null || arg1== null) {
            return;
        }
        String text = "receive message :"+ arg1.toString();
        Log.d("text", text);
    }

    @Override
    public void onUnregisterResult(Context arg0, int arg1) {

    }

}
