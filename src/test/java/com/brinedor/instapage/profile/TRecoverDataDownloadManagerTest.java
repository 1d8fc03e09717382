package com.brinedor.instapage.profile;

import static com.brinedor.instapage.server.ApiFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.server.ApiFixture;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TRecoverDataDownloadManagerTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    /** Edits an uploaded page as the album list does: its stored params and zip, unzipped into files/swap. */
    private static String recover(String... entries) throws Exception {
        BTUser hal = ApiFixture.signIn("Hal");
        String webId = ApiFixture.upload(hal.userAccesstoken, "Hal's page", 0, entries).getString("webid");
        JSONObject edit = await(done -> UserManager.getInstance().editMyAlbum(webId, done::accept));
        JSONObject data = edit.getJSONObject("data");
        assertEquals("Summer Trip", new JSONObject(data.getString("params")).getString("albumName"));
        File files = InstaPageApplication.getContext().getFilesDir();
        String zipUrl = data.getString("zipurl");
        return await(done -> TRecoverDataDownloadManager.instance().downloadRecoverZipFile(zipUrl,
                files + File.separator + "swap", files + File.separator, listener(done)));
    }

    private static TRecoverDataDownloadManager.TRecoverDataDownloadManagerLisener listener(Consumer<String> done) {
        return new TRecoverDataDownloadManager.TRecoverDataDownloadManagerLisener() {
            public void downloadStart() {
            }

            public void downloadProgress() {
            }

            public void downloadFinished() {
                done.accept("finished");
            }

            public void downloadFailed() {
                done.accept("failed");
            }
        };
    }

    @Test
    public void recoverZipDownloadAndUnzip() throws Exception {
        assertEquals("finished", recover("firstpage.jpg", "page2.jpg"));
        File swap = new File(InstaPageApplication.getContext().getFilesDir(), "swap");
        assertEquals("page2.jpg", new String(Files.readAllBytes(new File(swap, "page2.jpg").toPath())));
        assertTrue(new File(swap, "firstpage.jpg").exists());
        assertFalse("the downloaded zip is removed", new File(swap.getParentFile(), "swap.zip").exists());
    }

    @Test
    public void refusesAZipWhoseEntriesLeaveTheFolder() throws Exception {
        assertEquals("failed", recover("page1.jpg", "../outside.txt"));
        File files = InstaPageApplication.getContext().getFilesDir();
        assertFalse(new File(files, "outside.txt").exists());
        assertFalse("nothing is unzipped", new File(files, "swap/page1.jpg").exists());
    }
}
