/*
 * Checks that JsCodeManager first reports version 1.0 and, once its online engine config request
 * to the API fixture server completes, reports version 1.18, the zip URL under the fixture's
 * files/ path and the workshow value. The singleton is reset with destory before getInstance so
 * the assertions start from a fresh instance.
 */
package com.brinedor.instapage.jscode;

import static com.brinedor.instapage.server.ApiFixture.await;
import static org.junit.Assert.assertEquals;

import com.brinedor.instapage.server.ApiFixture;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsCodeManagerTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Test
    public void engineConfig() throws Exception {
        JsCodeManager.destory();
        JsCodeManager manager = JsCodeManager.getInstance();
        assertEquals("1.0", manager.getServerJsEngineVersion());
        await(done -> manager.requestOnlineJsEngineConfig(() -> done.accept(true)));
        assertEquals("1.18", manager.getServerJsEngineVersion());
        assertEquals(ApiFixture.start() + "files/engine-1.18.zip", manager.getOnlineJsEngineZipUrl());
        assertEquals("picStory", manager.getOnlineJsEngineWorkshow());
    }
}
