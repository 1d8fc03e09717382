// Stand-in for MobTech ShareSDK's cn.sharesdk.line.Line platform (not the real SDK): the platform named NAME.
package cn.sharesdk.line;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Line extends Platform {

    public static final String NAME = "Line";

    public Line(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
