package com.brinedor.instapage.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one song at a time on a MediaPlayer: a URL is streamed, a local file is read from its
 * path. It keeps no context, so the screen that asks for it is not held.
 */
public class TMusicPlayManager {

    private static final String TAG = "TMusicPlayManager";
    private static TMusicPlayManager instance = null;

    public enum MUSICTYPE {
        ONLINE, LOCAL
    }

    MediaPlayer mediaPlayer;
    private BTMuiscPlayStatus currentState = BTMuiscPlayStatus.BTMuiscPlayStatusStop;

    private TMusicPlayManager() {
    }

    public static TMusicPlayManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TMusicPlayManager.class) {
                if (instance == null) {
                    instance = new TMusicPlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Releases the player and drops the shared instance.
     */
    public static void destory() {
        if (instance != null) {
            instance.stopBackgroundMusic();
            instance = null;
        }
    }

    public void musicCurrentState(BTMuiscPlayStatus status) {
        currentState = status;
    }

    /**
     * Stops what is playing and starts the given URL or file path once it is prepared.
     */
    public void playBackgroundMusic(String path, boolean isLoop, MUSICTYPE type) {
        stopBackgroundMusic();
        Log.v(TAG, TAG + " playBackgroundMusic " + type + " : " + path);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(isLoop);
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A stop that came while preparing wins.
                    if (mp == mediaPlayer && currentState == BTMuiscPlayStatus.BTMuiscPlayStatusPlaying) {
                        mp.start();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.v(TAG, TAG + " play error " + what + " : " + extra);
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.v(TAG, TAG + " playBackgroundMusic error: " + e.toString());
            stopBackgroundMusic();
        }
    }

    public void pauseBackgroundMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopBackgroundMusic() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Log.v(TAG, TAG + " stop error: " + e.toString());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
