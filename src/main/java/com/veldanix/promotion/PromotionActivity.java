package com.veldanix.promotion;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.veldanix.promotion.Unity3d.SimpleCallback;

/**
 * Plays a downloaded promotion video full screen; a tap or the video's end closes it, and closing
 * runs CallbackHandler's onPromoClosed.
 */
public class PromotionActivity extends Activity {

    public static final String VIDEO_PATH = "com.veldanix.VIDEO_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoPath(getIntent().getStringExtra(VIDEO_PATH));
        videoView.setOnCompletionListener(mediaPlayer -> finish());
        videoView.setOnClickListener(view -> finish());
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SimpleCallback onPromoClosed = CallbackHandler.getInstance().onPromoClosed;
        if (isFinishing() && onPromoClosed != null) {
            onPromoClosed.OnCallback();
        }
    }
}
