/*
 * Hosts four tab fragments in one container, shows one at a time and marks its tab view as
 * selected. Each fragment is made on its first show and is then only hidden and shown, so it keeps
 * its state. Fragments are added under the tag "home_tab_" plus the index, so a recreated activity
 * can find them again. The tab to show comes from the intent extra, both at creation and when
 * start brings the activity back.
 */
package com.taltator.ibpct.page.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.page.media.MediaFragment;

/**
 * The launcher: four tabs, 0 the device list, 1 messages, 2 media, 3 me.
 */
public class HomeActivity extends BaseActivity {

    private static final String TAB_INDEX_K = "tab_index_k";
    public static final int TAB_DEVICE = 0;
    public static final int TAB_MESSAGE = 1;
    public static final int TAB_MEDIA = 2;
    public static final int TAB_USER = 3;

    private final Fragment[] tabFragments = new Fragment[4];
    private TextView[] tabViews;
    /**
     * -1 means no tab is shown yet, so the first showTab call never matches it and does not return
     * early.
     */
    private int currentTab = -1;

    public static void start(Activity activity) {
        start(activity, TAB_DEVICE);
    }

    public static void start(Activity activity, int tabIndex) {
        Intent intent = new Intent(activity, HomeActivity.class);
        // Clear-top with single-top brings back a running instance through onNewIntent instead of
        // making a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(TAB_INDEX_K, tabIndex);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_activity_home);
        getCustomTitleView().setVisibility(View.GONE);
        tabViews = new TextView[]{findViewById(R.id.home_tab_device), findViewById(R.id.home_tab_message),
                findViewById(R.id.home_tab_media), findViewById(R.id.home_tab_user)};
        for (int i = 0; i < tabViews.length; i++) {
            int index = i;
            tabViews[i].setOnClickListener(v -> showTab(index));
        }
        // After recreation the fragment manager has already restored the tab fragments, and
        // several may be visible. All of them are hidden and put back in the array, so showTab
        // shows only the chosen one and adds no duplicate.
        if (savedInstanceState != null) {
            androidx.fragment.app.FragmentTransaction restore = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < tabFragments.length; i++) {
                tabFragments[i] = getSupportFragmentManager().findFragmentByTag("home_tab_" + i);
                if (tabFragments[i] != null) {
                    restore.hide(tabFragments[i]);
                }
            }
            restore.commitNow();
        }
        showTab(getIntent().getIntExtra(TAB_INDEX_K, TAB_DEVICE));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With no extra, the current tab is passed, which showTab ignores.
        showTab(intent.getIntExtra(TAB_INDEX_K, currentTab));
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void showTab(int index) {
        // An out-of-range index or the tab already shown is ignored, so a repeated tap does
        // nothing.
        if (index < 0 || index >= tabFragments.length || index == currentTab) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0 && tabFragments[currentTab] != null) {
            transaction.hide(tabFragments[currentTab]);
        }
        if (tabFragments[index] == null) {
            tabFragments[index] = createTabFragment(index);
            transaction.add(R.id.home_content, tabFragments[index], "home_tab_" + index);
        } else {
            transaction.show(tabFragments[index]);
        }
        // commitNow applies the change at once, so the fragment is attached before currentTab and
        // the tab views are updated.
        transaction.commitNow();
        currentTab = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
    }

    private Fragment createTabFragment(int index) {
        switch (index) {
            case TAB_DEVICE:
                return new DeviceListFragment();
            case TAB_MEDIA:
                return new MediaFragment();
            case TAB_MESSAGE:
                return new HomeMessageFragment();
            case TAB_USER:
                return new HomeUserFragment();
            default:
                return new Fragment();
        }
    }
}
