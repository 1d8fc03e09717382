// Stand-in for Tencent XG push's com.tencent.android.tpush.XGPushRegisterResult (not the real SDK):
// the outcome of a registration.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
