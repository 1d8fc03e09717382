package com.brinedor.instapage.music;

/**
 * Play state of a song row: the row shows a play button when stopped and a pause button while
 * playing.
 */
public enum BTMuiscPlayStatus {
    BTMuiscPlayStatusStop,
    BTMuiscPlayStatusPlaying
}
