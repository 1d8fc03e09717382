package com.brinedor.instapage;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Test help: runs the main looper until a screen shows what a loopj answer brings (up to 10 s). */
public class UiWait {

    public static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not change within 10 s");
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper for that long, so that any loopj answer on its way arrives. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }
}
