package com.longtailvideo.jwplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for JW Player's player view (the JW Player SDK is not served here): a plain view that remembers the
 * loaded video URL and a fullscreen flag; it plays nothing.
 */
public class JWPlayerView extends FrameLayout {

    private String url;
    private boolean fullscreen;

    public JWPlayerView(Context context) {
        super(context);
    }

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Remembers the video URL to play. */
    public void load(String url) {
        this.url = url;
    }

    /** The URL last given to {@link #load}. */
    public String getFile() {
        return url;
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen, boolean allowRotation) {
        this.fullscreen = fullscreen;
    }
}
