/*
 * Checks the two-list discover test screen: after a fresh page upload and a cleared discover
 * cache, both lists load the same feed with that page first. The first child of the screen's root
 * layout acts as a back control that finishes the activity.
 */
package com.brinedor.instapage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.discover.TDiscoverManager;
import com.brinedor.instapage.server.ApiFixture;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTestActivityTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Test
    public void showsTwoDiscoverListsAndGoesBack() throws Exception {
        // A unique title lets the test pick out its own upload among pages left by other tests on
        // the shared server.
        String title = ApiFixture.unique("test screen ");
        ApiFixture.upload(ApiFixture.login("Tess").getString("usertoken"), title, 0, "page.jpg");
        // Dropping the discover manager forces the screen to fetch the feed again instead of
        // showing a list cached before the upload.
        TDiscoverManager.destory();

        MyTestActivity activity = Robolectric.setupActivity(MyTestActivity.class);
        ListView list1 = (ListView) activity.findViewById(R.id.listview1);
        ListView list2 = (ListView) activity.findViewById(R.id.listview2);
        // Both adapters are set asynchronously after the server answers, so the test polls until
        // each exists.
        UiWait.until(() -> list1.getAdapter() != null && list2.getAdapter() != null);

        // Both lists show the same feed, so their item counts match.
        assertEquals(list1.getAdapter().getCount(), list2.getAdapter().getCount());
        for (ListView list : new ListView[] {list1, list2}) {
            TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_name);
            assertEquals("the newest page leads both lists", title, name.getText().toString());
        }

        // The content frame's first child is the inflated layout; its first child is the view that
        // triggers doBack.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        assertTrue("doBack", activity.isFinishing());
    }
}
