/*
 * Runs a page's JavaScript calls against the module as the app engine would, inside Robolectric.
 * The constructor builds an activity whose window holds the page's web view and a tagged frame,
 * then loads the module class that module.json names. call reaches the module's exposed jsmethod_
 * methods through reflection, and every callback answer is appended to the shared answers list.
 * run reads one command per line from the file given by the calls property and prints each
 * command, the answers it caused and a summary of the screen.
 */
package com.dorrobex.rtsp;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the engine's part for one page. An Activity whose window, a RelativeLayout,
 * holds the page's web view and a frame named "frame"; the module is loaded by its name from
 * module.json and driven by the JS calls of a file:
 * {@code mvn -q test -Dtest=RtspExample -Dcalls=example/calls.txt}
 */
@RunWith(RobolectricTestRunner.class)
public class RtspExample {
    /**
     * setupActivity takes the activity through its lifecycle to the resumed state, so views and
     * system services work at once.
     */
    final Activity activity = Robolectric.setupActivity(Activity.class);
    final RelativeLayout window = new RelativeLayout(activity);
    final FrameLayout frame = new FrameLayout(activity);
    final UZWebView page = new UZWebView(activity);
    /** Every answer the page's callbacks got, in order: "method ret {...}" or "... err {...}". */
    final List<String> answers = new ArrayList<>();
    final UZModule module;

    public RtspExample() throws Exception {
        // Both children get -1, MATCH_PARENT, so each fills the window.
        window.addView(page, new RelativeLayout.LayoutParams(-1, -1));
        // The tag is the frame's name: insertViewToCurWindow finds the frame for a fixedOn value
        // with findViewWithTag.
        frame.setTag("frame");
        frame.addView(new UZWebView(activity));
        window.addView(frame, new RelativeLayout.LayoutParams(-1, -1));
        activity.setContentView(window);
        // The module gets page as its web view, so its context() is this activity and the views it
        // inserts land in this window.
        module = load("rtspModule");
    }

    /** api.require(name): the class that module.json declares under that name. */
    UZModule load(String name) throws Exception {
        // The file is read relative to the working directory and must hold the string keys name
        // and class.
        JSONObject declared = new JSONObject(new String(Files.readAllBytes(Paths.get("module.json"))));
        if (!name.equals(declared.getString("name"))) {
            throw new ClassNotFoundException(name);
        }
        // The declared class needs a public constructor that takes a single UZWebView.
        return (UZModule) Class.forName(declared.getString("class"))
                .getConstructor(UZWebView.class).newInstance(page);
    }

    /** One JS call; returns the last answer it got, or null. */
    String call(String method, String params) throws Exception {
        // getMethod sees only public methods and throws NoSuchMethodException when no jsmethod_
        // method of that name exists.
        Method m = module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class);
        if (!m.isAnnotationPresent(UzJavascriptMethod.class)) {
            throw new NoSuchMethodException(method + " is not exposed to JavaScript");
        }
        // Only answers given before invoke returns are counted, so an answer given later on
        // another thread would not be returned here.
        int before = answers.size();
        m.invoke(module, new UZModuleContext(new JSONObject(params), (ret, err) ->
                answers.add(method + " ret " + ret + (err == null ? "" : " err " + err))));
        return answers.size() > before ? answers.get(answers.size() - 1) : null;
    }

    /**
     * The player is the parent of the view with id surface_container, searched anywhere under the
     * window, including the frame and the page; this returns null when no player is present.
     */
    View player() {
        View container = window.findViewById(R.id.surface_container);
        return container == null ? null : (View) container.getParent();
    }

    /**
     * Sends down at t, up at t+100, down at t+200 and up at t+300, all at point 10,10. Each up
     * carries its own down's time as downTime, so the pair forms one tap.
     */
    void doubleTap() {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            long at = t + 100 * i;
            long down = actions[i] == MotionEvent.ACTION_DOWN ? at : at - 100;
            player().dispatchTouchEvent(MotionEvent.obtain(down, at, actions[i], 10, 10, 0));
        }
    }

    /** The window closes: the engine calls onClean. */
    void close() throws Exception {
        // onClean is protected in UZModule, so it is looked up there and made accessible; invoke
        // still dispatches to the module's own override.
        Method onClean = UZModule.class.getDeclaredMethod("onClean");
        onClean.setAccessible(true);
        onClean.invoke(module);
    }

    int volume() {
        return ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** What the screen shows: the player's place and rect, loading view, orientation, volume. */
    String screen() {
        String shown = "no player";
        View player = player();
        if (player != null) {
            ViewGroup.LayoutParams p = player.getLayoutParams();
            // A view in the page has AbsoluteLayout params that carry x and y. Frame and window
            // params are margin params, whose left and top margins hold the place.
            int x = p instanceof AbsoluteLayout.LayoutParams ? ((AbsoluteLayout.LayoutParams) p).x
                    : ((ViewGroup.MarginLayoutParams) p).leftMargin;
            int y = p instanceof AbsoluteLayout.LayoutParams ? ((AbsoluteLayout.LayoutParams) p).y
                    : ((ViewGroup.MarginLayoutParams) p).topMargin;
            Object parent = player.getParent();
            // Parents are compared by identity, and any other parent counts as the page. The class
            // name loses everything up to its last dot, giving for example
            // RelativeLayout$LayoutParams.
            shown = "player in " + (parent == window ? "window" : parent == frame ? "frame" : "page")
                    + " " + p.getClass().getName().replaceFirst(".*\\.", "") + " " + p.width + "x"
                    + p.height + " at " + x + "," + y + ", loading "
                    + (window.findViewById(R.id.video_loading).getVisibility() == View.VISIBLE
                    ? "shown" : "gone");
        }
        // The orientation is the requested value, so -1 means nothing was requested.
        return "screen: " + shown + ", orientation " + activity.getRequestedOrientation()
                + ", volume " + volume();
    }

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int before = answers.size();
            if (line.equals("doubleTap")) {
                doubleTap();
            } else if (line.equals("close")) {
                close();
            } else {
                // The first space splits the method from its JSON parameters. For example, "play
                // {\"url\": \"x\"}" calls play with {"url": "x"}, and a bare "pause" is called
                // with {}.
                int space = line.indexOf(' ');
                call(space < 0 ? line : line.substring(0, space),
                        space < 0 ? "{}" : line.substring(space + 1));
            }
            System.out.println("> " + line);
            // Only the answers that this line caused are printed.
            for (String answer : answers.subList(before, answers.size())) {
                System.out.println(answer);
            }
            System.out.println(screen());
        }
    }
}
