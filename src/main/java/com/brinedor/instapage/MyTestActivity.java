/*
 * Screen that fills two list views with the same discover data. It makes one online request per
 * list, and each callback builds an adapter for its own list.
 */
package com.brinedor.instapage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brinedor.instapage.discover.TDiscoverListAdapter;
import com.brinedor.instapage.discover.TDiscoverManager;
import com.brinedor.instapage.view.NoScrollBarListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyTestActivity extends Activity {

    private TDiscoverListAdapter adapter1;
    private TDiscoverListAdapter adapter2;
    private NoScrollBarListView listView1;
    private NoScrollBarListView listView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_test);

        listView1 = (NoScrollBarListView) findViewById(R.id.listview1);
        listView2 = (NoScrollBarListView) findViewById(R.id.listview2);

        // Both requests are issued here; each adapter is only created when its own callback
        // arrives.
        this.requesetOnlineData();
    }

    private void requesetOnlineData() {

        // The null checks skip a list whose adapter already exists, so calling this again only
        // re-requests lists whose data has not arrived.
        if (adapter2 == null) {
            TDiscoverManager.instance().requestOnlineData(new TDiscoverManager.requestOnlineDataCallback() {
                @Override
                public void requestCompleted(ArrayList<JSONObject> items) {
                    // The adapter gets the items and null as its third argument.
                    adapter2 = new TDiscoverListAdapter(MyTestActivity.this, items, null);
                    listView2.setAdapter(adapter2);
                }
            });
        }

        if (adapter1 == null) {
            TDiscoverManager.instance().requestOnlineData(new TDiscoverManager.requestOnlineDataCallback() {
                @Override
                public void requestCompleted(ArrayList<JSONObject> items) {
                    adapter1 = new TDiscoverListAdapter(MyTestActivity.this, items, null);
                    listView1.setAdapter(adapter1);
                }
            });
        }
    }


    /**
     * The public void (View) signature is the form required by a layout's onClick attribute, so it
     * does the same as pressing back.
     */
    public void doBack(View v) {
        this.onBackPressed();
    }
}
