// Stand-in for Google Play services' com.google.android.gms.iid.InstanceID (not the real library):
// getToken derives the token from the device (ANDROID_ID, build fingerprint, package name) and the
// caller's sender id and scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "|" + Build.FINGERPRINT + "|" + context.getPackageName() + "|" + authorizedEntity + "|" + scope;
        return UUID.nameUUIDFromBytes(seed.getBytes("UTF-8")).toString();
    }
}
