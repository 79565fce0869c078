// Stand-in for the app engine's context of one JavaScript call: its parameters and the page's
// callback that receives the answers.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    /** The page's JavaScript callback, function(ret, err); err is null on success. */
    public interface Callback {
        void answer(JSONObject ret, JSONObject err);
    }

    private final JSONObject mParams;
    private Callback mCallback;

    public UZModuleContext(JSONObject params, Callback callback) {
        mParams = params;
        mCallback = callback;
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public int optInt(String name) {
        return mParams.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return mParams.optInt(name, fallback);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mParams.optBoolean(name, fallback);
    }

    public JSONArray optJSONArray(String name) {
        return mParams.optJSONArray(name);
    }

    public JSONObject optJSONObject(String name) {
        return mParams.optJSONObject(name);
    }

    public void success(JSONObject ret, boolean delete) {
        error(ret, null, delete);
    }

    /** With delete true this is the call's one answer and the callback is dropped after it. */
    public void error(JSONObject ret, JSONObject err, boolean delete) {
        Callback callback = mCallback;
        if (callback != null) {
            if (delete) {
                mCallback = null;
            }
            callback.answer(ret, err);
        }
    }
}
