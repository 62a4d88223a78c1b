/*
 * Seeds two media rows for the logged-in user into the Room database, opens the home screen's
 * media tab and checks that the list shows them with the newer one first. It then clicks each row
 * and reads the started intent to confirm that the video row opens ViewVideoActivity and the image
 * row opens ViewImageActivity. Finally it builds that image viewer from the captured intent and
 * checks its title. The @After method closes both databases after each test.
 */
package com.taltator.ibpct.page.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.MediaData;
import com.taltator.ibpct.page.home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MediaFragmentTest {

    @After
    public void closeDatabases() {
        // Both the app database and the runtime database are closed, so the singleton holds no
        // open connection when the next test starts.
        AppDatabaseIml.getInstance().getAppDatabase().close();
        AppDatabaseIml.getInstance().getAppRuntimeDatabase().close();
    }

    /**
     * Builds a row tagged with the current login user id; the file path is "/sdcard/" plus the
     * name, so "shot.jpeg" becomes "/sdcard/shot.jpeg".
     */
    private static MediaData media(String name, int type, long time) {
        MediaData mediaData = new MediaData();
        mediaData.setUserId(Repository.getInstance().getCurrentLoginUserId());
        mediaData.setName(name);
        mediaData.setFilePath("/sdcard/" + name);
        mediaData.setMediaType(type);
        mediaData.setTime(time);
        mediaData.setDeviceId("IPC1");
        mediaData.setChannel(1);
        return mediaData;
    }

    @Test
    public void mediaTabListsSavedFilesNewestFirstAndOpensThem() throws Exception {
        AppDatabaseIml.getInstance().getAppDatabase().mediaDao().insert(media("shot.jpeg", MediaData.IMAGE, 1000L));
        AppDatabaseIml.getInstance().getAppDatabase().mediaDao().insert(media("clip.mp4", MediaData.VIDEO, 2000L));
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.home_tab_media).performClick();

        RecyclerView list = activity.findViewById(R.id.media_recyclerView);
        // The list fills asynchronously, so the loop alternates a 10 ms sleep with draining the
        // main looper for up to 300 rounds (about 3 seconds of sleep) and stops as soon as both
        // rows are laid out.
        for (int i = 0; i < 300 && list.getChildCount() < 2; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, list.getChildCount());
        // Row 0 must be clip.mp4 because its time of 2000 is newer than the 1000 of shot.jpeg.
        assertEquals("clip.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.media_item_name)).getText().toString());

        // getNextStartedActivity removes the intent it returns, so the second read sees only the
        // intent started by the image row.
        list.getChildAt(0).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewVideoActivity.class.getName(), video.getComponent().getClassName());
        list.getChildAt(1).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), image.getComponent().getClassName());
        // The viewer shows the file it was handed.
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, image).setup().get();
        assertEquals("shot.jpeg", viewer.getCustomTitleView().getTitleContentTextView().getText().toString());
    }
}
