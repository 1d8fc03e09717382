package com.brinedor.instapage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.brinedor.instapage.discover.DiscoverFragment;
import com.brinedor.instapage.discover.TDiscoverManager;
import com.brinedor.instapage.jscode.JsWebActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Test help: the discover tab and the screens it leads to, started as the app starts them. */
public class Screens {

    /** The discover tab of the main screen, with its first page loaded. */
    public static DiscoverFragment discover() throws InterruptedException {
        TDiscoverManager.destory();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.discover_layout).performClick();
        ShadowLooper.idleMainLooper();
        DiscoverFragment fragment = (DiscoverFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        ListView list = (ListView) fragment.getView().findViewById(R.id.listview);
        UiWait.until(() -> list.getAdapter() != null);
        return fragment;
    }

    /** The page viewer opened by tapping the newest cover of the discover feed. */
    public static JsWebActivity newestPage() throws InterruptedException {
        DiscoverFragment discover = discover();
        ListView list = (ListView) discover.getView().findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgview).performClick();
        return next(discover.getActivity(), JsWebActivity.class);
    }

    /** The screen that the given one has just started. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
