/*
 * Runs the device request through DeviceSDKWork.doWork(), rebuilds one cruise from both the
 * request JSON and the reply JSON, and stores it with PtzViewModel.putPtzCruise. The reply is read
 * from the parent's output under BaseBtvWork.RET_KEY. The parent's result is returned unchanged,
 * so a parsing error only skips the store and the work still succeeds.
 */
package com.taltator.ibpct.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.taltator.ibpct.device.PtzCruise;
import com.taltator.ibpct.device.PtzCruiseChild;
import com.taltator.ibpct.page.home.PtzViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one cruise of a channel from the device ("req_key", a ptz-cruise get) and hands it to
 * PtzViewModel. "nvr_cruise_id_key" is the zero-based slot; the list shows it one-based.
 */
public class PtzCruiseWork extends DeviceSDKWork {
    public PtzCruiseWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A result that is not a success from the device call is passed on as it is, with nothing
        // parsed or stored.
        Result result = super.doWork();
        if (!(result instanceof Result.Success)) {
            return result;
        }
        try {
            JSONObject request = new JSONObject(getInputData().getString("req_key"));
            JSONObject requestData = request.getJSONObject("httpSDKParam").optJSONObject("data");
            JSONObject reply = new JSONObject(result.getOutputData().getString(BaseBtvWork.RET_KEY));
            JSONObject data = reply.getJSONObject("httpSDKParam").optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            PtzCruise ptzCruise = new PtzCruise();
            ptzCruise.setDeviceId(getInputData().getString("device_id_key"));
            ptzCruise.setChannel(request.optInt("channel"));
            // The reply's cruiseIdx wins, with the request's as fallback. For example, a reply
            // without cruiseIdx for a request with cruiseIdx 2 keeps 2, and with neither present
            // the index is 0.
            ptzCruise.setCruiseIdx(data.optInt("cruiseIdx", requestData == null ? 0 : requestData.optInt("cruiseIdx")));
            ptzCruise.setPosition(getInputData().getInt("nvr_cruise_id_key", 0) + 1);
            ptzCruise.setCruisePresetMax(data.optInt("cruisePresetMax"));
            List<PtzCruiseChild> childList = new ArrayList<>();
            JSONArray presetArray = data.optJSONArray("cruisePresetList");
            for (int i = 0; presetArray != null && i < presetArray.length(); i++) {
                JSONObject preset = presetArray.getJSONObject(i);
                // Presets flagged enablePreset false are dropped. Presets without the flag are
                // kept, and every kept child is marked enabled.
                if (preset.has("enablePreset") && !preset.optBoolean("enablePreset")) {
                    continue;
                }
                PtzCruiseChild child = new PtzCruiseChild();
                child.setPresetIdx(preset.optInt("presetIdx"));
                child.setSpeed(preset.optInt("speed"));
                child.setPresetDweelTime(preset.optInt("presetDweelTime"));
                child.setEnablePreset(true);
                childList.add(child);
            }
            ptzCruise.setCruisePresetList(childList);
            PtzViewModel.putPtzCruise(ptzCruise);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
