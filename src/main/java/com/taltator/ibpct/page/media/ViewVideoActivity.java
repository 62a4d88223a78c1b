/*
 * Plays one video from a file path or URL. start() puts the path and a title into the intent.
 * onCreate attaches the system MediaController to the VideoView and sets the path, and playback
 * begins only once the player reports it is prepared. onPause pauses the player and onDestroy
 * releases it.
 */
package com.taltator.ibpct.page.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.base.BaseActivity;

/**
 * Plays one video: a saved recording (file path) or an alarm clip (URL), with the system controls.
 */
public class ViewVideoActivity extends BaseActivity {

    private static final String URL_KEY = "url_k";
    private static final String NAME_KEY = "name_k";
    private static final String DEVICE_ID_KEY = "device_id_k";
    private static final String CHANNEL_KEY = "channel_k";

    /**
     * Kept as a field because onPause and onDestroy must reach the same player that onCreate set
     * up.
     */
    private VideoView videoView;

    public static void start(Activity activity, String url, String name, String deviceId, String channel) {
        Intent intent = new Intent(activity, ViewVideoActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(NAME_KEY, name);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(CHANNEL_KEY, channel);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_video);
        getCustomTitleView().setTitleContent(getIntent().getStringExtra(NAME_KEY));
        videoView = findViewById(R.id.view_video);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Starting in the prepared callback, not right after setVideoPath, means a remote URL has
        // loaded far enough to play before start() is called.
        videoView.setOnPreparedListener(mp -> videoView.start());
        videoView.setVideoPath(getIntent().getStringExtra(URL_KEY));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing keeps the current position.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After stopPlayback the VideoView cannot play again without a new path.
        videoView.stopPlayback();
    }
}
