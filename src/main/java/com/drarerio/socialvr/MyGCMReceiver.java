/*
 * Forwards each GCM broadcast to GcmMessageHandler by pointing the same intent at that component.
 * startWakefulService takes a wake lock tied to the intent before starting the service, and
 * RESULT_OK tells the broadcaster the message was accepted.
 */
package com.drarerio.socialvr;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/*
 * Receives GCM messages and hands them to GcmMessageHandler, holding a wake lock until it has
 * handled them (it calls completeWakefulIntent).
 */
public class MyGCMReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
