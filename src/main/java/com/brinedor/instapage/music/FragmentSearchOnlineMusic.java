/*
 * Builds the online tab from one flat list, rows, that mixes String section titles with
 * BTMusicModel songs. reloadRows fills it either from searchMusics when a search is active, or
 * from MusicManager's history followed by each fetched online list; searchMusics being null is
 * what marks that no search is active. onCreateView shows the history at once and then asks
 * TMusicManager for the online lists, whose songs also become MusicManager's default musics.
 * Submitting the search box fetches results, and emptying the box drops them. Taps on songs go to
 * the MusicListener as play or stop, chosen by the model's playerStatus.
 */
package com.brinedor.instapage.music;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.ablum.TAbluminfoList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The online tab: the history of used songs and the server's music lists, or the results of a
 * search while the search box holds text. Tapping a song plays it, tapping it again stops it.
 */
public class FragmentSearchOnlineMusic extends Fragment {

    private static final String TAG = "FragmentSearchOnlineMusic";
    private static final String WHICH_FRAGMENT = "FragmentSearchOnlineMusic";

    private MusicListener musicListener;
    private EditText etSearch;
    private ImageView ivDeleteText;
    private ProgressBar progressBar;
    private MusicAdapter adapter;
    /**
     * Null while no search is shown; afterTextChanged and reloadRows test it to choose between the
     * results and the default view.
     */
    private ArrayList<BTMusicModel> searchMusics;
    /** Section titles and songs, in the order the list shows them. */
    private ArrayList<Object> rows = new ArrayList<Object>();
    /**
     * Starts empty, so a reloadRows before the first answer lists only the history.
     */
    private ArrayList<TAbluminfoList> onlineLists = new ArrayList<TAbluminfoList>();

    public static FragmentSearchOnlineMusic getInstance(String key, String value) {
        FragmentSearchOnlineMusic fragment = new FragmentSearchOnlineMusic();
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setMusicListener(MusicListener listener) {
        musicListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_search, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        ivDeleteText = (ImageView) view.findViewById(R.id.ivDeleteText);
        ivDeleteText.setVisibility(View.GONE);
        // Clearing the text goes through afterTextChanged, which restores the default rows.
        ivDeleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });

        etSearch = (EditText) view.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ivDeleteText.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // An empty box brings back the history and the online lists.
                if (s.length() == 0 && searchMusics != null) {
                    // Resetting searchMusics before reloadRows makes it rebuild the history and
                    // online lists; typing without submitting never changes the rows.
                    searchMusics = null;
                    reloadRows();
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search or done action, or an Enter key event; returning
                // true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchMusic(etSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        adapter = new MusicAdapter();
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Reads rows, the same list the adapter shows, so the position maps to the tapped
                // entry; section titles are skipped here and are also disabled by the adapter.
                Object row = rows.get(position);
                if (row instanceof BTMusicModel && musicListener != null) {
                    BTMusicModel model = (BTMusicModel) row;
                    if (model.playerStatus == BTMuiscPlayStatus.BTMuiscPlayStatusPlaying) {
                        musicListener.onStopMusicClicked(model, WHICH_FRAGMENT);
                    } else {
                        musicListener.onPlayMusicClicked(model, WHICH_FRAGMENT);
                    }
                }
            }
        });

        // Shows the archived history right away; the online lists are added when the request
        // answers.
        reloadRows();
        requestOnlineMusic();
        return view;
    }

    private void requestOnlineMusic() {
        progressBar.setVisibility(View.VISIBLE);
        TMusicManager.instance().requestOnlineData(new TMusicManager.requestOnlineDataCallback() {

            @Override
            public void requestCompleted(ArrayList<TAbluminfoList> list) {
                progressBar.setVisibility(View.GONE);
                // A null answer keeps whatever lists were shown before; only the spinner is
                // hidden.
                if (list != null) {
                    onlineLists = list;
                    // Every song of every list is flattened into MusicManager's default musics, so
                    // restAllMusicStatus can reset them. If a search is active, reloadRows still
                    // shows the results, and the lists appear once the box is emptied.
                    ArrayList<BTMusicModel> musics = new ArrayList<BTMusicModel>();
                    for (TAbluminfoList infoList : list) {
                        if (infoList.musicItems != null) {
                            musics.addAll(infoList.musicItems);
                        }
                    }
                    MusicManager.getInstance().setDefaultMusics(musics);
                    reloadRows();
                }
            }
        });
    }

    private void searchMusic(String name) {
        // The keyboard is hidden even when the trimmed text is empty and no request is made.
        closeKeyBoard();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Log.v(TAG, TAG + " searchMusic: " + name);
        progressBar.setVisibility(View.VISIBLE);
        TMusicManager.instance().searchMusic(name, new TMusicManager.requestOnlineSearchDataCallBack() {

            @Override
            public void requestCompleted(ArrayList<BTMusicModel> list) {
                progressBar.setVisibility(View.GONE);
                // An answer that arrives after the box was emptied is dropped, so it cannot
                // replace the restored history; a null answer keeps the current rows.
                if (list != null && etSearch.getText().length() > 0) {
                    searchMusics = list;
                    reloadRows();
                }
            }
        });
    }

    private void reloadRows() {
        // A new list replaces the old one rather than being cleared in place. Example: two history
        // songs and one online list of three songs give seven rows: the history title, two songs,
        // the list name and three songs. Lists with no songs get no title, and a search with no
        // results shows only its title.
        rows = new ArrayList<Object>();
        if (searchMusics != null) {
            rows.add(getString(R.string.search_record));
            rows.addAll(searchMusics);
        } else {
            ArrayList<BTMusicModel> history = MusicManager.getInstance().getHistoryMusics();
            if (history.size() > 0) {
                rows.add(getString(R.string.history_record));
                rows.addAll(history);
            }
            for (TAbluminfoList infoList : onlineLists) {
                if (infoList.getMusicItemCount() > 0) {
                    rows.add(infoList.getDisplayName());
                    rows.addAll(infoList.musicItems);
                }
            }
        }
        notifyAdapterChanged();
    }

    /**
     * Marks the history and the online lists as stopped, also when search results hide them.
     */
    public void clearHistoryAndDefaultMusicStatus() {
        MusicManager.getInstance().restAllMusicStatus();
    }

    /**
     * Marks every song of this tab as stopped.
     */
    public void clearPlayingState() {
        // Only changes the models; the list shows the new icons after notifyAdapterChanged.
        clearHistoryAndDefaultMusicStatus();
        if (searchMusics != null) {
            for (BTMusicModel model : searchMusics) {
                model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
            }
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void closeKeyBoard() {
        // Does nothing before the view exists or while the fragment has no activity.
        if (etSearch != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }

    class MusicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView hand a recycled title view only to a title and a
            // song view only to a song, which the TextView cast in getView relies on.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 is a song row and 1 is a section title, matching the two view types above.
            return rows.get(position) instanceof BTMusicModel ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disables section titles so they are neither clickable nor highlighted.
            return rows.get(position) instanceof BTMusicModel;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (!(row instanceof BTMusicModel)) {
                // For titles, convertView is either null or a recycled title inflated from
                // simple_list_item_1, whose root is a TextView.
                TextView header = (TextView) convertView;
                if (header == null) {
                    header = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                }
                header.setText((String) row);
                return header;
            }

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_music_cell, parent, false);
            }
            BTMusicModel model = (BTMusicModel) row;
            ((TextView) convertView.findViewById(R.id.txt_title)).setText(model.songName);
            ((TextView) convertView.findViewById(R.id.txt_singer)).setText(model.singerName);
            ImageView icon = (ImageView) convertView.findViewById(R.id.img_icon);
            // Loads the cover from iconUrl into the icon, using the list options that ReadOptions
            // builds around gr_default_music.
            ImageLoader.getInstance().displayImage(model.iconUrl, icon, ReadOptions.getListOptions(R.drawable.gr_default_music));
            ((ImageView) convertView.findViewById(R.id.btn_play)).setImageResource(
                    model.playerStatus == BTMuiscPlayStatus.BTMuiscPlayStatusPlaying ? R.drawable.btn_music_pause : R.drawable.btn_music_play);
            return convertView;
        }
    }
}
