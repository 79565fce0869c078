// Stand-in for the VLC player's view: it decodes nothing, keeps the player's state, shows a plain
// black frame and reports through the listener what a player reports for the path it was given.
package org.videolan.vlc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.json.JSONObject;
import org.videolan.vlc.listener.MediaListenerEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VlcVideoView extends View {
    private static final int EVENT_BUFFERING = 1;
    private static final int ERROR_OPEN = 1;
    private MediaListenerEvent mListener;
    private String mPath;
    private boolean mLoop;
    private boolean mStarted;
    private boolean mPlaying;
    private boolean mHasFrame;

    public VlcVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setMediaListenerEvent(MediaListenerEvent listener) {
        mListener = listener;
    }

    /** Opens the path; its media options are taken as they are, since nothing is decoded. */
    public void startPlay(String path, JSONObject options2) {
        mPath = path;
        mStarted = false;
        mPlaying = false;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    /** Plays the opened path, or resumes it. */
    public void start() {
        if (mPath == null || mPlaying) {
            return;
        }
        if (mStarted) {
            mPlaying = true;
            mListener.eventPlay(true);
            return;
        }
        boolean local = mPath.startsWith("/") || mPath.startsWith("file://");
        if (local && !new File(mPath.replaceFirst("^file://", "")).exists()) {
            mHasFrame = false;
            mListener.eventError(ERROR_OPEN, true);
            return;
        }
        mStarted = true;
        mHasFrame = true;
        mListener.eventPlayInit(true);
        for (int buffing = 0; buffing <= 100; buffing += 50) {
            mListener.eventBuffing(EVENT_BUFFERING, buffing);
        }
        mPlaying = true;
        mListener.eventPlay(true);
        if (local && !mLoop) {
            mPlaying = false;
            mStarted = false;
            mListener.eventStop(false);
        }
    }

    public void pause() {
        if (mPlaying) {
            mPlaying = false;
            mListener.eventPlay(false);
        }
    }

    /** Stops and releases the player, reporting nothing. */
    public void onStop() {
        mPath = null;
        mStarted = false;
        mPlaying = false;
        mHasFrame = false;
    }

    /** Writes the frame shown as a JPEG; 0 for width or height takes the view's own size. */
    public boolean takeSnapshot(String path, int width, int height) {
        if (!mHasFrame) {
            return false;
        }
        Bitmap frame = Bitmap.createBitmap(width > 0 ? width : Math.max(1, getWidth()),
                height > 0 ? height : Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(frame));
        try (FileOutputStream out = new FileOutputStream(path)) {
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
