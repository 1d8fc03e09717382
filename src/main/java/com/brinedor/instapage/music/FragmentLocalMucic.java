/*
 * Lists the device's music files for the local tab and turns taps into play or stop requests.
 * onCreateView queries MediaStore into localMusics, shows the hint layout when the result is
 * empty, and binds LocalMusicAdapter, which draws from that same list. A tap checks the tapped
 * model's playerStatus and reports stop or play to the MusicListener along with WHICH_FRAGMENT.
 * This class only ever sets statuses to stopped, so a pause icon appears only after other code
 * marks a model as playing and calls notifyAdapterChanged. clearPlayingState resets every status
 * without redrawing, so notifyAdapterChanged is needed afterwards to update the icons.
 */
package com.brinedor.instapage.music;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.R;

import java.util.ArrayList;

/**
 * The local tab: the device's songs from MediaStore, with a hint when there are none. Tapping a
 * song plays it, tapping it again stops it.
 */
public class FragmentLocalMucic extends Fragment {

    private static final String TAG = "FragmentLocalMucic";
    /**
     * Sent with every callback so the listener can tell this tab from the online one.
     */
    private static final String WHICH_FRAGMENT = "FragmentLocalMucic";

    private MusicListener musicListener;
    /**
     * Starts empty so the adapter and clearPlayingState work before onCreateView has queried
     * anything; onCreateView replaces it with a fresh list each time the view is built.
     */
    private ArrayList<BTMusicModel> localMusics = new ArrayList<BTMusicModel>();
    private LocalMusicAdapter adapter;

    /**
     * Stores the single key and value as the fragment's arguments; nothing in this class reads
     * them back.
     */
    public static FragmentLocalMucic getInstance(String key, String value) {
        FragmentLocalMucic fragment = new FragmentLocalMucic();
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
        View view = inflater.inflate(R.layout.fragment_local_music, container, false);

        // The query runs on the UI thread while the view is built; any failure yields an empty
        // list, which also shows the hint.
        localMusics = queryLocalMusics();
        LinearLayout hintLayout = (LinearLayout) view.findViewById(R.id.music_hint_layout);
        hintLayout.setVisibility(localMusics.isEmpty() ? View.VISIBLE : View.GONE);

        adapter = new LocalMusicAdapter();
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                BTMusicModel model = localMusics.get(position);
                // Taps do nothing until setMusicListener has been called.
                if (musicListener != null) {
                    if (model.playerStatus == BTMuiscPlayStatus.BTMuiscPlayStatusPlaying) {
                        musicListener.onStopMusicClicked(model, WHICH_FRAGMENT);
                    } else {
                        musicListener.onPlayMusicClicked(model, WHICH_FRAGMENT);
                    }
                }
            }
        });
        return view;
    }

    private ArrayList<BTMusicModel> queryLocalMusics() {
        ArrayList<BTMusicModel> musics = new ArrayList<BTMusicModel>();
        // The getString indexes 0 to 4 in the loop below follow this array's order; DATA is the
        // file path, which becomes musicUrl and is what gets played.
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA};
        Cursor cursor = null;
        try {
            // IS_MUSIC != 0 leaves out audio the provider does not flag as music, and rows come
            // sorted by title. A null cursor ends the loop with an empty list, and a missing
            // activity throws into the catch below.
            cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    columns, MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TITLE);
            while (cursor != null && cursor.moveToNext()) {
                BTMusicModel model = new BTMusicModel();
                model.musicId = cursor.getString(0);
                model.songName = cursor.getString(1);
                model.singerName = cursor.getString(2);
                model.ablumName = cursor.getString(3);
                model.musicUrl = cursor.getString(4);
                model.iconUrl = "";
                model.dataSource = "local";
                model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
                musics.add(model);
            }
        } catch (Exception e) {
            // No permission or no media provider: the tab shows its hint.
            Log.v(TAG, TAG + " query local music error: " + e.toString());
        } finally {
            // Closed in finally so the cursor is released also when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return musics;
    }

    /**
     * Only changes the models; the rows show the new icons after notifyAdapterChanged.
     */
    public void clearPlayingState() {
        for (BTMusicModel model : localMusics) {
            model.playerStatus = BTMuiscPlayStatus.BTMuiscPlayStatusStop;
        }
    }

    public void notifyAdapterChanged() {
        // adapter is null until onCreateView has run, so an early call does nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class LocalMusicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return localMusics.size();
        }

        @Override
        public Object getItem(int position) {
            return localMusics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row; title, singer and icon are all set below, so nothing from the
            // previous song remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_local_musci_cell, parent, false);
            }
            BTMusicModel model = localMusics.get(position);
            ((TextView) convertView.findViewById(R.id.local_txt_title)).setText(model.songName);
            ((TextView) convertView.findViewById(R.id.local_txt_singer)).setText(model.singerName);
            ((ImageView) convertView.findViewById(R.id.local_btn_play)).setImageResource(
                    model.playerStatus == BTMuiscPlayStatus.BTMuiscPlayStatusPlaying ? R.drawable.btn_music_pause : R.drawable.btn_music_play);
            return convertView;
        }
    }
}
