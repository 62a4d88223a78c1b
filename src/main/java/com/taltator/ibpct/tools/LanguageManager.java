package com.taltator.ibpct.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * The app's language and the phone's own language.
 */
public class LanguageManager {

    /**
     * The locale the app runs in (the process default, which the language setting changes).
     */
    public static Locale getAppLocal() {
        return Locale.getDefault();
    }

    /**
     * Makes the locale the app's: the process default and the application's resources.
     */
    public static void setAppLocal(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The phone's system locale, whatever language the app has chosen.
     */
    public static Locale getSystemLocale() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        if (locales.isEmpty()) {
            return Locale.getDefault();
        }
        return locales.get(0);
    }
}
