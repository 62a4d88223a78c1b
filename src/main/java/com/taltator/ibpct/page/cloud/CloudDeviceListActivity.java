/*
 * Hosts the cloud device list by adding CloudDeviceListFragment to the layout's content container.
 * It hides the activity's own title view so only the fragment's bar shows.
 */
package com.taltator.ibpct.page.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.base.BaseActivity;

/**
 * The cloud service's device list: hosts CloudDeviceListFragment, which has its own title bar.
 */
public class CloudDeviceListActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CloudDeviceListActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_device_list);
        getCustomTitleView().setVisibility(View.GONE);
        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // already holds, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.cloud_device_list_content, new CloudDeviceListFragment()).commit();
        }
    }
}
