package com.taltator.ibpct.page.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.page.base.BaseFragment;
import com.taltator.ibpct.player.HsPlayerView;
import com.taltator.ibpct.player.PlayerManager;

/**
 * Hosts the player pages: mode 1 live (LiveFragment, play list "<user>;1"), mode 2 playback
 * (PlaybackFragment, play list "<user>;2"). It takes rotations itself (manifest configChanges), so
 * the fragments swap their portrait and landscape layouts in onConfigurationChanged.
 */
public class PlayerActivity extends BaseActivity {

    private static final String PLAY_MODE_K = "play_mode_k";
    public static final int MODE_LIVE = 1;
    public static final int MODE_PLAYBACK = 2;

    public static void start(Context context) {
        start(context, MODE_LIVE);
    }

    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(PLAY_MODE_K, mode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_activity_player);
        getCustomTitleView().setVisibility(View.GONE);
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getIntExtra(PLAY_MODE_K, MODE_LIVE) == MODE_PLAYBACK ? new PlaybackFragment() : new LiveFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.player_content, fragment).commitNow();
        }
    }

    /**
     * Back from a page over it, such as the channel chooser: the grid binds the play list as it is
     * now.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.player_content);
        if (fragment instanceof BasePlayFragment) {
            HsPlayerView hsPlayerView = ((BasePlayFragment) fragment).getHsPlayerView();
            PlayerManager.getInstance().clearNotPlay(hsPlayerView.getPlayType());
            hsPlayerView.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.player_content);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
