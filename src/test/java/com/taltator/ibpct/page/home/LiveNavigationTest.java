/*
 * A single Robolectric test walks the recorder's live page: paging, a channel added to the
 * favourites and the group played, channel settings, and the switch to playback. Each step is
 * checked against the player table the page writes to. playList reads that table by a play type
 * made of the logged-in user id, a semicolon and a number; the test treats ";1" as the live list
 * and ";2" as the playback list. tearDown closes the page only if the test opened it.
 */
package com.taltator.ibpct.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.device.config.NewChannelConfigActivity;
import com.taltator.ibpct.player.PlayerItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * From the recorder's live page: a channel into the favourites and the group played, the channel
 * settings, and the switch to playback.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveNavigationTest {
    private ActivityController<PlayerActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            LiveTestUtil.close(controller);
        }
    }

    /**
     * The argument is the combined play type, for example "42;1" for user 42's live list.
     */
    private static List<PlayerItem> playList(String playType) {
        return AppDatabaseIml.getInstance().getAppDatabase().playerDao().queryPlayList2(playType);
    }

    @Test
    public void favouritesSettingsAndPlayback() throws Exception {
        controller = LiveTestUtil.openLive(LiveTestUtil.RECORDER);
        PlayerActivity activity = controller.get();
        String userId = Repository.getInstance().getCurrentLoginUserId();
        // At the start the recorder's four channels fill the live list.
        assertEquals(4, playList(userId + ";1").size());
        // One screen a page: the third page is the current one.
        TextView pageSize = activity.findViewById(R.id.page_size_text);
        // Each end_page click moves one page on: from 1/4 to 2/4, then to 3/4, whose screen is
        // index 2.
        activity.findViewById(R.id.end_page).performClick();
        LiveTestUtil.waitFor(() -> "2/4".equals(pageSize.getText().toString()));
        activity.findViewById(R.id.end_page).performClick();
        // The wait also needs screen index 2's play state to have the 4 bit set, so the title read
        // next belongs to that screen.
        LiveTestUtil.waitFor(() -> "3/4".equals(pageSize.getText().toString()) && (LiveTestUtil.playState(2) & 4) > 0);
        TextView title = activity.findViewById(R.id.play_title);
        // The non-empty title is kept, to compare once the favourites group is playing.
        String channelTitle = LiveTestUtil.waitFor(() -> title.getText().length() > 0 ? title.getText().toString() : null);

        // Favourite the third channel in the default group, then play that group.
        View favorites = activity.findViewById(R.id.favorites_action);
        LiveTestUtil.waitFor(favorites::isEnabled);
        favorites.performClick();
        RecyclerView groups = activity.findViewById(R.id.favorites_group_recyclerView);
        // The first row of the groups list is the default group; waitFor returns it once the
        // adapter has bound a child.
        View group = LiveTestUtil.waitFor(() -> groups.getChildCount() > 0 ? groups.getChildAt(0) : null);
        group.findViewById(R.id.favorties_edit).performClick();
        TextView tip = activity.findViewById(R.id.show_favorite_msg);
        LiveTestUtil.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertTrue(tip.getText().toString().startsWith(activity.getString(R.string.favorite_tips)));
        // After the edit click, the tip shows the favourite message, the button turns activated,
        // and the group title's count ends in (1).
        LiveTestUtil.waitFor(favorites::isActivated);
        LiveTestUtil.waitFor(() -> ((TextView) groups.getChildAt(0).findViewById(R.id.group_title)).getText().toString().endsWith("(1)"));
        groups.getChildAt(0).findViewById(R.id.favorites_play).performClick();
        // Playing the group replaces the live list with its single entry, channel 3, the channel
        // favourited from page three.
        LiveTestUtil.waitFor(() -> playList(userId + ";1").size() == 1);
        assertEquals(3, playList(userId + ";1").get(0).getChannel());

        // Channel settings of the recorder.
        activity.findViewById(R.id.close_favorites_menu).performClick();
        // With one entry in the list, the only screen is index 0. It must reach the 4 bit, and the
        // settings button must be enabled, before the click.
        LiveTestUtil.waitFor(() -> (LiveTestUtil.playState(0) & 4) > 0 && activity.findViewById(R.id.device_settings).isEnabled());
        // The same channel still plays, so the title matches the one read on page three.
        assertEquals(channelTitle, title.getText().toString());
        activity.findViewById(R.id.device_settings).performClick();
        // The started intent is polled, as it may be queued after the click has returned.
        Intent settings = LiveTestUtil.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(NewChannelConfigActivity.class.getName(), settings.getComponent().getClassName());

        // To playback: the live list moves to the playback list and the page restarts in mode 2.
        activity.findViewById(R.id.to_playback).performClick();
        Intent playback = LiveTestUtil.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(PlayerActivity.class.getName(), playback.getComponent().getClassName());
        // The new page carries MODE_PLAYBACK under play_mode_k, and this page finishes.
        assertEquals(PlayerActivity.MODE_PLAYBACK, playback.getIntExtra("play_mode_k", 0));
        LiveTestUtil.waitFor(activity::isFinishing);
        // The single entry has moved from the live type to the playback type, leaving none under
        // the live type.
        assertEquals(1, playList(userId + ";2").size());
        assertEquals(0, playList(userId + ";1").size());
    }
}
