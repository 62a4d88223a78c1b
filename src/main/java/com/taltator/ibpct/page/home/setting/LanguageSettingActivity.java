/*
 * Builds one row per entry of LOCALES and marks the app's current language with a check. The first
 * row follows the phone's language; each of the others names a fixed language in that language. A
 * click sets the app locale through LanguageManager at once and moves the check. On a new thread
 * it also stores the language, the country and a follow-system flag in the app config table.
 */
package com.taltator.ibpct.page.home.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.taltator.ibpct.R;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.base.BaseActivity;
import com.taltator.ibpct.tools.LanguageManager;

import java.util.Locale;

/**
 * Chooses the app's language: the phone's own, or one of the listed ones. The choice becomes the
 * app locale at once and is kept in the settings row.
 */
public class LanguageSettingActivity extends BaseActivity {

    /**
     * Row i of the language list shows entry i of this array, so rows and check marks rely on the
     * two staying in step; null stands for following the phone.
     */
    private static final Locale[] LOCALES = {null, Locale.ENGLISH, Locale.CHINA, Locale.GERMAN, Locale.FRENCH,
            Locale.JAPANESE, Locale.KOREAN, new Locale("es"), new Locale("ru")};

    public static void start(Context context) {
        context.startActivity(new Intent(context, LanguageSettingActivity.class));
    }

    private ViewGroup languageListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        getCustomTitleView().setTitleContent(R.string.home_language);
        languageListView = findViewById(R.id.language_list);
        for (int i = 0; i < LOCALES.length; i++) {
            View itemView = View.inflate(this, R.layout.item_language, null);
            ((TextView) itemView.findViewById(R.id.language_name)).setText(LOCALES[i] == null ? getString(R.string.home_language_follow_system) : LOCALES[i].getDisplayName(LOCALES[i]));
            int index = i;
            itemView.setOnClickListener(v -> chooseLanguage(index));
            languageListView.addView(itemView);
        }
        showChosen(LanguageManager.getAppLocal());
    }

    private void chooseLanguage(int index) {
        // Following the phone resolves to the current system locale, and the stored flag is 1 only
        // for that row; on a German phone it stores language "de" with flag 1.
        Locale locale = LOCALES[index] == null ? LanguageManager.getSystemLocale() : LOCALES[index];
        LanguageManager.setAppLocal(this, locale);
        AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
        new Thread(() -> {
            appDatabase.appConfigDao().setAppLanguage(locale.getLanguage(), locale.getCountry(), LOCALES[index] == null ? 1 : 0);
        }).start();
        showChosen(locale);
    }

    private void showChosen(Locale locale) {
        for (int i = 0; i < LOCALES.length; i++) {
            // Matches by language code only, so the null row never shows a check: choosing it on a
            // German phone ticks the German row instead.
            boolean chosen = LOCALES[i] != null && LOCALES[i].getLanguage().equals(locale.getLanguage());
            ((ImageView) languageListView.getChildAt(i).findViewById(R.id.language_check)).setImageResource(chosen ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
        }
    }
}
