// Stand-in for the app engine's web view of a page, shown in a window (a RelativeLayout) or in a
// named frame of that window (a FrameLayout whose tag is its name). A view added to it scrolls with
// the page.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

public class UZWebView extends WebView {

    public UZWebView(Context context) {
        super(context);
    }
}
