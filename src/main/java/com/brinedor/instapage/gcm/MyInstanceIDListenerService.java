/*
 * Reacts to an instance ID token refresh by starting RegistrationIntentService with an explicit
 * intent, and does nothing else.
 */
package com.brinedor.instapage.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {


    @Override
    public void onTokenRefresh()
    {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
