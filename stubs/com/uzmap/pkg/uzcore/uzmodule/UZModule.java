// Stand-in for the app engine's base of modules: a module is created with the web view of the page
// that loads it, and places its native views in that page's window.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.UZUtility;

public class UZModule {
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Context context() {
        return mWebView.getContext();
    }

    public Activity activity() {
        return (Activity) mWebView.getContext();
    }

    public void runOnUiThread(Runnable action) {
        activity().runOnUiThread(action);
    }

    /** cache:// and fs:// become paths under the app's cache and files folders. */
    public String makeRealPath(String path) {
        if (path.startsWith("cache://")) {
            return context().getCacheDir() + "/" + path.substring(8);
        }
        if (path.startsWith("fs://")) {
            return context().getFilesDir() + "/" + path.substring(5);
        }
        return path;
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params,
            String fixedOn, boolean fixed) {
        insertViewToCurWindow(view, params, fixedOn, fixed, false);
    }

    /**
     * Places the view by params given in dip: fixed false in the page (it scrolls with it), fixed
     * with fixedOn in that frame of the window, fixed alone in the window. inPage, which play
     * passes with fixed false, changes nothing beyond what fixed says.
     */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params,
            String fixedOn, boolean fixed, boolean inPage) {
        int x = UZUtility.dipToPix(params.leftMargin);
        int y = UZUtility.dipToPix(params.topMargin);
        int w = params.width < 0 ? params.width : UZUtility.dipToPix(params.width);
        int h = params.height < 0 ? params.height : UZUtility.dipToPix(params.height);
        if (!fixed) {
            mWebView.addView(view, new AbsoluteLayout.LayoutParams(w, h, x, y));
            return;
        }
        ViewParent window = mWebView.getParent();
        while (!(window instanceof RelativeLayout)) {
            window = window.getParent();
        }
        View frame = TextUtils.isEmpty(fixedOn) ? null : ((View) window).findViewWithTag(fixedOn);
        ViewGroup.MarginLayoutParams placed;
        if (frame instanceof FrameLayout) {
            placed = new FrameLayout.LayoutParams(w, h);
        } else {
            frame = (View) window;
            placed = new RelativeLayout.LayoutParams(w, h);
        }
        placed.setMargins(x, y, 0, 0);
        ((ViewGroup) frame).addView(view, placed);
    }

    public void removeViewFromCurWindow(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Called by the engine when the module's window closes. */
    protected void onClean() {
    }
}
