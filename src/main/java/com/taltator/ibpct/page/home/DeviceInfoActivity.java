/*
 * Shows the details of one bound device, chosen by the id in the launching intent, and lets the
 * user rename it, move it to another group, open the sharing or settings pages, delete it, and
 * check for and start a firmware upgrade. onCreate wires the click handlers and then observes Room
 * LiveData for four sources: the device row, its cached config responses keyed by API path, the
 * user's groups and the device's share users. All views are refreshed from those observers. Device
 * queries go out as DeviceSDKWork jobs through requestDeviceInfo, and the work output is never
 * read; version and upgrade data come from the deviceConfigDao observers for the same paths. The
 * fields groupId, currentDeviceInfo, currentVersion, serviceCheckVersion and shouldToUpgrade are
 * shared between click handlers and observers, and a groupId of 1 blocks the settings, group,
 * share and version actions.
 */
package com.taltator.ibpct.page.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltator.ibpct.R;
import com.taltator.ibpct.device.DeviceLocalInfo;
import com.taltator.ibpct.device.NvrVersionInfo;
import com.taltator.ibpct.device.nvr.DevNetTcpIpInfo;
import com.taltator.ibpct.dialog.EditValueDialogFragment;
import com.taltator.ibpct.dialog.ListDialog;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceConfig;
import com.taltator.ibpct.model.room.entity.DeviceGroup;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.taltator.ibpct.model.room.entity.DeviceShareUserInfo;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.page.device.config.IPCDeviceConfigurationActivity;
import com.taltator.ibpct.page.device.config.NewNvrConfigActivity;
import com.taltator.ibpct.page.device.config.wifi.WifiNvrConfigActivity;
import com.taltator.ibpct.tools.KLog;
import com.taltator.ibpct.worker.ChangeDeviceNameWork;
import com.taltator.ibpct.worker.DeleteBindDeviceWork;
import com.taltator.ibpct.worker.DeviceSDKWork;
import com.taltator.ibpct.worker.DeviceShareUserWork;
import com.taltator.ibpct.worker.IpcUpgradeFileWork;
import com.taltator.ibpct.worker.MoveDeviceGroupWork;
import com.taltator.ibpct.worker.RefreshDeviceListWork;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoActivity extends BaseActivity {
    /**
     * Intent extra key for the device id. The same name is reused as the input key given to
     * DeviceShareUserWork in getShareUserList.
     */
    private static final String DEVICE_ID_KEY = "device_id_k";

    /**
     * The device id is the only input. onCreate reads it only after every click listener is set,
     * and before any observer that uses it is registered.
     */
    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceInfoActivity.class);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        context.startActivity(intent);
    }

    private TextView deviceTypeTextView, deviceSNTextView, deviceStatusTextView, deviceMacTextView,
            deviceWifiMacTextView, deviceNameTextView, deviceGroupTextView, deviceShareNumTextView,
            deviceVersionTextView;
    private ImageView deviceStatusImageView;
    private EditValueDialogFragment editDeviceNameDialogFragment;
    private ListDialog groupListDialog;
    private WarningDialogFragment warningDialogFragment,versionDialogFragment;
    private String deviceId;
    /**
     * Category id copied from the observed device row. It is 0 until the first row arrives, so the
     * group-1 guards let clicks through until then. The value 1 marks the shared group.
     */
    private long groupId = 0;
    /**
     * The latest non-null device row. While it is null, the version click returns at once and
     * toUpgrade shows nothing.
     */
    private DeviceInfo currentDeviceInfo;
    /**
     * Groups the device can be moved to, holding only ids of 0 or more and never id 1. It is
     * cleared and refilled on every group-list change, and its order defines the dialog option
     * indices.
     */
    private final List<DeviceGroup> deviceGroupList = new ArrayList<>();
    /**
     * Name of group 1, taken from the group list. It is shown in place of a lookup when the device
     * sits in that group.
     */
    private String shareGroupName = "";
    /**
     * currentVersion holds the device's own firmware version and serviceCheckVersion the newest
     * version found. Both are written by the config observers and read when deciding whether to
     * offer an upgrade.
     */
    private String currentVersion,serviceCheckVersion;
    /**
     * Set only by a version click, so the next matching upgrade-config emission may open the
     * upgrade dialog. Each observer clears it when it acts on it, so later refreshes of the same
     * row do not reopen the dialog.
     */
    private boolean shouldToUpgrade = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_activity_device_info);
        getCustomTitleView().setTitleContent(R.string.device_detail);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.hs_me_set, 0, 0, 0);
        getCustomTitleView().setTitleRightContent(getString(R.string.setting_title));
        // Settings button, ignored for group 1. The device row is read on a background thread
        // because Room refuses main-thread queries by default. The IPC config page, the Wi-Fi NVR
        // page (devType 2) or the other NVR page is opened; if no bound row exists, only the
        // loading indicator is dismissed.
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(v -> {
            if (groupId == 1L) {
                return;
            }
            showLoading();
            new Thread(() -> {
                DeviceInfo deviceInfo=AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId);
                if (deviceInfo != null) {
                    if (deviceInfo.isIPC()) {
                        IPCDeviceConfigurationActivity.start(requireActivity(), deviceId);
                    } else {
                        if (deviceInfo.getDevType()==2){
                            WifiNvrConfigActivity.start(requireActivity(),deviceId);
                        }else{
                            NewNvrConfigActivity.start(requireActivity(),deviceId);
                        }
                    }
                }
                dismissLoading();
            }).start();
        });
        deviceTypeTextView = findViewById(R.id.device_type_content);
        deviceSNTextView = findViewById(R.id.device_sn_content);
        deviceStatusImageView = findViewById(R.id.device_status);
        deviceStatusTextView = findViewById(R.id.device_status_content);
        deviceMacTextView = findViewById(R.id.device_mac_content);
        deviceWifiMacTextView = findViewById(R.id.device_wifi_mac_content);
        deviceNameTextView = findViewById(R.id.current_device_name);
        deviceGroupTextView = findViewById(R.id.current_group_name);
        deviceShareNumTextView = findViewById(R.id.current_share_num);
        deviceVersionTextView = findViewById(R.id.current_version);

        // The MAC rows are hidden by hiding their parent layouts. Nothing in this class makes them
        // visible again, though setOnlineStatus still toggles their enabled state.
        setLayoutVisibility(deviceMacTextView, View.GONE);
        setLayoutVisibility(deviceWifiMacTextView, View.GONE);

        // The rename dialog and its listener are built once and reused. The listener compares
        // against deviceNameTextView at submit time, so it always sees the currently shown name.
        findViewById(R.id.device_name_layout).setOnClickListener(v -> {
            if (editDeviceNameDialogFragment == null) {
                editDeviceNameDialogFragment = new EditValueDialogFragment();
                editDeviceNameDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                    @Override
                    public boolean onEditValue(String value) {
                        // An empty name is refused with false. A name equal to the shown one
                        // returns true without queuing any work.
                        if (TextUtils.isEmpty(value)) {
                            return false;
                        }
                        if (!TextUtils.equals(value, deviceNameTextView.getText())) {
                            showLoading();
                            // The "device_id_nk" and "device_nk" keys must match the ones
                            // ChangeDeviceNameWork reads.
                            OneTimeWorkRequest changeNameWork = new OneTimeWorkRequest.Builder(ChangeDeviceNameWork.class)
                                    .setInputData(new Data.Builder()
                                            .putString("device_id_nk", deviceId)
                                            .putString("device_nk", value)
                                            .build())
                                    .build();
                            // RefreshDeviceListWork is chained after the rename, so WorkManager
                            // runs it only if the rename succeeds. A failed rename marks the
                            // refresh as failed too.
                            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RefreshDeviceListWork.class).build();
                            UUID workId = changeNameWork.getId();
                            WorkManager.getInstance(requireActivity()).beginWith(changeNameWork).then(request).enqueue();
                            // Only the rename job is observed. Loading is dismissed once it
                            // reaches any finished state, and on failure or cancellation the
                            // "ret_key" output text, if present, is shown.
                            WorkManager.getInstance(requireActivity()).getWorkInfoByIdLiveData(workId).observe(DeviceInfoActivity.this, new Observer<WorkInfo>() {
                                @Override
                                public void onChanged(WorkInfo workInfo) {
                                    if (workInfo.getState().isFinished()) {
                                        dismissLoading();
                                        if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                                            String message = workInfo.getOutputData().getString("ret_key");
                                            if (!TextUtils.isEmpty(message)) {
                                                showMessage(message);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        return true;
                    }
                });
            }
            editDeviceNameDialogFragment.setTitle(getString(R.string.device_name));
            // Names longer than 32 characters cannot be entered. The dialog is prefilled with the
            // currently shown name on every open.
            editDeviceNameDialogFragment.setMaxInputLength(32);
            editDeviceNameDialogFragment.setEditTextHint(getString(R.string.device_name));
            editDeviceNameDialogFragment.setDefaultEditName(deviceNameTextView.getText().toString());
            editDeviceNameDialogFragment.show(getSupportFragmentManager(), "editor_device_name");
        });

        // Moving a device is blocked while it is in group 1. The options dialog and its listener
        // are built once.
        findViewById(R.id.device_group_layout).setOnClickListener(v -> {
            if (groupId == 1L) {
                return;
            }
            if (groupListDialog == null) {
                groupListDialog = new ListDialog();
                groupListDialog.setListener(new ListDialog.OptionsListener() {
                    @Override
                    public void onOption(int index, int kind) {
                        // The index maps straight into deviceGroupList because the option list
                        // below skips negative ids, and the observer never stores any. Both lists
                        // therefore have the same order and length. This local groupId shadows the
                        // field, which changes only when the device row updates.
                        long groupId = deviceGroupList.get(index).getGroupId();
                        showLoading();
                        OneTimeWorkRequest moveDeviceWork = new OneTimeWorkRequest.Builder(MoveDeviceGroupWork.class)
                                .setInputData(new Data.Builder()
                                        .putString("device_id_nk", deviceId)
                                        .putLong("group_nk", groupId)
                                        .build())
                                .build();
                        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RefreshDeviceListWork.class).build();
                        UUID workId = moveDeviceWork.getId();
                        WorkManager.getInstance(requireActivity()).beginWith(moveDeviceWork).then(request).enqueue();
                        WorkManager.getInstance(requireActivity()).getWorkInfoByIdLiveData(workId).observe(DeviceInfoActivity.this, new Observer<WorkInfo>() {
                            @Override
                            public void onChanged(WorkInfo workInfo) {
                                if (workInfo.getState().isFinished()) {
                                    dismissLoading();
                                    if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                                        String message = workInfo.getOutputData().getString("ret_key");
                                        if (!TextUtils.isEmpty(message)) {
                                            showMessage(message);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }
            // Options are rebuilt from the current deviceGroupList on every open, so groups added
            // or removed since the last open are reflected.
            List<String> list = new ArrayList<>();
            for (DeviceGroup item : deviceGroupList) {
                if (item.getGroupId() < 0L) {
                    continue;
                }
                list.add(item.getGroupName());
            }
            groupListDialog.setOptionsList(list);
            groupListDialog.show(getSupportFragmentManager(), "choose_group");
        });

        // Sharing is blocked in group 1. The row is read off the main thread. An IPC device opens
        // ShareMenuActivity with the fixed string "[1]", while other devices go to
        // ShareChooseChannelActivity first.
        findViewById(R.id.device_share_layout).setOnClickListener(v -> {
            if (groupId == 1L) {
                return;
            }
            showLoading();
            new Thread(() -> {
                DeviceInfo deviceInfo = AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId);
                if (deviceInfo != null) {
                    if (deviceInfo.isIPC()) {
                        ShareMenuActivity.start(requireActivity(), deviceId, "[1]");
                    } else {
                        ShareChooseChannelActivity.start(requireActivity(), deviceId);
                    }
                }
                dismissLoading();
            }).start();
        });

        // Needs a loaded device row outside group 1. shouldToUpgrade is set before the query goes
        // out so that the config observer handling the reply knows the user asked. An IPC queries
        // "/api/upgrade/online_update" with action "get"; other devices query
        // "/api/system/online-update" with action "search".
        findViewById(R.id.device_version_layout).setOnClickListener(v -> {
            if (currentDeviceInfo == null) {
                return;
            }
            if (groupId == 1L) {
                return;
            }
            shouldToUpgrade=true;
            if(currentDeviceInfo.isIPC()){
                requestProtocol(currentDeviceInfo,"/api/upgrade/online_update");
            }else{
                checkNvrVersion(currentDeviceInfo,"/api/system/online-update");
            }
        });

        // Delete asks for confirmation through a dialog built once. A successful
        // DeleteBindDeviceWork closes this screen, and a failure shows the "ret_key" message if
        // there is one. The device-list refresh runs only after a successful delete.
        findViewById(R.id.delete_device).setOnClickListener(v -> {
            if (warningDialogFragment == null) {
                warningDialogFragment = new WarningDialogFragment("", getString(R.string.delete_bind_device_tips));
                warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                    @Override
                    public void onWarningDialogSure() {
                        showLoading();
                        OneTimeWorkRequest deleteDeviceWork = new OneTimeWorkRequest.Builder(DeleteBindDeviceWork.class)
                                .setInputData(new Data.Builder()
                                        .putString("device_id_nk", deviceId)
                                        .build())
                                .build();
                        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RefreshDeviceListWork.class).build();
                        UUID workId = deleteDeviceWork.getId();
                        WorkManager.getInstance(requireActivity()).beginWith(deleteDeviceWork).then(request).enqueue();
                        WorkManager.getInstance(requireActivity()).getWorkInfoByIdLiveData(workId).observe(DeviceInfoActivity.this, new Observer<WorkInfo>() {
                            @Override
                            public void onChanged(WorkInfo workInfo) {
                                if (workInfo.getState().isFinished()) {
                                    dismissLoading();
                                    if (workInfo.getState() != WorkInfo.State.SUCCEEDED) {
                                        String message = workInfo.getOutputData().getString("ret_key");
                                        if (!TextUtils.isEmpty(message)) {
                                            showMessage(message);
                                        }
                                    } else {
                                        finish();
                                    }
                                }
                            }
                        });
                    }
                });
            }
            warningDialogFragment.show(getSupportFragmentManager(), "device_delete");
        });
        deviceId = getIntent().getStringExtra(DEVICE_ID_KEY);
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        // Device row observer. Null rows are ignored. Each emission while the device is online
        // sends a fresh device query, which feeds the config observers below.
        appDatabase.deviceDao().liveDataDeviceInfo(Repository.getInstance().getCurrentLoginUserId(), deviceId).observe(this, new Observer<DeviceInfo>() {
            @Override
            public void onChanged(DeviceInfo deviceInfo) {
                if (deviceInfo == null) {
                    return;
                }
                if (deviceNameTextView == null) {
                    return;
                }
                currentDeviceInfo=deviceInfo;
                deviceNameTextView.setText(deviceInfo.getDeviceName());
                deviceTypeTextView.setText(deviceInfo.getDeviceModel());
                deviceSNTextView.setText(deviceInfo.getDeviceId());
                // Only the exact status string "1" counts as online. Any other value, including
                // null, shows the offline icon level 0 and disables the rows.
                if (TextUtils.equals(deviceInfo.getDeviceStatus(), "1")) {
                    deviceStatusImageView.setImageLevel(2);
                    deviceStatusTextView.setText(R.string.on_line);
                    setOnlineStatus(true);
                    // An IPC asks for "/api/system/device-info", whose reply supplies the version
                    // shown. An NVR asks for "/api/system/online-update", which carries both its
                    // current and newest firmware.
                    if(deviceInfo.isIPC()){
                      requestProtocol(deviceInfo,"/api/system/device-info");
                    }else{
                        requestProtocol(deviceInfo,"/api/system/online-update");
                    }
                } else {
                    deviceStatusImageView.setImageLevel(0);
                    deviceStatusTextView.setText(R.string.off_line);
                    setOnlineStatus(false);
                }

                // groupId is updated on every row, and setDeviceGroup then refreshes the group
                // label and the group-1 UI. The group list may arrive before or after this row, so
                // both observers call it.
                groupId = deviceInfo.getCateId();
                setDeviceGroup();
            }
        });

        // Reads the cached device-info reply: httpSDKParam.data is parsed into DeviceLocalInfo.
        // currentVersion keeps only the numeric part, for comparison, while the view shows the
        // shortened raw string. Example: "ABC_V1.2.3.240101" gives currentVersion "1.2.3.240101"
        // and the display "V1.2.3.240101". A null firmware string throws inside
        // extractAndPrintVersion, which lands in the catch, so nothing is updated.
        appDatabase.deviceConfigDao().query(deviceId,0,"/api/system/device-info").observe(this, new Observer<DeviceConfig>() {
            @Override
            public void onChanged(DeviceConfig deviceConfig) {
                if(deviceConfig!=null){
                    try{
                        JSONObject jsonObject=new JSONObject(deviceConfig.getData());
                        if(jsonObject.has("httpSDKParam")){
                            JSONObject obj=jsonObject.optJSONObject("httpSDKParam");
                            if (obj==null){
                                return;
                            }
                            JSONObject jsonData=obj.optJSONObject("data");
                            DeviceLocalInfo info= DeviceLocalInfo.parse(jsonData);
                            if(info!=null){
                                currentVersion =extractAndPrintVersion(info.getFirmwareVersion());
                                showVersion(info.getFirmwareVersion());
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // IPC upgrade check. It is skipped for a device known not to be an IPC, and skipped unless
        // the user clicked version. Clearing the flag before parsing means one reply starts at
        // most one check. It also means the value emitted when observation begins is ignored,
        // because the flag is false then.
        appDatabase.deviceConfigDao().query(deviceId,0,"/api/upgrade/online_update").observe(this, new Observer<DeviceConfig>() {
            @Override
            public void onChanged(DeviceConfig deviceConfig) {
                if (currentDeviceInfo!=null&&!currentDeviceInfo.isIPC()){
                    return;
                }
                if (!shouldToUpgrade){
                    return;
                }
                shouldToUpgrade=false;
                if(deviceConfig!=null){
                    try{
                        JSONObject jsonObject=new JSONObject(deviceConfig.getData());
                        if(jsonObject.has("httpSDKParam")){
                            JSONObject obj=jsonObject.optJSONObject("httpSDKParam");
                            if (obj==null){
                                return;
                            }
                            JSONObject data=obj.optJSONObject("data");
                            // The update-info file is fetched from the device's onlineUpdatePath
                            // with "/updateinfo.txt" appended. If "data" is absent, the
                            // dereference throws into the outer catch and no message is shown.
                            String serviceUrl=data.optString("onlineUpdatePath") + "/updateinfo.txt";
                            OneTimeWorkRequest serviceUpgradeInfoRequest = new OneTimeWorkRequest.Builder(IpcUpgradeFileWork.class)
                                    .setInputData(new Data.Builder()
                                            .putString("url_pk", serviceUrl)
                                            .build())
                                    .build();
                            WorkManager.getInstance(requireActivity()).enqueue(serviceUpgradeInfoRequest);
                            WorkManager.getInstance(requireActivity()).getWorkInfoByIdLiveData(serviceUpgradeInfoRequest.getId()).observe(DeviceInfoActivity.this, new Observer<WorkInfo>() {
                                @Override
                                public void onChanged(WorkInfo workInfo) {
                                    if (workInfo.getState().isFinished()) {
                                        // This also closes any loading indicator still open. A
                                        // failed or cancelled fetch then ends silently.
                                        dismissLoading();
                                        if(workInfo.getState() != WorkInfo.State.SUCCEEDED){
                                            return;
                                        }
                                        String data = workInfo.getOutputData().getString("ret_key");
                                        KLog.d("debug device check version info = " + data);
                                        if (!TextUtils.isEmpty(data)) {
                                            // Captures the rest of the line after "VER:".
                                            Pattern pattern = Pattern.compile("VER:([^\r\n]*)");
                                            Matcher matcher = pattern.matcher(data);
                                            if (matcher.find()) {
                                                serviceCheckVersion = matcher.group(1);
                                                // If the device-info reply has not yet set
                                                // currentVersion, a found version produces neither
                                                // the dialog nor the up-to-date message. Otherwise
                                                // compareVersion decides between them.
                                                if(!TextUtils.isEmpty(currentVersion)){
                                                    boolean shouldUpgrade=compareVersion(currentVersion,serviceCheckVersion);
                                                    if(shouldUpgrade){
                                                        toUpgrade(serviceCheckVersion);
                                                    }else{
                                                        showMessage(R.string.new_version);
                                                    }
                                                }
                                                KLog.d("debug device check version number = " + serviceCheckVersion);
                                            } else {
                                                // No "VER:" line, and empty text, are both reported
                                                // as already on the newest version.
                                                showMessage(R.string.new_version);
                                            }
                                        }else{
                                            showMessage(R.string.new_version);
                                        }
                                    }
                                }
                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // NVR version observer, skipped for a device known to be an IPC. It runs on every
        // emission, including the replies to the online-time query, so the version text is
        // refreshed each time. An upgrade is offered only after a version click.
        appDatabase.deviceConfigDao().query(deviceId,0,"/api/system/online-update").observe(this, new Observer<DeviceConfig>() {
            @Override
            public void onChanged(DeviceConfig deviceConfig) {
                if (currentDeviceInfo!=null&&currentDeviceInfo.isIPC()){
                    return;
                }
                if(deviceConfig!=null){
                    try{
                        JSONObject jsonObject=new JSONObject(deviceConfig.getData());
                        if(jsonObject.has("httpSDKParam")){
                            JSONObject obj=jsonObject.optJSONObject("httpSDKParam");
                            if (obj==null){
                                return;
                            }
                            // Unwrap a nested "data" object so the version fields sit directly under "data"
                            try{
                                if (obj.has("data")){
                                    if (obj.opt("data") instanceof JSONObject){
                                        JSONObject mData= (JSONObject) obj.opt("data");
                                        if (mData.has("data")){
                                            Object object=mData.opt("data");
                                            obj.remove("data");
                                            obj.put("data",object);
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            NvrVersionInfo versionInfo=NvrVersionInfo.parse(obj.optJSONObject("data"));
                            if(versionInfo!=null){
                                // For an NVR, the device reports both values. Any non-empty
                                // newfirmware opens the upgrade dialog without comparing it to the
                                // current version.
                                String latestVersion=versionInfo.getNewfirmware();
                                serviceCheckVersion=latestVersion;
                                currentVersion =versionInfo.getCurrentfirmware();
                                showVersion(currentVersion);
                                KLog.d("debug shouldToUpgrade = " + shouldToUpgrade);
                                // The flag is cleared only when a version object was parsed. If
                                // the row is missing or unparsable, the flag stays set and a later
                                // emission may still open the dialog.
                                if (shouldToUpgrade){
                                    shouldToUpgrade=false;
                                    if (!TextUtils.isEmpty(serviceCheckVersion)){
                                        toUpgrade(serviceCheckVersion);
                                    }else{
                                        showMessage(R.string.new_version);
                                    }
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        appDatabase.deviceConfigDao().query(deviceId,0,"/api/network/interfaces").observe(this, new Observer<DeviceConfig>() {
            @Override
            public void onChanged(DeviceConfig deviceConfig) {
                if(deviceConfig!=null){
                    try{
                        JSONObject jsonObject=new JSONObject(deviceConfig.getData());
                        if(jsonObject.has("httpSDKParam")){
                            JSONObject obj=jsonObject.optJSONObject("httpSDKParam");
                            if (obj==null){
                                return;
                            }
                            DevNetTcpIpInfo.parse(obj.optJSONObject("data"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // Group list for the logged-in user. Group 1 supplies only shareGroupName, and negative
        // ids are dropped, so neither can be offered as a move target. A null list keeps the
        // previous contents. setDeviceGroup runs either way to refresh the label.
        appDatabase.deviceGroupDao().liveDataGroup(Repository.getInstance().getCurrentLoginUserId()).observe(this, new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroups) {
                if (deviceGroups != null) {
                    deviceGroupList.clear();
                    for (DeviceGroup info : deviceGroups) {
                        if (info.getGroupId() == 1L) {
                            shareGroupName = info.getGroupName();
                        }
                        if (info.getGroupId() >= 0L && info.getGroupId() != 1L) {
                            deviceGroupList.add(info);
                        }
                    }
                }
                setDeviceGroup();
            }
        });

        // Share users for this device. A null list counts as 0, and three users show "3". For a
        // device in group 1, the count is blanked after being set.
        appDatabase.shareDao().query(deviceId).observe(this, new Observer<List<DeviceShareUserInfo>>() {
            @Override
            public void onChanged(List<DeviceShareUserInfo> deviceShareUserInfos) {
                int size = deviceShareUserInfos == null ? 0 : deviceShareUserInfos.size();
                deviceShareNumTextView.setText("" + size);
                if (groupId == 1L) {
                    deviceShareNumTextView.setText("");
                }
            }
        });

        // Queued once per onCreate. The count shown comes from the shareDao observer above, not
        // from this work's output.
        getShareUserList();
    }

    private void showVersion(String version){
        if(version==null){
            version="";
        }
        try{
            String[] mVersion=version.split("_V");
            if(mVersion!=null&&mVersion.length>1){
                version="V"+mVersion[mVersion.length-1];
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        deviceVersionTextView.setText(version);
    }

    /**
     * Does nothing for an empty version or while no device row is loaded. On confirm, the upgrade
     * command is sent to the device. Loading is then closed on a fixed 5000 ms timer followed by
     * the update tip, without waiting for any reply.
     */
    private void toUpgrade(String newVersion){
        if(!TextUtils.isEmpty(newVersion)&&currentDeviceInfo!=null){
            // Built once; the version text is set again before each show.
            String tips = getString(R.string.find_new_version)+": "+newVersion;
            if(versionDialogFragment==null){
                versionDialogFragment=new WarningDialogFragment(getString(R.string.update),tips);
                versionDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                    @Override
                    public void onWarningDialogSure() {
                        showLoading();
                        // currentDeviceInfo is read when the user confirms, not when the dialog
                        // was built, so the current row's type and credentials are used.
                        if(currentDeviceInfo.isIPC()){
                            upgradeIPC();
                        }else{
                            upgradeNvr();
                        }
                        deviceVersionTextView.postDelayed(()->{
                            dismissLoading();
                            showMessage(R.string.update_tip);
                        },5000);
                    }
                });
            }
            versionDialogFragment.setWarningContent(tips);
            versionDialogFragment.show(getSupportFragmentManager(),"show_device_version");
        }
    }

    /**
     * Sends a cmd_set_param with device_update true on channel 0, typed "channel_info", through
     * Repository.sendData2Device. The local user and password come from the current device row.
     */
    private void upgradeIPC() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("dev_username", currentDeviceInfo.getLocalUser());
            jsonData.put("device_id", currentDeviceInfo.getDeviceId());
            jsonData.put("cmd_type", "channel_info");
            jsonData.put("cmd", "cmd_set_param");
            jsonData.put("channel_id", 0);
            jsonData.put("dev_passwd", currentDeviceInfo.getPassword());
            jsonData.put("channel", 0);
            jsonData.put("device_update", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Repository.getInstance().sendData2Device(currentDeviceInfo.getDeviceId(), jsonData.toString());
    }

    /**
     * The same set-param upgrade command as for an IPC, but without a cmd_type field.
     */
    private void upgradeNvr(){
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("dev_username", currentDeviceInfo.getLocalUser());
            jsonData.put("device_id", currentDeviceInfo.getDeviceId());
            jsonData.put("cmd", "cmd_set_param");
            jsonData.put("channel_id", 0);
            jsonData.put("dev_passwd", currentDeviceInfo.getPassword());
            jsonData.put("channel", 0);
            jsonData.put("device_update", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Repository.getInstance().sendData2Device(currentDeviceInfo.getDeviceId(), jsonData.toString());
    }

    /**
     * Returns true only when both strings are non-empty and the server version's size is strictly
     * larger. Example: "1.2.3.240101" against "1.2.3.240315" compares 240101 with 240315 and gives
     * true. Equal sizes, and two unrecognized formats that both map to 0, give false.
     */
    private boolean compareVersion(String currentV,String serviceV){
        KLog.d("debug device check version compareVersion current = " + currentV + ", checkVersion = " + serviceV);
        boolean result=false;
        if(TextUtils.isEmpty(currentV)||TextUtils.isEmpty(serviceV)){
            return result;
        }
        long c = getVersionSize(currentV);
        long s = getVersionSize(serviceV);
        KLog.d("debug device check version compareVersion c = " + c + ", s = " + s);
        if(s>c){
            result=true;
        }
        return result;
    }

    /**
     * Maps a version string to a number for ordering. Empty input, any format it does not
     * recognize, and any parse failure all return 0.
     */
    private long getVersionSize(String version){
        KLog.d("debug device check version getVersionSize version = " + version);
        long result = 0;
        if (TextUtils.isEmpty(version)) {
            return result;
        }
        // Every "V" or "v" is removed, wherever it occurs in the string.
        if (version.contains("V")) {
            version = version.replace("V", "");
        }
        if (version.contains("v")) {
            version = version.replace("v", "");
        }
        if (version.contains("_")) {
            version = version.split("_")[0];
        }
        KLog.d("222 debug device check version getVersionSize version = " + version);
        try {
            // A six-digit last part is compared on its own; otherwise the last two parts, as numbers
            Pattern pattern1 = Pattern.compile( "\\d+\\.\\d+\\.\\d+\\.\\d{6}(_R\\d+)?");
            Pattern pattern2 = Pattern.compile( "\\d+\\.\\d+\\.\\d+\\.\\d+(_R\\d+)?");
            Matcher matcher1 = pattern1.matcher(version);
            Matcher matcher2 = pattern2.matcher(version);
            if (matcher1.matches()) {
                KLog.d("debug device check version getVersionSize matcher1");
                Pattern pattern = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.(\\d+)");
                Matcher matcher = pattern.matcher(version);
                if (matcher.find()) {
                    String result1 = matcher.group(1);
                    KLog.d("debug device check version getVersionSize result = " + result1);
                    result = Long.parseLong(result1);
                }
            } else if (matcher2.matches()) {
                KLog.d("debug device check version getVersionSize matcher2");
                Pattern pattern = Pattern.compile("\\d+\\.\\d+\\.(\\d+\\.\\d+)");
                Matcher matcher = pattern.matcher(version);
                if (matcher.find()) {
                    String versionCode = matcher.group(1);
                    KLog.d("debug device check version getVersionSize versionCode = " + versionCode);
                    String[] parts = versionCode.split("\\.");
                    KLog.d("debug device check version getVersionSize result = " + versionCode);
                    // The fourth part is added unscaled, so it orders correctly within a third
                    // part only while it stays below one million.
                    result = Long.parseLong(parts[0]) * 1000000L + Long.parseLong(parts[1]);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first run of dot-separated digits preceded by "V", "v", "_" or a word boundary.
     * If none is found, the input is returned unchanged. Examples: "V10.2" gives "10.2" and "abc"
     * gives "abc". A null input throws from matcher.
     */
    private String extractAndPrintVersion(String input) {
        String pattern = "(?:V|v|_|\\b)(\\d+\\.(?:\\d+\\.)*\\d+)";
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(input);

        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return input;
        }
    }

    private void getShareUserList() {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(DeviceShareUserWork.class)
                .setInputData(new Data.Builder()
                        .putString(DEVICE_ID_KEY, deviceId)
                        .build())
                .build();
        WorkManager.getInstance(requireActivity()).enqueue(workRequest);
    }

    /**
     * Enables or disables each detail row: both the value view and its parent's first child, which
     * is taken as the row label. The hidden MAC rows are toggled as well.
     */
    private void setOnlineStatus(boolean status) {
        setLayoutEnableStatus(deviceTypeTextView, status);
        setLayoutEnableStatus(deviceSNTextView, status);
        setLayoutEnableStatus(deviceStatusTextView, status);
        setLayoutEnableStatus(deviceMacTextView, status);
        setLayoutEnableStatus(deviceWifiMacTextView, status);
        setLayoutEnableStatus(deviceNameTextView, status);
        setLayoutEnableStatus(deviceGroupTextView, status);
        setLayoutEnableStatus(deviceShareNumTextView, status);
        setLayoutEnableStatus(deviceVersionTextView, status);
    }

    /**
     * Precondition: the view's parent is a ViewGroup, or the cast throws.
     */
    private void setLayoutVisibility(View view, int visibility) {
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        viewGroup.setVisibility(visibility);
    }

    /**
     * Assumes child 0 of the parent is the row label. If the value view is itself child 0, it is
     * simply set twice.
     */
    private void setLayoutEnableStatus(View view, boolean status) {
        view.setEnabled(status);
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        viewGroup.getChildAt(0).setEnabled(status);
    }

    /**
     * In group 1, the title's settings icon is removed, the shared group name is shown, and the
     * share row is disabled and blanked. Otherwise the label shows the matching group's name; if
     * no group matches, the old text stays.
     */
    private void setDeviceGroup() {
        if (groupId == 1L) {
            getCustomTitleView().getTitleRightContentTextView().setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            deviceGroupTextView.setText(shareGroupName);
            setLayoutEnableStatus(deviceShareNumTextView, false);
            deviceShareNumTextView.setText("");
            return;
        }
        for (DeviceGroup info : deviceGroupList) {
            if (info.getGroupId() == groupId) {
                deviceGroupTextView.setText(info.getGroupName());
                break;
            }
        }
    }

    /**
     * Builds a cmd_get_param request for channel 0. It uses the field deviceId together with the
     * given row's credentials, and wraps {"url": url, "action": "get", "data": ""} under
     * httpSDKParam.
     */
    private void requestProtocol(DeviceInfo deviceInfo,String url){
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "cmd_get_param");
            request.put("device_id", deviceId);
            request.put("dev_username", deviceInfo.getLocalUser());
            request.put("dev_passwd", deviceInfo.getPassword());
            request.put("channel_id", 0);
            request.put("channel", 0);
            JSONObject obj = new JSONObject();
            obj.put("url", url);
            obj.put("action", "get");
            obj.put("data", "");
            request.put("httpSDKParam", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestDeviceInfo(deviceId, request.toString());
    }

    /**
     * Identical to requestProtocol except that the action is "search". The version click uses it
     * for NVR devices.
     */
    private void checkNvrVersion(DeviceInfo deviceInfo,String url){
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", "cmd_get_param");
            request.put("device_id", deviceId);
            request.put("dev_username", deviceInfo.getLocalUser());
            request.put("dev_passwd", deviceInfo.getPassword());
            request.put("channel_id", 0);
            request.put("channel", 0);
            JSONObject obj = new JSONObject();
            obj.put("url", url);
            obj.put("action", "search");
            obj.put("data", "");
            request.put("httpSDKParam", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestDeviceInfo(deviceId, request.toString());
    }

    /**
     * The deviceId parameter shadows the field, and every caller passes the field's value. Loading
     * is shown immediately and closed once the work reaches any finished state; the work's output
     * is not read here.
     */
    private void requestDeviceInfo(String deviceId, String mRequest) {
        showLoading();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DeviceSDKWork.class)
                .setInputData(new Data.Builder()
                        .putString("device_id_key", deviceId)
                        .putString("req_key", mRequest)
                        .build())
                .build();
        WorkManager.getInstance(requireActivity()).enqueue(request);
        UUID workId = request.getId();
        WorkManager.getInstance(requireActivity()).getWorkInfoByIdLiveData(workId).observe(this, new Observer<WorkInfo>() {
            @Override
            public void onChanged(WorkInfo workInfo) {
                if (workInfo.getState().isFinished()) {
                    dismissLoading();
                }
            }
        });
    }
}
