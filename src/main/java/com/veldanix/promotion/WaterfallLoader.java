package com.veldanix.promotion;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a waterfall from a url on its own thread and hands the result to its listener on the
 * main thread.
 */
public class WaterfallLoader {

    private static final String TAG = "WaterfallLoader";
    /**
     * Handed to onWaterfallFailedToLoad when the url could not be fetched.
     */
    private static final int ERROR_LOAD_FAILED = -1;

    public interface Listener {
        void onWaterfallLoaded(Waterfall waterfall);

        void onWaterfallFailedToLoad(int error);
    }

    private final Activity activity;
    private final String url;
    private final Listener listener;
    private volatile boolean loading = false;

    public WaterfallLoader(Activity activity, String url, Listener listener) {
        this.activity = activity;
        this.url = url;
        this.listener = listener;
    }

    public void load() {
        loading = true;
        new Thread(() -> {
            try {
                Waterfall waterfall = new Waterfall(new String(Utils.download(url), StandardCharsets.UTF_8));
                activity.runOnUiThread(() -> {
                    loading = false;
                    listener.onWaterfallLoaded(waterfall);
                });
            } catch (IOException e) {
                Log.e(TAG, "Waterfall failed to load: " + e.getMessage());
                activity.runOnUiThread(() -> {
                    loading = false;
                    listener.onWaterfallFailedToLoad(ERROR_LOAD_FAILED);
                });
            }
        }).start();
    }

    public boolean IsLoading() {
        return loading;
    }
}
