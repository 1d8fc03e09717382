/*
 * Shows albums fetched through the UserManager singleton in a pull-to-refresh list whose footer
 * row loads further pages, and opens a bottom dialog on long press for the chosen album. A first
 * load or a refresh sets the manager's cursor to -1, and a cursor of zero is read as having no
 * more pages. Loaded rows live in an AlbumListAdapter whose size is copied into count after every
 * change. Scroll callbacks compare count with the last visible position and post a message to
 * mHandler to fetch the next page. Edit, delete and privacy changes each run an async request,
 * then update the local row or open another screen when it completes.
 */
package com.brinedor.instapage.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.instapage.Constants;
import com.brinedor.instapage.PublicAndDeleteDialog;
import com.brinedor.instapage.R;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.jscode.JSEnvActivity;
import com.brinedor.instapage.jscode.JsWebActivity;
import com.brinedor.instapage.view.CustomStyleDialog;
import com.brinedor.instapage.view.ProgressHUD;
import com.brinedor.instapage.view.RefreshableView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll listener for paging and its own long-click listener for the album menu,
 * so both are wired in onCreateView.
 */
public class ProfileAlbumFragment extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Shared by editAlbum and deleteMyAlbum, so only the most recently started spinner is held
     * here.
     */
    private ProgressHUD progressHUD = null;

    private AlbumListAdapter listAdapter;
    private ListView listView;
    private RefreshableView refreshableView;

    /**
     * Set by clickPublicItem to the row whose privacy is being changed.
     */
    private JSONObject curSelectedObject = null;

    public static final int KPageCount = 2;

    /**
     * Number of adapter rows after the last load or delete. The footer view sits at exactly this
     * list position, which onScrollStateChanged relies on.
     */
    private int count;

    /**
     * Position of the last visible list row, footer included, updated on every scroll.
     */
    private int lastItem;

    private View moreView;
    private TextView loadText;
    private ProgressBar loading;
    private ImageView hintImg;

    private final static String TAG = "ProfileAlbumFragment";

    /**
     * Reused across privacy requests; each call overwrites the same "id" and "private" keys rather
     * than building fresh params.
     */
    private RequestParams postParams;
    private AsyncHttpClient client;
    private RequestHandle requestHandle;


    public boolean isSetPrivate = false;
    public boolean isPrivate = false;

    /**
     * Hold the "params" and "webid" values from the edit response until the zip download finishes
     * and the editor is launched.
     */
    private String albumInfo = null;
    private String webid;
    /**
     * Set to this in onCreate so the anonymous callbacks and PublicAndDeleteDialog reach this
     * fragment through one field.
     */
    private ProfileAlbumFragment s_instance;

    private ProgressHUD hud;


    /**
     * Wraps the caller's bundle under the given key inside a new arguments bundle, so readers must
     * unwrap it with the same key.
     */
    public static ProfileAlbumFragment getInstance(String key, Bundle value) {
        ProfileAlbumFragment pf = new ProfileAlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putBundle(key, value);
        pf.setArguments(bundle);

        return pf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "ProfileAlbumFragmentonCreate");

        // Client and params are created once per fragment and reused by clickPublicItem, which
        // cancels earlier requests on this client before posting.
        client = new AsyncHttpClient();
        postParams = new RequestParams();

        s_instance = this;

        // Fetching starts here, before any view exists; the callback touches moreView and
        // listView, which are only set in onCreateView.
        requestMyAlbums();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the support library's private child fragment manager via reflection.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The footer holds the "loading" text and spinner; it stays hidden until a scroll reaches
        // the list end.
        moreView = getLayoutInflater(savedInstanceState).inflate(R.layout.load, null);
        loadText = (TextView) moreView.findViewById(R.id.loadmore_text);
        loading = (ProgressBar) moreView.findViewById(R.id.progressBar2);

        ViewGroup containView = (ViewGroup) inflater.inflate(R.layout.fragment_profile_album, container, false);

        hintImg = (ImageView) containView.findViewById(R.id.no_album_data_img);

        listView = (ListView) containView.findViewById(R.id.listview);
        // Adding the footer puts one extra row after the adapter's items, at position count.
        listView.addFooterView(moreView);
        listView.setOnScrollListener(this);
        listView.setOnItemLongClickListener(this);

        refreshableView = (RefreshableView) containView.findViewById(R.id.refreshable_view);

        return containView;
    }

    public static final int STATUS_START_PULL = 4;

    /**
     * Consumes the long press and shows the menu only when the refresh view reports
     * STATUS_START_PULL; any other status returns false, so the press is not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

        boolean isShow = false;

        int status = refreshableView.getCurrentStatus();
        if (status == STATUS_START_PULL) {
            isShow = true;
            List<JSONObject> datas = listAdapter.getDataList();
            // The bounds check skips the footer row, whose position equals the data size, and any
            // stale position.
            if (datas != null && position >= 0 && position < datas.size()) {

                JSONObject jObject = datas.get(position);

                PublicAndDeleteDialog publicAndDeleteDialog = new PublicAndDeleteDialog(getActivity(), s_instance,
                        jObject, R.style.PublicDialogStyleBottom);
                publicAndDeleteDialog.setSelectedView(view);
                publicAndDeleteDialog.show();
            }

        }

        return isShow;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dismisses and clears the HUD, so a second call or a call before any HUD was shown does
     * nothing.
     */
    private void hideLoadingView() {
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
            progressHUD = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a spinner left open when another activity was launched from this fragment and the
        // user came back.
        hideLoadingView();
    }

    private void requestMyAlbums() {

        // Resetting the cursor to -1 makes the request start from the first page rather than
        // continue paging.
        UserManager.getInstance().cursor = -1;
        UserManager.getInstance().requsetMyAlbumls(new UserManager.requestMyAlbumsCallback() {
            @Override
            public void requestCompleted(ArrayList<JSONObject> items) {
               Log.e(TAG, "ProfileAlbumFragment__requestCompleted  items:" + items);
               Log.e(TAG, "ProfileAlbumFragment__requestCompleted  listAdapter:" + listAdapter);
                // A first load never shows the footer; it only appears once the user scrolls to
                // the end.
                moreView.setVisibility(View.GONE);

                // The adapter is created on the first result, so click and refresh listeners are
                // attached just once, and only after data arrives; later results replace the rows
                // in the same adapter.
                if (listAdapter == null) {
                    listAdapter = new AlbumListAdapter(getActivity(), items);
                    listView.setAdapter(listAdapter);

                    count = listAdapter.getCount();

                    initAdapterLiserner();
                } else {
                    listAdapter.clearItems();
                    listAdapter.setDataItems(items);

                    count = listAdapter.getCount();
                }

                noDataHint(items);

            }
        });
    }

    /**
     * Installs the row click handler, which opens the album viewer, and the pull-to-refresh
     * handler, which reloads the first page.
     */
    private void initAdapterLiserner() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<JSONObject> datas = listAdapter.getDataList();
                // Same bounds check as the long press, so tapping the footer opens nothing.
                if (datas != null && position >= 0 && position < datas.size()) {
                    JSONObject jObject = datas.get(position);
                    viewMyAlbum(jObject);
                }
            }
        });

        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
                                                 @Override
                                                 public void onRefresh() {

                                                     // The refresh work is posted to the UI thread
                                                     // because its callback changes list views and the
                                                     // hint image.
                                                     getActivity().runOnUiThread(new Runnable() {
                                                         @Override
                                                         public void run() {
                                                             hintImg.setVisibility(View.GONE);

                                                             UserManager.getInstance().cursor = -1;
                                                             // Any paging request still in flight is cancelled so
                                                             // its late result cannot be added to the freshly
                                                             // reloaded list.
                                                             UserManager.getInstance().cancelRequest();


                                                             UserManager.getInstance().requsetMyAlbumls(new UserManager.requestMyAlbumsCallback() {
                                                                 @Override
                                                                 public void requestCompleted(ArrayList<JSONObject> items) {

                                                                     Log.v(TAG, "ProfileAlbumFragment__requestCompleted  items:" + items);

                                                                     // The adapter is only refilled if one exists, yet
                                                                     // the hint and finishRefreshing run on every result,
                                                                     // so the pull header always closes, even when the
                                                                     // list comes back empty.
                                                                     if (listAdapter != null) {
                                                                         moreView.setVisibility(View.GONE);

                                                                         listAdapter.clearItems();
                                                                         listAdapter.setDataItems(items);
                                                                         count = listAdapter.getCount();

                                                                     }

                                                                     noDataHint(items);

                                                                     refreshableView.finishRefreshing();

                                                                 }
                                                             });
                                                         }
                                                     });
                                                 }
                                             }
                , 0);

    }

    /**
     * For null or empty results, shows a language-specific empty image; simplified and traditional
     * Chinese share one drawable, and every other locale gets the other.
     */
    private void noDataHint(ArrayList<JSONObject> items) {
        if (items == null || items.size() == 0) {

            if (TCommUtil.WTIsSimpleChinese()) {
                hintImg.setImageResource(R.drawable.nocontents_friendslistcn);
            } else if (TCommUtil.WTIsTraditionalChinese()) {
                hintImg.setImageResource(R.drawable.nocontents_friendslistcn);
            } else {
                hintImg.setImageResource(R.drawable.nocontents_friendslisten);
            }

            hintImg.setVisibility(View.VISIBLE);
        } else {
            hintImg.setVisibility(View.GONE);
        }
    }


    /**
     * Uses the row's "webId" as the album id; a missing or empty id does nothing and shows no
     * spinner.
     */
    public void editAlbum(JSONObject jsonObject) {
        if (jsonObject != null) {
            final String albumid = JSONUtils.getString(jsonObject, "webId", "");
            if (!TextUtils.isEmpty(albumid)) {

                progressHUD = ProgressHUD.show(getActivity(), getActivity().getResources().getString(R.string.processing_tip),
                        true, true, null);

                // Response flow: read the album's params and webid into fields, download the zip
                // into the app files directory with a "swap" subfolder as root, and only then open
                // the editor with those values.
                UserManager.getInstance().editMyAlbum(albumid, new AsyncHttpRequestCallBack.JsonCallback() {
                    @Override
                    public void requestCompleted(JSONObject object) {
                        if (object != null) {

                            String zipUrl = null;
                            try {
                                JSONObject data = object.getJSONObject("data");
                                s_instance.albumInfo =  data.getString("params");
                                s_instance.webid = data.getString("webid");


                                zipUrl = JSONUtils.getString(data, "zipurl", "");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Both paths derive from the activity's files directory: rootDir is
                            // filesDir/swap, while zipPath is filesDir followed by a separator.
                            String rootDir = getActivity().getFilesDir() + File.separator + "swap";
                            String zipPath = getActivity().getFilesDir() + File.separator;

                            TRecoverDataDownloadManager.instance().downloadRecoverZipFile(zipUrl, rootDir, zipPath, new TRecoverDataDownloadManager.TRecoverDataDownloadManagerLisener() {
                                @Override
                                public void downloadStart() {
                                }

                                @Override
                                public void downloadProgress() {

                                }

                                @Override
                                public void downloadFinished() {
                                    Log.v(TAG, "ProfileAlbumFragmentdownloadFinished");

                                    try {
                                        // Re-parses the stored params string; the album name, id
                                        // and layer type plus four music fields are all required,
                                        // and a missing key throws before the intent starts, so no
                                        // editor opens.
                                        JSONObject infos = new JSONObject(s_instance.albumInfo);
                                        JSONObject musicInfo = infos.getJSONObject("music");
                                        Intent intent = new Intent(getActivity(), JSEnvActivity.class);
                                        intent.putExtra("albumName", infos.getString("albumName"));
                                        intent.putExtra("albumId", infos.getString("albumId"));
                                        intent.putExtra("albumType", infos.getString("layerType"));


                                        intent.putExtra("musicId", musicInfo.getString("musicId"));
                                        intent.putExtra("musicName", musicInfo.getString("fileName"));
                                        intent.putExtra("isMusicNative", musicInfo.getString("isNative"));
                                        intent.putExtra("musicUrl", musicInfo.getString("musicUrl"));


                                        intent.putExtra("isRecoverData", true);

                                        intent.putExtra("webid", s_instance.webid);


                                        intent.putExtra("configs", s_instance.albumInfo);

                                        intent.putExtra("isRecoverData", true);
                                        intent.putExtra("isEditAgain", true);

                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void downloadFailed() {
                                    Log.v(TAG, "ProfileAlbumFragmentdownloadFailed");
                                }
                            });

                        }

                        // The spinner closes as soon as the edit response arrives, while the zip
                        // download may still be running.
                        if (progressHUD != null) {
                            progressHUD.dismiss();
                        }

                    }
                });


            }

        }
    }

    /**
     * Each key defaults to an empty string, so a missing field becomes an empty extra rather than
     * an error; the whole row JSON is also passed along.
     */
    private void viewMyAlbum(JSONObject jsonObject) {
        if (jsonObject != null) {
            String albumId = JSONUtils.getString(jsonObject, "albumid", "");
            String ablumTitle = JSONUtils.getString(jsonObject, "title", "");
            String url = JSONUtils.getString(jsonObject, "url", "");

            String webid = JSONUtils.getString(jsonObject, "webId", "");
            String webuserid = JSONUtils.getString(jsonObject, "uid", "");

            Intent i = new Intent(getActivity(), JsWebActivity.class);
            i.putExtra("JSON_STRING", jsonObject.toString());
            i.putExtra("URL", url);
            i.putExtra("TITLE", ablumTitle);
            i.putExtra("WEB_ID", webid);
            i.putExtra("WEB_USER_ID", webuserid);
            i.putExtra("ALBUM_ID", albumId);

            startActivity(i);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);


        }
    }


    /**
     * Asks before deleting: the negative button, labelled OK, deletes the album, while the
     * positive button, labelled Cancel, only closes the dialog. Touching outside does not cancel
     * it.
     */
    public void popDialog(final JSONObject jsonObject) {

        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(R.string.delete_you_myPage);
        builder.setMessageGravity(Gravity.CENTER);


        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteMyAlbum(jsonObject);
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });


        CustomStyleDialog dialog =  builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }



    /**
     * Deletes by the row's "webId". On success, the local row with that id is removed and count is
     * refreshed, so paging still lines up with the footer position.
     */
    public void deleteMyAlbum(JSONObject jsonObject) {
        if (jsonObject != null) {
            final String albumid = JSONUtils.getString(jsonObject, "webId", "");
            if (!TextUtils.isEmpty(albumid)) {

                progressHUD = ProgressHUD.show(getActivity(), getActivity().getResources().getString(R.string.processing_tip),
                        true, true, null);

                UserManager.getInstance().deletetMyAlbum(albumid, new AsyncHttpRequestCallBack.BooleanCallBack() {
                    @Override
                    public void requestCompleted(boolean isSucess, RequestHandle handle) {

                        if (isSucess && listAdapter != null) {
                            listAdapter.delteLocalItemId(albumid);
                            count = listAdapter.getCount();
                        }

                        if (progressHUD != null) {
                            progressHUD.dismiss();
                        }

                        // Shows the empty image once the last row is gone; the drawable set
                        // earlier by noDataHint stays in place.
                        if (listAdapter.getCount() == 0) {
                            hintImg.setVisibility(View.VISIBLE);
                        }
                    }
                });


            }
        }
    }


    /**
     * Posts the requested privacy value for one album. Earlier requests on this client are
     * cancelled first, so only the latest toggle is in flight.
     */
    public void clickPublicItem(final PublicAndDeleteDialog dialog, final JSONObject jObject, final int requestPrivate) {
        curSelectedObject = jObject;
        Log.e(TAG, "ProfileAlbumFragment::::::::::::::::::" + curSelectedObject);
        client.cancelAllRequests(true);
        String url = Constants.PRIVATE_URL;
        try {
            String webid = curSelectedObject.getString("webId");

            postParams.put("id", webid);
            postParams.put("private", requestPrivate);

            Log.e(TAG, "ProfileAlbumFragment::::::::::::::::::::::::::::" + requestPrivate);
            Log.e(TAG, "ProfileAlbumFragment::::::::::::::::::::::::::::" + curSelectedObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Auth headers are added only when logged in. An empty token or user id is replaced by a
        // placeholder string, so the header is never sent empty.
        if (UserManager.getInstance().isLoginSuccess()) {
            String token = UserManager.getInstance().getCurrentUser().userAccesstoken;
            String userId = UserManager.getInstance().getCurrentUser().userId;
            if(token.equalsIgnoreCase("")){
                token = "TOKEN_IS_EMPTY";
            }
            if(userId.equalsIgnoreCase("")){
                userId = "Id_IS_EMPTY";
            }
            client.addHeader("token", token);
            client.addHeader("device-id", UserManager.getUUID());
            client.addHeader("userId", userId);
        }
        client.post(url, postParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                Toast.makeText(getActivity(), R.string.set_success, 500).show();
                // The new value is kept in this album's own row, so its menu offers the change its
                // state calls for; after a failure the row keeps the prior state.
                try {
                    jObject.put("private", requestPrivate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                Toast.makeText(getActivity(), R.string.set_fail, 500).show();
                isSetPrivate = false;
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops with the footer as the last visible row. For example, with 10
        // items the footer is at position 10, and if firstVisibleItem is 5 and visibleItemCount is
        // 6, lastItem is 10, which matches count.
        if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // A non-zero cursor means more pages remain, so a spinner is shown and a load is
            // queued. At zero, the footer shows the "no data" text without a spinner.
            if (UserManager.getInstance().cursor != 0) {
                moreView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                loadText.setText(R.string.loading_data);
                // Loading goes through the handler as message 0 instead of a direct call, so it
                // runs after the current scroll callback returns.
                this.mHandler.sendEmptyMessage(0);
            } else {
                moreView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                loadText.setText(R.string.nodata);
            }
        }
    }

    /**
     * Cancels any pending album request and asks for the next page from the manager's current
     * cursor. Unlike a refresh, no clearItems call comes first.
     */
    private void loadMoreData() {
        UserManager.getInstance().cancelRequest();
        UserManager.getInstance().requsetMyAlbumls(new UserManager.requestMyAlbumsCallback() {
            @Override
            public void requestCompleted(ArrayList<JSONObject> items) {
                listAdapter.notifyDataSetChanged();
                moreView.setVisibility(View.GONE);
                listAdapter.setDataItems(items);
                count = listAdapter.getCount();
            }
        });

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Gives the absolute position of the bottom visible row; with 4 rows visible starting at
        // 12, lastItem is 15.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Created with the thread's default looper when the fragment is built, so load requests are
     * handled on that thread; only message 0 does anything.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadMoreData();
                    break;
                default:
                    break;
            }
        }
    };


}
