/*
 * Checks under Robolectric that the application class named in the manifest is the one that
 * starts, that it serves as both the shared instance and the global context, and that startup has
 * already set up the image loader and the memory flags.
 */
package com.brinedor.instapage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstaPageApplicationTest {

    @Test
    public void startsFromManifestWithImageLoaderAndMemoryFlags() {
        // Robolectric creates the application from the manifest before the test method runs, so
        // the test needs no setup of its own.
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(app instanceof InstaPageApplication);
        assertSame(app, InstaPageApplication.getInstance());
        assertSame(app, InstaPageApplication.getContext());
        // isInited is true only after the application has called init on the shared loader during
        // startup.
        assertTrue(ImageLoader.getInstance().isInited());
        // Robolectric's device reports a 16 MB memory class: low memory, not large.
        assertEquals(16, InstaPageApplication.memoryVolume);
        assertTrue(InstaPageApplication.isLowMemoryDevice);
        assertFalse(InstaPageApplication.islargeMemoryDevice);
    }
}
