/*
 * Shows a two-tab pager of online and local music, lets the user play one track at a time, and
 * returns the chosen track to the caller as JSON. Both tab fragments get a MusicListener from
 * initAdapterLisener. A play click clears the playing state in the tabs and copies the track's
 * fields into the activity, and the use button later packs those fields into dic. Online picks
 * finish at once with result code 2028. Local picks are first uploaded through MusicManager, which
 * needs a logged-in user and opens the login fragment otherwise, and they return the uploaded URL
 * instead of the file path.
 */
package com.brinedor.instapage.music;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brinedor.comlib.TCommUtil;
import com.brinedor.instapage.R;
import com.brinedor.instapage.common.AsyncHttpRequestCallBack;
import com.brinedor.instapage.profile.ProfileFragment;
import com.brinedor.instapage.profile.UserManager;
import com.brinedor.instapage.view.CircleStyleDialog;
import com.brinedor.json.JsonUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicListActivity extends FragmentActivity {

    private static final String TAG                = "MusicListActivity";
    /**
     * Number of tabs. getCount returns it, and page positions are reduced modulo it.
     */
    public static final int     KPageCount         = 2;
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes. upLoad refuses a local file longer than this.
     */
    static private final long   UP_LOAD_MAX        = 1024 * 1024 * 10;
    public static final String  SELECTED_MUSIC_URL = "SELECTED_MUSIC_URL";

    FragmentManager             fragmentManager;
    private ProfileFragment     profileFragment;

    /**
     * Set when a track starts playing and cleared to "" when it is stopped. Empty means the use
     * button has nothing to return.
     */
    private String              curSelectMusicUrl;
    /**
     * Built by the use button and read by upLoad, so an upload started after login sends the last
     * selection.
     */
    private JSONObject          dic;
    private String              musicIcon;
    private String              ablumName;
    private String              songName;
    private String              mid;
    private String              dataSource;
    private String              singerName;
    private boolean             isHistoryMusic = true;
    private TMusicPlayManager   musicPlayManager;

    private FrameLayout         btnUseMusic;

    private CircleStyleDialog   dialog;
    private CircleStyleDialog.Builder builder;

    private LibraryTabPageIndicatorAdapter mAdapter;

    private int curPageIndex;

    private FragmentSearchOnlineMusic searchFragment;
    private FragmentLocalMucic localFragment;

    /**
     * Compared with the whichFragment argument of the listener callbacks to tell which tab sent a
     * click.
     */
    String       fragmentSearchOnlineMusic = "FragmentSearchOnlineMusic";
    String       fragmentLocalMucic        = "FragmentLocalMucic";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_music_list);

        fragmentManager = getSupportFragmentManager();

        Button btnBack = (Button) findViewById(R.id.btn_cancel);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnUseMusic = (FrameLayout) findViewById(R.id.btn_use);
        btnUseMusic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(curSelectMusicUrl)) {
                    Toast.makeText(MusicListActivity.this.getApplicationContext(), getResources().getString(R.string.please_select_one_music), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                } else {
                    // The song name goes under both "songName" and "musicName". "musicName",
                    // "singer" and "icon" are the keys BTMusicModel reads back in saveUserMusic.
                    dic = new JSONObject();
                    try {
                        dic.put("mid", mid);
                        dic.put("songName", songName);
                        dic.put("musicUrl", curSelectMusicUrl);
                        dic.put("ablumName", ablumName);
                        dic.put("dataSource", dataSource);
                        dic.put("musicName", songName);
                        dic.put("icon", musicIcon);
                        dic.put("singer", singerName);
                        dic.put("historyMusic", isHistoryMusic);

                    } catch (JSONException e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only tracks whose data source is "local" go through the upload path. Every
                    // other source is returned directly.
                    if (dataSource.equals("local")) {
                        if (UserManager.getInstance().isLoginSuccess()) {
                            upLoad();
                        } else {
                            disPlayloginUI();
                        }

                    } else {
                        // Playback is stopped and the track saved before the activity finishes
                        // with code 2028 and the JSON under "selectedMusic".
                        closeKeyBoard();
                        musicPlayManager.stopBackgroundMusic();
                        saveUserMusic(dic);
                        Intent intent = new Intent();
                        intent.putExtra("selectedMusic", dic.toString());
                        setResult(2028, intent);
                        finish();
                    }

                }
            }
        });

        // The player singleton gets the application context, and onDestroy tears it down with
        // destory.
        musicPlayManager = TMusicPlayManager.getInstance(this.getApplicationContext());

        loadUIListData();

        loginListener();
    }

    /**
     * A re-created activity gets its tab fragments back from the fragment manager without getItem,
     * so they are kept and given the listener here.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The null checks keep the first fragment of each type, so a later attach does not replace
        // the instance that getItem or an earlier attach already wired.
        if (fragment instanceof FragmentSearchOnlineMusic && searchFragment == null) {
            searchFragment = (FragmentSearchOnlineMusic) fragment;
            searchFragment.setMusicListener(initAdapterLisener());
        } else if (fragment instanceof FragmentLocalMucic && localFragment == null) {
            localFragment = (FragmentLocalMucic) fragment;
            localFragment.setMusicListener(initAdapterLisener());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        closeKeyBoard();
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_left_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Play states are reset before the album styles are saved, and the player is destroyed
        // before MusicManager's own teardown runs.
        MusicManager.getInstance().restAllMusicStatus();
        MusicManager.getInstance().saveAblumStylesToDataFile();
        TMusicPlayManager.destory();
        MusicManager.getInstance().onDistory();
    }

    private void loadUIListData() {

        mAdapter = new LibraryTabPageIndicatorAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);

        pager.setAdapter(mAdapter);
        curPageIndex = 0;
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // With two pages, the position is already 0 or 1, so the modulo leaves it
                // unchanged.
                curPageIndex = position % KPageCount;
            }
        });
    }

    /**
     * Each call builds a new listener, but every listener reads and writes the same activity
     * fields, so the two fragments' listeners behave alike.
     */
    private MusicListener initAdapterLisener() {

        MusicListener lisener = new MusicListener() {

            @Override
            public void onPlayMusicClicked(BTMusicModel model, String whichFragment) {

                if (model != null) {
                    String musicUrl = model.musicUrl;
                    Log.v(TAG, TAG + " onPlayMusicClicked :" + musicUrl);

                    if (whichFragment.equals(fragmentSearchOnlineMusic)) {

                        if (searchFragment != null) {
                            // All playing marks in this tab are cleared before the clicked model
                            // is marked playing. The redraw then shows only that model as playing,
                            // and the other tab is cleared too.
                            searchFragment.clearHistoryAndDefaultMusicStatus();
                            searchFragment.clearPlayingState();
                            model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusPlaying;
                            musicPlayManager.musicCurrentState(model.playerStatus);
                            musicPlayManager.playBackgroundMusic(musicUrl, true, TMusicPlayManager.MUSICTYPE.ONLINE);
                            searchFragment.notifyAdapterChanged();
                            if (localFragment != null) {
                                localFragment.clearPlayingState();
                                localFragment.notifyAdapterChanged();
                            }
                        }

                    } else if (whichFragment.equals(fragmentLocalMucic)) {

                        // Mirrors the online branch for the local tab, playing with the LOCAL type
                        // and clearing the search tab afterwards.
                        if (localFragment != null) {
                            localFragment.clearPlayingState();
                            model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusPlaying;
                            musicPlayManager.musicCurrentState(model.playerStatus);
                            musicPlayManager.playBackgroundMusic(musicUrl, true, TMusicPlayManager.MUSICTYPE.LOCAL);
                            localFragment.notifyAdapterChanged();

                            if (searchFragment != null) {
                                searchFragment.clearPlayingState();
                                searchFragment.notifyAdapterChanged();
                            }
                        }
                    }

                    // save data
                    curSelectMusicUrl = model.musicUrl;
                    // These copies are what the use button later puts into dic.
                    mid  = model.musicId;
                    songName = model.songName;
                    ablumName = model.ablumName;
                    dataSource = model.dataSource;
                    musicIcon = model.iconUrl;
                    singerName = model.singerName;
                }
            }

            @Override
            public void onDownloadMusicClicked(BTMusicModel model) {

            }

            @Override
            public void onStopMusicClicked(BTMusicModel model, String whichFragment) {
                if (model != null) {
                    // Clearing the URL makes the use button show the select-a-song toast until
                    // another track is played.
                    curSelectMusicUrl = "";
                    model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
                    musicPlayManager.musicCurrentState(model.playerStatus);
                    // Playback is paused here, while choosing a track stops it.
                    musicPlayManager.pauseBackgroundMusic();

                    if (whichFragment.equals(fragmentSearchOnlineMusic)) {
                        if (searchFragment != null) {
                            searchFragment.notifyAdapterChanged();
                        }
                    } else if (whichFragment.equals(fragmentLocalMucic)) {
                        if (localFragment != null) {
                            localFragment.notifyAdapterChanged();
                        }
                    }
                }
            }
        };

        return lisener;
    }

    class LibraryTabPageIndicatorAdapter extends FragmentPagerAdapter {

        public LibraryTabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frl = null;

            Log.v(TAG, TAG + "TabPageIndicatorAdapter getItem position:" + position);

            // Even positions give the online search tab and odd positions give the local tab. Both
            // are cached in fields so the listener code and onAttachFragment work on the same
            // instances.
            if (position % 2 == 0) {
                if (searchFragment == null) {
                    searchFragment = FragmentSearchOnlineMusic.getInstance("online", "search");
                    searchFragment.setMusicListener(initAdapterLisener());
                }
                frl = searchFragment;
            } else if (position % 2 == 1) {
                if (localFragment == null) {
                    localFragment = FragmentLocalMucic.getInstance("local", "local_music");
                    localFragment.setMusicListener(initAdapterLisener());
                }
                frl = localFragment;
            }

            return frl;
        }

        @Override
        public int getCount() {
            return KPageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {


            String name = "";
            // English titles are the fallback, replaced by Chinese text when the locale is
            // simplified or traditional Chinese.
            if (position % KPageCount == 0) {
                name = "OnlineMusic";
                if (TCommUtil.WTIsSimpleChinese()) {
                    name = "推荐音乐";
                } else if (TCommUtil.WTIsTraditionalChinese()) {
                    name = "推荐音乐";
                }
            } else if (position % KPageCount == 1) {
                name = "LocalMusic";
                if (TCommUtil.WTIsSimpleChinese()) {
                    name = "本地音乐";
                } else if (TCommUtil.WTIsTraditionalChinese()) {
                    name = "本地音濼";
                }
            } else if (position % KPageCount == 2) {
                name = "LocalMusic";
                if (TCommUtil.WTIsSimpleChinese()) {
                    name = "本地音乐";
                } else if (TCommUtil.WTIsTraditionalChinese()) {
                    name = "本地音樂";
                }
            }

            return name;
        }
    }

    /**
     * Adds a login ProfileFragment over R.id.content with loginType LOGINTYPE_MUSIC. Its
     * upLoadCall callback resumes the pending upload.
     */
    public void disPlayloginUI() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.hold);

        Bundle b = new Bundle();
        b.putString("loginType", "LOGINTYPE_MUSIC");
        profileFragment = ProfileFragment.getInstance("isEnterLogin", b);
        profileFragment.setLoginCallListener(loginListener());
        ft.add(R.id.content, profileFragment);
        ft.show(profileFragment);
        ft.commit();
    }

    /**
     * backCallListener does nothing, so leaving the login screen only removes it and starts no
     * upload.
     */
    private ProfileFragment.LoginListener loginListener() {
        ProfileFragment.LoginListener listener = new ProfileFragment.LoginListener() {

            @Override
            public void backCallListener() {

            }

            @Override
            public void upLoadCall() {
                upLoad();
            }

        };

        return listener;
    }

    /**
     * 上传本地音乐
     */
    public void upLoad() {
        // Does nothing when no selection has been packed yet. For local tracks, "musicUrl" holds a
        // file path.
        if (dic != null) {
            String path = JsonUtil.getJSONValue(dic, "musicUrl");
            File file = new File(path);

            if (file != null && file.exists()) {
                // A 12 MB file (12,582,912 bytes) is over the 10,485,760-byte limit, so it gets
                // the forbidden toast and no request is sent.
                if (file.length() > UP_LOAD_MAX) {
                    Toast.makeText(this, R.string.fileForbidden, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    musicPlayManager.stopBackgroundMusic();
                    builder = new CircleStyleDialog.Builder(this);
                    builder.setText(getResources().getString(R.string.up_loading));
                    dialog = builder.create();
                    // Outside touches can't dismiss the dialog. A back-key cancel reaches the
                    // listener below and aborts the request.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            MusicManager.getInstance().cancelClientRequest();
                        }
                    });

                    // MusicManager is given this activity as its context before the upload starts.
                    MusicManager.getInstance().setContext(this);
                    MusicManager.getInstance().upLoadMusicFileAttr(dic, new AsyncHttpRequestCallBack.UpLoadMusicCall() {

                        @Override
                        public void requestProgress(int progress) {
                            if (builder != null) {
                                builder.setProgress(progress);
                            }
                        }

                        @Override
                        public void requestCompleted(boolean isSucces, String musicUrl) {
                            if (isSucces) {

                                try {
                                    // The local path is replaced with the server's URL, so the
                                    // caller receives an address it can reach.
                                    dic.put("musicUrl", musicUrl);
                                    Intent intent = new Intent();
                                    intent.putExtra("selectedMusic", dic.toString());
                                    setResult(2028, intent);
                                    hideDialog();
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // On failure only the dialog closes. The activity stays open so
                                // the user can retry.
                                hideDialog();
                            }
                        }
                    });
                }

            } else {
                Toast.makeText(this, R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    public void closeKeyBoard() {
        // Only the search tab is asked to close the keyboard.
        if (searchFragment != null)
            searchFragment.closeKeyBoard();
    }

    public void hideDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * The BTMusicModel constructor reads the id from "id", which dic does not carry, so musicId is
     * taken from "mid" here.
     */
    public void saveUserMusic(JSONObject jsonObject) {
        if (jsonObject != null) {
            BTMusicModel btMusicModel = BTMusicModel.initWithDict(jsonObject);
            btMusicModel.musicId = JsonUtil.getJSONValue(jsonObject, "mid");
            MusicManager.getInstance().saveUserMusic(btMusicModel);
        }
    }
}
