/*
 * Exercises the main Room database's DAOs under Robolectric: a player list moved from one play
 * type to another inside a transaction, cloud events paged per device and channel with their
 * choose and message counts, the per-channel current package row, and a favourite added to the
 * seeded default group. Each test takes the database from the AppDatabaseIml singleton, reads
 * LiveData and paging results synchronously through RoomTestUtil, and has both databases closed
 * afterwards.
 */
package com.taltator.ibpct.model.room;

import static org.junit.Assert.assertEquals;

import com.taltator.ibpct.model.room.dao.SelfCloudDao;
import com.taltator.ibpct.model.room.entity.CloudCurrentPackageInfo;
import com.taltator.ibpct.model.room.entity.FavoriteAll;
import com.taltator.ibpct.model.room.entity.FavoriteDeviceItem;
import com.taltator.ibpct.model.room.entity.SelfCloudVideoItem;
import com.taltator.ibpct.player.PlayerItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDaoTest {
    /**
     * JUnit builds a new instance for each test method, so this lookup runs again before every
     * test.
     */
    private final AppDatabase app = AppDatabaseIml.getInstance().getAppDatabase();

    @After
    public void close() {
        app.close();
        // The runtime database is closed as well, even though these tests only use the main one.
        AppDatabaseIml.getInstance().getAppRuntimeDatabase().close();
    }

    /**
     * Only play type, position and device id are set; every other PlayerItem field keeps its
     * default.
     */
    private static PlayerItem item(String playType, int position, String deviceId) {
        PlayerItem item = new PlayerItem();
        item.setPlayType(playType);
        item.setPosition(position);
        item.setDeviceId(deviceId);
        return item;
    }

    @Test
    public void liveListMovesToPlayback() throws Exception {
        // As LiveFragment switches to playback: the playback list is cleared, the live list moved.
        app.playerDao().insertAll(Arrays.asList(item("u;1", 1, "B"), item("u;1", 0, "A")));
        // This u;2 row must be removed by clearAll; if it survived, position 0 under u;2 could
        // read back as "old" instead of "A".
        app.playerDao().insert(item("u;2", 0, "old"));
        // Clearing and moving run in one transaction so both statements commit together. Since "B"
        // (position 1) went in before "A" (position 0) and "A" is read back first, the checks
        // below also depend on the list coming back in position order.
        app.runInTransaction(() -> {
            app.playerDao().clearAll("u;2");
            app.playerDao().changePlayType("u;1", "u;2");
        });
        // The first LiveData value may be empty, so the wait only accepts a non-empty list.
        List<PlayerItem> list = RoomTestUtil.await(app.playerDao().queryPlayList("u;2"), l -> l != null && !l.isEmpty());
        assertEquals("A", list.get(0).getDeviceId());
        assertEquals("B", list.get(1).getDeviceId());
    }

    private static SelfCloudVideoItem event(String amId, int type, int alarmTime) {
        SelfCloudVideoItem item = new SelfCloudVideoItem();
        item.amId = amId;
        item.deviceId = "D";
        item.channel = 1;
        item.type = type;
        item.alarmTime = alarmTime;
        item.userId = "u";
        return item;
    }

    @Test
    public void cloudEventsAndPackagePerChannel() throws Exception {
        SelfCloudDao dao = app.selfCloudDao();
        dao.insert(Arrays.asList(event("11", 1, 100), event("12", 1, 200), event("13", 2, 300)));
        // All three events are on device D channel 1, but the page holds two rows. Only event 13
        // differs, by its type, so it is the one left out, and 12 (alarm time 200) comes ahead of
        // 11 (100).
        List<SelfCloudVideoItem> page = RoomTestUtil.firstPage(dao.queryCloudVideoList("D", 1, 1));
        assertEquals("12", page.get(0).amId);
        assertEquals(2, page.size());
        // The message page chooses one event by its numeric id.
        app.selfEventMsgDao().setSelfCloudVideoItemChooseStatus(Long.parseLong("13"), 1);
        // Only event 13 is marked chosen, so the chosen count is 1, while the message count still
        // covers all three rows of user u.
        assertEquals(1, app.selfEventMsgDao().getChooseSize("u"));
        assertEquals(3, app.selfEventMsgDao().getMessageListSize("u"));

        CloudCurrentPackageInfo info = new CloudCurrentPackageInfo();
        info.setDeviceId("D");
        info.setChannel(1);
        info.setPackageName("year");
        dao.insert(info);
        // The package row is read back through LiveData keyed by device D and channel 1.
        assertEquals("year", RoomTestUtil.await(dao.query("D", 1), i -> i != null).getPackageName());
    }

    @Test
    public void favouriteGoesIntoTheDefaultGroup() throws Exception {
        // Nothing has been inserted yet, so the first group on the page must be the system default
        // one (getDefaultSystem 1) that the database already holds.
        List<FavoriteAll> groups = RoomTestUtil.firstPage(app.favoriteDao().favoriteAllPagingSource());
        assertEquals(1, groups.get(0).favoriteGroup.getDefaultSystem());
        FavoriteDeviceItem favorite = new FavoriteDeviceItem();
        favorite.setFavoriteGroupId(groups.get(0).favoriteGroup.getId());
        favorite.setDeviceId("D");
        favorite.setUserId("u");
        app.favoriteDao().insert(favorite);
        // The device shows up as the first entry of that same first group.
        assertEquals("D", RoomTestUtil.firstPage(app.favoriteDao().favoriteAllPagingSource()).get(0).favoriteDeviceItemList.get(0).getDeviceId());
    }
}
