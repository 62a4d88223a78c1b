/*
 * Lists the channels of one bound device by name in a multiple-choice list and, on Next, passes
 * the chosen channel numbers as a JSON array string to ShareMenuActivity, then closes. onCreate
 * reads the device's channel list for the logged-in user from the local database. It fills two
 * parallel lists, channelList for the numbers and nameList for the shown names, so list position i
 * names channel channelList.get(i).
 */
package com.taltator.ibpct.page.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.page.base.BaseActivity;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the channels of a recorder to share, then goes on to the share menu with them.
 */
public class ShareChooseChannelActivity extends BaseActivity {

    private static final String DEVICE_ID_K = "device_id_k";

    /**
     * Channel numbers in the same order as the names shown in the list; the Next handler maps
     * checked positions back through it.
     */
    private final List<Integer> channelList = new ArrayList<>();

    public static void start(Activity activity, String deviceId) {
        Intent intent = new Intent(activity, ShareChooseChannelActivity.class);
        intent.putExtra(DEVICE_ID_K, deviceId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_choose_channel);
        getCustomTitleView().setTitleContent(R.string.live_share_title);
        String deviceId = getIntent().getStringExtra(DEVICE_ID_K);

        List<String> nameList = new ArrayList<>();
        BindDeviceInfo bindDeviceInfo = AppDatabaseIml.getInstance().getAppDatabase().deviceDao().queryBindDeviceInfo(Repository.getInstance().getCurrentLoginUserId(), deviceId);
        // A device with no stored row or no channel list leaves both lists empty, so the list
        // shows nothing and Next can only report the empty message.
        if (bindDeviceInfo != null && bindDeviceInfo.channelInfoList != null) {
            for (ChannelInfo channelInfo : bindDeviceInfo.channelInfoList) {
                channelList.add(channelInfo.getChannel());
                nameList.add(channelInfo.getChannelName());
            }
        }
        ListView listView = findViewById(R.id.share_channel_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, nameList));

        findViewById(R.id.share_channel_next).setOnClickListener(v -> {
            JSONArray channels = new JSONArray();
            // Positions that were never checked read as false from the sparse array.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < channelList.size(); i++) {
                if (checked.get(i)) {
                    channels.put(channelList.get(i));
                }
            }
            // With nothing checked the user stays on this screen; otherwise checked channels 1 and
            // 3 become the string "[1,3]".
            if (channels.length() == 0) {
                showMessage(R.string.content_null);
                return;
            }
            ShareMenuActivity.start(this, deviceId, channels.toString());
            // Finishing here means Back from the share menu skips this chooser.
            finish();
        });
    }
}
