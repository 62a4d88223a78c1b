package com.taltator.ibpct.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

/**
 * A parameter set on a simulated device channel is what the next get of that channel returns.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSDKWorkTest {

    private static ListenableWorker.Result run(String cmd, String action, int channel, JSONObject data) throws Exception {
        JSONObject req = new JSONObject()
                .put("cmd", cmd)
                .put("device_id", "BV20000002")
                .put("channel_id", channel)
                .put("channel", channel)
                .put("dev_username", "admin")
                .put("dev_passwd", "admin123")
                .put("httpSDKParam", new JSONObject().put("url", "/api/channel/osd").put("action", action).put("data", data));
        DeviceSDKWork work = TestWorkerBuilder.from(RuntimeEnvironment.getApplication(), DeviceSDKWork.class, Executors.newSingleThreadExecutor())
                .setInputData(new Data.Builder().putString("device_id_key", "BV20000002").putString("req_key", req.toString()).build())
                .build();
        return work.doWork();
    }

    private static JSONObject replyData(ListenableWorker.Result result) throws Exception {
        return new JSONObject(result.getOutputData().getString("ret_key")).getJSONObject("httpSDKParam").getJSONObject("data");
    }

    @Test
    public void setValueIsReturnedByTheNextGetOfThatChannelOnly() throws Exception {
        ListenableWorker.Result set = run("cmd_set_param", "set", 2, new JSONObject().put("osd_name", "Gate"));
        assertTrue(set instanceof ListenableWorker.Result.Success);

        ListenableWorker.Result get = run("cmd_get_param", "get", 2, new JSONObject());
        assertEquals("Gate", replyData(get).getString("osd_name"));
        assertTrue(!replyData(run("cmd_get_param", "get", 1, new JSONObject())).has("osd_name"));
    }
}
