package com.brinedor.instapage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.discover.TDiscoverManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTestActivityTest {

    private static String[] owner;

    @BeforeClass
    public static void server() {
        owner = Pages.user("mytest-owner");
    }

    @Test
    public void showsTwoDiscoverListsAndGoesBack() throws Exception {
        String title = "test screen " + System.nanoTime();
        Pages.page(owner, title);
        TDiscoverManager.destory();

        MyTestActivity activity = Robolectric.setupActivity(MyTestActivity.class);
        final ListView list1 = (ListView) activity.findViewById(R.id.listview1);
        final ListView list2 = (ListView) activity.findViewById(R.id.listview2);
        Pages.waitFor(() -> list1.getAdapter() != null && list2.getAdapter() != null);

        assertTrue(list1.getAdapter().getCount() > 0);
        assertEquals(list1.getAdapter().getCount(), list2.getAdapter().getCount());
        for (ListView list : new ListView[] {list1, list2}) {
            TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_name);
            assertEquals(title, name.getText().toString());
        }

        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
