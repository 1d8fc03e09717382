/*
 * Shows the home-page album library: a pinned-header list whose header row and adapter are filled
 * from the category lists that TAblumManager fetches online, falling back to its saved copy.
 * Fetching starts in onCreate, in refreshAlbumList, and in onStart when isHomePress was set, and
 * each non-empty result builds a new adapter. An existing album chosen through the shared
 * listener, or a finished album download, opens JSEnvActivity with the album's name, id and type.
 * When a "swap" folder exists under the app's files directory at creation, a dialog offers to
 * resume from the JSON saved under "savedRecoverData" or to clean that swap path.
 */
package com.brinedor.instapage.ablum;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.R;
import com.brinedor.instapage.common.SharedPreferencesUitl;
import com.brinedor.instapage.jscode.JSEnvActivity;
import com.brinedor.instapage.view.CustomStyleDialog;
import com.brinedor.instapage.view.PinnedHeaderListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.cocos2dx.javascript.JSUtility;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页中的图集Fragment
 */
public class AlbumFragment extends Fragment {
    private static final String TAG = "AlbumFragment";
    private PinnedHeaderListView listView;
    private AblumlibItemView headerView;
    private ProgressBar loadingBar;
    private TextView txtTitle;
    private TAblumListAdapter adapter;
    /**
     * Set from outside the fragment; onStart checks it to refetch the album lists once and then
     * clears it.
     */
    public boolean isHomePress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "AlbumFragmentonCreate");
        // The callback uses loadingBar, headerView and mlisener, which are assigned in
        // onCreateView rather than here.
        requestAlbums();
        // Only the existence of this swap folder decides whether recovery is offered; its contents
        // are not read here.
        String swapPath = getActivity().getFilesDir() + File.separator + "swap";
        File file = new File(swapPath);
        if (file.exists()) {
            popRecoverDialog();
        }
    }

    /**
     * Public entry for a manual refresh; it refetches the lists and rebuilds the adapter through
     * the same callback as the first load.
     */
    public void refreshAlbumList() {
        requestAlbums();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Field childFragmentManager;
        try {
            // Reflectively sets the support Fragment's private mChildFragmentManager field to null
            // after detach; if the field is missing or not writable, every exception is swallowed
            // and detach completes as usual.
            childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        } catch (Exception e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup containView = (ViewGroup) inflater.inflate(R.layout.fragment_album,
                container, false);
        listView = (PinnedHeaderListView) containView.findViewById(R.id.listview);
        // The header row is a separate AblumlibItemView added before any adapter is set; it
        // receives its data later in requestCompleted.
        headerView = new AblumlibItemView(getActivity());
        headerView.configHeaderView();
        listView.addHeaderView(headerView);
        loadingBar = (ProgressBar) containView.findViewById(R.id.progressbar);
        // The spinner stays visible until requestCompleted hides it, whether or not any lists came
        // back.
        loadingBar.setVisibility(View.VISIBLE);
        txtTitle = (TextView) containView.findViewById(R.id.title);
        // Fake bold makes the paint draw the title as bold without needing a bold typeface.
        txtTitle.getPaint().setFakeBoldText(true);
        // Builds the shared click and download listener that requestCompleted later hands to both
        // the header view and the adapter.
        initAblumLisener();
        return containView;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "AlbumFragmentonDestroy");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.v(TAG, "AlbumFragmentonStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        Log.v(TAG, "AlbumFragmentonResume");
        super.onResume();
    }

    /**
     * The negative button, labelled ok, resumes the saved session; the positive button, labelled
     * cancel, discards it. Touching outside does not dismiss the dialog, so one of the two must be
     * chosen.
     */
    public void popRecoverDialog() {
        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(
                getActivity());
        builder.setTitle("");
        builder.setMessage(R.string.recover_message);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setNegativeButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Expected shape: an object with albumName, albumId, layerType and a music
                        // object holding musicId, fileName, isNative and musicUrl; layerType
                        // becomes the albumType extra.
                        String recoverData = SharedPreferencesUitl.getUserDefaultString("savedRecoverData", "");
                        try {
                            // If nothing was saved, recoverData is empty and parsing fails; the
                            // JSONException is only printed, no activity starts, and the dialog is
                            // still dismissed below.
                            JSONObject albumInfo = new JSONObject(recoverData);
                            JSONObject musicInfo = albumInfo.getJSONObject("music");
                            Intent intent = new Intent(getActivity(), JSEnvActivity.class);
                            intent.putExtra("albumName", albumInfo.getString("albumName"));
                            intent.putExtra("albumId", albumInfo.getString("albumId"));
                            intent.putExtra("albumType", albumInfo.getString("layerType"));
                            intent.putExtra("musicId", musicInfo.getString("musicId"));
                            intent.putExtra("musicName", musicInfo.getString("fileName"));
                            intent.putExtra("isMusicNative", musicInfo.getString("isNative"));
                            intent.putExtra("musicUrl", musicInfo.getString("musicUrl"));
                            // The only launch in this class that sets this extra to true; the
                            // normal album launches below pass false.
                            intent.putExtra("isRecoverData", true);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }


                });
        builder.setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining calls JSUtility.cleanSwapPath and starts no activity.
                        JSUtility.cleanSwapPath();
                        dialog.dismiss();
                    }
                });
        CustomStyleDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Single listener shared by the header view and every adapter created in requestCompleted;
     * created lazily so repeated onCreateView calls reuse it.
     */
    private AblumlibItemView.AblumlibItemViewLisener mlisener;

    private void initAblumLisener() {
        if (mlisener == null) {
            mlisener = new AblumlibItemView.AblumlibItemViewLisener() {
                @Override
                public void onExistInfoClicked(BTAlbumModel info) {
                    // Albums already stored locally open straight away with only name, id and
                    // type; no music extras are passed, unlike the recovery launch.
                    Intent intent = new Intent(getActivity(), JSEnvActivity.class);
                    intent.putExtra("albumName", info.albumName);
                    intent.putExtra("albumId", info.albumId);
                    intent.putExtra("albumType", info.albumType);
                    intent.putExtra("isRecoverData", false);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
                }

                @Override
                public void downloadStart(BTAlbumModel downinfo) {

                }

                @Override
                public void downloadProgress(BTAlbumModel downinfo, float
                        progress) {

                }

                @Override
                public void downloadFinished(BTAlbumModel downinfo) {
                    // Deleting first matters: didAlbumInfoDownloadFinished skips ids already
                    // present, so without the delete a re-downloaded album would keep its old
                    // entry and position instead of moving to the front.
                    TAblumManager.instance().deleteAlbumById(downinfo.albumId);
                    TAblumManager.instance().didAlbumInfoDownloadFinished(downinfo);
                    // The archive is written on the calling thread, before the editor opens.
                    TAblumManager.instance().saveAblumStylesToDataFile();
                    // The list is updated and saved even when the fragment has detached, but the
                    // editor only opens while an activity is attached.
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), JSEnvActivity.class);
                        intent.putExtra("albumName", downinfo.albumName);
                        intent.putExtra("albumId", downinfo.albumId);
                        intent.putExtra("albumType", downinfo.albumType);
                        intent.putExtra("isRecoverData", false);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
                    }

                }

                @Override
                public void upDataAdapter() {

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void downloadFailed(BTAlbumModel downinfo) {
                    // Uses the application context, which is still available if the fragment has
                    // detached.
                    Toast.makeText(InstaPageApplication.getContext(), R.string.network_error, 500).show();

                }
            };
        }
    }

    private void requestAlbums() {
        TAblumManager.instance().requestOnlineAblumList(new TAblumManager.requestOnlineAlbumListCallback() {
            @Override
            public void requestCompleted(ArrayList<TAbluminfoList> items) {
                loadingBar.setVisibility(View.GONE);
                // A null or empty result leaves any adapter from an earlier fetch in place; only
                // the spinner is hidden.
                if (items == null || items.size() <= 0) {
                    return;
                }
                headerView.setHeadViewItemData(items);
                headerView.setItemLisener(mlisener);
                if (getActivity() != null) {
                    // Each successful fetch builds a new adapter over the fresh lists; the adapter
                    // doubles as scroll listener, and a view_ablumstyle_head row becomes the
                    // list's pinned header.
                    adapter = new TAblumListAdapter(getActivity(), items, mlisener);
                    listView.setAdapter(adapter);
                    listView.setOnScrollListener(adapter);
                    listView.setPinnedHeaderView(LayoutInflater.from(getActivity())
                            .inflate(R.layout.view_ablumstyle_head, listView, false));
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared after requesting, so one setting of it causes exactly one refetch.
        if (isHomePress) {
            requestAlbums();
            isHomePress = false;
        }
    }
}
