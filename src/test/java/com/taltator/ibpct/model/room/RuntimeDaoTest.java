/*
 * Tests the runtime database's device-list and play-screen DAOs. The device-list test rebuilds
 * rows of one source inside a transaction, then checks that paging only returns shown rows until a
 * device is expanded, and what choosing all selects. The play test stores a layout config and
 * per-position play state and reads back the page numbers derived from list size, page size and
 * the chosen position.
 */
package com.taltator.ibpct.model.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taltator.ibpct.model.room.dao.AppRuntimeDeviceListDao;
import com.taltator.ibpct.model.room.dao.PlayRuntimeDao;
import com.taltator.ibpct.model.room.entity.GroupAndDeviceItem;
import com.taltator.ibpct.player.PlayData;
import com.taltator.ibpct.player.PlayRuntimeConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuntimeDaoTest {
    private final AppRuntimeDatabase runtime = AppDatabaseIml.getInstance().getAppRuntimeDatabase();

    @After
    public void close() {
        AppDatabaseIml.getInstance().getAppDatabase().close();
        runtime.close();
    }

    /**
     * A negative channel marks a device row: it gets the NVR type and is shown. Channel rows are
     * hidden until their device is expanded. The tag is reused as orderId.
     */
    private static GroupAndDeviceItem row(String deviceId, int channel, int tag, int source) {
        GroupAndDeviceItem item = new GroupAndDeviceItem();
        item.setDeviceId(deviceId);
        item.setChannel(channel);
        item.setDataTag(tag);
        item.setDeviceSource(source);
        item.setOrderId(tag);
        item.setDeviceType(channel < 0 ? GroupAndDeviceItem.NVR_DEVICE_TYPE : null);
        item.setShowStatus(channel < 0 ? 1 : 0);
        return item;
    }

    @Test
    public void deviceFilterListRebuildExpandAndChoose() throws Exception {
        AppRuntimeDeviceListDao dao = runtime.appRuntimeDeviceListDao();
        // A row of source 2, which must survive the source-1 clear below.
        dao.insert(row("old", -1, 9, 2));
        // The message screen's rebuild: rows of source 1 are replaced, others stay.
        runtime.runInTransaction(() -> {
            dao.clearAll(1);
            dao.insertAll(Arrays.asList(row("N1", -1, 1, 1), row("N1", 1, 2, 1), row("N1", 2, 3, 1)));
        });
        assertEquals(3, dao.groupDeviceList(1).size());
        // The three new rows plus the surviving "old" row give 4.
        assertEquals(4, dao.getAllItemSize());
        // Only shown rows are paged; expanding the device shows its channels.
        assertEquals(2, RoomTestUtil.firstPage(dao.pagingSourceGroupDeviceList()).size());
        dao.setDeviceExpandStatus(1, 1);
        dao.setDeviceChannelShowStatus("N1", 1);
        assertEquals(1, dao.groupDeviceList(1).get(0).expandStatus);
        // Showing N1's channels adds its two channel rows, taking the page from 2 to 4.
        assertEquals(4, RoomTestUtil.firstPage(dao.pagingSourceGroupDeviceList()).size());

        dao.setAllChooseStatus(1);
        assertEquals(4, dao.getChooseItemSize());
        List<GroupAndDeviceItem> chosen = dao.getAllChooseDeviceChannel();
        // All 4 rows are chosen, but only two come back, which are the two N1 channel rows
        // (channels 1 and 2), not the channel -1 device rows; channel 1 comes first.
        assertEquals(2, chosen.size());
        assertEquals(1, chosen.get(0).getChannel());
    }

    @Test
    public void playScreenLayoutAndStateRows() {
        PlayRuntimeDao dao = runtime.playRuntimeDao();
        PlayRuntimeConfig config = new PlayRuntimeConfig();
        config.setPlayType("u;1");
        config.setPageSize(4);
        dao.insertPlayConfig(config);
        dao.setPlayPlayListSize("u;1", 9);
        dao.setPlayChoosePosition("u;1", 5);
        // List size 9 with page size 4: position 5 sits on page 1 (5 / 4 = 1 in integer division),
        // and there are 3 pages (9 / 4 rounded up).
        assertEquals(1, dao.queryPlayRuntimeConfig("u;1").getCurrentPage());
        assertEquals(3, dao.queryPlayRuntimeConfig("u;1").maxPage());
        // After this call the config reads back a last page size of 4 and a current page of 5, the
        // values passed as the last two arguments.
        dao.setPlayScreenSize("u;1", 1, 4, 5);
        PlayRuntimeConfig single = dao.queryPlayRuntimeConfig("u;1");
        assertEquals(4, single.getLastPageSize());
        assertEquals(5, single.getCurrentPage());

        PlayData playData = new PlayData();
        playData.setPosition(3);
        playData.setCurrentRate(2);
        dao.insertPlayData(playData);
        // Play state is stored and read by position, here 3.
        assertEquals(2, dao.query2(3).getCurrentRate());
        dao.clearPosition(3);
        // clearPosition removes the row, so query2 then returns null.
        assertNull(dao.query2(3));
    }
}
