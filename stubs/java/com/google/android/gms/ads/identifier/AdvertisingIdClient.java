// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient (not
// the real library): the advertising id is derived from the device (ANDROID_ID and build
// fingerprint).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "adid|" + androidId + "|" + Build.FINGERPRINT;
        return new Info(UUID.nameUUIDFromBytes(seed.getBytes("UTF-8")).toString());
    }

    public static class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
