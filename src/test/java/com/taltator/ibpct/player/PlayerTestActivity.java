package com.taltator.ibpct.player;

import android.os.Bundle;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;

import com.taltator.ibpct.R;

import org.robolectric.Robolectric;

/**
 * Hosts one HsPlayerView of the play type given in the intent ("play_type"), as a page does.
 */
public class PlayerTestActivity extends AppCompatActivity {
    HsPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.play_type, String.valueOf(getIntent().getIntExtra("play_type", 1)))
                .addAttribute(R.attr.play_screen, "1")
                .build();
        playerView = new HsPlayerView(this, attrs);
        setContentView(playerView);
    }
}
