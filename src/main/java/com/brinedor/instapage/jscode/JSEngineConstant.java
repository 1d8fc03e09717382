/*
 * Version strings for the JavaScript native interface and script, plus a photo limit of 20.
 */
package com.brinedor.instapage.jscode;

public class JSEngineConstant {
    public static final String JS_NATIVE_INTERFACE_VER = "1.0";
    public static final String JS_SCRIPT_VER = "1.0";
    public static final int JS_MAX_PHOTO = 20;

}
