// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (not the real
// library): the scope InstanceID.getToken is asked for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
