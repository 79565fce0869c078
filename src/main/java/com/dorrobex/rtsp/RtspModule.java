/*
 * Exposes a VLC-based video player to the app's JavaScript layer. Each jsmethod_ call reads its
 * arguments from a UZModuleContext and replies with a JSON object holding status, plus an error
 * object with msg when it fails. jsmethod_play must run first: it inflates the player view, places
 * it in the current window, puts a VlcVideoView in its container and starts playback. Most other
 * calls reply with an error while mVideoView is null. Player callbacks arrive through
 * MediaListenerEvent and are sent as evenType events to the single context saved by
 * jsmethod_addEventListener. The full-screen flag, the lock flag and the stored geometry are
 * shared by the API calls, the double-tap listener, goFull and goUnFull.
 */
package com.dorrobex.rtsp;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.VlcVideoView;
import org.videolan.vlc.listener.MediaListenerEvent;
import org.videolan.vlc.util.VLCInstance;

/**
 * <p>
 * 模块说明
 * js 模块调用入口
 * </p>
 */
public class RtspModule extends UZModule implements MediaListenerEvent {
    /**
     * This flag is static, so the value given to jsmethod_init applies to every instance of the
     * module. When it is false, RtspGestureListener ignores double taps.
     */
    private static boolean doubleClick = true;
    /**
     * This static lock makes jsmethod_full, jsmethod_unfull and the double-tap toggle refuse to
     * change size. eventStop and eventError set it, jsmethod_play clears it, and jsmethod_init
     * sets it from its argument.
     */
    private static boolean isLocked = false;
    private VlcVideoView textureView;
    /**
     * goFull sets this flag, and goUnFull and jsmethod_play clear it. The full and unfull calls
     * use it to refuse a switch to the state already in effect.
     */
    private boolean isFullScreen = false;// 是否全屏
    private ViewGroup textureViewContainer;// 视频嵌入容器
    private View mVideoView;// 视频主体
    private UZModuleContext eventListener;//事件监听接口
    private View mLoadingView;//缓冲的界面
    /**
     * jsmethod_setVolume sets the level of this stream, and jsmethod_play reads its maximum. It is
     * the device-wide music stream, not a volume for this player alone.
     */
    private int audioStreamType = AudioManager.STREAM_MUSIC;
    private AudioManager audioManager;
    /**
     * This is read again on every jsmethod_play, and jsmethod_setVolume scales its 0 to 100 input
     * against it.
     */
    private int mMaxVolume;

    /**
     * These values are stored by jsmethod_play so that goUnFull can rebuild the small layout. w
     * and h default to WRAP_CONTENT, which is a negative constant.
     */
    private int mX;
    private int mY;
    private int mW;
    private int mH;
    /**
     * This defaults to true in jsmethod_play. Together with mFixedOn it selects mUnFullLayout and
     * which insertViewToCurWindow overload adds the view.
     */
    private boolean mFixed;
    private String mFixedOn;
    private int mUnFullLayout;

    public RtspModule(UZWebView webView) {
        super(webView);
        //设置界面透明
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
            }
        });
    }

    @UzJavascriptMethod
    public void jsmethod_init(UZModuleContext moduleContext) {
        // Both flags are static, so they apply to every instance. A later jsmethod_play resets
        // isLocked to false whatever value is given here.
        doubleClick = moduleContext.optBoolean("doubleClick", true);
        isLocked = moduleContext.optBoolean("isLocked", false);
        JSONObject ret = new JSONObject();
        setJSONObject(ret, "status", true);
        moduleContext.success(ret, true);
    }

    /**
     * 事件监听
     *
     * @param moduleContext
     */
    @UzJavascriptMethod
    public void jsmethod_addEventListener(UZModuleContext moduleContext) {
        // Only the most recent context is kept, so a second call replaces the first. All player
        // events from then on go to the replacement.
        eventListener = moduleContext;
    }

    //---------------------api--------------------------------------------

    /**
     * 开始绘制播放界面
     * 并且初始化VLC
     *
     * @param moduleContext
     */
    @UzJavascriptMethod
    public void jsmethod_play(UZModuleContext moduleContext) {
        // options becomes a static field on VLCInstance, while options2 is passed to startPlay.
        JSONArray options = moduleContext.optJSONArray("options");
        JSONObject options2 = moduleContext.optJSONObject("options2");
        String videoPath = moduleContext.optString("url");
        mX = moduleContext.optInt("x");
        mY = moduleContext.optInt("y");
        mW = moduleContext.optInt("w", ViewGroup.LayoutParams.WRAP_CONTENT);
        mH = moduleContext.optInt("h", ViewGroup.LayoutParams.WRAP_CONTENT);
        if (TextUtils.isEmpty(videoPath)) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "视频地址不能为空");
            moduleContext.error(ret, err, true);
        } else {
            mFixedOn = moduleContext.optString("fixedOn");
            mFixed = moduleContext.optBoolean("fixed", true);

            // Worked cases: fixedOn set with fixed omitted gives fixed true and code 0. An empty
            // fixedOn with fixed true gives code 1. fixed false gives code 2 whether or not
            // fixedOn is set.
            if (TextUtils.isEmpty(mFixedOn)) {
                //为空
                if (mFixed) {
                    mUnFullLayout = 1;
                } else {
                    mUnFullLayout = 2;
                }
            } else {
                //frame
                if (mFixed) {
                    mUnFullLayout = 0;
                } else {
                    mUnFullLayout = 2;
                }
            }

            // A repeated play call first stops and detaches the previous player and view, so only
            // one player view is placed in the window by this module. The new view starts unlocked
            // and not full screen.
            if (textureView != null) {
                textureView.onStop();
                textureView = null;
            }
            if (mVideoView != null) {
                removeViewFromCurWindow(mVideoView);
                mVideoView = null;
            }
            isFullScreen = false;
            isLocked = false;

            // The options are stored here, before the new VlcVideoView is created below.
            VLCInstance.options = options;

            //动态生成视频播放主体
            mVideoView = View.inflate(context(), R.layout.mo_respmodule_view_player, null);
            mVideoView.setBackgroundColor(Color.BLACK);
            final GestureDetector gestureDetector = new GestureDetector(context(),
                    new RtspGestureListener());
            // Returning true makes the view consume the whole touch sequence. If it returned false
            // on ACTION_DOWN, the later events of the gesture would not reach the detector, and
            // double taps would not be recognised.
            mVideoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    // 这里一定要返回 注意
                    return true;
                }
            });
            mLoadingView = mVideoView.findViewById(R.id.video_loading);
            textureViewContainer = mVideoView.findViewById(R.id.surface_container);
            // textureView was cleared above, so each play call creates a new VlcVideoView.
            if (textureView == null) {
                textureView = new VlcVideoView(context());
            }


            //调整音量  最大的音量并存储
            if (audioManager == null) {
                // The AudioManager is fetched once and reused by later play and setVolume calls.
                audioManager = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
            }
            mMaxVolume = audioManager.getStreamMaxVolume(audioStreamType);


            //添加浮窗
            RelativeLayout.LayoutParams paramsSmall = new RelativeLayout.LayoutParams(
                    mW, mH);
            // The small window uses RelativeLayout params, with x and y as the left and top
            // margins, passed as given. goUnFull later builds its params from the same values
            // after dipToPix.
            paramsSmall.leftMargin = mX;
            paramsSmall.topMargin = mY;
            if (mFixed) {
                insertViewToCurWindow(mVideoView, paramsSmall, mFixedOn, mFixed);
            } else {
                insertViewToCurWindow(mVideoView, paramsSmall, mFixedOn, mFixed, true);
            }
            // addTextureView attaches the player and registers this module as its listener before
            // playback starts. The first buffering events can therefore update mLoadingView, which
            // was looked up above.
            addTextureView();
            textureView.startPlay(makeRealPath(videoPath), options2);
            textureView.setLoop(false);
            textureView.start();


            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            moduleContext.success(ret, true);
        }
    }

    /**
     * 动态将视频播放器加入布局
     */
    public void addTextureView() {
        // The player is centred in the surface container at its own size. This relies on
        // textureViewContainer and textureView having been set by jsmethod_play.
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);
        textureViewContainer.addView(textureView, layoutParams);
        textureView.setMediaListenerEvent(this);
    }

    /**
     * This removes every child of the container, the player included. It does nothing if play has
     * never set the container.
     */
    public void removeTextureView() {
        if (textureViewContainer != null) {
            textureViewContainer.removeAllViews();
        }
    }


    /**
     * 开始播放
     *
     * @param moduleContext
     */
    @UzJavascriptMethod
    public void jsmethod_playUrl(UZModuleContext moduleContext) {
        // This reuses the player made by jsmethod_play instead of rebuilding the view, so
        // position, size and full-screen state stay as they are. It fails if play was never called
        // or stop has run since.
        if (mVideoView == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "没有执行播放接口");
            moduleContext.error(ret, err, true);
        } else {
            JSONObject options2 = moduleContext.optJSONObject("options2");
            String videoPath = moduleContext.optString("url");
            if (TextUtils.isEmpty(videoPath)) {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "msg", "视频地址不能为空");
                moduleContext.error(ret, err, true);
            } else {
                textureView.startPlay(makeRealPath(videoPath), options2);
                textureView.setLoop(false);
                textureView.start();

                JSONObject ret = new JSONObject();
                setJSONObject(ret, "status", true);
                moduleContext.success(ret, true);
            }
        }
    }

    @UzJavascriptMethod
    public void jsmethod_start(UZModuleContext moduleContext) {
        if (mVideoView == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "没有执行播放接口");
            moduleContext.error(ret, err, true);
        } else {
            // This resumes the current player without touching isLocked, so size changes stay
            // refused after an end or error event.
            textureView.start();
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            moduleContext.success(ret, true);
        }
    }

    @UzJavascriptMethod
    public void jsmethod_pause(UZModuleContext moduleContext) {
        if (mVideoView == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "没有执行播放接口");
            moduleContext.error(ret, err, true);
        } else {
            // This pauses the player but keeps the view in place. The eventPlay callback then
            // reports isPaused to the listener.
            textureView.pause();
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            moduleContext.success(ret, true);
        }
    }

    @UzJavascriptMethod
    public void jsmethod_stop(UZModuleContext moduleContext) {
        if (mVideoView == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "没有执行播放接口");
            moduleContext.error(ret, err, true);
        } else {
            // The player is stopped and detached but the field keeps it, while mVideoView is
            // nulled. Every call that checks mVideoView then fails until jsmethod_play runs again.
            // isLocked is left as it was.
            if (textureView != null) {
                textureView.onStop();
            }
            removeTextureView();
            removeViewFromCurWindow(mVideoView);
            mVideoView = null;
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            moduleContext.success(ret, true);
        }
    }

    /**
     * 设置音量
     *
     * @param moduleContext 音量的大小 舍掉百分号 都是传数字
     */
    @UzJavascriptMethod
    public void jsmethod_setVolume(UZModuleContext moduleContext) {
        if (mVideoView == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "没有执行播放接口");
            moduleContext.error(ret, err, true);
        } else {
            // The input is a 0 to 100 percentage, clamped to that range and then scaled with
            // integer division. For example, with mMaxVolume 15 and volume 50, 15*50/100 = 7. A
            // volume of 150 becomes 100 and gives 15.
            int volume = moduleContext.optInt("volume", 0);
            //最大100
            if (volume > 100) volume = 100;
            //最小0
            if (volume <= 0) {
                volume = 0;
            }
            int streamVolume = mMaxVolume * volume / 100;
            //最大音量
            if (streamVolume > mMaxVolume) {
                streamVolume = mMaxVolume;
            } else if (streamVolume < 0) {
                streamVolume = 0;
            }

            // Flags 0 sets the level without showing the system volume UI and without playing a
            // sound.
            audioManager.setStreamVolume(audioStreamType, streamVolume, 0);


            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            moduleContext.success(ret, true);
        }
    }

    @UzJavascriptMethod
    public void jsmethod_isFullScreen(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        // The flag itself is sent as status, so this call always succeeds, even before play.
        setJSONObject(ret, "status", isFullScreen);
        moduleContext.success(ret, true);
    }

    @UzJavascriptMethod
    public void jsmethod_full(UZModuleContext moduleContext) {
        // The call is refused while locked. After an end or error event, the size stays fixed
        // until jsmethod_play, or jsmethod_init with isLocked false, clears the lock.
        if (mVideoView == null || isLocked || isFullScreen) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "没有执行播放接口或者已经全屏和锁屏状态");
            moduleContext.error(ret, err, true);
        } else {
            goFull();
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            moduleContext.success(ret, true);
        }
    }

    @UzJavascriptMethod
    public void jsmethod_unfull(UZModuleContext moduleContext) {
        // This is the mirror of jsmethod_full. It is accepted only while full screen and unlocked,
        // and it returns the view to the layout chosen by jsmethod_play.
        if (mVideoView == null || isLocked || !isFullScreen) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "没有执行播放接口或者已经退出全屏和锁屏状态");
            moduleContext.error(ret, err, true);
        } else {
            goUnFull();
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            moduleContext.success(ret, true);
        }
    }

    @UzJavascriptMethod
    public void jsmethod_saveSnap(UZModuleContext moduleContext) {
        if (mVideoView == null) {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            setJSONObject(ret, "status", false);
            setJSONObject(err, "msg", "没有执行播放接口");
            moduleContext.error(ret, err, true);
        } else {
            // The file name is the current time in milliseconds followed by .jpg, so each snapshot
            // gets a new name unless two are taken in the same millisecond. The success reply
            // returns this path.
            String coverPath = makeRealPath("cache://") + new Date().getTime() + ".jpg";
            if (textureView.takeSnapshot(coverPath, 0, 0)) {
                JSONObject ret = new JSONObject();
                setJSONObject(ret, "status", true);
                setJSONObject(ret, "path", coverPath);
                moduleContext.success(ret, true);
            } else {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                setJSONObject(ret, "status", false);
                setJSONObject(err, "msg", "截图操作失败");
                moduleContext.error(ret, err, true);
            }
        }
    }

    @Override
    protected void onClean() {
        // On cleanup, playback is stopped and both views are removed from the window. The null
        // checks cover a module on which play never ran.
        super.onClean();
        if (textureView != null) {
            textureView.onStop();
            removeTextureView();
        }
        if (mVideoView != null) {
            removeViewFromCurWindow(mVideoView);
            mVideoView = null;
        }
    }

    //------------------   辅助方法   --------------------------------------


    public boolean fileIsExists(String strPath) {
        try {
            // Any exception, such as the one a null path raises, is reported as false.
            return new File(strPath).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only double taps are handled. The toggle does nothing while isLocked is set or doubleClick
     * is false, and the tap is always reported as handled.
     */
    public class RtspGestureListener extends GestureDetector.SimpleOnGestureListener {


        //双击，如果没有锁屏则全屏/取消全屏
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!isLocked) {
                if (doubleClick) {
                    if (isFullScreen) {
                        goUnFull();
                    } else {
                        goFull();
                    }
                }
            }
            return true;
        }

    }

    /**
     * This reports the buffering percentage and shows the loading view below 99: 42.5 shows it,
     * while 99 or 100 hides it. The listener call passes false, whereas the one-shot replies pass
     * true. The same stored context takes every event.
     */
    @Override
    public void eventBuffing(int event, float buffing) {
        if (eventListener != null) {
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            setJSONObject(ret, "evenType", "buffering");
            setJSONObject(ret, "buffing", buffing);
            eventListener.success(ret, false);
        }
        if (buffing < 99) {
            mLoadingView.setVisibility(View.VISIBLE);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * No event is sent to JavaScript for this callback.
     */
    @Override
    public void eventPlayInit(boolean openClose) {
    }

    @Override
    public void eventStop(boolean isPlayError) {
        isLocked = true;//停止播放锁住
        // isPlayError chooses between playError and playEnd. Both carry status true, so JavaScript
        // has to read evenType to tell them apart.
        if (isPlayError) {
            if (eventListener != null) {
                JSONObject ret = new JSONObject();
                setJSONObject(ret, "status", true);
                setJSONObject(ret, "evenType", "playError");
                eventListener.success(ret, false);
            }
        } else {
            if (eventListener != null) {
                JSONObject ret = new JSONObject();
                setJSONObject(ret, "status", true);
                setJSONObject(ret, "evenType", "playEnd");
                eventListener.success(ret, false);
            }
        }
    }

    @Override
    public void eventError(int error, boolean show) {
        // This sends the same playError event that eventStop sends on error. The error code and
        // show flag are not forwarded.
        isLocked = true;//错误播放锁住
        if (eventListener != null) {
            JSONObject ret = new JSONObject();
            setJSONObject(ret, "status", true);
            setJSONObject(ret, "evenType", "playError");
            eventListener.success(ret, false);
        }
    }

    @Override
    public void eventPlay(boolean isPlaying) {
        // The playing flag maps to an isPlaying or isPaused event. Without a registered listener
        // the callback has no effect.
        if (isPlaying) {
            if (eventListener != null) {
                JSONObject ret = new JSONObject();
                setJSONObject(ret, "status", true);
                setJSONObject(ret, "evenType", "isPlaying");
                eventListener.success(ret, false);
            }
        } else {
            if (eventListener != null) {
                JSONObject ret = new JSONObject();
                setJSONObject(ret, "status", true);
                setJSONObject(ret, "evenType", "isPaused");
                eventListener.success(ret, false);
            }
        }
    }


    /**
     * Expands the view to MATCH_PARENT with no margins and forces landscape. Expects mVideoView
     * to be non-null.
     */
    public void goFull() {
        // FrameLayout.LayoutParams is tested before MarginLayoutParams because it is a subclass of
        // it. Other margin params, such as the RelativeLayout ones set by jsmethod_play, get new
        // RelativeLayout params. AbsoluteLayout params are not margin params and fall to the last
        // branch.
        if (mVideoView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            p.setMargins(0, 0, 0, 0);
            mVideoView.setLayoutParams(p);
        } else if (mVideoView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            p.setMargins(0, 0, 0, 0);
            mVideoView.setLayoutParams(p);
        } else {
            AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
            mVideoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoView.setLayoutParams(p);
        }
        //横屏
        activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isFullScreen = true;
    }

    /**
     * Restores the size and position stored by jsmethod_play and forces portrait, whatever
     * orientation was in use before goFull.
     */
    public void goUnFull() {
        // Rebuilds the LayoutParams class chosen in jsmethod_play: 0 gives FrameLayout, 1
        // RelativeLayout, 2 AbsoluteLayout. The stored x, y, w and h are converted with
        // UZUtility.dipToPix here; a negative w or h, such as play's default WRAP_CONTENT, is kept
        // as it is. Any other value only resets the orientation.
        int w = mW < 0 ? mW : UZUtility.dipToPix(mW);
        int h = mH < 0 ? mH : UZUtility.dipToPix(mH);
        switch (mUnFullLayout) {
            case 0:
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                        w, h);
                p.setMargins(UZUtility.dipToPix(mX), UZUtility.dipToPix(mY), 0, 0);
                mVideoView.setLayoutParams(p);
                break;
            case 1:
                RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                        w, h);
                p1.setMargins(UZUtility.dipToPix(mX), UZUtility.dipToPix(mY), 0, 0);
                mVideoView.setLayoutParams(p1);
                break;
            case 2:
                AbsoluteLayout.LayoutParams p2 = new AbsoluteLayout.LayoutParams(
                        w, h,
                        UZUtility.dipToPix(mX), UZUtility.dipToPix(mY));
                mVideoView.getLayoutParams().width = w;
                mVideoView.getLayoutParams().height = h;
                mVideoView.setLayoutParams(p2);
                break;
        }

        //竖屏
        activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Clearing the flag lets the next double tap or jsmethod_full call go full screen again.
        isFullScreen = false;
    }


    //JSON.put
    private void setJSONObject(JSONObject ret, String key, Object value) {
        // Empty or null keys are skipped. A JSONException, such as the one a NaN buffering value
        // raises, is printed and swallowed, so the reply is sent without that field instead of
        // failing.
        if (!TextUtils.isEmpty(key)) {
            try {
                ret.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
