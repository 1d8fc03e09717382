package com.brinedor.instapage.music;

/**
 * What a song row reports to the music screen; whichFragment is "FragmentSearchOnlineMusic" or
 * "FragmentLocalMucic".
 */
public interface MusicListener {

    void onPlayMusicClicked(BTMusicModel model, String whichFragment);

    void onDownloadMusicClicked(BTMusicModel model);

    void onStopMusicClicked(BTMusicModel model, String whichFragment);
}
