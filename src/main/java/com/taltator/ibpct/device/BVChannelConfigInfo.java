/*
 * Holds the settings of one channel of a device reached by serial number, and turns menu queries
 * and setting changes into JSON commands. refresh sends two cmd_get_param requests, one for the
 * device and one for channel_info, through Repository, at most once per 15 seconds. The replies
 * come back through parse, which builds or updates a BVChannelInfo snapshot. Video choices
 * (stream, resolution, frame rate, code type, encode switch and quality) are held in the current*
 * fields, where -1 means unchanged. querySubAttr reports these ahead of the device values, and
 * saveVideoSetting sends them together and then clears them. Push image, motion switch, detection
 * area, schedule, reboot and factory reset are each sent at once.
 */
package com.taltator.ibpct.device;

import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.DeviceStream;
import com.fenlenia.lsplat.btv.player.bean.Motdata;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.tools.KLog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields fall into three groups: connection details fixed at construction, the parsed snapshot
 * with its refresh bookkeeping, and pending user choices. Before the first parse, nativeInfo is
 * null. In that state isEnable answers 1, isSubMenuEnable answers 17, queryAttr answers an empty
 * string, and settingIml returns without acting.
 */
public class BVChannelConfigInfo implements IDeviceConfig{

    /**
     * Sent as device_id in every command and also passed as the target of each sendData2Device
     * call.
     */
    private String serialNumber;
    private int channel;
    private String userName;
    private String password;

    private String ip;
    private int port;


    /**
     * Null until parse receives its first non-empty, non-duplicate text. After that it is updated
     * in place rather than replaced.
     */
    private BVChannelInfo nativeInfo;

    /**
     * Read only by isEnable for type 1073741838, which answers 6 when this is true and 1
     * otherwise.
     */
    private boolean isSupportCloudService = false;

    // use for prevent duplicate handling data
    private int lastParseString = 0;
    /**
     * Minimum gap between two refreshes: 15 * 1000 = 15000 ms.
     */
    private static final long REFRESH_TIME = 15 * 1000;
    private long lastRefreshTime = 0;



    /**
     * selected stream index, 0 by default
     */
    private int currentStreamTypePosition = 0;

    /**
     * -1 not changed
     */
    private int currentResolutionPosition = -1;
    /**
     * -1 not changed
     */
    private int currentRate = -1;
    /**
     * -1 not changed
     */
    private int currentCodeType = -1;

    /**
     * Enable or disable + encoding type
     * -1 not changed
     * 1 enable
     * 0 disable
     */
    private int currentCodeTypePlusOpenStatus = -1;


    /**
     * Starts false and turns true the first time any parsed text contains "quality". Later parses
     * never set it back to false.
     */
    private boolean isSupportQuality = false;

    /**
     * -1 not changed
     */
    private int currentQuality = -1;



    public BVChannelConfigInfo(String serialNumber, int channel, String userName, String password, String ip, int port, boolean isSupportCloudService) {
        this.serialNumber = serialNumber;
        // Negative channels are clamped, so -1 becomes 0 and that 0 goes out as channel_id and
        // channel in every channel command.
        this.channel = channel < 0 ? 0 : channel;
        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.isSupportCloudService = isSupportCloudService;
    }

    @Override
    public void refresh() {
        long currentTimeMillis = System.currentTimeMillis();
        // Throttle: with lastRefreshTime at 100000 and now at 110000 the gap is 10000 < 15000, so
        // nothing is sent. parse sets lastRefreshTime to 0, so the first refresh after any reply
        // always goes through.
        if (currentTimeMillis - lastRefreshTime < REFRESH_TIME){
            return;
        }
        // Clears the duplicate marker so that fresh replies are parsed even if their text matches
        // the previous one.
        lastParseString = 0;
        lastRefreshTime = currentTimeMillis;
        getNvrInfo();
        getChannelInfo();
    }

    /**
     * The URL form of refresh is not supported here. It sends nothing and always answers false.
     */
    @Override
    public boolean refresh(String url) {
        return false;
    }


    /**
     * Requests the device-wide parameters. It is the same request as getChannelInfo without
     * cmd_type and channel fields. Both replies arrive through parse.
     */
    private void getNvrInfo(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_get_param");
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("dev_username", userName);
            jsonObject.put("dev_passwd", password);
        }catch (JSONException ignore){}

        // JSONException is ignored, so whatever keys were put before a failure are still sent.
        Repository.getInstance().sendData2Device(serialNumber, jsonObject.toString());
    }

    private void getChannelInfo(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_get_param");
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("dev_username", userName);
            jsonObject.put("dev_passwd", password);
            // The channel number is sent under both channel_id and channel, matching every other
            // channel command in this class.
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("channel_id", channel);
            jsonObject.put("channel", channel);

        }catch (JSONException ignore){}

        Repository.getInstance().sendData2Device(serialNumber, jsonObject.toString());
    }


    @Override
    public void parse(String results) {
        // Any incoming reply, even an empty or duplicate one, reopens the refresh throttle.
        lastRefreshTime = 0;
        if (TextUtils.isEmpty(results)){
            return;
        }
        // The hash of the last parsed text is kept. A reply whose hash equals it is skipped, and
        // refresh resets the stored value to 0 so the next reply is parsed again.
        int hashCode = results.hashCode();
        if (hashCode == lastParseString){
            return;
        }
        lastParseString = hashCode;
        if (!isSupportQuality){
            isSupportQuality = results.contains("quality");
        }
        if (nativeInfo == null) {
            nativeInfo = BVChannelInfo.parseBVChannelInfo(results);
        } else {
            // Captures the motion-detect support flag before refreshData. If the flag was true, it
            // is restored afterwards, so a reply that leaves it out cannot turn support off.
            boolean supportMotDetOn = nativeInfo.isSupportMotDetOn();

            BVChannelInfo.refreshData(nativeInfo, results);

            if (supportMotDetOn) {
                nativeInfo.setSupportMotDetOn(supportMotDetOn);
            }
        }

    }



    /**
     * Answers 1 for every type before the first parse. Type 1073741835 follows pushImageEnable,
     * type 1073741838 follows isSupportCloudService, types 1073741825, 1073741828 and 1073741831
     * always answer 6, and any other type answers 1.
     */
    @Override
    public int isEnable(int type) {
        if (nativeInfo == null){
            return 1;
        }
        if (type == 1073741835){
            return pushImageEnable() ? 6 : 1;
        }else if (type == 1073741825){
            return 6;
        }else if (type == 1073741838){
            return isSupportCloudService ? 6 : 1;
        }else if (type == 1073741828 || type == 1073741831){
            return 6;
        }
        return 1;
    }

    @Override
    public int isSubMenuEnable(int type) {
        try {
            int i = isSubMenuEnableIml(type);
            // Shift binds tighter than bitwise or, so the result is (1 << 4) | i = 16 | i; for
            // example i = 6 gives 22 and i = 1 gives 17. The catch path returns a bare 1 without
            // the 16 bit.
            return 0x00000001 << 4 | i;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Answers 1 when nativeInfo is null, and whenever a branch's conditions fail the code falls
     * through to the final 1. The other answers are 2, 6 and 14, depending on the type and the
     * parsed data.
     */
    private int isSubMenuEnableIml(int type){
        if (nativeInfo == null){
            return 1;
        }
        // Quality: 1 if no parsed text has mentioned quality, 2 when the channel type is 1, and 6
        // otherwise.
        if (type == -2147483518){
            if (isSupportQuality){
                if (nativeInfo.getChannel_type() == 1){
                    return 2;
                }
                return 6;
            }
            return 1;
        }
        else if (type == -2147483638){
            // Type -2147483638 answers 6 as soon as at least one stream is listed.
            return (nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0)  ? 6 : 1;
        }
        else if (type == -2147483635){
            // Needs the selected stream index to be inside the stream list and that stream to have
            // a non-empty resolution list.
            if (nativeInfo.getStream() != null
                    && nativeInfo.getStream().size() > 0){
                if (currentStreamTypePosition >= 0
                        && currentStreamTypePosition < nativeInfo.getStream().size()){
                    DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (deviceStream != null
                            && deviceStream.getResolution() != null
                            && deviceStream.getResolution().size() > 0){
                        return 6;
                    }
                }
            }
        }
        else if (type == -2147483634){
            if (nativeInfo.getStream() != null
                    && nativeInfo.getStream().size() > 0){
                if (currentStreamTypePosition >= 0
                        && currentStreamTypePosition < nativeInfo.getStream().size()){
                    DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (deviceStream != null
                            && deviceStream.getFrame_rate() != null
                    ){
                        return 6;
                    }
                }
            }
        }
        else if (type == -2147483637){
            // Code type answers 14 whenever the enable block exists, whether or not its code type
            // list is present.
            if (nativeInfo.getEnable() != null){
                return 14;
            }
        }
        else if (type == -2147483636){
            // The encode switch is offered only when the device reports support. It is hidden when
            // the selected code type is MJPEG.
            if (nativeInfo.getEnable() != null
                    && nativeInfo.getEnable().getExist_code_type() != null) {
                if (! nativeInfo.getEnable().isIssupport()){
                    return 1;
                }
                String codeTypeName;
                // The selected name comes from the pending currentCodeType, else from the device's
                // now_code_type index. An index outside the list throws, which is caught here and
                // answers 1.
                try {
                    if (currentCodeType != -1){
                        codeTypeName = nativeInfo.getEnable().getExist_code_type().get(currentCodeType);
                    }else {
                        codeTypeName = nativeInfo.getEnable().getExist_code_type().get(nativeInfo.getEnable().getNow_code_type());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    return 1;
                }
                // Case-insensitive comparison: "mjpeg" and "MJPEG" both match and answer 1.
                if (TextUtils.equals(codeTypeName.toLowerCase(Locale.US), "MJPEG".toLowerCase(Locale.US))){
                    return 1;
                }
                return 6;
            }
        }
        else if (type == -2147483584){
            return nativeInfo.isSupportMotDetOn() ? 6 : 1;
        }
        else if (type == -2147483582){
            // The motion area needs motion-detect support and a parsed area list. An empty list
            // still answers 6.
            if (nativeInfo.isSupportMotDetOn()
                    && nativeInfo.getAreaAlarm() != null){
                return 6;
            }
        }
        else if (type == -2147483580){
            // The schedule needs motion-detect support and at least one Motdata entry.
            if (nativeInfo.isSupportMotDetOn()
                    && nativeInfo.getMotdata() != null
                    && nativeInfo.getMotdata().size() > 0
            ){
                return 6;
            }
        }
        return 1;
    }

    @Override
    public void setting(int type, String value) {
        try {
            // A runtime exception in settingIml, for example a non-numeric value in the resolution
            // or rate branch, leads to a refresh. That refresh is still subject to the 15-second
            // throttle.
            settingIml(type, value);
        }catch (Exception e){
            refresh();
        }

    }

    private void settingIml(int type, String value){
        KLog.d("debug BVChannelConfigInfo setting configOption = %d , params = %s", type, value);

        if (nativeInfo == null){
            return;
        }

        // A parsed quality is only held here. It reaches the device when saveVideoSetting next
        // runs. A value that does not parse leaves the previous pending quality in place.
        if (type == -2147483518){
            try {
                currentQuality = Integer.parseInt(value);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else if (type == 1073741828){
            // Type 1073741828 commits all pending video choices.
            saveVideoSetting();
        }
        else if (type == 1073741839){
            resetDevice();
        }
        else if (type == 1073741840){
            rebootDevice();
        }
        else if (type == 1073741835){
            // Only the exact string "1" counts as on; any other value, including null, sends
            // false.
            setPushImageStatus(TextUtils.equals("1", value));
        }
        else if (type == -2147483584){
            setMotionStatus(TextUtils.equals("1", value));
        }
        else {
            // This inner try covers only the stream-type and code-type branches. A bad number
            // there returns quietly with no refresh.
            try {
                if (type == -2147483638){
                    // Out-of-range indices are ignored. Without a stream list, the selection falls
                    // back to 0.
                    int index = Integer.parseInt(value);
                    if (nativeInfo.getStream() != null){
                        if (index >= 0 && index < nativeInfo.getStream().size()){
                            currentStreamTypePosition = index;
                        }else {
                            // error
                            return;
                        }
                    }else {
                        currentStreamTypePosition = 0;
                    }
                    // The pending resolution and rate are indices into the previous stream's
                    // lists, so they are dropped when the stream changes.
                    currentResolutionPosition = -1;
                    currentRate = -1;
                    return;
                }

                if (type == -2147483637){
                    // When the code type list is null the index is not checked and currentCodeType
                    // is left as it was, but the encode switch is still reset and the save still
                    // runs.
                    int index = Integer.parseInt(value);
                    if (nativeInfo.getEnable() != null && nativeInfo.getEnable().getExist_code_type() != null){
                        if (index >= 0 && index < nativeInfo.getEnable().getExist_code_type().size()){
                            currentCodeType = index;
                        }else {
                            return;
                        }
                    }


                    // Changing the code type discards a pending encode switch and commits at once,
                    // unlike the other video choices.
                    currentCodeTypePlusOpenStatus = -1;
                    saveVideoSetting();
                    return;

                }
            }catch (Exception e){
                return;
            }


            if (type == -2147483636){
                if (nativeInfo.getEnable() != null){
                    // Stored as 1 or 0 and sent by saveVideoSetting as enable true plus isopen.
                    currentCodeTypePlusOpenStatus = TextUtils.equals("1", value) ? 1 : 0;
                }
            }
            else if (type == -2147483635){
                if (nativeInfo.getStream() != null
                        && nativeInfo.getStream().size() > 0){
                    if (currentStreamTypePosition >= 0
                            && currentStreamTypePosition < nativeInfo.getStream().size()){
                        DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
                        if (deviceStream != null){
                            // Accepts 0 to size - 1 of the selected stream's resolution list;
                            // other values leave the pending resolution unchanged.
                            int index = Integer.parseInt(value);
                            if (index >= 0 && index < deviceStream.getResolution().size()){
                                currentResolutionPosition = index;
                            }else {
                                // error
                                return;
                            }
                        }
                    }
                }
            }
            else if (type == -2147483634){
                if (nativeInfo.getStream() != null
                        && nativeInfo.getStream().size() > 0){
                    if (currentStreamTypePosition >= 0
                            && currentStreamTypePosition < nativeInfo.getStream().size()){
                        DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
                        if (deviceStream != null
                                && deviceStream.getFrame_rate() != null
                        ){
                            int index = Integer.parseInt(value);
                            // The upper bound is inclusive: with totle_rate 25, any value from 0
                            // to 25 is accepted, which is 26 values.
                            if (index >= 0 && index <= deviceStream.getFrame_rate().getTotle_rate()){
                                currentRate = index;
                            }else {
                                // error
                                return;
                            }
                        }
                    }
                }
            }


            else if (type == -2147483582){
                // The value must be a JSON array text. It is forwarded unchanged as alarm_area,
                // and a parse failure is swallowed.
                setMotionDetectionArea(value);
            }
            else if (type == -2147483580){
                // The only caller in this class passes false, so the motst and motet keys are
                // used.
                setDetectionTime(value, false);
            }
        }
    }




    @Override
    public String queryAttr(int type, String param) {
        if (nativeInfo == null){
            return "";
        }
        if (type == 1073741835){
            // Answers "1" only when the device supports the push switch and reports push as on.
            return pushImageEnable() && nativeInfo.isPushImage() ? "1" : "0";
        }
        return "";

    }

    /**
     * Any exception from the lookup, including JSONException, is logged and turned into an empty
     * string.
     */
    @Override
    public String querySubAttr(int type, String param) {
        try {
            return querySubAttrIml(type,param);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    private String querySubAttrIml(int type, String param) throws JSONException {
        if (type == -2147483518){
            // quality of the selected stream
            if (nativeInfo != null
                    && nativeInfo.getStream() != null
                    && nativeInfo.getStream().size() > 0) {
                if (currentStreamTypePosition >= 0
                        && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (deviceStream != null) {
                        // {"current": the pending level, else the stream's, "array": the six quality levels 0..5}
                        return new JSONObject().put("current", currentQuality != -1 ? currentQuality : deviceStream.getQuality())
                                .put("array", new JSONArray(new int[]{0, 1, 2, 3, 4, 5})).toString();
                    }
                }
            }
            return "";
        }
        else if (type == -2147483634) {
            if (nativeInfo != null
                    && nativeInfo.getStream() != null
                    && nativeInfo.getStream().size() > 0) {
                if (currentStreamTypePosition >= 0
                        && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (deviceStream != null && deviceStream.getFrame_rate() != null) {
                        // For frame rate, param "0" asks for the current value (the pending one
                        // first) and "1" asks for the maximum. Any other param falls through to an
                        // empty string.
                        if (TextUtils.equals("0", param)) {
                            if (currentRate != -1) {
                                return String.valueOf(currentRate);
                            }
                            return String.valueOf(deviceStream.getFrame_rate().getNow_rate());
                        } else if (TextUtils.equals("1", param)) {
                            return String.valueOf(deviceStream.getFrame_rate().getTotle_rate());
                        }
                    }
                }
            }

            return "";
        }
        else if (type == -2147483637){
            if (nativeInfo == null || nativeInfo.getEnable() == null){
                return "";
            }
            // Param "0" gives the selected code type index and "1" gives the JSON array of code
            // type names, which is empty when the list is null.
            if (TextUtils.equals("0", param)) {
                if (currentCodeType != -1){
                    return String.valueOf(currentCodeType);
                }
                return String.valueOf(nativeInfo.getEnable().getNow_code_type());

            } else if (TextUtils.equals("1", param)) {
                JSONArray jsonArray = new JSONArray();
                if (nativeInfo.getEnable().getExist_code_type() != null) {
                    for (String s : nativeInfo.getEnable().getExist_code_type()) {
                        jsonArray.put(s);
                    }
                }
                return jsonArray.toString();
            }
            return "";
        }

        else if (type == -2147483636){
            if (nativeInfo == null || nativeInfo.getEnable() == null){
                return "";
            }
            // A pending switch value takes priority over the device's isopen flag.
            if (currentCodeTypePlusOpenStatus != -1){
                return currentCodeTypePlusOpenStatus == 1 ? "1" : "0";
            }
            return nativeInfo.getEnable().isIsopen() ? "1" : "0";
        }

        else if (type == -2147483584){
            return motionSwitchStatus() ? "1" : "0";
        }
        else if (type == -2147483582) {
            // Param "0" answers a fixed grid of 18 rows by 22 columns even before the first parse.
            // Any other param answers the area strings as a JSON array.
            if (TextUtils.equals("0", param)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("row", 18);
                    jsonObject.put("column", 22);
                } catch (JSONException ignore) {
                }
                return jsonObject.toString();
            } else {
                if (nativeInfo == null || nativeInfo.getAreaAlarm() == null) {
                    return "";
                }
                JSONArray jsonArray = new JSONArray();
                for (String s : nativeInfo.getAreaAlarm()) {
                    jsonArray.put(s);
                }
                return jsonArray.toString();
            }
        }
        else if (type == -2147483580){
            if (nativeInfo.isSupportMotDetOn()
                    && nativeInfo.getMotdata() != null
                    && nativeInfo.getMotdata().size() > 0){
                // Builds one array per Motdata entry, each holding [start, end] pairs, for example
                // [[["08:00","12:00"]]]. Null entries or entries without times are skipped. If the
                // condition fails, the final empty string is returned.
                JSONArray time_jsonArray = new JSONArray();
                for (Motdata timeList : nativeInfo.getMotdata()){
                    if (timeList == null || timeList.getTime() == null){
                        continue;
                    }
                    JSONArray jsonArray = new JSONArray();
                    for (Motdata.AlarmTime alarmTime : timeList.getTime()){
                        JSONArray para = new JSONArray();
                        para.put(alarmTime.getMotst());
                        para.put(alarmTime.getMotet());
                        jsonArray.put(para);
                    }
                    time_jsonArray.put(jsonArray);
                }
                return time_jsonArray.toString();
            }

        }

        else if (type == -2147483635){
            // stream child item
            if (nativeInfo == null || nativeInfo.getStream() == null || nativeInfo.getStream().size() <= 0){
                return "";
            }
            if (currentStreamTypePosition < 0 || currentStreamTypePosition >= nativeInfo.getStream().size()){
                return "";
            }
            DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
            if (deviceStream == null || deviceStream.getResolution() == null){
                return "";
            }

            // Param "0" gives the pending resolution index, else the stream's now_resolution.
            // Param "1" lists that stream's resolution names.
            if (TextUtils.equals("0", param)){
                if (currentResolutionPosition != -1){
                    return String.valueOf(currentResolutionPosition);
                }
                return String.valueOf(deviceStream.getNow_resolution());
            }else if (TextUtils.equals("1", param)){
                JSONArray jsonArray = new JSONArray();
                for (String s : deviceStream.getResolution()){
                    jsonArray.put(s);
                }
                return jsonArray.toString();
            }
            return "";
        }

        else if (type == -2147483638){
            // stream type

            if (TextUtils.equals("0", param)){
                // Reading the stream type also repairs the selection: an out-of-range index, or a
                // missing list, resets it to 0 before it is returned.
                if (nativeInfo != null){
                    if (nativeInfo.getStream() != null){
                        if (currentStreamTypePosition < 0 || currentStreamTypePosition >= nativeInfo.getStream().size()){
                            currentStreamTypePosition = 0;
                        }
                    }else {
                        currentStreamTypePosition = 0;
                    }
                    return String.valueOf(currentStreamTypePosition);
                }
                return "0";
            }else if (TextUtils.equals("1", param)){
                if (nativeInfo != null && nativeInfo.getStream() != null){
                    // Bit mask of available streams, one bit per stream for the first three: 2
                    // streams give 1 | 2 = 3, and 3 or more give 7.
                    int items = 0;
                    int[] types = new int[]{1, 2, 4};
                    for (int i = 0; i < nativeInfo.getStream().size(); i++){
                        if (i < 3){
                            items |= types[i];
                        }else {
                            break;
                        }
                    }
                    return String.valueOf(items);
                }
            }
            return "";
        }

        return "";
    }


    /**
     * Expects text like {"week":1,"data":[["08:00","23:59"]]} and sends time
     * [{"motst":"08:00","motet":"24:00"}] with week_day 1. Any exception, such as a missing data
     * array, drops the command silently.
     */
    private void setDetectionTime(String timeParam, boolean isSmart){
        try {
            JSONObject jsonObject = new JSONObject(timeParam);
            int week = jsonObject.optInt("week");
            JSONObject command = new JSONObject();
            command.put("device_id", serialNumber);
            command.put("dev_username", userName);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            JSONArray time_jsonArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i ++){
                JSONArray obj = jsonArray.optJSONArray(i);
                JSONObject item = new JSONObject();
                item.put(isSmart ? "smartst" : "motst", obj.optString(0));
                String data = obj.optString(1);
                // An end time of exactly "23:59" is sent as "24:00"; any other end time is sent
                // unchanged.
                if (TextUtils.equals(data, "23:59")){
                    data = "24:00";
                }
                item.put(isSmart ? "smartet" : "motet", data);
                time_jsonArray.put(item);
            }
            command.put("time", time_jsonArray);
            command.put("channel_id", channel);
            command.put("dev_passwd", password);
            command.put("channel", channel);
            command.put("week_day", week);
            Repository.getInstance().sendData2Device(serialNumber, command.toString());
        }catch (Exception e){
        }
    }

    private void setMotionDetectionArea(String rangeParams){
        JSONObject command = new JSONObject();
        try {

            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", channel);
            command.put("dev_passwd", password);
            command.put("channel", channel);
            // The array is built after the fixed keys, so bad input throws here, is caught, and
            // nothing is sent.
            JSONArray jsonArray = new JSONArray(rangeParams);
            command.put("alarm_area", jsonArray);
            Repository.getInstance().sendData2Device(serialNumber, command.toString());
        }catch (Exception e){
        }
    }

    /**
     * Sends motswitch as a JSON boolean. The reported state changes only after a later parse.
     */
    private void setMotionStatus(boolean status){
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "cmd_set_param");
            command.put("cmd_type", "channel_info");
            command.put("device_id", serialNumber);
            command.put("channel_id", channel);
            command.put("channel", channel);
            command.put("dev_username", userName);
            command.put("dev_passwd", password);
            command.put("motswitch", status);
        } catch (JSONException ignore) {}
        Repository.getInstance().sendData2Device(serialNumber, command.toString());
    }


    /**
     * Sends the pending code type, resolution, quality, frame rate and encode switch to the device.
     */
    private void saveVideoSetting(){
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", channel);
            command.put("dev_passwd", password);
            command.put("channel", channel);
            // Tracks whether any video field was added. The stream index is put again by each
            // field, always with the same value, so it appears once.
            boolean isModify = false;
            if(currentCodeType != -1){
                command.put("now_code_type", currentCodeType);
                isModify = true;
            }
            if (currentResolutionPosition != -1){
                command.put("stream", currentStreamTypePosition);
                command.put("now_resolution", currentResolutionPosition);
                isModify = true;
            }
            if (currentQuality != -1){
                command.put("stream", currentStreamTypePosition);
                command.put("quality", currentQuality);
                isModify = true;
            }
            if (currentRate != -1){
                command.put("stream", currentStreamTypePosition);
                command.put("now_rate", currentRate);
                isModify = true;
            }
            // A pending encode switch sends the command with enable and isopen together with any
            // other pending fields. With nothing pending at all, a refresh is requested instead of
            // an empty command.
            if (currentCodeTypePlusOpenStatus != -1){
                command.put("enable", true);
                command.put("isopen", currentCodeTypePlusOpenStatus == 1);
                Repository.getInstance().sendData2Device(serialNumber, command.toString());
            } else if (! isModify){
                refresh();
            } else {
                Repository.getInstance().sendData2Device(serialNumber, command.toString());
            }
            // clearCache resets every pending choice including the stream index, so the index is
            // saved and restored to keep the user's stream selected.
            int currentStreamTypePosition_back = currentStreamTypePosition;
            clearCache();
            currentStreamTypePosition = currentStreamTypePosition_back;
        } catch (JSONException ignore) {}
    }

    /**
     * Switches image push on or off.
     * @param status boolean
     */
    private void setPushImageStatus(boolean status){
        // Unlike the other set commands, no channel fields are put, so this command goes out at
        // device level.
        JSONObject command = new JSONObject();
        try {
            command.put("cmd", "cmd_set_param");
            command.put("cmd_type", "channel_info");
            command.put("device_id", serialNumber);
            command.put("dev_username", userName);
            command.put("dev_passwd", password);
            command.put("push_image", status);
        } catch (JSONException ignore) {}
        Repository.getInstance().sendData2Device(serialNumber, command.toString());

    }

    /**
     * 重启设备
     */
    private void rebootDevice(){
        // Sends restart true for this channel and expects no reply handling here.
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", channel);
            command.put("dev_passwd", password);
            command.put("channel", channel);
            command.put("restart", true);
        } catch (JSONException ignore) {}
        Repository.getInstance().sendData2Device(serialNumber, command.toString());
    }


    /**
     * 恢复出厂设置
     */
    private void resetDevice(){
        // Sends factory_reset true with the same channel fields as the reboot command.
        JSONObject command = new JSONObject();
        try {
            command.put("dev_username", userName);
            command.put("device_id", serialNumber);
            command.put("cmd_type", "channel_info");
            command.put("cmd", "cmd_set_param");
            command.put("channel_id", channel);
            command.put("dev_passwd", password);
            command.put("channel", channel);
            command.put("factory_reset", true);
        } catch (JSONException ignore) {}
        Repository.getInstance().sendData2Device(serialNumber, command.toString());
    }


    /**
     * False before the first parse. Otherwise it is the device's push-switch support flag.
     */
    private boolean pushImageEnable(){
        return nativeInfo != null && nativeInfo.isSupportPushImageSwitch();
    }



    /**
     * Reports the parsed motion-detect state, not a pending one: setMotionStatus keeps no local
     * copy.
     */
    private boolean motionSwitchStatus(){
        return nativeInfo != null && nativeInfo.isMotDetOn();
    }


    /**
     * Restores the defaults: stream 0, and -1 for every other pending choice. saveVideoSetting
     * calls this after each commit.
     */
    @Override
    public void clearCache() {
        currentStreamTypePosition = 0;
        currentResolutionPosition = -1;
        currentRate = -1;
        currentCodeType = -1;
        currentCodeTypePlusOpenStatus = -1;
        currentQuality = -1;
    }
}
