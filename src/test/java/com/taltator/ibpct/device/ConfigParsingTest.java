/*
 * Round-trip tests of two device config parsers. The first test parses a recorder channel's image
 * JSON and edits day/night mode, dawn time and fill-light mode. It then checks that toJson writes
 * these back under the same keys and keeps the values it did not touch. The second test parses a
 * recorder channel reply, merges a second reply into it with refreshData, and checks that fields
 * from both survive.
 */
package com.taltator.ibpct.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigParsingTest {

    @Test
    public void channelImageParamsGoBackUnderTheChannelKeys() throws Exception {
        DeviceLocalImageConfigInfo info = DeviceLocalImageConfigInfo.nvrChannelParse(new JSONObject(
                "{\"base\":{\"brightness\":40,\"brightnessMin\":0,\"brightnessMax\":100},"
                        + "\"dayNightMode\":{\"dayNightMode\":0,\"dayNightModeList\":[0,1,2,3],\"fillMode\":1,\"fillModeList\":[0,1,2,3],"
                        + "\"enablePreventOverExposure\":false}}"));
        assertTrue(info.isDayNightModeHead());
        // The parser exposes fillMode as the LED mode: 1 goes in and 1 comes out, along with its
        // four-entry list.
        assertEquals(1, info.getLedMode());
        assertEquals(4, info.getLedModeList().length);
        info.setDayNightMode(3);
        info.setDawnTime(450);
        info.setLedMode(2);

        JSONObject posted = info.toJson();
        JSONObject dayNight = posted.getJSONObject("dayNightMode");
        assertEquals(3, dayNight.getInt("dayNightMode"));
        // dawnTime was absent from the parsed input, so this checks that a set value is written
        // even for a key the parse never saw.
        assertEquals(450, dayNight.getInt("dawnTime"));
        assertEquals(2, dayNight.getInt("fillMode"));
        // The untouched boolean must still be written back as false.
        assertFalse(dayNight.getBoolean("enablePreventOverExposure"));
        assertEquals(40, posted.getJSONObject("base").getInt("brightness"));
    }

    @Test
    public void recorderReplyKeepsTheChannelsStreams() {
        BVChannelInfo info = BVChannelInfo.parseBVChannelInfo("{\"channel_type\":1,\"motswitch\":true,"
                + "\"stream\":[{\"resolution\":[\"1920x1080\"],\"now_resolution\":0,\"frame_rate\":{\"totle_rate\":25,\"now_rate\":20},\"quality\":3}]}");
        // The second reply holds other fields only, so the stream list from the first reply must
        // survive the merge.
        BVChannelInfo.refreshData(info, "{\"push_image\":true,\"diskinfo\":[]}");
        assertEquals(1, info.getStream().size());
        assertEquals(20, info.getStream().get(0).getFrame_rate().getNow_rate());
        assertEquals(1, info.getChannel_type());
        // motswitch true is expected to set both support and state; push_image from the refresh is
        // expected to do the same for push images.
        assertTrue(info.isSupportMotDetOn() && info.isMotDetOn());
        assertTrue(info.isSupportPushImageSwitch() && info.isPushImage());
        assertEquals(0, info.getDiskinfo().size());
    }
}
