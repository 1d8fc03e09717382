/*
 * Shows the online template list for an album type and returns the user's choice to the calling
 * activity through setResult. onCreate reads the intent extras, sets the title from selectType and
 * starts requestOnline. The callback from requestOnline, delivered by TemplateManager, builds the
 * adapter with the listener from initLisener. In allTemplate mode a tapped template is returned at
 * once. In switchTemplate mode the page info is first fetched from the JavaScript side, and a page
 * that has filters is handed to FilterTool instead of being returned here; switchTemplateCallback
 * then finishes the activity with a photo path array.
 */
package com.brinedor.instapage.template;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.ablum.TAbluminfoList;
import com.brinedor.instapage.filter.FilterTool;
import com.brinedor.instapage.view.PinnedHeaderListView;
import com.wantu.imagerender.ImageGLSurfaceView;

import java.util.ArrayList;

import org.cocos2dx.javascript.JSUtility;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateListActivity extends FragmentActivity {

    private static final String TAG = "MusicListActivity";


    private ArrayList<JSONObject> items;

    private PinnedHeaderListView listView;
    private TemplateListAdapter listAdapter;
    private ProgressBar progressBar;
    private ImageGLSurfaceView filterView;
    private FilterTool filterTool;
    /**
     * -1 means no image-count filter: TemplateManager then keeps template groups of any count.
     */
    private int imageCount = -1;
    private String albumType = "4";
    public String selectType = null;
    public TemplateListActivity activity;
    public String photoInfo;
    public static final String IMAGECOUNT = "IMAGECOUNT";
    public static final String SELECTED_TEMPLATEID = "SELECTED_TEMPLATEID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_template_list);

        activity = this;

        // The GL surface that FilterTool renders with is attached at 4 by 4 pixels at the bottom,
        // so it takes almost no room over the layout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(4, 4);
        lp.gravity = Gravity.BOTTOM;
        filterView = new ImageGLSurfaceView(this);
        addContentView(filterView, lp);
        filterTool = new FilterTool(filterView);

        Button btnBack = (Button) findViewById(R.id.btn_cancel);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each extra is optional; a missing one leaves the field default, so albumType stays "4"
        // and imageCount stays -1.
        if (getIntent() != null) {
            if (getIntent().hasExtra("albumId")) {
                albumType = (String) getIntent().getSerializableExtra("albumId");
            }
            if (getIntent().hasExtra("selectType")) {
                selectType = (String) getIntent().getSerializableExtra("selectType");
            }
            if (getIntent().hasExtra("photoInfo")) {
                photoInfo = (String) getIntent().getSerializableExtra("photoInfo");
            }
            if (getIntent().hasExtra("imageCount")) {
                imageCount = getIntent().getIntExtra("imageCount", -1);
            }
        }
        TextView title = (TextView) findViewById(R.id.txt_title);
        // Only the two known modes change the title; any other value keeps the title from the
        // layout.
        if (selectType.equalsIgnoreCase("allTemplate")) {
            title.setText(getResources().getString(R.string.add_page));
        } else if (selectType.equalsIgnoreCase("switchTemplate")) {
            title.setText(getResources().getString(R.string.replace_page));
        }

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (PinnedHeaderListView) findViewById(R.id.listview);
        requestOnline();

    }


    private void requestOnline() {
        progressBar.setVisibility(View.VISIBLE);

        // No new request is sent once an adapter exists, so a list that has loaded is not fetched
        // again.
        if (listAdapter == null) {
            TemplateManager.getInstance().requestOnlineTemplates(albumType, imageCount, new TemplateManager.requestTemplateCallback() {

                @Override
                public void requestCompleted(final ArrayList<TAbluminfoList> items) {
                    progressBar.setVisibility(View.GONE);
                    // TemplateManager passes null on network failure and a possibly empty list
                    // otherwise, so a failure leaves the list without an adapter while an empty
                    // result still gets one.
                    if (items != null) {
                        listAdapter = new TemplateListAdapter(TemplateListActivity.this, items, initLisener());
                        listView.setAdapter(listAdapter);

                        View headerView = LayoutInflater.from(activity)
                                .inflate(R.layout.view_ablumstyle_head,
                                        listView, false);
                        // The pinned header is set after the adapter, from a layout inflated
                        // against the list without attaching it.
                        listView.setPinnedHeaderView(headerView);
                    }

                }
            });
        }

    }


    private TemplateListAdapter.TemplateListAdapterLisener initLisener() {
        TemplateListAdapter.TemplateListAdapterLisener lisener = new TemplateListAdapter.TemplateListAdapterLisener() {

            @Override
            public void onTemplateInfoClicked(JSONObject jsonObject) {


                // pass data back
                if (jsonObject != null) {
                    // Uses equals here, unlike the case-insensitive check in onCreate, so the mode
                    // must match case exactly for a tap to do anything.
                    if (selectType.equals("allTemplate")) {
                        Intent data = new Intent();
                        data.putExtra("templateModel", jsonObject.toString());
                        // Result code 2931 carries the chosen template's JSON text under
                        // templateModel.
                        setResult(2931, data);

                        finish();
                    } else if (selectType.equals("switchTemplate")) {
                        JSONObject jsonObjectPara = new JSONObject();
                        try {
                            // getInt throws JSONException when rid or albumType is missing or not
                            // numeric; the catch only logs, so the activity stays open and nothing
                            // is returned.
                            jsonObjectPara.put("rid", jsonObject.getInt("rid"));
                            jsonObjectPara.put("albumType", jsonObject.getInt("albumType"));
                            String pageInfo = JSUtility.callJSGlobalFuncReturnString("g_funcGetPageInfoFromJS", jsonObjectPara.toString());
                            JSONObject json = new JSONObject(pageInfo);
                            // The page info from the JavaScript function must be JSON with a
                            // filter array; a page with one or more filters goes to FilterTool
                            // with the photo info and this activity, while a page with none is
                            // returned the same way as allTemplate.
                            if(json.getJSONArray("filter").length()!=0) {
                                filterTool.switchTemplateFilter(pageInfo, photoInfo, activity);
                            } else {
                                Intent data = new Intent();
                                data.putExtra("templateModel", jsonObject.toString());
                                setResult(2931, data);

                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        return lisener;
    }

    /**
     * Finishes with result code 2930 and the given photo array under switchTemplatePathArray; it
     * is public and has no caller inside this class.
     */
    public void switchTemplateCallback(String photoArray) {
        Intent data = new Intent();
        data.putExtra("switchTemplatePathArray", photoArray);
        setResult(2930, data);

        finish();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish is followed by a transition that plays hold for
        // the returning screen and slide_out_right for this one.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
