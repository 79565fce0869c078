/*
 * Tests the module through RtspExample, calling its JavaScript methods and checking the exact
 * answer strings, the listener's events and the screen summary. JUnit creates a fresh test
 * instance for each test, so each one starts with a new activity, window and module. The player
 * view reports its events within the call that triggers them, so all of a call's answers are
 * present when call returns.
 */
package com.dorrobex.rtsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** RtspModule loaded and driven as the engine does it, through RtspExample. */
@RunWith(RobolectricTestRunner.class)
public class RtspModuleTest {
    private static final String STREAM = "{\"url\": \"rtsp://localhost/live\"";
    private static final String RECT = ", \"x\": 10, \"y\": 20, \"w\": 320, \"h\": 180";
    /**
     * This is the expected answer of a method called while no player exists.
     */
    private static final String NO_PLAY = " ret {\"status\":false} err {\"msg\":\"没有执行播放接口\"}";
    private final RtspExample ex;

    public RtspModuleTest() throws Exception {
        ex = new RtspExample();
    }

    private String play(String params) throws Exception {
        return ex.call("play", params + "}");
    }

    /**
     * event(1) is the newest answer. After a call, event(2) is the listener event that came just
     * before the call's own answer.
     */
    private String event(int fromEnd) {
        return ex.answers.get(ex.answers.size() - fromEnd);
    }

    /** Plays a local file that exists: it ends at once. */
    private void playToEnd() throws Exception {
        // The assert requires the file to be new. The player ends an existing local file at once
        // unless looping is set, so this play runs through to the end.
        assertTrue(new File(ex.activity.getCacheDir(), "clip.mp4").createNewFile());
        play("{\"url\": \"cache://clip.mp4\"");
    }

    @Test
    public void loadsByNameIntoATranslucentWindow() {
        assertTrue(ex.module instanceof RtspModule);
        assertEquals(PixelFormat.TRANSLUCENT, ex.activity.getWindow().getAttributes().format);
    }

    @Test
    public void initSetsTheLock() throws Exception {
        play(STREAM);
        // With isLocked true, full answers with err. init {} clears the lock again, so locking is
        // off by default.
        assertEquals("init ret {\"status\":true}", ex.call("init", "{\"isLocked\": true}"));
        assertTrue(ex.call("full", "{}").contains("err"));
        ex.call("init", "{}");
        assertEquals("full ret {\"status\":true}", ex.call("full", "{}"));
    }

    @Test
    public void listenerGetsThePlayersEvents() throws Exception {
        ex.call("addEventListener", "{}");
        play(STREAM);
        // addEventListener gives no answer when it registers. The listener then gets buffering at
        // 0, 50 and 100 and then isPlaying, all before play's own answer.
        assertEquals(Arrays.asList(
                "addEventListener ret {\"status\":true,\"evenType\":\"buffering\",\"buffing\":0}",
                "addEventListener ret {\"status\":true,\"evenType\":\"buffering\",\"buffing\":50}",
                "addEventListener ret {\"status\":true,\"evenType\":\"buffering\",\"buffing\":100}",
                "addEventListener ret {\"status\":true,\"evenType\":\"isPlaying\"}",
                "play ret {\"status\":true}"), ex.answers);
    }

    /** At density 2: x, y, w and h are given in dip. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void playPlacesTheViewAndUnfullRestoresIt() throws Exception {
        // At density 2, the rect 10,20 and 320x180 dip becomes 640x360 at 20,40 px. With fixedOn
        // the player goes into the frame, without it into the window, and with fixed false into
        // the page. With no rect it becomes -2x-2, WRAP_CONTENT, at 0,0.
        String[][] cases = {
                {RECT + ", \"fixedOn\": \"frame\"", "frame FrameLayout$LayoutParams", "640x360 at 20,40"},
                {RECT, "window RelativeLayout$LayoutParams", "640x360 at 20,40"},
                {RECT + ", \"fixedOn\": \"frame\", \"fixed\": false", "page AbsoluteLayout$LayoutParams",
                        "640x360 at 20,40"},
                {"", "window RelativeLayout$LayoutParams", "-2x-2 at 0,0"}};
        for (String[] c : cases) {
            assertEquals("play ret {\"status\":true}", play(STREAM + c[0]));
            String placed = "screen: player in " + c[1] + " " + c[2] + ", loading gone";
            assertTrue(ex.screen(), ex.screen().startsWith(placed));
            // Full mode keeps the same parent but sets -1x-1 at 0,0 and requests orientation 0.
            // Unfull restores the rect and requests orientation 1.
            ex.call("full", "{}");
            assertTrue(ex.screen(), ex.screen().startsWith("screen: player in " + c[1]
                    + " -1x-1 at 0,0, loading gone, orientation 0"));
            ex.call("unfull", "{}");
            assertEquals(placed + ", orientation 1, volume 0", ex.screen());
        }
    }

    @Test
    public void refusesBeforePlayAndForAnEmptyUrl() throws Exception {
        for (String method : new String[] {"playUrl", "start", "pause", "stop", "setVolume",
                "saveSnap"}) {
            // Every listed method gives this answer while no play has run.
            assertEquals(method + NO_PLAY, ex.call(method, STREAM + "}"));
        }
        String empty = " ret {\"status\":false} err {\"msg\":\"视频地址不能为空\"}";
        assertEquals("play" + empty, play("{\"url\": \"\""));
        // The refused play inserts no player and leaves the orientation unrequested.
        assertEquals("screen: no player, orientation -1, volume 0", ex.screen());
        play(STREAM);
        // playUrl without a url gets the same answer as an empty url.
        assertEquals("playUrl" + empty, ex.call("playUrl", "{}"));
    }

    @Test
    public void playUrlPlaysAnotherUrlInTheSamePlayer() throws Exception {
        ex.call("addEventListener", "{}");
        play(STREAM);
        View player = ex.player();
        // playUrl answers true at once even though the file is missing. The failure arrives as a
        // playError event, and the same player view is kept.
        assertEquals("playUrl ret {\"status\":true}", ex.call("playUrl", "{\"url\": \"/no/such.mp4\"}"));
        assertEquals("addEventListener ret {\"status\":true,\"evenType\":\"playError\"}", event(2));
        assertEquals(player, ex.player());
    }

    @Test
    public void pauseAndStartResume() throws Exception {
        ex.call("addEventListener", "{}");
        play(STREAM);
        assertEquals("pause ret {\"status\":true}", ex.call("pause", "{}"));
        assertEquals("addEventListener ret {\"status\":true,\"evenType\":\"isPaused\"}", event(2));
        assertEquals("start ret {\"status\":true}", ex.call("start", "{}"));
        assertEquals("addEventListener ret {\"status\":true,\"evenType\":\"isPlaying\"}", event(2));
    }

    @Test
    public void stopRemovesThePlayerUntilTheNextPlay() throws Exception {
        play(STREAM);
        assertEquals("stop ret {\"status\":true}", ex.call("stop", "{}"));
        // After stop, the player is gone and calls are refused until a new play.
        assertEquals(null, ex.player());
        assertEquals("pause" + NO_PLAY, ex.call("pause", "{}"));
        play(STREAM);
        assertEquals("pause ret {\"status\":true}", ex.call("pause", "{}"));
    }

    @Test
    public void setVolumeScalesAndClamps() throws Exception {
        play(STREAM);
        // The volume is a percentage of a maximum of 15, clamped. 50 gives 7.5, which becomes 7;
        // 150 is capped at 15; -5 is raised to 0.
        int[][] cases = {{50, 7}, {150, 15}, {-5, 0}};
        for (int[] c : cases) {
            ex.call("setVolume", "{\"volume\": " + c[0] + "}");
            assertEquals(c[1], ex.volume());
        }
    }

    @Test
    public void fullAndUnfullAreRefusedWhenAlreadySoOrLocked() throws Exception {
        play(STREAM);
        assertEquals("isFullScreen ret {\"status\":false}", ex.call("isFullScreen", "{}"));
        assertTrue(ex.call("unfull", "{}").contains("err"));
        ex.call("full", "{}");
        assertEquals("isFullScreen ret {\"status\":true}", ex.call("isFullScreen", "{}"));
        // full is refused while already full. It stays refused after a clip has ended and after an
        // open has failed, and only a new stream play accepts it again.
        assertTrue(ex.call("full", "{}").contains("err"));
        playToEnd();
        assertTrue(ex.call("full", "{}").contains("err"));
        play("{\"url\": \"/no/such.mp4\"");
        assertTrue(ex.call("full", "{}").contains("err"));
        play(STREAM);
        assertEquals("full ret {\"status\":true}", ex.call("full", "{}"));
    }

    @Test
    public void saveSnapWritesTheShownFrame() throws Exception {
        play(STREAM);
        // The answer is cut after "saveSnap ret " so that its ret JSON can be parsed for the path.
        JSONObject ret = new JSONObject(ex.call("saveSnap", "{}").substring("saveSnap ret ".length()));
        File snap = new File(ret.getString("path"));
        // Canonical files are compared so that links or relative parts in either path don't
        // matter.
        assertEquals(ex.activity.getCacheDir().getCanonicalFile(), snap.getParentFile().getCanonicalFile());
        byte[] jpeg = Files.readAllBytes(snap.toPath());
        // A JPEG begins with the start-of-image marker FF D8.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        // Opening a missing file leaves the player with no frame, so the snapshot fails.
        ex.call("playUrl", "{\"url\": \"/no/such.mp4\"}");
        assertEquals("saveSnap ret {\"status\":false} err {\"msg\":\"截图操作失败\"}",
                ex.call("saveSnap", "{}"));
    }

    @Test
    public void doubleTapTogglesFullUnlessDisabledOrLocked() throws Exception {
        ex.call("init", "{}");
        play(STREAM);
        // Each double tap toggles full. init with doubleClick false stops it, init {} turns it
        // back on, and once a clip has ended a double tap changes nothing.
        ex.doubleTap();
        assertEquals("isFullScreen ret {\"status\":true}", ex.call("isFullScreen", "{}"));
        ex.doubleTap();
        assertEquals("isFullScreen ret {\"status\":false}", ex.call("isFullScreen", "{}"));
        ex.call("init", "{\"doubleClick\": false}");
        ex.doubleTap();
        assertEquals("isFullScreen ret {\"status\":false}", ex.call("isFullScreen", "{}"));
        ex.call("init", "{}");
        playToEnd();
        ex.doubleTap();
        assertEquals("isFullScreen ret {\"status\":false}", ex.call("isFullScreen", "{}"));
    }

    @Test
    public void closingTheWindowRemovesThePlayer() throws Exception {
        play(STREAM);
        ex.close();
        assertEquals(null, ex.player());
    }

    @Test
    public void playerEventsReachTheListenerAndTheLoadingView() throws Exception {
        ex.call("addEventListener", "{}");
        playToEnd();
        // event(2) is used because play's own answer comes after the playEnd event.
        assertEquals("addEventListener ret {\"status\":true,\"evenType\":\"playEnd\"}", event(2));
        RtspModule module = (RtspModule) ex.module;
        View loading = ex.player().findViewById(R.id.video_loading);
        // Buffering at 98.9 keeps the loading view shown, while 99 hides it.
        module.eventBuffing(1, 98.9f);
        assertEquals(View.VISIBLE, loading.getVisibility());
        module.eventBuffing(1, 99);
        assertEquals(View.GONE, loading.getVisibility());
        module.eventStop(true);
        // A direct eventStop(true) gives no answer of its own, so the playError event is the
        // newest answer, event(1).
        assertEquals("addEventListener ret {\"status\":true,\"evenType\":\"playError\"}", event(1));
    }
}
