/*
 * Shows the disks reported by the device configuration as a list, lets the user select disks and
 * format them, and then reloads the list. Disk data flows one way: a refresh on deviceConfig
 * produces a value on the config LiveData, the observer parses it into deviceConfig, and
 * showContent reads it back into diskInfoList for the adapter. Formatting goes from the selection
 * through a confirmation dialog to a setting call guarded by two flags. The setting LiveData
 * observer clears those flags, leaves selection mode and schedules a delayed refresh. The edit
 * button toggles isChooseStatus, which each ViewHolder reads to show checkboxes and accept taps.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.btv.player.bean.Diskinfo;
import com.taltator.ibpct.R;
import com.taltator.ibpct.device.IDeviceConfig;
import com.taltator.ibpct.device.nvr.NvrBVNewConfigInfo;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.taltator.ibpct.model.CustomViewModelFactory;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.tools.AndroidUnitUtils;
import com.taltator.ibpct.tools.ChooseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NvrStorageManagerActivity extends BaseActivity {
    /**
     * Set only when a format setting is sent. The setting observer ignores every result while this
     * is false and clears it on the first result it handles, so other setting results do not
     * trigger refreshes here.
     */
    private boolean isWaitSettingBack=false;
    private RecyclerView recyclerView;
    /**
     * Final and refilled in place, so the adapter always reads the same instance that showContent
     * updates.
     */
    private final List<Diskinfo> diskInfoList=new ArrayList<>();
    /**
     * Holds selected adapter positions, which are indexes into diskInfoList and are turned into
     * disk ports when the format button is pressed.
     */
    private ChooseUtils chooseUtils=new ChooseUtils();
    /** 使用选择操作 */
    private boolean isChooseStatus=false;
    private View formatMenuView;
    private DeviceConfigViewModel deviceConfigViewModel;
    private IDeviceConfig deviceConfig;
    private WarningDialogFragment warningDialogFragment;
    /**
     * Marks the awaited result as belonging to a format. The observer then leaves selection mode
     * and, for XVR configs, sends a follow-up setting.
     */
    private boolean isSettingFormat=false;
    private boolean isXVR=false;
    /**
     * The dialog listener is created once and reused, so it reads this field instead of capturing
     * the argument; otherwise later formats would send the first selection.
     */
    private String pendingFormatInfo;

    public static void start(Context context){
        Intent intent=new Intent(context,NvrStorageManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_storage_manager);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.local_storage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(getString(R.string.edit));
        // Toggles selection mode. Leaving it hides the format menu, and entering it resets the
        // selection and shows the menu; the full rebind then shows or hides every row's checkbox.
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChooseStatus){
                    getCustomTitleView().setTitleRightContent(getString(R.string.edit));
                    animationDismissView(formatMenuView);
                }else{
                    // Cleared on each entry, so picks from an earlier session never carry over,
                    // and sized to the current disk count.
                    chooseUtils.clearChoose();
                    chooseUtils.setMaxLength(diskInfoList.size());
                    getCustomTitleView().setTitleRightContent(getString(R.string.finish));
                    animationShowView(formatMenuView);
                }
                isChooseStatus=!isChooseStatus;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        if (getNestedScrollView()!=null){
            getNestedScrollView().setFillViewport(true);
        }
        recyclerView = findViewById(R.id.recyclerView);
        // Rows are inflated without a parent and so have no layout params; this default makes each
        // row span the list width instead of wrapping its content.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(NvrStorageManagerActivity.this){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 12dp gap below every row, the last one included.
                outRect.bottom= AndroidUnitUtils.dp2px(NvrStorageManagerActivity.this , 12);
            }
        });
        recyclerView.setAdapter(new Adapter());

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != deviceConfig) {
                    showLoading();
                    // The response comes back through the config LiveData observer below, which
                    // dismisses the loading indicator and rebuilds the list.
                    deviceConfig.refresh("/api/storage/disk-manager");
                }
            }
        });

        formatMenuView = findViewById(R.id.format_view);
        findViewById(R.id.format).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the button does nothing.
                if (chooseUtils.getChoosePosition().size() > 0) {
                    // Selected positions map to disk ports. For example, positions 0 and 2 holding
                    // ports 1 and 3 give the request "[1,3]".
                    JSONArray formatArray = new JSONArray();
                    for (int i : chooseUtils.getChoosePosition()) {
                        formatArray.put(diskInfoList.get(i).getDiskPort());
                    }
                    formatCard(formatArray.toString());
                }
            }
        });

        deviceConfigViewModel = new ViewModelProvider(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        deviceConfig=deviceConfigViewModel.getDeviceConfig();
        // Only this config type can report XVR; any other type leaves isXVR false, and the extra
        // post-format setting is skipped.
        if (deviceConfig instanceof NvrBVNewConfigInfo){
            isXVR=((NvrBVNewConfigInfo)deviceConfig).isXVR();
        }
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String api) {
                dismissLoading();
                // An empty response only dismisses the loading indicator and keeps the current
                // list.
                if(!TextUtils.isEmpty(api) && null != deviceConfig) {
                    deviceConfig.parse(api);
                    showContent();
                }
            }
        });
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer type) {
                dismissLoading();
                // A null result, or one not awaited by this screen, only dismisses the loading
                // indicator.
                if(null != type && isWaitSettingBack) {
                    isWaitSettingBack=false;
                    // The lowest bit gates all follow-up work, and bit 4 additionally requests a
                    // reload; a result with bit 1 set but not bit 4 just stops loading.
                    if((type & 1) > 0) {
                        if(isSettingFormat) {
                            isSettingFormat = false;
                            if (isXVR){
                                deviceConfig.setting(1073741840, "");
                            }
                            // Simulates the edit button, which leaves selection mode and hides the
                            // format menu, because the format was started while selecting.
                            getCustomTitleView().getTitleRightContentTextView().performClick();
                        }
                        if(null != deviceConfig && (type & 4) > 0) {
                            showLoading();
                            // Waits one second before reloading disks. formatMenuView serves only
                            // as the handler for the delay.
                            formatMenuView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    deviceConfig.refresh("/api/storage/disk-manager");
                                }
                            }, 1000);
                        } else {
                            dismissLoading();
                        }
                    } else {
                        dismissLoading();
                    }
                }
            }
        });
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean rebooted) {
                dismissLoading();
                isWaitSettingBack=false;
                // Only a true value shows the restart message, and resetting it to false stops
                // LiveData from showing the message again to a new observer.
                if (rebooted!=null&&rebooted) {
                    showMessage(R.string.device_restart_tips);
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
        // First fill from whatever deviceConfig already holds, before the user asks for any
        // refresh.
        showContent();
    }

    private void formatCard(String deviceInfo){
        pendingFormatInfo=deviceInfo;
        if(null == warningDialogFragment) {
            // Built once and reused for later formats; pendingFormatInfo carries each new
            // selection to it.
            warningDialogFragment = new WarningDialogFragment("", getString(R.string.card_format_tips));
            warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                @Override
                public void onWarningDialogSure() {
                    warningDialogFragment.dismiss();
                    showLoading();
                    isSettingFormat=true;
                    isWaitSettingBack=true;
                    // Sends the selected ports as the setting payload. The flags set just above
                    // make the setting observer handle the reply.
                    deviceConfig.setting(-2147483552,pendingFormatInfo);
                }
            });
        }
        warningDialogFragment.show(getSupportFragmentManager(),"format_sd");
    }

    private void showContent() {
        // The default "0" is not empty, so it reaches the JSONArray constructor. That throws, the
        // exception is caught, and the existing list stays untouched.
        String diskInfo=deviceConfig.queryAttr(1073741837,"0");
        if (!TextUtils.isEmpty(diskInfo)){
            try {
                JSONArray diskInfoArray=new JSONArray(diskInfo);
                // Cleared only after the text parses as an array, so an unparsable value keeps the
                // previous disks on screen.
                diskInfoList.clear();
                for (int i=0;i<diskInfoArray.length();i++){
                    JSONObject diskInfoObj=diskInfoArray.optJSONObject(i);
                    Diskinfo diskinfo=new Diskinfo();
                    // A missing "id" or "stat" becomes 0. A missing "stat" therefore shows the
                    // status-0 badge on that row.
                    diskinfo.setDiskPort(diskInfoObj.optInt("id"));
                    diskinfo.setDiskStat(diskInfoObj.optInt("stat"));
                    diskinfo.setDiskAvlCap(diskInfoObj.optDouble("avl"));
                    diskinfo.setDiskTotalCap(diskInfoObj.optDouble("total"));
                    diskInfoList.add(diskinfo);
                }
                if (recyclerView!=null&&recyclerView.getAdapter()!=null){
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder>{
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, which is why the layout manager supplies full-width
            // default params.
            View view=View.inflate(NvrStorageManagerActivity.this,R.layout.nvr_storage_item_layout,null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.setData(position);
        }

        @Override
        public int getItemCount() {
            return diskInfoList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView panNumberTextView;
        private TextView exceptionTextView;
        private TextView leftoverTextView;
        private TextView totalTextView;
        private ProgressBar progressBar;
        private TextView typeTextView;
        private ImageView chooseImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            panNumberTextView= itemView.findViewById(R.id.pan_number);
            exceptionTextView= itemView.findViewById(R.id.exception);
            leftoverTextView= itemView.findViewById(R.id.leftover);
            totalTextView= itemView.findViewById(R.id.total);
            progressBar= itemView.findViewById(R.id.capacity_progressbar);
            typeTextView= itemView.findViewById(R.id.type);
            chooseImageView=itemView.findViewById(R.id.choose_status);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag written in setData, because this listener is
                    // created once per view and the view is rebound to different rows.
                    if (isChooseStatus&&v.getTag() instanceof Integer){
                        int position=(Integer) v.getTag();
                        chooseUtils.action(position);
                        recyclerView.getAdapter().notifyItemChanged(position);
                    }
                }
            });
        }

        public void setData(final int position) {
            // Rewritten on every bind, so taps always act on the row currently shown.
            itemView.setTag(position);
            Diskinfo diskinfo=diskInfoList.get(position);
            if (diskinfo==null)return;
            chooseImageView.setVisibility(isChooseStatus?View.VISIBLE:View.GONE);
            chooseImageView.setImageResource(chooseUtils.isChoose(position)?R.mipmap.checkbox_check:R.mipmap.checkbox_normal);
            panNumberTextView.setText(getString(R.string.storage_number)+": "+diskinfo.getDiskPort());
            //status Left
            if (diskinfo.getDiskStat()==0){
                exceptionTextView.setText(R.string.storage_unmount);
                exceptionTextView.setBackgroundResource(R.drawable.nvr_storage_hint2);
                exceptionTextView.setVisibility(View.VISIBLE);
            }else if (diskinfo.getDiskStat()==3){
                exceptionTextView.setText(R.string.card_excpetion);
                exceptionTextView.setBackgroundResource(R.drawable.nvr_storage_hint);
                exceptionTextView.setVisibility(View.VISIBLE);
            }else{
                // Other status values hide the badge. This branch is needed because recycled
                // holders may still show a badge from an earlier row.
                exceptionTextView.setVisibility(View.GONE);
            }

            double leftover=diskinfo.getDiskAvlCap();
            double total=diskinfo.getDiskTotalCap();
            StringBuilder stringBuilder=new StringBuilder();
            stringBuilder.append(getString(R.string.card_active)).append(": ");
            // A zero total shows "-/-", clears the total text and empties the bar, which also
            // avoids dividing by zero below.
            if (total==0){
                stringBuilder.append("-/-");
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    progressBar.setProgress(0,true);
                }else{
                    progressBar.setProgress(0);
                }
                leftoverTextView.setText(stringBuilder.toString());
                totalTextView.setText("");
            }else{
                // Available and total capacities are shown as separate texts, for example "…: 200
                // MB" and "/1.00 GB".
                stringBuilder.append(Formatter.formatFileSize(NvrStorageManagerActivity.this,megabytesToBytes(leftover)));
                leftoverTextView.setText(stringBuilder.toString());
                stringBuilder.setLength(0);
                stringBuilder.append('/').append(Formatter.formatFileSize(NvrStorageManagerActivity.this,megabytesToBytes(total)));
                totalTextView.setText(stringBuilder.toString());
                // Used percentage, truncated. For example, 200 available of 1000 gives 100-20=80,
                // and 333 of 1000 gives 100-33=67.
                int progress=100-(int)((leftover/total) *100);
                // At 80 percent or more used, the bar switches to its alternate drawable; below
                // that, the regular one is set back for recycled rows.
                if (progress>=80){
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(NvrStorageManagerActivity.this,R.drawable.storage_progress_large));
                }else{
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(NvrStorageManagerActivity.this,R.drawable.send_progress_bg));
                }
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    progressBar.setProgress(progress,true);
                }else{
                    progressBar.setProgress(progress);
                }
            }
        }


        /**
         * Uses a decimal factor of 1,000,000 per megabyte, so 1.5 becomes 1,500,000 bytes before
         * formatFileSize turns it into text.
         */
        private long megabytesToBytes(double value){
            double factor=1000.0*1000;
            return (long)(value*factor);
        }

    }

}
