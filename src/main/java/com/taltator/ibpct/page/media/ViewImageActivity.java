/*
 * Shows one image on its own page. start() puts the path or URL and a title into the intent, and
 * onCreate reads them back. It sets the title and hands the path or URL to Glide, which loads it
 * into the image view.
 */
package com.taltator.ibpct.page.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taltator.ibpct.R;
import com.taltator.ibpct.page.base.BaseActivity;

/**
 * Shows one picture: a saved screenshot (file path) or an alarm picture (URL).
 */
public class ViewImageActivity extends BaseActivity {

    /**
     * Extra keys that start() writes under and onCreate reads back under; the two sides must use
     * the same strings.
     */
    private static final String URL_KEY = "url_k";
    private static final String NAME_KEY = "name_k";
    private static final String DEVICE_ID_KEY = "device_id_k";
    private static final String CHANNEL_KEY = "channel_k";

    public static void start(Activity activity, String url, String name, String deviceId, String channel) {
        Intent intent = new Intent(activity, ViewImageActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(NAME_KEY, name);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(CHANNEL_KEY, channel);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        getCustomTitleView().setTitleContent(getIntent().getStringExtra(NAME_KEY));
        ImageView imageView = findViewById(R.id.view_image);
        // Glide ties the load to this activity's lifecycle, so a load still running is dropped
        // when the activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra(URL_KEY)).into(imageView);
    }
}
