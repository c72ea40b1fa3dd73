package com.veldanix.promotion;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.veldanix.promotion.Unity3d.EventResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Gets the promotion list from the Veldanix server, downloads its first video into the app's
 * cache unless it is there already, and shows it full screen in PromotionActivity. The network
 * work runs on its own thread; the callbacks run on the main thread.
 */
public class PromotionManager {

    private static final String TAG = "PromotionManager";
    private static final String PROMOTIONS_PATH = "promotions.json";

    public interface ResultCallback {
        void OnResult(Result result);
    }

    private final Activity activity;
    private final Gson gson = new Gson();

    public PromotionManager(Activity activity) {
        this.activity = activity;
    }

    public void DownloadIfNecessaryAndDisplayVideo(EventResultCallback videosToDisplay, ResultCallback callback) {
        new Thread(() -> {
            try {
                File video = downloadIfNecessary(videosToDisplay);
                activity.runOnUiThread(() -> {
                    Intent intent = new Intent(activity, PromotionActivity.class);
                    intent.putExtra(PromotionActivity.VIDEO_PATH, video.getAbsolutePath());
                    activity.startActivity(intent);
                    callback.OnResult(new Result.Success());
                });
            } catch (SocketTimeoutException e) {
                Log.e(TAG, "Promotion timed out: " + e.getMessage());
                activity.runOnUiThread(() -> callback.OnResult(new Result.TimeOut()));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Promotion failed: " + e.getMessage());
                activity.runOnUiThread(() -> callback.OnResult(new Result.Error()));
            }
        }).start();
    }

    private File downloadIfNecessary(EventResultCallback videosToDisplay) throws IOException {
        String baseUrl = JSONLoader.getServerUrl();
        String[] videos = gson.fromJson(
                new String(Utils.download(baseUrl + PROMOTIONS_PATH), StandardCharsets.UTF_8), String[].class);
        if (videos == null || videos.length == 0) {
            throw new IOException("No video to display");
        }
        String videosJson = gson.toJson(videos);
        activity.runOnUiThread(() -> videosToDisplay.OnResult(videosJson));

        File video = new File(activity.getCacheDir(), videos[0]);
        if (!video.exists()) {
            // Written under another name first, so a broken download is never taken as cached.
            File part = new File(activity.getCacheDir(), videos[0] + ".part");
            try (OutputStream out = new FileOutputStream(part)) {
                out.write(Utils.download(baseUrl + videos[0]));
            }
            if (!part.renameTo(video)) {
                throw new IOException("Can't cache " + video);
            }
        }
        return video;
    }
}
