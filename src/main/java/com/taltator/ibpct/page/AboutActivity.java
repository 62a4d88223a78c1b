/*
 * Screen that shows the app's installed version name under the About title, read from the package
 * manager when the screen is created.
 */
package com.taltator.ibpct.page;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.base.BaseActivity;

/**
 * About the app: its name and installed version.
 */
public class AboutActivity extends BaseActivity {

    /**
     * Uses the given context directly. A context that is not an activity would need
     * FLAG_ACTIVITY_NEW_TASK, which is not added here.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getCustomTitleView().setTitleContent(R.string.home_about);
        String version = "";
        try {
            // If the lookup throws, version stays the empty string and the label below is still
            // filled.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.version_number)).setText(getString(R.string.home_version_value, version == null ? "" : version));
    }
}
