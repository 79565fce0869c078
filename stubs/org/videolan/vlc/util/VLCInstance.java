// Stand-in for the VLC player's instance holder: the options that a new player takes.
package org.videolan.vlc.util;

import org.json.JSONArray;

public class VLCInstance {
    /** The libVLC options, null when the page gave none. */
    public static JSONArray options;
}
