package com.taltator.ibpct.tools;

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
